/*
 * Tests the thread screen TempCommentActivity against StandInServer: its header (poll responses,
 * share, sort, bookmark or edit) and its comment rows. open stores the topic slug, starts the
 * screen on a thread slug and waits for the list to fill. option and comment find views in the
 * RecyclerView, where child 0 is the header and the comments follow it. votesOf reads one user's
 * votes straight from Store. Tests first change Store or post through the API as other users. They
 * then open the screen, tap views and idle until Store or the shown rows change.
 */
package com.obvomex.ObvoMex.msgboard;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.WAIT;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.answerDialog;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.call;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.rowTexts;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.stored;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.thread;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.token;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: a thread with its poll and comments (TempCommentActivity and CommentAdapter). */
@RunWith(RobolectricTestRunner.class)
public class ThreadCommentsTest {

    static {
        StandInServer.start();
    }

    private static TempCommentActivity open(String slug) {
        // Every thread here is opened with "general" stored as the slug value, and open returns
        // only once the list has at least one item.
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSlugValue("general");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempCommentActivity.class).putExtra("thread_slug", slug);
        TempCommentActivity screen = Robolectric.buildActivity(TempCommentActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_comments);
        StandInServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, WAIT);
        return screen;
    }

    /** The header's row for this poll response. */
    private static LinearLayout option(TempCommentActivity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.rv_comments);
        rowTexts(list);
        // The header is child 0 of the list; its poll container holds one LinearLayout per
        // response, with the response title in that row's child 0.
        LinearLayout options = list.getChildAt(0).findViewById(R.id.ll_poll_options_container);
        for (int i = 0; i < options.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) options.getChildAt(i);
            // The title must match exactly; if no row matches, the AssertionError below fails the
            // test.
            if (title.equals(((TextView) row.getChildAt(0)).getText().toString())) return row;
        }
        throw new AssertionError("no response " + title);
    }

    /** The comment row whose own text (not a quote) is this. */
    private static View comment(RecyclerView list, String text) {
        rowTexts(list);
        // The search starts at 1 to skip the header. It matches tv_comm_reply, the row's own text,
        // so a reply that only quotes "First!" is not taken for the comment itself. Only rows
        // currently laid out as children are searched.
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView own = list.getChildAt(i).findViewById(R.id.tv_comm_reply);
            if (own != null && text.equals(own.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no comment " + text + " in " + rowTexts(list));
    }

    private static String votesOf(String slug, String userId) {
        JsonObject votes = stored("mb_threads", slug).getAsJsonObject("votes");
        // The result is "[]" when the thread has no votes object or the user has no entry.
        // Otherwise it is that entry's JSON, e.g. "[2]" after the goalkeeper vote below.
        return votes == null || !votes.has(userId) ? "[]" : votes.get(userId).toString();
    }

    @Test
    public void votesCountOnAnOpenPollAndEveryResponseOfAnUnlimitedOne() throws Exception {
        resetServer();
        JsonObject me = user("voter");
        signIn(me);
        String meId = Store.idOf(me);

        TempCommentActivity poll = open("best-player-2");
        option(poll, "The goalkeeper").performClick();
        // The vote is first awaited in Store, then the option row's third child must become
        // visible.
        StandInServer.idleUntil(() -> votesOf("best-player-2", meId).equals("[2]"), WAIT);
        StandInServer.idleUntil(() -> option(poll, "The goalkeeper").getChildAt(2).getVisibility() == View.VISIBLE, WAIT);

        // maximum_responses_allowed 0 is no limit: both responses take the vote
        String slug = thread(user("pollster"), "general", "Best away kit", "{\"title\":\"Red\"},{\"title\":\"Blue\"}");
        TempCommentActivity open = open(slug);
        option(open, "Red").performClick();
        // After Red there must be exactly one entry. The "[]" check is needed because
        // "[]".split(",") also has length 1.
        StandInServer.idleUntil(() -> votesOf(slug, meId).split(",").length == 1 && !votesOf(slug, meId).equals("[]"), WAIT);
        option(open, "Blue").performClick();
        // After Blue the entry splits into two parts, e.g. "[x,y]", showing the first vote was
        // kept rather than replaced.
        StandInServer.idleUntil(() -> votesOf(slug, meId).split(",").length == 2, WAIT);
    }

    @Test
    public void aVoteOnAClosedPollIsRefused() throws Exception {
        resetServer();
        JsonObject closed = new JsonObject();
        closed.addProperty("closing_datetime", "2020-01-01T00:00:00.000Z");
        // The poll is closed in Store before the screen opens, so the screen loads it already
        // closed.
        Store.get().update("mb_threads", "best-player-2", closed);
        JsonObject me = user("latevoter");
        signIn(me);

        TempCommentActivity poll = open("best-player-2");
        LinearLayout goalkeeper = option(poll, "The goalkeeper");
        assertFalse(goalkeeper.isEnabled());
        // performClick runs the click listener even on a disabled view, so this checks that the
        // listener itself sends no vote.
        goalkeeper.performClick();
        StandInServer.idleUntil(() -> true, WAIT);
        // Idling, sleeping half a second and idling again gives a background request time to reach
        // the server and its answer time to be handled before the checks.
        Thread.sleep(500);
        StandInServer.idleUntil(() -> true, WAIT);
        assertEquals("[]", votesOf("best-player-2", Store.idOf(me)));
        // Beyond this user having no entry, the thread must have no votes field at all.
        assertNull(Store.get().get("mb_threads", "best-player-2").get("votes"));
    }

    /** A vote the server refuses (422) shows its message, not a vote. */
    @Test
    public void aVoteOnAPollClosedWhileItIsOpenShowsTheServersRefusal() throws Exception {
        resetServer();
        JsonObject me = user("slowvoter");
        signIn(me);
        TempCommentActivity poll = open("best-player-2");
        JsonObject closed = new JsonObject();
        closed.addProperty("closing_datetime", "2020-01-01T00:00:00.000Z");
        // The poll is closed only after the screen loaded it open, so the app still offers the
        // vote and the refusal must come from the server.
        Store.get().update("mb_threads", "best-player-2", closed);

        option(poll, "The goalkeeper").performClick();
        StandInServer.idleUntil(() -> {
            // The refusal text is sought in the fragment tagged "ButtonDialogFragment", whose view
            // may not exist yet, hence the null checks.
            androidx.fragment.app.Fragment dialog = poll.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
            return dialog != null && dialog.getView() != null && MessageBoardTestSupport.texts(dialog.getView()).contains("This poll is closed");
        }, WAIT);
        assertEquals("[]", votesOf("best-player-2", Store.idOf(me)));
    }

    /** The header's share is counted on the server (a PATCH) and the header shows the count. */
    @Test
    public void aShareFromTheHeaderIsCounted() throws Exception {
        resetServer();
        signIn(user("sharer"));
        TempCommentActivity thread = open("welcome-1");
        RecyclerView list = thread.findViewById(R.id.rv_comments);
        rowTexts(list);
        // tv_share is in the header row, child 0.
        list.getChildAt(0).findViewById(R.id.tv_share).performClick();
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("1 Share"), WAIT);
        assertEquals(1, stored("mb_threads", "welcome-1").get("shares").getAsInt());
        // The share must leave the thread screen open.
        assertFalse(thread.isFinishing());
    }

    @Test
    public void aReplyIsListedUnderItsParentAndCommentsAreLikedAndDeleted() throws Exception {
        resetServer();
        JsonObject other = user("firstposter");
        // The first comment is posted through the API by another user before sign-in, so the
        // replier sees it as someone else's.
        call("POST", "api/messageboard/threads/welcome-1/comments", token(other), "{\"thread_comment[text]\":\"<p>First!</p>\"}");
        JsonObject me = user("replier");
        signIn(me);
        String meId = Store.idOf(me);

        TempCommentActivity thread = open("welcome-1");
        RecyclerView list = thread.findViewById(R.id.rv_comments);
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("First!"), WAIT);

        // reply: the composer quotes the parent, and the new row shows that quote
        comment(list, "First!").findViewById(R.id.btn_reply).performClick();
        // The composer's text is set through setWebViewData instead of typing, then sent with
        // tv_post_comm.
        thread.setWebViewData("<p>Agreed</p>");
        thread.findViewById(R.id.tv_post_comm).performClick();
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("Agreed"), WAIT);
        View reply = comment(list, "Agreed");
        assertEquals(View.VISIBLE, reply.findViewById(R.id.rl_quote).getVisibility());
        String quote = String.join(" ", MessageBoardTestSupport.texts(reply.findViewById(R.id.rl_quote)));
        // The quote must name the parent's author and repeat its text.
        assertTrue(quote, quote.contains("firstposter") && quote.contains("First!"));

        // a tap likes another's comment
        String firstId = Store.get().first("mb_comments", "text", "<p>First!</p>").get("_id").getAsString();
        comment(list, "First!").findViewById(R.id.btn_reaction).performClick();
        StandInServer.idleUntil(() -> String.valueOf(stored("mb_comments", firstId).get("likes")).contains(meId), WAIT);

        // one's own comment is edited in the composer (a multipart PATCH)
        comment(list, "Agreed").findViewById(R.id.btn_edit).performClick();
        thread.setWebViewData("<p>Agreed, mostly</p>");
        thread.findViewById(R.id.tv_post_comm).performClick();
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("Agreed, mostly"), WAIT);

        // one's own comment is deleted after the confirmation, and its row goes
        String replyId = Store.get().first("mb_comments", "text", "<p>Agreed, mostly</p>").get("_id").getAsString();
        comment(list, "Agreed, mostly").findViewById(R.id.btn_delete).performClick();
        answerDialog(thread, "Yes");
        // Both the record and the row must go; testing for "Agreed" also covers "Agreed, mostly".
        StandInServer.idleUntil(() -> stored("mb_comments", replyId) == null && !String.join("\n", rowTexts(list)).contains("Agreed"), WAIT);
    }

    /** A reply whose parent_uuid comes as a uuid string, as the edit response types it, is listed with its thread. */
    @Test
    public void aReplyWithAUuidParentIsListed() throws Exception {
        resetServer();
        JsonObject other = user("firstposter");
        JsonObject first = call("POST", "api/messageboard/threads/welcome-1/comments", token(other), "{\"thread_comment[text]\":\"<p>First!</p>\"}");
        // Setting messageable_uuid to the first comment's _id posts this comment as a reply to it.
        JsonObject reply = call("POST", "api/messageboard/threads/welcome-1/comments", token(other), "{\"thread_comment[text]\":\"<p>Seconded</p>\","
                + "\"thread_comment[messageable_uuid]\":\"" + first.get("_id").getAsString() + "\"}");
        // Store.update merges, so only parent_uuid is replaced with a string in uuid form; the
        // reply's text and thread stay.
        Store.get().update("mb_comments", reply.get("_id").getAsString(), JsonParser.parseString("{\"parent_uuid\":\"3f2b8c1e-7d4a-4e9b-a1c6-5e8f0d2b7a94\"}").getAsJsonObject());
        signIn(user("reader"));

        TempCommentActivity thread = open("welcome-1");
        RecyclerView list = thread.findViewById(R.id.rv_comments);
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("Seconded"), WAIT);
        // The reply is still shown with its quote block.
        assertEquals(View.VISIBLE, comment(list, "Seconded").findViewById(R.id.rl_quote).getVisibility());
    }

    /** Reply tapped while an own comment is open for editing: the post is a new reply, and the edited comment stays. */
    @Test
    public void aReplyTappedAfterAnEditIsPostedAsAReply() throws Exception {
        resetServer();
        call("POST", "api/messageboard/threads/welcome-1/comments", token(user("firstposter")), "{\"thread_comment[text]\":\"<p>First!</p>\"}");
        JsonObject me = user("replier");
        // "Mine" belongs to the replier, so its row offers edit once the replier signs in.
        call("POST", "api/messageboard/threads/welcome-1/comments", token(me), "{\"thread_comment[text]\":\"<p>Mine</p>\"}");
        signIn(me);

        TempCommentActivity thread = open("welcome-1");
        RecyclerView list = thread.findViewById(R.id.rv_comments);
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("Mine"), WAIT);
        comment(list, "Mine").findViewById(R.id.btn_edit).performClick();
        // The reply tap comes after the edit tap, so it is the later choice that decides what Post
        // sends.
        comment(list, "First!").findViewById(R.id.btn_reply).performClick();
        thread.setWebViewData("<p>Agreed</p>");
        thread.findViewById(R.id.tv_post_comm).performClick();
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("Agreed"), WAIT);
        assertEquals(View.VISIBLE, comment(list, "Agreed").findViewById(R.id.rl_quote).getVisibility());
        // comment throws if "Mine" is gone, so this line checks that the edited comment is still
        // listed.
        comment(list, "Mine");
    }

    @Test
    public void theChosenCommentOrderStaysAfterTheOwnerEditsTheThread() throws Exception {
        resetServer();
        JsonObject me = user("owner");
        String slug = thread(me, "general", "Kick-off times", null);
        call("POST", "api/messageboard/threads/" + slug + "/comments", token(me), "{\"thread_comment[text]\":\"<p>older</p>\"}");
        // "newer" is posted after "older", so the two orders can be told apart.
        call("POST", "api/messageboard/threads/" + slug + "/comments", token(me), "{\"thread_comment[text]\":\"<p>newer</p>\"}");
        signIn(me);
        TempCommentActivity thread = open(slug);
        RecyclerView list = thread.findViewById(R.id.rv_comments);
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("older"), WAIT);

        // tv_sort_comm in the header switches the order; the wait ends once "older" is above
        // "newer".
        list.getChildAt(0).findViewById(R.id.tv_sort_comm).performClick();
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).indexOf("older") < String.join("\n", rowTexts(list)).indexOf("newer"), WAIT);

        // the owner's edit returns with request code 12 and the thread is loaded again
        list.getChildAt(0).findViewById(R.id.iv_bin_pin).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = org.robolectric.Shadows.shadowOf(thread).getNextStartedActivityForResult();
        assertEquals(12, edit.requestCode);
        // The result is delivered with code 12, the same number as the request code, and no data.
        org.robolectric.Shadows.shadowOf(thread).receiveResult(edit.intent, 12, null);
        StandInServer.idleUntil(() -> true, WAIT);
        // The idle, pause and second wait let the reload that follows the edit answer before the
        // order is checked.
        Thread.sleep(300);
        StandInServer.idleUntil(() -> list.getAdapter() != null && String.join("\n", rowTexts(list)).contains("newer"), WAIT);
        String shown = String.join("\n", rowTexts(list));
        // The header's "Displaying Oldest" and the row order together show that the sort choice
        // survived the reload.
        assertTrue(shown, shown.contains("Displaying Oldest") && shown.indexOf("older") < shown.indexOf("newer"));
    }
}
