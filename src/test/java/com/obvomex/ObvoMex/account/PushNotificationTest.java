package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.fcm.ObvoMexMessagingService;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * A push about a direct message, delivered to the messaging service as Firebase would: the message
 * is fetched and stored, a notification is shown, and tapping it opens the messages.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushNotificationTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void directMessagePushIsStoredShownAndOpensTheMessages() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        JsonObject dan = AccountTestSupport.register("dan");
        MainUser eve = AccountTestSupport.signIn(AccountTestSupport.register("eve"));
        // dan writes to eve on the back end, which pushes its id to eve's device
        JsonObject sent = JsonParser.parseString(AccountTestSupport.call("PUT", "api/directmessages", dan.get("authentication_token").getAsString(),
                "{\"recipient\":\"" + eve.getId() + "\",\"text\":\"Hello Eve\"}")).getAsJsonObject();
        Bundle push = new Bundle();
        push.putString("type", "DirectMessaging");
        push.putString("alert", "dan: Hello Eve");
        push.putString("direct_message_id", sent.get("_id").getAsString());
        Robolectric.buildService(ObvoMexMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInServer.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 20000);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("dan: Hello Eve", shadowOf(shown).getContentText().toString());
        assertFalse(AppDelegate.getDataContext().getConversations().isEmpty());

        shown.contentIntent.send();
        StandInServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(context.getString(R.string.title_messages), opened.getStringExtra(MyActivity.TAB_NAME));
    }
}
