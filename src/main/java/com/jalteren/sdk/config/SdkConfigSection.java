package com.jalteren.sdk.config;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A section of the SDK's settings that can be switched off, with the listeners told of its changes.
 */
public class SdkConfigSection extends ConfigEntry {

    public final CopyOnWriteArrayList<WeakReference<SdkConfigurationChangedListener>> listeners =
            new CopyOnWriteArrayList<>();

    public boolean isEnabled() {
        return getSetting("Enabled").asBoolean().getOrDefault(true);
    }

    /**
     * Stores a setting and tells the listeners that are still alive.
     */
    public void put(String name, String value) {
        values.put(name, value);
        for (WeakReference<SdkConfigurationChangedListener> reference : listeners) {
            SdkConfigurationChangedListener listener = reference.get();
            if (listener != null) {
                listener.onSdkConfigurationChanged(this);
            }
        }
    }
}
