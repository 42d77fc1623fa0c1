// Stand-in for Google Analytics v3's Tracker: a tracker named by its tracking id. It keeps the
// values set on it and sends each hit, with those values, to the hit pipeline of app.tag.function
// (AnalyticsThread) as a URL on the collect endpoint: the system property analytics.collect.url,
// by default the analytics service's own. In dry-run mode hits are dropped.
package com.google.analytics.tracking.android;

import app.tag.function.AnalyticsThread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    public static final String COLLECT_URL_PROPERTY = "analytics.collect.url";
    public static final String DEFAULT_COLLECT_URL = "https://ssl.google-analytics.com/collect";

    public final GoogleAnalytics analytics;
    public final String name;
    /** The values sent with every hit, by parameter name ("&cd"). */
    public final Map<String, String> values = new LinkedHashMap<>();

    public Tracker(GoogleAnalytics analytics, String name) {
        this.analytics = analytics;
        this.name = name;
        // The library's Tracker also fills in a client id and app details for each hit, but here
        // only these two, the values from set() and the hit's own parameters are sent.
        values.put("&v", "1");
        values.put("&tid", name);
    }

    public String getName() {
        return name;
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        if (analytics.dryRun) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>(values);
        params.putAll(hit);
        StringBuilder url = new StringBuilder(System.getProperty(COLLECT_URL_PROPERTY, DEFAULT_COLLECT_URL));
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(encode(param.getKey().replaceFirst("^&", "")))
                    .append('=').append(encode(param.getValue()));
            separator = '&';
        }
        AnalyticsThread.getInstance(analytics.context).sendHit(url.toString());
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
