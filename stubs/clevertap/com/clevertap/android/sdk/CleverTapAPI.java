// Stand-in for the CleverTap Android SDK (com.clevertap.android.sdk), the outside analytics service
// behind the app's AnalyticsProvider: events and profiles are logged, not sent.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CleverTapAPI {
    private static CleverTapAPI instance;

    private CleverTapAPI() {
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public void pushEvent(String eventName) {
        Log.d("CleverTap", eventName);
    }

    public void pushEvent(String eventName, Map<String, Object> properties) {
        Log.d("CleverTap", eventName + " " + properties);
    }

    public void onUserLogin(Map<String, Object> profile) {
        Log.d("CleverTap", "login " + profile);
    }
}
