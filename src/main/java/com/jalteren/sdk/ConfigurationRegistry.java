package com.jalteren.sdk;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The parts started by initialize, in start order; reset shuts each down and clears the list.
 */
public final class ConfigurationRegistry {

    public static final CopyOnWriteArrayList<Shutdownable> entries = new CopyOnWriteArrayList<>();

    private ConfigurationRegistry() {
    }
}
