/*
 * Runs the main, contact editor and incoming call screens under Robolectric to check ads,
 * analytics and the spotlight tours. start grants camera and storage permissions, sets up the
 * activity and runs the main looper for 10 ms. tour returns the last child of the window's decor
 * view if it is a SpotlightView. heading reads the text of the tour's first child's first child.
 * started gives the class name of the next activity the screen started.
 */
package net.brivabex.wsp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wooplr.spotlight.SpotlightView;

import java.time.Duration;
import java.util.*;

import net.brivabex.GoogleAnalytics;
import net.brivabex.fakecalllib.incoming.IncomingCallActivity;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.wsp.contact.ContactCRUDActivity;
import net.brivabex.wsp.incoming.IncomingCallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdsTourTest {
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks that fall due in the first 10 ms after setup, so ads and tours posted on
        // start are already in place.
        idle(10);
        return activity;
    }

    /** The tour over the screen, or null. */
    static ViewGroup tour(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A view added on top of the window is the decor view's last child, so a tour would be
        // found there.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof SpotlightView ? (ViewGroup) top : null;
    }

    static String heading(ViewGroup tour) {
        return ((TextView) ((ViewGroup) tour.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void editFromTimerShowsInterstitialThenOpensEditor() {
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(10);
        AdView banner = main.findViewById(R.id.adView);
        assertTrue(banner.isShown() && banner.isLoaded());
        main.findViewById(R.id.idViewEdit).performClick();
        // Tapping edit does not start the editor at once, because the interstitial comes first.
        assertNull(shadowOf(main).getNextStartedActivity());
        idle(10);
        // After the looper runs, the editor has started.
        assertEquals(ContactCRUDActivity.class.getName(), started(main));
    }

    @Test
    public void hangUpShowsInterstitialThenEndsCall() {
        Intent ring = new Intent().putExtra("contact", new Contact()).putExtra("callType", "voice")
                .putExtra("fragment", IncomingCallFragment.class.getName());
        IncomingCallActivity call = start(IncomingCallActivity.class, ring);
        call.findViewById(R.id.idViewHangupCall).performClick();
        // Hang-up does not end the call at once. The activity finishes only after the looper runs.
        assertFalse(call.isFinishing());
        idle(10);
        assertTrue(call.isFinishing());
    }

    /**
     * h900dp gives the list enough height to lay out row 4, which holds the ad. A ListView only
     * has child views for rows that are laid out.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void adRowTurnsToPurchaseOnFailureAndFlipsEveryMinute() {
        ListView list = start(MainActivity.class, null).findViewById(R.id.listView);
        AdView ad = list.getChildAt(4).findViewById(R.id.adView);
        View purchase = list.getChildAt(4).findViewById(R.id.viewInappPurchase);
        assertTrue(ad.isShown() && ad.isLoaded() && !purchase.isShown());
        // Calls the ad's listener directly with a load failure, error code 3. The adapter refresh
        // then redraws the row.
        ad.getAdListener().onAdFailedToLoad(3);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        idle(10);
        assertTrue(purchase.isShown() && !ad.isShown());
        // One minute later the row has flipped back to the ad.
        idle(60000);
        assertTrue(ad.isShown() && !purchase.isShown());
    }

    @Test
    public void appOpenLoggedAndEventsSentToTracker() {
        MainActivity main = start(MainActivity.class, null);
        // The first event logged to Firebase must be app open.
        assertEquals(FirebaseAnalytics.Event.APP_OPEN, FirebaseAnalytics.getInstance(main).getLoggedEvents().get(0).name);
        GoogleAnalytics.sendEvent("Timer", "call", "video");
        List<Map<String, String>> hits = GoogleAnalytics.getInstance().getTracker(GoogleAnalytics.Target.APP).getHits();
        // Copying the hit into a TreeMap sorts its keys, so it can be compared as text.
        // sendEvent's three arguments end up in &cd, &ec and &ea.
        assertEquals("{&cd=Timer, &ea=video, &ec=call, &t=event}", new TreeMap<>(hits.get(hits.size() - 1)).toString());
    }

    @Test
    public void toursShowOnceAndChainToAddButtonAndEditor() {
        MainActivity main = start(MainActivity.class, null);
        assertEquals("Timer", heading(tour(main)));
        // Clicking a tour dismisses it and brings up the next one.
        tour(main).performClick();
        assertEquals("Add new contact", heading(tour(main)));
        tour(main).performClick();
        // Closing the second tour leaves no tour and starts the editor. The editor then shows its
        // own tour.
        assertNull(tour(main));
        assertEquals(ContactCRUDActivity.class.getName(), started(main));
        assertEquals("Video", heading(tour(start(ContactCRUDActivity.class, null))));
        // On a second start neither screen shows a tour, so each tour appears only once.
        assertNull(tour(start(MainActivity.class, null)));
        assertNull(tour(start(ContactCRUDActivity.class, null)));
    }
}
