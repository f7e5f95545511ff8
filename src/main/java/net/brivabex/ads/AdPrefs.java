/*
 * Keeps two long values in default shared preferences: when the last full-screen ad was shown and
 * the minimum gap between such ads.
 */
package net.brivabex.ads;

import android.content.Context;
import android.preference.PreferenceManager;

public class AdPrefs {

    public static void setAdsFullTime(Context context, long time) {
        // Times later than now are dropped, so a future timestamp is never stored.
        if (time <= System.currentTimeMillis()) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putLong("pref_ads_full", time).commit();
        }
    }

    public static long getAdsFullTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("pref_ads_full", 0);
    }

    public static void setCappingAdsFullTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putLong("pref_capping_ads_full", time).commit();
    }

    public static long getCappingAdsFullTime(Context context) {
        // The capping default is 10, which InterstitialHelper reads as minutes.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("pref_capping_ads_full", 10);
    }

}
