// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose).
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public final class AutocompleteSessionToken {

    public final String id;

    private AutocompleteSessionToken(String id) {
        this.id = id;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }
}
