package com.jalteren.sdk.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named settings read with a default: a setting that is absent, or that does not read as the asked
 * type, gives the default.
 */
public class ConfigEntry {

    public final Map<String, String> values = new ConcurrentHashMap<>();

    public Setting getSetting(String name) {
        return new Setting(values.get(name));
    }

    public static class Setting {
        public final String text;

        public Setting(String text) {
            this.text = text;
        }

        public Value<Long> asLong() {
            try {
                return new Value<>(text == null ? null : Long.valueOf(text.trim()));
            } catch (NumberFormatException e) {
                return new Value<>(null);
            }
        }

        public Value<Boolean> asBoolean() {
            boolean known = "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text);
            return new Value<>(known ? Boolean.valueOf(text) : null);
        }
    }

    public static class Value<T> {
        public final T value;

        public Value(T value) {
            this.value = value;
        }

        public T getOrDefault(T defaultValue) {
            return value != null ? value : defaultValue;
        }
    }
}
