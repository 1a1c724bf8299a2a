package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.ActivityVerifyEmail;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * E-mail verification: the screen after registration (resend, and the verified broadcast that
 * lets the user on), and the back end's 451 answer to an unverified user, which opens the
 * verification reminder.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActivityVerifyEmailTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** A newly registered (unverified) user, signed in, with the client and community loaded. */
    private static JsonObject newUser(String name) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        JsonObject user = AccountTestSupport.register(name);
        AccountTestSupport.signIn(user);
        return user;
    }

    @Test
    public void resendThenVerifiedBroadcastLetsTheUserOn() throws Exception {
        JsonObject user = newUser("vera");
        String firstToken = Store.get().get("confirmations", user.get("id").getAsString()).get("token").getAsString();
        ActivityVerifyEmail screen = Robolectric.buildActivity(ActivityVerifyEmail.class).setup().get();

        screen.findViewById(R.id.link_resend_verify_link).performClick();
        StandInServer.idleUntil(() -> !firstToken.equals(Store.get().get("confirmations", user.get("id").getAsString()).get("token").getAsString()), 20000);

        screen.sendBroadcast(new Intent("com.geekchat.intent.action.EMAIL_VERIFIED"));
        StandInServer.idleUntil(screen::isFinishing, 5000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppLauncherActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void answer451OpensTheVerificationReminder() throws Exception {
        newUser("una");
        JsonObject requireVerified = new JsonObject();
        requireVerified.addProperty("enable_email_verification", true);
        Store.get().update("clients", "1", requireVerified);
        try {
            NewsFeedItem card = com.obvomex.ObvoMex.utils.ConversionHelper.objectFromJson(
                    "{\"id\":\"card-una\",\"type\":\"article\",\"content\":{\"title\":\"A card\"}}", NewsFeedItem.class);
            // liking a card first makes its discussion, which the back end refuses to an unverified user
            android.app.Activity feed = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            assertNull(RestContext.likeNewsFeedItem(feed, card));
            Intent next = shadowOf(feed).getNextStartedActivity();
            assertEquals(ReminderVerifyEmailActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(!AppSession.getInstance().getMainUser().isEmailVerified());
        } finally {
            requireVerified.addProperty("enable_email_verification", false);
            Store.get().update("clients", "1", requireVerified);
        }
    }
}
