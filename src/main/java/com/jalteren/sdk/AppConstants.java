package com.jalteren.sdk;

import java.nio.charset.Charset;

/**
 * Constants, used by main application logic
 */
public interface AppConstants {

    /**
     * UTF-8 charset
     */
    Charset UTF8_CHARSET = Charset.forName("UTF-8");

}
