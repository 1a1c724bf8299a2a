package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * The push token of this install. Firebase hands it out asynchronously, so the last one received
 * is kept and returned; it is null until Firebase has answered once (and always where Firebase
 * is not set up).
 */
public class FCMUtils {
    private static final String KEY_FCM_TOKEN = "fcm_token";

    public static String getNotificationToken(Context context) {
        final SharedPref prefs = SharedPref.getInstance(context);
        try {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> prefs.setValueByKey(KEY_FCM_TOKEN, token));
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        return prefs.getValueByKey(KEY_FCM_TOKEN, null);
    }

    /** Keeps a token that Firebase handed to the messaging service. */
    public static void setNotificationToken(Context context, String token) {
        SharedPref.getInstance(context).setValueByKey(KEY_FCM_TOKEN, token);
    }
}
