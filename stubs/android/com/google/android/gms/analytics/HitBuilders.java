// Stand-in for Google Analytics' HitBuilders (not served): a hit is the map of its parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> parameters = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T set(String name, String value) {
            parameters.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(parameters);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
    }
}
