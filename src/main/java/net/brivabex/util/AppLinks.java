/*
 * Builds share and view intents for the app's store pages. Every intent starts through one helper,
 * which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The app page URL is the
 * google_play_app_detail string followed by the package name.
 */
package net.brivabex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.brivabex.R;

/**
 * Share and store links of the app.
 */
public class AppLinks {

    /** The developer's page on the store. */
    static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Example+Developer";

    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The shared text is the app name, a space, then the app page URL.
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + appPageUrl(context));
        // The chooser asks the user for a target app every time, even when a default is set.
        start(context, Intent.createChooser(send, context.getString(R.string.app_name)));
    }

    public static void openPlayStore(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE)));
    }

    public static void openAppPage(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(appPageUrl(context))));
    }

    private static String appPageUrl(Context context) {
        return context.getString(R.string.google_play_app_detail) + context.getPackageName();
    }

    static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application context,
            // requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
