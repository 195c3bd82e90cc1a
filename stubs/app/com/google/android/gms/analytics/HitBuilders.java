/*
 * Stand-in for Google Analytics' HitBuilders (not served by the registries): builds the hit's
 * parameters for Tracker.send.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder setCategory(String category) {
            // Keys here are plain names, while the library's EventBuilder uses keys such as "&ec"
            // and sets the hit type "event".
            mParams.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            final Map<String, String> params = new HashMap<>();
            params.put("type", "screenview");
            return params;
        }
    }
}
