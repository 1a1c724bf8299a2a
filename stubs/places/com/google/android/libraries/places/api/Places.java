/*
 * Stand-in for the Google Places SDK's Places entry point (com.google.android.libraries.places,
 * not served by the registry): remembers that the app set it up with its API key. The place
 * search itself is done by the stand-in AutocompleteSupportFragment, on the app's own server.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("Places needs an API key");
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
