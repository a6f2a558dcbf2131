package com.jalteren.sdk.telemetry;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;

import com.jalteren.sdk.utils.Security;

/**
 * The device's ANDROID_ID, read once prepared, and whether the app may read the phone's state.
 */
public class AndroidIdSource {

    public final Context context;
    public String androidId;

    public AndroidIdSource(Context context) {
        this.context = context;
    }

    public void prepare() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public boolean hasPhonePermission() {
        return Security.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
