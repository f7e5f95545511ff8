/*
 * Wraps the Google Analytics library's tracker in a process-wide singleton so callers can send
 * events by screen, category and action. initialize stores the context and the tracker
 * configuration resource once, and getInstance throws until that has happened. getTracker builds
 * one Tracker per Target on first request and caches it in a map. sendEvent takes that path for
 * APP and logs either the sent event or any exception, so it does not throw to its caller.
 */
package net.brivabex;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.brivabex.util.Logger;

public final class GoogleAnalytics {
    public enum Target {
        APP
    }

    private static GoogleAnalytics instance;
    private Context context;
    private Map<Target, Tracker> trackers;
    private int trackerConfigResId;

    /**
     * Makes the single instance once; trackerConfigResId is the tracker's configuration resource.
     */
    public static synchronized void initialize(Context context, int trackerConfigResId) {
        // Later calls are ignored, so a second context or resource id never replaces the first
        // one.
        if (instance == null) {
            GoogleAnalytics googleAnalytics = new GoogleAnalytics();
            googleAnalytics.context = context;
            googleAnalytics.trackerConfigResId = trackerConfigResId;
            googleAnalytics.trackers = new HashMap<>();
            instance = googleAnalytics;
        }
    }

    public static synchronized GoogleAnalytics getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public synchronized Tracker getTracker(Target target) {
        // Trackers are created lazily, once per target, while holding the instance lock, so
        // concurrent callers share one Tracker.
        if (!this.trackers.containsKey(target)) {
            switch (target) {
                case APP:
                    this.trackers.put(target, com.google.android.gms.analytics.GoogleAnalytics.getInstance(this.context).newTracker(this.trackerConfigResId));
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return this.trackers.get(target);
    }

    public static void sendEvent(String screenName, String category, String action) {
        try {
            // With no instance, getInstance throws IllegalStateException, and the catch below
            // turns that into a logged error.
            if (instance == null) {
                getInstance();
            }
            Tracker tracker = instance.getTracker(Target.APP);
            // The screen name is set on the shared tracker, so it stays in place for later hits
            // sent through that tracker.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
            Logger.info("HD:GoogleAnalytic", "send analytic event: " + category + ",\t" + action);
        } catch (Exception e) {
            Logger.error("HD:GoogleAnalytic", "send analytic error " + e.getMessage(), e);
        }
    }
}
