/*
 * Opens a Facebook page by name: builds a view intent for its web address and passes it to
 * AppLinks.start.
 */
package net.brivabex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the app's social pages.
 */
public class SocialLinks {

    public static void openFacebookPage(Context context, String pageName) {
        AppLinks.start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageName)));
    }
}
