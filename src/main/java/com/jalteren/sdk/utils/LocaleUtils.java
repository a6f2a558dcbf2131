package com.jalteren.sdk.utils;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The IETF tag of the locale, such as "en-US".
     */
    public static String getLanguageTag(Locale locale) {
        return locale.toLanguageTag();
    }
}
