/*
 * Tests My Activity's tabs in Robolectric with a paused looper, using data seeded on the server
 * through call, post, message and Store before the user signs in. A HomeActivity is built, its
 * toolbar or tab is clicked, and next returns the MyActivity it started. The tests then poll
 * StandInServer.idleUntil, bounded by WAIT, until the tab's list or dialog shows the expected
 * state. One test follows the inbox into a DiscussionActivity and checks the answer's recipient in
 * Store.
 */
package com.obvomex.ObvoMex.chat;

import static com.obvomex.ObvoMex.chat.ChatTestSupport.WAIT;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.call;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.message;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.next;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.post;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.send;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.shown;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.signIn;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.token;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Auth;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** My Activity's messages tab and a conversation, its coins and its favourites, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyActivityMessagesTest {

    /**
     * Runs once before any test, so the server is up for all of them.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** My Activity, opened from the home's Activity tab, on the tab with this label. */
    private static MyActivity myActivityOn(String tab) {
        // setup() runs the home through creation and resume, and the wait covers the Activity tab
        // button appearing later.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> home.findViewById(R.id.menu_activity) != null && home.findViewById(R.id.menu_activity).isShown(), WAIT);
        home.findViewById(R.id.menu_activity).performClick();
        MyActivity myActivity = next(home, MyActivity.class);
        // The wait ends once a view showing the tab's label exists.
        StandInServer.idleUntil(() -> shown(myActivity, tab) != null, WAIT);
        ((View) shown(myActivity, tab).getParent()).performClick();
        // The label's parent is clicked, on the assumption that the parent view takes the click,
        // and the activity is returned on that tab.
        return myActivity;
    }

    /**
     * The toolbar's messages button opens My Activity on its messages tab; the inbox lists another
     * user's message; a tap opens the conversation, whose answer reaches that user.
     */
    @Test
    public void inboxListsAConversationAndTheChatAnswersIt() throws Exception {
        JsonObject dave = user("dave5");
        JsonObject alice = user("alice5");
        // One message from the other user is stored before the reader signs in, so the inbox has
        // exactly one entry.
        call("PUT", "api/directmessages", token(dave), "{\"recipient\":\"" + Store.idOf(alice) + "\",\"text\":\"see you there\"}");
        signIn(alice);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The messages button is clicked only once it is shown.
        StandInServer.idleUntil(() -> home.findViewById(R.id.action_dm) != null && home.findViewById(R.id.action_dm).isShown(), WAIT);
        home.findViewById(R.id.action_dm).performClick();
        MyActivity myActivity = next(home, MyActivity.class);
        ListView inbox = myActivity.findViewById(android.R.id.list);
        // The wait needs both an adapter and exactly one item.
        StandInServer.idleUntil(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 1, WAIT);
        assertEquals("see you there", ((DirectMessage) inbox.getAdapter().getItem(0)).getText());

        // The click is made with a null view, position 0 and id 0, as only the position is used
        // here.
        inbox.performItemClick(null, 0, 0);
        Activity chat = next(myActivity, DiscussionActivity.class);
        send(chat, "on my way");
        StandInServer.idleUntil(() -> Store.get().first("direct_messages", "text", "on my way") != null, WAIT);
        // The answer's recipient_id must be the first sender's id.
        assertEquals(Store.idOf(dave), Store.get().first("direct_messages", "text", "on my way").get("recipient_id").getAsString());
    }

    /**
     * Coins the server credits the user (a comment pays 25 by the client's settings) are listed in
     * My Activity's Coins tab, opened from the home's Activity tab; other notifications are not.
     */
    @Test
    public void coinsTabListsCreditedCoins() throws Exception {
        JsonObject erin = user("erin6");
        // Sets the client's coin_earned settings, where a comment is worth 25.
        Store.get().update("clients", Store.idOf(Auth.client(Store.get())),
                JsonParser.parseString("{\"coin_earned\":{\"read_article\":1,\"comment\":25}}").getAsJsonObject());
        // Credits 25 points to the user through a form-encoded body.
        call("POST", "api/v1/users/" + Store.idOf(erin) + "/award_points", token(erin), "points=25&action_id=0&reward_for=10");
        // Another user's comment on the user's post adds a notification that the Coins tab must
        // not list.
        message(user("finn6"), post(erin, "Coin day"), "nice one", "en");
        signIn(erin);

        MyActivity myActivity = myActivityOn("Coins");
        // A one-element array lets the lambda store the list view it finds, since a lambda can't
        // assign a local variable.
        ListView[] coins = {null};
        StandInServer.idleUntil(() -> (coins[0] = myActivity.findViewById(android.R.id.list)).getAdapter() != null
                && coins[0].getAdapter().getCount() == 1, WAIT);
        // Row 0 is built through the adapter to read its message text.
        assertEquals("You earned 25 coins", ((TextView) coins[0].getAdapter().getView(0, null, coins[0]).findViewById(R.id.message_text)).getText().toString());
    }

    /** My Activity's Favorites lists a card's favourite under its Feed tab and a forum post's under Forum, each only there. */
    @Test
    public void favouritesTabsListTheirOwnType() throws Exception {
        JsonObject gina = user("gina7");
        // A group with alt_id "2" counts as a card's discussion; the post() below makes a forum
        // post.
        String card = Store.idOf(call("PUT", "api/groups", token(gina), "{\"name\":\"Card pick\",\"alt_id\":\"2\"}"));
        for (String group : new String[]{card, post(gina, "Forum pick")}) {
            // Both groups are favourited with the owner's token.
            call("POST", "api/v1/favorites", token(gina), "{\"group_uuid\":\"" + group + "\"}");
        }
        signIn(gina);

        MyActivity myActivity = myActivityOn("Favorites");
        // The Feed tab shows first and must hold only the card's favourite.
        StandInServer.idleUntil(() -> shown(myActivity, "Card pick") != null, WAIT);
        assertNull(shown(myActivity, "Forum pick"));
        myActivity.findViewById(R.id.tab_forum).performClick();
        // After switching to Forum, only the post's favourite is shown.
        StandInServer.idleUntil(() -> shown(myActivity, "Forum pick") != null, WAIT);
        assertNull(shown(myActivity, "Card pick"));
    }

    /**
     * A discussion of a live video chat card, tapped in My Activity's Discussions, tells that the
     * card can't be opened, with no wait dialog left over that message.
     */
    @Test
    public void liveVideoChatDiscussionLeavesNoWaitDialog() throws Exception {
        JsonObject ivan = user("ivan9");
        // Adds a card flagged live_video_chat, with a group made for it below.
        String card = Store.idOf(Store.get().create("feeds", JsonParser.parseString("{\"type\":\"livechat\",\"title\":\"Live: open mic\","
                + "\"content\":{\"title\":\"Live: open mic\",\"live_video_chat\":true}}").getAsJsonObject()));
        call("PUT", "api/groups", token(ivan), "{\"name\":\"Live: open mic\",\"alt_id\":\"" + card + "\"}");
        signIn(ivan);

        MyActivity myActivity = myActivityOn("Discussions");
        ListView[] discussions = {null};
        // The wait needs exactly one entry, and that entry must be a UserDiscussionGroup.
        StandInServer.idleUntil(() -> (discussions[0] = myActivity.findViewById(android.R.id.list)) != null
                && discussions[0].getAdapter() != null && discussions[0].getAdapter().getCount() == 1
                && discussions[0].getAdapter().getItem(0) instanceof UserDiscussionGroup, WAIT);
        discussions[0].performItemClick(null, 0, 0);
        // The check waits for the message dialog, then requires that no wait dialog is left.
        StandInServer.idleUntil(() -> myActivity.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null, WAIT);
        assertNull(myActivity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
    }
}
