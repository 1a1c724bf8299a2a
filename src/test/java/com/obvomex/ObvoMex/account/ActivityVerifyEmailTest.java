/*
 * Robolectric tests, with the main looper paused, that drive the verification and new-user choice
 * screens against StandInServer and check the results in its Store. Each test goes through
 * newUser: it builds HomeActivity, waits for its session, then registers and signs in a fresh
 * user. Tests that change client 1's flags rely on the @After hook or a finally block to set them
 * back to false, so later tests see the seeded settings. Waits poll through
 * StandInServer.idleUntil with a timeout.
 */
package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.ActivityVerifyEmail;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.NewUserFeedTopicSelectActivity;
import com.obvomex.ObvoMex.ui.activity.NewUserGroupSelectActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.stream.Collectors;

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
        // Building HomeActivity and waiting for isSessionReady loads the client and community
        // before any user is created.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        JsonObject user = AccountTestSupport.register(name);
        AccountTestSupport.signIn(user);
        // startSession runs only after the new user is the app's signed-in user.
        StandInServer.startSession();
        return user;
    }

    /**
     * Runs after every test, even a failing one, and sets all three client 1 flags that
     * choicesAfterVerifying can switch on back to false.
     */
    @After
    public void clientAsSeeded() {
        Store.get().update("clients", "1", JsonParser.parseString("{\"enable_email_verification\":false,"
                + "\"enable_default_group_selection\":false,\"enable_feed_topic_user_selection\":false}").getAsJsonObject());
    }

    /** With the community's settings (as JSON) on, a new user who verifies and continues: the choice screen reached, its rows listed. */
    private static ListView choicesAfterVerifying(Class<? extends Activity> screenReached, String name, String settings) throws Exception {
        // Client 1 is updated before the user is created, so the flags are already on when the new
        // user's session starts.
        Store.get().update("clients", "1", JsonParser.parseString(settings).getAsJsonObject());
        newUser(name);
        ActivityVerifyEmail screen = Robolectric.buildActivity(ActivityVerifyEmail.class).setup().get();
        screen.findViewById(R.id.button_countinue).performClick();
        // The intent that Continue started is replayed into a build of screenReached, so that
        // screen runs with the extras the app gave it.
        Activity choices = Robolectric.buildActivity(screenReached, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = choices.findViewById(R.id.lv_new_user_select);
        // Rows arrive from the server asynchronously, so the test polls until the list has
        // children.
        StandInServer.idleUntil(() -> list.getChildCount() > 0, 20000);
        return list;
    }

    /** Taps the rows with these labels, then Done. */
    private static void pick(ListView list, String... labels) {
        // Clicks each laid-out child whose text is among the labels, using the child index as both
        // the position and the id; only rows already present as children can be reached this way.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (List.of(labels).contains(((TextView) list.getChildAt(i)).getText().toString())) list.performItemClick(list.getChildAt(i), i, i);
        }
        // Done is found from the list's root view, meaning in the same window.
        list.getRootView().findViewById(R.id.btn_new_user_done).performClick();
    }

    /** A new user's two groups ticked after verifying are joined on the server. */
    @Test
    public void groupsPickedAfterVerifyingAreJoined() throws Exception {
        // Adds group 912 beside the seeded groups; the check below expects the seeded "Fans" group
        // to have id 1.
        Store.get().create("forum_groups", JsonParser.parseString("{\"_id\":912,\"cms_id\":912,\"title\":\"Away fans\"}").getAsJsonObject());
        ListView groups = choicesAfterVerifying(NewUserGroupSelectActivity.class, "gita", "{\"enable_email_verification\":true,\"enable_default_group_selection\":true}");
        pick(groups, "Fans", "Away fans");
        String user = AppSession.getInstance().getMainUser().getId();
        // Waits until this user's memberships, in the Store's order, are exactly groups 1 and 912;
        // a missing, extra or reordered membership keeps the wait going until the 20 s timeout.
        StandInServer.idleUntil(() -> List.of("1", "912").equals(Store.get().find("forum_group_members", m -> user.equals(m.get("user_id").getAsString()))
                .stream().map(m -> m.get("forum_group_id").getAsString()).collect(Collectors.toList())), 20000);
    }

    /** A new user's feed topics are listed after verifying, and the one ticked is kept as the user's. */
    @Test
    public void topicsPickedAfterVerifyingAreListedAndKept() throws Exception {
        ListView topics = choicesAfterVerifying(NewUserFeedTopicSelectActivity.class, "tomas", "{\"enable_email_verification\":true,\"enable_feed_topic_user_selection\":true}");
        // The rows must be exactly these two titles, in this order, read from each row's TextView.
        assertEquals(List.of("Highlights", "Behind the scenes"), AccountTestSupport.texts(topics));
        pick(topics, "Behind the scenes");
        String user = AppSession.getInstance().getMainUser().getId();
        // Picking the second row must store its id, 2, as a one-element JSON array in the user's
        // favorite_feed_topics.
        StandInServer.idleUntil(() -> "[\"2\"]".equals(String.valueOf(Store.get().get("users", user).get("favorite_feed_topics"))), 20000);
    }

    @Test
    public void resendThenVerifiedBroadcastLetsTheUserOn() throws Exception {
        JsonObject user = newUser("vera");
        // The confirmation record is keyed by the user's id; its token is captured so the test can
        // see when a resend replaces it.
        String firstToken = Store.get().get("confirmations", user.get("id").getAsString()).get("token").getAsString();
        ActivityVerifyEmail screen = Robolectric.buildActivity(ActivityVerifyEmail.class).setup().get();

        screen.findViewById(R.id.link_resend_verify_link).performClick();
        // The resend is confirmed on the server side: the wait ends once the stored token differs
        // from the first one.
        StandInServer.idleUntil(() -> !firstToken.equals(Store.get().get("confirmations", user.get("id").getAsString()).get("token").getAsString()), 20000);

        // Sends the verified broadcast the screen listens for; the screen must then finish and
        // start AppLauncherActivity.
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
        // Only the verification flag is switched on, and only after the user is set up, so the
        // next server call meets an unverified user.
        Store.get().update("clients", "1", requireVerified);
        try {
            NewsFeedItem card = com.obvomex.ObvoMex.utils.ConversionHelper.objectFromJson(
                    "{\"id\":\"card-una\",\"type\":\"article\",\"content\":{\"title\":\"A card\"}}", NewsFeedItem.class);
            // liking a card first makes its discussion, which the back end refuses to an unverified user
            android.app.Activity feed = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // The like call is expected to return null for the refused request, and the reminder
            // must be started from feed, the activity passed in.
            assertNull(RestContext.likeNewsFeedItem(feed, card));
            Intent next = shadowOf(feed).getNextStartedActivity();
            assertEquals(ReminderVerifyEmailActivity.class.getName(), next.getComponent().getClassName());
            // The signed-in user must still be unverified after the refusal.
            assertTrue(!AppSession.getInstance().getMainUser().isEmailVerified());
        } finally {
            // Reuses the same object with the flag set back to false, so client 1 is restored even
            // when an assertion above fails.
            requireVerified.addProperty("enable_email_verification", false);
            Store.get().update("clients", "1", requireVerified);
        }
    }
}
