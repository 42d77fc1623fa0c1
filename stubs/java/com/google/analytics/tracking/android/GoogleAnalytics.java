// Stand-in for Google Analytics v3's GoogleAnalytics: one instance per process that hands out one
// tracker per tracking id until that tracker is closed, and keeps the logger it is given. In
// dry-run mode its trackers send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    public static GoogleAnalytics instance;

    public final Context context;
    public final Map<String, Tracker> trackers = new HashMap<>();
    public volatile Logger logger;
    public volatile boolean dryRun;

    public GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }

        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this, trackingId);
            trackers.put(trackingId, tracker);
        }

        return tracker;
    }

    public synchronized void closeTracker(String trackingId) {
        trackers.remove(trackingId);
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }
}
