/*
 * Stand-in for the Amplitude Android SDK's client (com.amplitude.api, not served by the
 * registry): events, with the user and the user's properties they belong to, are logged, not sent.
 */
package com.amplitude.api;

import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {

    private String userId;
    private JSONObject userProperties;

    public AmplitudeClient setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void setUserProperties(JSONObject userProperties) {
        this.userProperties = userProperties;
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.d("Amplitude", eventType + " user=" + userId + " " + eventProperties + " " + userProperties);
    }
}
