package com.melnerio.consumer.tools;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The phone's part of the Facebook SDK's connections: its requests ask for chunked streaming,
 * which Android's HttpURLConnection ignores on a GET and the JDK's (Robolectric's host) refuses;
 * here the connection is opened as the SDK opens it, without that mode.
 */
@Implements(GraphRequest.class)
public class FacebookHttpOnPhone {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK");
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
