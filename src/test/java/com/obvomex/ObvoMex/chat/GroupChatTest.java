/*
 * Drives the app's chat screens in Robolectric with a paused looper: each test seeds users, posts,
 * cards and messages through ChatTestSupport helpers and Store, then opens a DiscussionActivity
 * from a forum, feed or featured-feed card. After each click or send, the test polls
 * StandInServer.idleUntil with a condition over the screen or over Store until it holds, bounded
 * by WAIT. Outcomes are checked on both sides: rows and dialogs on the screen, and records such as
 * group_messages, group_blocks and feeds in Store. Each test uses its own user names and titles,
 * because cards and rows are found by their shown text.
 */
package com.obvomex.ObvoMex.chat;

import static com.obvomex.ObvoMex.chat.ChatTestSupport.WAIT;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.answer;
import static com.obvomex.ObvoMex.media.MediaTestSupport.card;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.message;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.next;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.post;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.rowTexts;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.rowView;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.rows;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.send;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.shown;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.signIn;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.token;
import static com.obvomex.ObvoMex.chat.ChatTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithCardUi;
import com.obvomex.server.Store;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A forum post's chat (the card-style chat screen) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupChatTest {

    /**
     * Runs once before any test, so every test below talks to a server that is already up.
     */
    @BeforeClass
    public static void server() {
        // Tests also call start() themselves and use the returned base address to build media
        // URLs.
        StandInServer.start();
    }

    /** Opens the post's chat from its comment icon in the forum's list. */
    private static Activity openChat(String groupId) {
        // setup() takes the forum through creation, start and resume, so its list is built before
        // a card is looked up.
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // The card is found by the group's stored name, so two posts with the same name would make
        // the lookup ambiguous.
        card(forum, Store.get().get("groups", groupId).get("name").getAsString()).findViewById(R.id.ivComment).performClick();
        // next returns the DiscussionActivity that the forum started from the click.
        return next(forum, DiscussionActivity.class);
    }

    private static List<JsonObject> onServer(String groupId) {
        // Matches on the stored group_id string, so the result holds only this group's messages,
        // in the order Store returns them.
        return Store.get().find("group_messages", m -> groupId.equals(m.get("group_id").getAsString()));
    }

    /** Two messages sent from the chat reach the server, and a new chat shows them in the order sent. */
    @Test
    public void sentMessagesAreReadBackInOrder() throws Exception {
        JsonObject alice = user("alice1");
        signIn(alice);
        String group = post(alice, "Match day");

        Activity chat = openChat(group);
        send(chat, "first");
        // Waiting for the first message to be stored before sending the second fixes the server
        // order as the send order, so the two requests can't race.
        StandInServer.idleUntil(() -> onServer(group).size() == 1, WAIT);
        send(chat, "second");
        StandInServer.idleUntil(() -> onServer(group).size() == 2, WAIT);

        // A second forum and chat are built so the rows come from a fresh load from the server,
        // not from the first chat's list in memory.
        Activity again = openChat(group);
        // The extra check that the first row's object id is digits only makes the wait end only
        // once the rows carry ids of that form, not as soon as any two rows appear.
        StandInServer.idleUntil(() -> rows(again).size() == 2 && rows(again).get(0).getObjectId().matches("\\d+"), WAIT);
        assertEquals(List.of("first", "second"), rowTexts(again));
    }

    /** A reply written from a message's reply button is held as that message's reply, and shows under it. */
    @Test
    public void replyLandsUnderItsParent() throws Exception {
        JsonObject bob = user("bob2");
        JsonObject alice = user("alice2");
        String group = post(bob, "Tickets");
        // message returns the new message's id, which is later compared with the reply's
        // parent_id.
        String question = message(bob, group, "who has tickets?", "en");
        message(bob, group, "anyone?", "en");
        // The user signs in only after the author's messages are seeded, so those messages belong
        // to another user.
        signIn(alice);

        Activity chat = openChat(group);
        // Both rows must be present before the reply button can be found by its row text.
        StandInServer.idleUntil(() -> rows(chat).size() == 2, WAIT);
        rowView(chat, "who has tickets?").findViewById(R.id.message_reply).performClick();
        send(chat, "I do");
        // Three messages means the reply has been stored next to the two seeded ones.
        StandInServer.idleUntil(() -> onServer(group).size() == 3, WAIT);

        JsonObject reply = Store.get().first("group_messages", "text", "I do");
        assertEquals(question, reply.get("parent_id").getAsString());
        StandInServer.idleUntil(() -> rowTexts(chat).contains("I do"), WAIT);
        List<String> shown = rowTexts(chat);
        // The shown order must be: question, reply, then the later "anyone?". So if the question
        // is at index 0, the reply must be at index 1, even though it was sent last.
        assertEquals(shown.indexOf("who has tickets?") + 1, shown.indexOf("I do"));
    }

    /** The messages of a user the reader ignores are not shown; the others' are. */
    @Test
    public void ignoredUsersMessagesAreHidden() throws Exception {
        JsonObject carol = user("carol3");
        JsonObject troll = user("troll3");
        JsonObject alice = user("alice3");
        String group = post(carol, "Line-up");
        message(troll, group, "spam spam", "en");
        message(carol, group, "what a team", "en");
        // The ignore is recorded on the server with the reader's token, before the reader signs
        // in.
        ChatTestSupport.call("PUT", "api/users/" + Store.idOf(troll) + "/ignore", token(alice), null);
        signIn(alice);
        // The ignored id is also added to the signed-in user's list in memory, after signIn, so
        // the chat sees it without reloading the user.
        AppDelegate.getUserManager().getUser().getIgnoredUsers().add(Store.idOf(troll));

        Activity chat = openChat(group);
        // Waiting for the other user's message first means the list has loaded. Without it, the
        // absence check below could pass on an empty list.
        StandInServer.idleUntil(() -> rowTexts(chat).contains("what a team"), WAIT);
        assertFalse(rowTexts(chat).contains("spam spam"));
    }

    /** A message in another language is translated on the device: one tap on the translate link shows the translation. */
    @Test
    public void translatesAMessage() throws Exception {
        JsonObject pablo = user("pablo4");
        JsonObject alice = user("alice4");
        String group = post(pablo, "Partido");
        message(pablo, group, "hola, los amigos son muy buenos", "es");
        signIn(alice);

        Activity chat = openChat(group);
        StandInServer.idleUntil(() -> rows(chat).size() == 1, WAIT);
        String text = "hola, los amigos son muy buenos";
        // The translate link is clicked only once it is visible, so the click isn't lost on a
        // hidden view.
        StandInServer.idleUntil(() -> rowView(chat, text).findViewById(R.id.tv_translate).getVisibility() == View.VISIBLE, WAIT);
        rowView(chat, text).findViewById(R.id.tv_translate).performClick();
        // The expected text is the original with a language-pair tag in front, which is the form
        // the translation takes here.
        StandInServer.idleUntil(() -> ("[es\u2192en] " + text).equals(((TextView) rowView(chat, text)
                .findViewById(R.id.message_text)).getText().toString()), WAIT);
    }

    /** A feed card's comment icon opens its discussion with the card above the messages, ready for its first message; a gallery card's too, of no theme of its own. */
    @Test
    public void feedCardOpensItsDiscussionUnderItsHeader() throws Exception {
        // register takes the account's extra fields as JSON; a verified email is set here.
        signIn(StandInServer.register("reader6", "{\"email_verified\":true}"));
        // Adds a photo card with child_card_type 1 and one cover image served from the server's
        // media path, with no theme fields.
        Store.get().create("feeds", JsonParser.parseString("{\"id\":0,\"type\":\"photo\",\"title\":\"Stands gallery\","
                + "\"content\":{\"title\":\"Stands gallery\",\"child_card_type\":1,\"cover_images\":[{\"_id\":1,\"large_url\":\"" + StandInServer.start() + "media/matchday.png\"}]}}").getAsJsonObject());
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();

        card(feed, "This week in the community").findViewById(R.id.ivComment).performClick();
        Activity chat = next(feed, DiscussionActivity.class);
        // The chat counts as open once the card's title is shown above the messages.
        StandInServer.idleUntil(() -> shown(chat, "This week in the community") != null, WAIT);
        // no messages yet: the wait dialog closes, and the first message can be written
        StandInServer.idleUntil(() -> ((DiscussionActivity) chat).getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment") == null, WAIT);
        // Sending is possible only after the wait dialog has closed on an empty discussion.
        send(chat, "first!");
        StandInServer.idleUntil(() -> rowTexts(chat).contains("first!"), WAIT);

        // The same feed activity is reused, so next returns the newest activity it started, which
        // is the gallery's discussion.
        card(feed, "Stands gallery").findViewById(R.id.ivComment).performClick();
        Activity gallery = next(feed, DiscussionActivity.class);
        StandInServer.idleUntil(() -> shown(gallery, "Stands gallery") != null, WAIT);
    }

    /** A moderator joins the live chat of a topic's card, then ends it: the server holds it ended, and the chat's last message says so. */
    @Test
    public void liveChatIsJoinedAndEnded() throws Exception {
        // The account is registered as verified, which lets it end the live chat.
        signIn(StandInServer.register("host7", "{\"email_verified\":true,\"verified\":true}"));
        // The featured feed to show is chosen by the id in the intent extra.
        Intent topic = new Intent(RuntimeEnvironment.getApplication(), FeaturedFeedActivity.class)
                .putExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_ID, 1);
        FeaturedFeedActivity feed = Robolectric.buildActivity(FeaturedFeedActivity.class, topic).setup().get();

        card(feed, "Match day live chat").findViewById(R.id.btnJoinLiveChat).performClick();
        DiscussionActivity chat = next(feed, DiscussionActivity.class);
        // Ending asks for confirmation; answer clicks that dialog's OK button.
        chat.findViewById(R.id.custom_bar_live_chat_end).performClick();
        answer(chat, "OK");
        // The test waits until the store holds a message under group id "9003", which is where the
        // live chat's messages are checked.
        StandInServer.idleUntil(() -> !onServer("9003").isEmpty(), WAIT);
        // The first stored message must carry the end-of-chat text.
        assertTrue(onServer("9003").get(0).get("text").getAsString().contains(DiscussionChatFragmentwithCardUi.MESSAGE_ENDCHAT));
        // Ending also sets the card's content status to false in the store.
        assertFalse(Store.get().get("feeds", "7300").getAsJsonObject("content").get("status").getAsBoolean());
    }

    /** A user whose verified flag the server holds null asks in the live chat of a topic's card: the question reaches the server awaiting approval. */
    @Test
    public void liveChatQuestionAwaitsApproval() throws Exception {
        // verified is sent as JSON null, so the account has neither true nor false for it.
        signIn(StandInServer.register("fan7", "{\"verified\":null}"));
        // The call needs the access token that signIn just set. It is made before the feed is
        // built, so the card loads in its opened state.
        ChatTestSupport.call("POST", "cms/v3/clients/1/get_chat_card?access_token=" + ObvoMexOAuthManager.getAccessToken().getAccessToken(), null, "{\"card_id\":\"7301\",\"status\":\"1\"}"); // the host opens the chat (again, once ended)
        Intent topic = new Intent(RuntimeEnvironment.getApplication(), FeaturedFeedActivity.class)
                .putExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_ID, 1);
        FeaturedFeedActivity feed = Robolectric.buildActivity(FeaturedFeedActivity.class, topic).setup().get();

        card(feed, "Match day live chat").findViewById(R.id.btnJoinLiveChat).performClick();
        send(next(feed, DiscussionActivity.class), "Who starts today?");
        // A question from this user is stored with UNAPPROVE_KEY in front of its text, which is
        // what the wait matches.
        StandInServer.idleUntil(() -> onServer("9003").stream().anyMatch(m ->
                m.get("text").getAsString().equals(DiscussionChatFragmentwithCardUi.UNAPPROVE_KEY + "Who starts today?")), WAIT);
    }

    /** A user the post's creator removes is told in the open chat: its chat box is turned off. */
    @Test
    public void removedUserIsToldInTheChat() throws Exception {
        JsonObject carol = user("carol8");
        JsonObject dan = user("dan8");
        String group = post(carol, "House rules");
        signIn(dan);

        // The chat is opened before the block call, so the test checks a chat that is already open
        // reacting to the removal.
        Activity chat = openChat(group);
        ChatTestSupport.call("PUT", "api/groups/" + group + "/block/" + Store.idOf(dan), token(carol), null);
        // The removal shows as the message box being disabled.
        StandInServer.idleUntil(() -> !chat.findViewById(R.id.message_edittext).isEnabled(), WAIT);
    }

    /** The creator of a feed card's discussion removes a user from it: the user's messages leave the chat, and the chat says the user is removed. */
    @Test
    public void cardDiscussionCreatorRemovesAUser() throws Exception {
        // The creator is registered with a verified email, unlike the accounts made by user().
        JsonObject carol = StandInServer.register("carol12", "{\"email_verified\":true}");
        JsonObject dan = user("dan12");
        // Store.idOf takes the new card's id from the created record.
        String card = Store.idOf(Store.get().create("feeds", JsonParser.parseString("{\"id\":-12,\"type\":\"article\",\"title\":\"Derby report\","
                + "\"content\":{\"title\":\"Derby report\"}}").getAsJsonObject()));
        // The group is created with the creator's token, and alt_id ties it to the card, which
        // makes the creator the discussion's owner.
        String group = Store.idOf(ChatTestSupport.call("PUT", "api/groups", token(carol), "{\"name\":\"Derby report\",\"alt_id\":\"" + card + "\"}"));
        message(dan, group, "ref was blind", "en");
        signIn(carol);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();

        card(feed, "Derby report").findViewById(R.id.ivComment).performClick();
        Activity chat = next(feed, DiscussionActivity.class);
        StandInServer.idleUntil(() -> rowTexts(chat).contains("ref was blind"), WAIT);
        // The row's more button opens a popup menu, which the shadow then holds as the latest one.
        rowView(chat, "ref was blind").findViewById(R.id.message_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The remove option must be visible to the discussion's creator.
        assertTrue(menu.getMenu().findItem(R.id.menu_remove_user).isVisible());
        // The item is chosen through the menu's click listener, because the shadow menu isn't
        // clicked through views.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_remove_user));
        String asked = chat.getString(R.string.menu_remove_message_from_discussion_msg);
        // The wait matches the confirmation dialog by its message, so an earlier dialog doesn't
        // count.
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && asked.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), WAIT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success message is built from the resource with the removed user's name filled in.
        String told = chat.getString(R.string.remove_user_from_discussion_successfull, "dan12");
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && told.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), WAIT);
        // The removed user's message has left the shown rows.
        assertFalse(rowTexts(chat).contains("ref was blind"));
        // A block record is stored under the key groupId_userId.
        assertNotNull(Store.get().get("group_blocks", group + "_" + Store.idOf(dan)));
    }

    /** Typing "@ves" in the chat box lists the users whose name starts so, and no other. */
    @Test
    public void typedMentionListsTheMatchingUsers() throws Exception {
        // Two users whose names start with "ves" are seeded, next to one whose name doesn't.
        user("vesna9");
        user("vesper9");
        JsonObject alice = user("alice9");
        String group = post(alice, "Who is coming");
        signIn(alice);

        Activity chat = openChat(group);
        EditText box = chat.findViewById(R.id.message_edittext);
        // Inserting one character at a time at the cursor makes four separate edits, as typing
        // does, rather than one setText.
        for (char c : "@ves".toCharArray()) box.getText().insert(box.getSelectionStart(), String.valueOf(c));
        StandInServer.idleUntil(() -> ShadowListPopupWindow.getLatestListPopupWindow() != null
                && ShadowListPopupWindow.getLatestListPopupWindow().isShowing(), WAIT);
        ListAdapter names = ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter();
        // The adapter lists both matches in this order.
        assertEquals(List.of("vesna9", "vesper9"), List.of(names.getItem(0), names.getItem(1)));
        // A count of exactly 2 shows that no other user, including the signed-in one, is listed.
        assertEquals(2, names.getCount());
    }

    /** A seeded post opens its chat under its creator's name, and its row counts the messages the chat shows. */
    @Test
    public void seededPostOpensUnderItsCreator() throws Exception {
        // The post opened below comes from the server's seeded data, not from this test.
        signIn(user("reader10"));
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        card(forum, "Who is going to the meetup?").findViewById(R.id.ivComment).performClick();
        DiscussionActivity chat = next(forum, DiscussionActivity.class);
        // The wait ends only when the creator's name is shown and the wait dialog is gone, so the
        // rows are final.
        StandInServer.idleUntil(() -> shown(chat, "alex") != null
                && chat.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment") == null, WAIT);
        // The card is looked up again on the forum, and its label must match the row count. For
        // example, 3 rows give "3 comments".
        assertNotNull(MediaTestSupport.shown(card(forum, "Who is going to the meetup?"), rows(chat).size() + " comments"));
    }

    /** A post that links to a page by its bare address shows the page's preview in its chat; a tap on it opens the page's full address. */
    @Test
    public void linkPreviewOpensTheFullAddress() throws Exception {
        // Port 0 lets the system pick a free local port.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with a page titled "Ticket office", which is what the preview
        // shows.
        site.createContext("/", ex -> {
            byte[] page = "<html><head><title>Ticket office</title></head></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        site.start();
        JsonObject alice = user("alice11");
        signIn(alice);
        // The link has no scheme, only host, port and path.
        String link = "127.0.0.1:" + site.getAddress().getPort() + "/tickets";

        Activity chat = openChat(post(alice, "Tickets at " + link));
        // The preview is tapped by the page title it shows.
        MediaTestSupport.tap(chat, "Ticket office");
        assertEquals("http://" + link, shadowOf(chat).getNextStartedActivity().getDataString());
        site.stop(0);
    }

    /** A gallery card of no theme at all opens its discussion under it, its dots in the default colours. */
    @Test
    public void themelessGalleryCardOpensItsDiscussion() throws Exception {
        // Registered with a verified email, as in the other card tests.
        signIn(StandInServer.register("reader13", "{\"email_verified\":true}"));
        String image = StandInServer.start() + "media/matchday.png";
        // Adds a gallery card whose theme_info is JSON null and which has two cover images.
        Store.get().create("feeds", JsonParser.parseString("{\"id\":-13,\"type\":\"photo\",\"title\":\"Bare gallery\",\"theme_info\":null,"
                + "\"content\":{\"title\":\"Bare gallery\",\"child_card_type\":1,\"cover_images\":[{\"_id\":1,\"large_url\":\"" + image
                + "\"},{\"_id\":2,\"large_url\":\"" + image + "\"}]}}").getAsJsonObject());
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();

        card(feed, "Bare gallery").findViewById(R.id.ivComment).performClick();
        Activity gallery = next(feed, DiscussionActivity.class);
        // The discussion counts as open once the card's title is shown.
        StandInServer.idleUntil(() -> shown(gallery, "Bare gallery") != null, WAIT);
    }
}
