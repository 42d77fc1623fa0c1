package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK: it reports nothing, it only keeps the session's state.
 * A session opens with the first onStartSession and closes when every start has been ended.
 */
public final class FlurryAgent {

    public static String apiKey;
    public static int openSessions;
    public static long sessionStartMillis;

    public static synchronized void onStartSession(Context context, String apiKey) {
        if (openSessions++ == 0) {
            FlurryAgent.apiKey = apiKey;
            sessionStartMillis = System.currentTimeMillis();
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }
}
