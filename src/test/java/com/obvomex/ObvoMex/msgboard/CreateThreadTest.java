/*
 * Creates message-board threads through CreateThreadActivity and checks what the server stores. A
 * discussion written in the editor lands in the topic whose slug is set in SharedPref. A poll
 * started from ThreadListActivity's button is stored with its options, then edited in the editor
 * opened from the thread's header. The fragment helpers find the editor's pages in its fragment
 * manager. The poll helper also tells the page's WebView that loading has finished before the test
 * fills in the form.
 */
package com.obvomex.ObvoMex.msgboard;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.WAIT;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.next;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.CreateThreadActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadListActivity;
import com.obvomex.ObvoMex.ui.fragment.DiscussionFragment;
import com.obvomex.ObvoMex.ui.fragment.PollFragment;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 4: a discussion thread written in the thread editor lands in its topic; a poll is created and edited. */
@RunWith(RobolectricTestRunner.class)
public class CreateThreadTest {

    static {
        StandInServer.start();
    }

    @Test
    public void aDiscussionIsCreatedInTheCurrentTopic() throws Exception {
        // resetServer seeds the content again but keeps the issued OAuth tokens, so the sign-in
        // that follows still works.
        resetServer();
        JsonObject me = user("writer");
        signIn(me);
        // "general" is the topic the created thread must carry, checked later as topic_slug.
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSlugValue("general");
        CreateThreadActivity editor = Robolectric.buildActivity(CreateThreadActivity.class).setup().get();
        // Lays the window out at 1080 by 4000 so the editor's pages are measured before the wait.
        MessageBoardTestSupport.relayout(editor.getWindow().getDecorView());
        // Both the fragment and its view are checked, because the fragment can be attached before
        // its view is created.
        StandInServer.idleUntil(() -> discussion(editor) != null && discussion(editor).getView() != null, WAIT);

        DiscussionFragment discussion = discussion(editor);
        ((EditText) discussion.getView().findViewById(R.id.et_thread_title)).setText("Away day travel");
        // The body is handed to the fragment directly rather than typed into the WebView.
        discussion.setWebViewData("<p>Who is driving?</p>");
        discussion.getView().findViewById(R.id.btn_create_thread).performClick();

        // The editor finishing is the signal that the create request has completed.
        StandInServer.idleUntil(editor::isFinishing, WAIT);
        // A list is taken rather than a single thread so that the size check also catches a thread
        // created twice.
        List<JsonObject> made = Store.get().find("mb_threads", t -> "Away day travel".equals(t.get("title").getAsString()));
        assertEquals(1, made.size());
        assertEquals("general", made.get(0).get("topic_slug").getAsString());
        assertEquals("discussion", made.get(0).get("thread_type").getAsString());
        assertTrue(made.get(0).getAsJsonObject("user").get("_id").getAsString().equals(Store.idOf(me)));
    }

    @Test
    public void aPollIsCreatedFromTheThreadListAndEditedByItsOwner() throws Exception {
        resetServer();
        signIn(user("pollster"));
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSlugValue("general");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreadListActivity.class)
                .putExtra("title", "General").putExtra("topic_settings", "{\"enabled\":true,\"premium\":false,\"unlocked\":true}");
        ThreadListActivity threads = Robolectric.buildActivity(ThreadListActivity.class, open).setup().get();
        threads.findViewById(R.id.fab_full_btn).performClick();
        CreateThreadActivity editor = next(threads, CreateThreadActivity.class);
        ((TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        PollFragment poll = poll(editor);
        ((EditText) poll.getView().findViewById(R.id.et_thread_title)).setText("Best away kit");
        poll.setWebViewData("<p>Which one?</p>");
        RecyclerView options = poll.getView().findViewById(R.id.rv_poll_response);
        for (String option : new String[]{"Red", "Blue"}) {
            // The last laid-out row is filled each time, so after "Red" is entered the list must
            // show a further row for "Blue", and relayout brings that row in.
            MessageBoardTestSupport.relayout(options);
            ((EditText) options.getChildAt(options.getChildCount() - 1).findViewById(R.id.et_response)).setText(option);
        }
        poll.getView().findViewById(R.id.btn_create_thread).performClick();
        StandInServer.idleUntil(editor::isFinishing, WAIT);
        JsonObject made = Store.get().first("mb_threads", "title", "Best away kit");
        assertEquals("poll", made.get("thread_type").getAsString());
        // Option titles are compared in stored order, so a swap of Red and Blue fails.
        assertEquals("[\"Red\",\"Blue\"]", titles(made));

        // the owner's edit from the thread's header: the editor opens on the poll, with its responses
        Intent view = new Intent(RuntimeEnvironment.getApplication(), TempCommentActivity.class).putExtra("thread_slug", made.get("slug").getAsString());
        TempCommentActivity thread = Robolectric.buildActivity(TempCommentActivity.class, view).setup().get();
        RecyclerView list = thread.findViewById(R.id.rv_comments);
        StandInServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, WAIT);
        // The result is unused; the call is made for its relayout, so that row 0 exists as a
        // child.
        MessageBoardTestSupport.rowTexts(list);
        list.getChildAt(0).findViewById(R.id.iv_bin_pin).performClick();
        // The header's button starts the editor for a result, so the intent is taken from the
        // for-result queue.
        Intent edit = shadowOf(thread).getNextStartedActivityForResult().intent;
        CreateThreadActivity editing = Robolectric.buildActivity(CreateThreadActivity.class, edit).setup().get();
        PollFragment changed = poll(editing);
        // The body is set again before saving, just as it was when the poll was created.
        changed.setWebViewData("<p>Which one?</p>");
        RecyclerView rows = changed.getView().findViewById(R.id.rv_poll_response);
        MessageBoardTestSupport.relayout(rows);
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_response)).setText("Navy");
        changed.getView().findViewById(R.id.btn_create_thread).performClick();
        StandInServer.idleUntil(editing::isFinishing, WAIT);
        assertEquals("[\"Red\",\"Navy\"]", titles(Store.get().first("mb_threads", "title", "Best away kit")));
    }

    /**
     * Gathers the poll_options titles in stored order into a JSON array string, e.g.
     * ["Red","Blue"], so that one equality check covers names and order.
     */
    private static String titles(JsonObject thread) {
        JsonArray titles = new JsonArray();
        for (JsonElement o : thread.getAsJsonArray("poll_options")) titles.add(o.getAsJsonObject().get("title"));
        return titles.toString();
    }

    /** The poll tab, shown once its editor page has loaded. */
    private static PollFragment poll(CreateThreadActivity editor) {
        MessageBoardTestSupport.relayout(editor.getWindow().getDecorView());
        StandInServer.idleUntil(() -> fragment(editor, PollFragment.class) != null && fragment(editor, PollFragment.class).getView() != null, WAIT);
        PollFragment poll = fragment(editor, PollFragment.class);
        WebView page = poll.getView().findViewById(R.id.ck_web_view);
        // Robolectric's WebView loads no page, so the client's onPageFinished is called by hand
        // with the editor's URL, as a finished load would call it.
        shadowOf(page).getWebViewClient().onPageFinished(page, Constants.CK_EDITOR_URL);
        return poll;
    }

    private static DiscussionFragment discussion(CreateThreadActivity editor) {
        return fragment(editor, DiscussionFragment.class);
    }

    /**
     * Returns the first attached fragment of the type, or null, which lets the waits above keep
     * polling until the page exists.
     */
    private static <F extends Fragment> F fragment(CreateThreadActivity editor, Class<F> type) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
