// Stand-in for Google Analytics v3's Tracker: a tracker named by its tracking id.
package com.google.analytics.tracking.android;

public class Tracker {
    public final String name;

    public Tracker(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
