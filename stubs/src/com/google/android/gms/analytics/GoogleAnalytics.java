// Stand-in for the Google Analytics SDK (GoogleAnalytics), written for this project.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point that makes trackers; one instance per application.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context application;

    private GoogleAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    /**
     * The configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
