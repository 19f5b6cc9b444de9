// Stand-in for Google Analytics v3's MapBuilder: builds a hit's fields as a map; null values are left out.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    private MapBuilder(String hitType) {
        fields.put("&t", hitType);
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder("event").set("&ec", category).set("&ea", action).set("&el", label).set("&ev", value);
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder("exception").set("&exd", description)
                .set("&exf", fatal == null ? null : (fatal ? "1" : "0"));
    }

    /**
     * Private here, whereas Google Analytics' MapBuilder has a public set, so only the two
     * factories build hits.
     */
    private MapBuilder set(String key, Object value) {
        if (value != null) {
            fields.put(key, String.valueOf(value));
        }
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(fields);
    }
}
