package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.Map;

/**
 * The app's event analytics (named events with properties, and the signed-in profile), sent
 * through CleverTap.
 */
public class AnalyticsProvider {
    private final CleverTapAPI cleverTap;

    public AnalyticsProvider(Context context) {
        cleverTap = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
    }

    public void recordEvent(String eventName) {
        cleverTap.pushEvent(eventName);
    }

    public void recordEvent(String eventName, Map<String, Object> properties) {
        cleverTap.pushEvent(eventName, properties);
    }

    public void onUserLogin(Map<String, Object> profile) {
        cleverTap.onUserLogin(profile);
    }
}
