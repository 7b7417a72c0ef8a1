package com.google.android.libraries.places.api.model;

import java.util.UUID;

/**
 * Stand-in for Google Places' AutocompleteSessionToken: a random id that ties predictions and a
 * place fetch together.
 */
public class AutocompleteSessionToken {
    private final String id = UUID.randomUUID().toString();

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }

    @Override
    public String toString() {
        return id;
    }
}
