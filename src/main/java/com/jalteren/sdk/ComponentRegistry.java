package com.jalteren.sdk;

import com.jalteren.sdk.config.SdkComponents;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The component sets of every Configuration built with registerComponents.
 */
public final class ComponentRegistry {

    public static final CopyOnWriteArrayList<SdkComponents> components = new CopyOnWriteArrayList<>();

    private ComponentRegistry() {
    }
}
