/*
 * Stand-in for the device: starts the app in its host here, Robolectric. It brings up the
 * stand-in servers at the host and ports of the app's settings, starts MainApplication, launches
 * MainActivity as the launcher intent does and prints what the first screen shows. Run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package net.brivabex.stubs;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;

import net.brivabex.wsp.MainActivity;
import net.brivabex.wsp.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static AppServer appServer;
    static YoutubeDataServer youtubeServer;

    @BeforeClass
    public static void startServers() throws Exception {
        appServer = new AppServer(Integer.parseInt(AppServer.setting("app_server_lib_port")));
        appServer.start();
        youtubeServer = new YoutubeDataServer(URI.create(AppServer.setting("youtube_api_root")).getPort());
        youtubeServer.start();
    }

    @AfterClass
    public static void stopServers() {
        appServer.stop();
        youtubeServer.stop();
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Lets the config reply and the update check come back before the screen is read.
        for (int i = 0; i < 50 && appServer.getRequestCount(AppServer.UPDATE_PATH) == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        StringBuilder screen = new StringBuilder("\n=== " + activity.getSupportActionBar().getTitle() + " ===\n");
        TabLayout tabs = activity.findViewById(R.id.toolbarTabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == 0 ? "tabs: " : " | ").append(tabs.getTabAt(i).getText());
        }
        screen.append("\n");
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                View row = list.getAdapter().getView(i, null, list);
                screen.append("  ").append(((TextView) row.findViewById(R.id.idViewContactName)).getText())
                        .append("  ").append(((TextView) row.findViewById(R.id.idViewContactNumber)).getText()).append("\n");
            }
        }
        screen.append("add button: ").append(activity.fab.getVisibility() == View.VISIBLE ? "shown" : "hidden").append("\n");
        System.out.println(screen);
    }
}
