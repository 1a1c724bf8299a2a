package com.obvomex.ObvoMex.chat;

import static com.obvomex.ObvoMex.chat.ChatTestSupport.answer;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.next;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.post;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.send;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.signIn;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.user;
import static com.obvomex.ObvoMex.media.MediaTestSupport.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A blocked user's message refused by the server. A class (a JVM) of its own: the app's message
 * service listens for the answers on the first application's client, which an earlier test of the
 * same JVM would have made.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BlockedUserTest {

    /** A user the server holds as blocked who posts in a chat is told so, and on OK signed out to the splash screen. */
    @Test
    public void blockedUserIsToldAndSignedOut() throws Exception {
        StandInServer.start();
        JsonObject eve = user("eve9");
        String group = post(user("carol9"), "Ground rules");
        Store.get().update("users", Store.idOf(eve), JsonParser.parseString("{\"blocked_at\":\"2026-01-05T10:00:00.000Z\"}").getAsJsonObject());
        signIn(eve);

        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        card(forum, "Ground rules").findViewById(R.id.ivComment).performClick();
        DiscussionActivity chat = next(forum, DiscussionActivity.class);
        send(chat, "let me in");
        answer(chat, chat.getString(R.string.button_ok));
        assertEquals(SplashActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppSession.getInstance().getMainUser());
    }
}
