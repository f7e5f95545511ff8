package net.brivabex;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.brivabex.util.Logger;

/**
 * Holds one lazily created Tracker per Target; getInstance() only hands out an instance once one
 * has been assigned.
 */
public final class GoogleAnalytics {
    public enum Target {
        APP
    }

    private static GoogleAnalytics instance;
    private Context context;
    private Map<Target, Tracker> trackers;
    private int trackingId;

    /**
     * Makes the single instance once; trackingId is the tracker's configuration resource.
     */
    public static synchronized void initialize(Context context, int trackingId) {
        if (instance == null) {
            GoogleAnalytics googleAnalytics = new GoogleAnalytics();
            googleAnalytics.context = context;
            googleAnalytics.trackingId = trackingId;
            googleAnalytics.trackers = new HashMap<>();
            instance = googleAnalytics;
        }
    }

    /**
     * Throws IllegalStateException while instance is still null.
     */
    public static synchronized GoogleAnalytics getInstance() {
        GoogleAnalytics googleAnalytics;
        synchronized (GoogleAnalytics.class) {
            if (instance == null) {
                throw new IllegalStateException("Call initialize() before getInstance()");
            }
            googleAnalytics = instance;
        }
        return googleAnalytics;
    }

    /**
     * Each target's tracker is built once and then reused, and synchronization keeps concurrent
     * callers from building two.
     */
    public synchronized Tracker getTracker(Target trackerId) {
        if (!this.trackers.containsKey(trackerId)) {
            switch (trackerId) {
                case APP:
                    Tracker t = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this.context).newTracker(this.trackingId);
                    this.trackers.put(trackerId, t);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + trackerId);
            }
        }
        return this.trackers.get(trackerId);
    }

    /**
     * Every exception, including the one from getInstance() when uninitialized, is logged and
     * swallowed, so analytics failures never reach callers.
     */
    public static void sendEvent(String screenName, String category, String action) {
        try {
            if (instance == null) {
                getInstance();
            }
            Tracker t = instance.getTracker(Target.APP);
            // The screen name stays on the shared tracker and applies to later hits too.
            t.setScreenName(screenName);
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
            Logger.info("HD:GoogleAnalytic", "send analytic event: " + category + ",\t" + action);
        } catch (Exception e) {
            Logger.error("HD:GoogleAnalytic", "send analytic error " + e.getMessage(), e);
        }
    }
}
