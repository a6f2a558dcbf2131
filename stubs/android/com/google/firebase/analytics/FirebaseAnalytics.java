// Stand-in for Firebase Analytics (not served), an analytics service: keeps the user id and
// properties it is given on the device.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public String userId;
    public final Map<String, String> userProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
