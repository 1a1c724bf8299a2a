/*
 * Stand-in for the Amplitude Android SDK's entry point (com.amplitude.api, not served by the
 * registry): the outside analytics service. Its client logs events instead of sending them.
 */
package com.amplitude.api;

public class Amplitude {

    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}
