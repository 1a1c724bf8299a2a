package com.obvomex.ObvoMex.fcm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.PushNotificationBuilder;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.FCMUtils;

import java.util.Map;

/**
 * Where pushes from Firebase Cloud Messaging arrive. A message's data ("type", "alert", the ids
 * of its type) becomes the payload Bundle of a PushNotificationBuilder, which fetches what the
 * notification needs and posts it; a message sent with only a notification part gives its body as
 * the alert. The builder starts an AsyncTask, so it is made on the main thread. A new token is
 * kept and, while a user is signed in, sent to the back end as the device's push token.
 */
public class ObvoMexMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        final Bundle payload = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            payload.putString(entry.getKey(), entry.getValue());
        }
        if (payload.getString("alert") == null && message.getNotification() != null) {
            payload.putString("alert", message.getNotification().getBody());
        }
        new Handler(Looper.getMainLooper()).post(() -> new PushNotificationBuilder(getApplicationContext(), payload));
    }

    @Override
    public void onNewToken(String token) {
        FCMUtils.setNotificationToken(getApplicationContext(), token);
        if (AppSession.getInstance().getMainUser() != null) {
            RestContext.updateNotificationToken(token);
        }
    }
}
