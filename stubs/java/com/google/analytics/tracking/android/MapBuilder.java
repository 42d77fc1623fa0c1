// Stand-in for Google Analytics v3's MapBuilder: builds the parameters of one hit, by parameter
// name ("&t" is the hit type).
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    public final Map<String, String> map = new LinkedHashMap<>();

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.map.put("&t", "appview");
        return builder;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<>(map);
    }
}
