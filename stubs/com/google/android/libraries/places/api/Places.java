package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Stand-in for Google Places (com.google.android.libraries.places), which is not served here.
 * The client it creates contacts nothing: it answers predictions and place details from the small
 * list of places in PlacesClient.
 */
public class Places {
    private static boolean initialized;

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
