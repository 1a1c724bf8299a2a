/*
 * Checks push handling by handing a Bundle to ObvoMexMessagingService.onMessageReceived, as
 * Firebase would deliver a data message. Each test builds the home screen and waits for its
 * session, registers users through AccountTestSupport and makes the back end create the pushed
 * object (a direct message, a gift, a group message), then fills the push with that object's id.
 * The service posts a notification; the test waits for it on the NotificationManager shadow, sends
 * its content intent and checks which activity starts. tapPush gathers those steps for the gift
 * and mention tests and returns the opened screen, started with the tapped intent.
 */
package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.fcm.ObvoMexMessagingService;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Pushes delivered to the messaging service as Firebase would, their notifications tapped: a direct
 * message (fetched, stored, opening the messages), a gift, a mention in a discussion.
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
        // Only eve is signed in, so the device is the recipient's; dan stays a back-end account
        // whose token sends the message.
        MainUser eve = AccountTestSupport.signIn(AccountTestSupport.register("eve"));
        // dan writes to eve on the back end, which pushes its id to eve's device
        JsonObject sent = JsonParser.parseString(AccountTestSupport.call("PUT", "api/directmessages", dan.get("authentication_token").getAsString(),
                "{\"recipient\":\"" + eve.getId() + "\",\"text\":\"Hello Eve\"}")).getAsJsonObject();
        Bundle push = new Bundle();
        // The type value selects the kind of push; alert becomes the notification's text, and
        // direct_message_id points at the message just created.
        push.putString("type", "DirectMessaging");
        push.putString("alert", "dan: Hello Eve");
        push.putString("direct_message_id", sent.get("_id").getAsString());
        // The service is built and created by Robolectric and called directly, with no Firebase
        // delivery involved.
        Robolectric.buildService(ObvoMexMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only after the service has handled the push, so the test waits
        // for the manager to hold one.
        StandInServer.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 20000);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("dan: Hello Eve", shadowOf(shown).getContentText().toString());
        // Handling the push must also leave a conversation in the app's data context.
        assertFalse(AppDelegate.getDataContext().getConversations().isEmpty());

        // Sending the PendingIntent starts the activity from the application, so the start is read
        // from the application's shadow rather than an activity's.
        shown.contentIntent.send();
        StandInServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), opened.getComponent().getClassName());
        // MyActivity is expected on its messages tab, named through the TAB_NAME extra with the
        // title_messages string.
        assertEquals(context.getString(R.string.title_messages), opened.getStringExtra(MyActivity.TAB_NAME));
    }

    /** Delivers the push to the messaging service as Firebase would, waits for its notification and taps it; the screen it opens, started. */
    public static Activity tapPush(Bundle push, Class<? extends Activity> screen) throws Exception {
        // A new service instance each call, created before the push is handed over.
        Robolectric.buildService(ObvoMexMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StandInServer.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 20000);
        // The first notification shown is the one tapped.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        StandInServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The screen is built with the tapped intent so it reads the push's extras.
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    /** A gift given on the back end, pushed with its interaction: the tap shows the gift's name, picture, giver and date. */
    @Test
    public void giftPushShowsTheGift() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        // A gift item with id 90 and no cost put straight into the Store, so the gift call below
        // can refer to it.
        Store.get().put("swags", JsonParser.parseString("{\"_id\":\"90\",\"title\":\"Medal\",\"image_url\":\"http://127.0.0.1:9/medal.png\",\"coins\":0}").getAsJsonObject());
        JsonObject gil = AccountTestSupport.register("gil");
        MainUser ida = AccountTestSupport.signIn(AccountTestSupport.register("ida"));
        AccountTestSupport.call("POST", "api/users/" + ida.getId() + "/gift/90", gil.get("authentication_token").getAsString(), "{\"message\":\"Well played\"}");
        Bundle push = new Bundle();
        push.putString("type", "SentGift");
        push.putString("alert", "gil sent you a gift");
        // interaction_id is the id of the first notification record the back end stored for ida,
        // which the gift call created.
        push.putString("interaction_id", Store.idOf(Store.get().first("notifications", "user_id", ida.getId())));

        Activity gift = tapPush(push, ProfileActivity.class);
        // The gift's details fill in after loading, so the test waits for that view first.
        StandInServer.idleUntil(() -> gift.findViewById(R.id.tv_gift_details) != null, 5000);
        assertEquals("Medal", ((TextView) gift.findViewById(R.id.tv_gift_title)).getText().toString());
        // startsWith lets the loader's URI carry anything after the item's image_url.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) gift.findViewById(R.id.iv_gift_image)).startsWith("http://127.0.0.1:9/medal.png"));
        String details = ((TextView) gift.findViewById(R.id.tv_gift_details)).getText().toString();
        // The details read "From gil, " with a relative time, then a new line and the message; for
        // example "From gil, 12s ago\nWell played" and "From gil, Just now\nWell played" both
        // match.
        assertTrue(details, details.matches("From gil, (Just now|\\d+[smh] ago)\nWell played"));
    }

    /** A mention in a discussion the user is not in, pushed with its group and message: the tap opens that discussion. */
    @Test
    public void mentionPushOpensItsDiscussion() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        // max only registers and acts through his token; noa is the signed-in device user.
        String token = AccountTestSupport.register("max").get("authentication_token").getAsString();
        AccountTestSupport.signIn(AccountTestSupport.register("noa"));
        // max creates the group, so noa, who receives the push, is not in it.
        String group = Store.idOf(JsonParser.parseString(AccountTestSupport.call("PUT", "api/groups", token, "{\"name\":\"Tactics talk\"}")).getAsJsonObject());
        String message = Store.idOf(JsonParser.parseString(AccountTestSupport.call("POST", "api/v1/messages", token,
                "{\"group\":\"" + group + "\",\"text\":\"@noa what do you think?\"}")).getAsJsonObject());
        Bundle push = new Bundle();
        push.putString("type", "MentionUser");
        push.putString("alert", "max mentioned you");
        push.putString("group_id", group);
        // group_id and message_uuid tell the tapped push which discussion and message to open.
        push.putString("message_uuid", message);

        Activity chat = tapPush(push, DiscussionActivity.class);
        // The mention counts as opened once its text is shown in the laid-out discussion.
        StandInServer.idleUntil(() -> MediaTestSupport.shown(MediaTestSupport.laidOut(chat), "@noa what do you think?") != null, 20000);
    }
}
