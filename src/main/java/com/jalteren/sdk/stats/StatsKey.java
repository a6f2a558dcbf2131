package com.jalteren.sdk.stats;

/**
 * A statistic's name, and the converter its value goes through before upload, if any.
 */
public class StatsKey {

    public final String name;
    public final ValueConverter converter;

    public StatsKey(String name, ValueConverter converter) {
        this.name = name;
        this.converter = converter;
    }
}
