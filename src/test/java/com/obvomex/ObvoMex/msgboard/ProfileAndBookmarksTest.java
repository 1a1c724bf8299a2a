/*
 * Tests a user's thread page and the bookmark flow against StandInServer. Each test resets the
 * server, creates users and threads through the support helpers and signs in, then builds the
 * activity with Robolectric. It idles the main looper until the RecyclerView has items before
 * reading row texts. The bookmark test spans two screens. The bookmark is sent from
 * TempCommentActivity, and the test waits until Store shows it. Only then does it open MyActivity
 * on its bookmarks tab and look for the thread there.
 */
package com.obvomex.ObvoMex.msgboard;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.WAIT;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.answerDialog;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.row;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.rowTexts;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.thread;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ProfileThreadActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: a user's threads, and a thread bookmarked on its own screen listed in My Activity's bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndBookmarksTest {

    static {
        StandInServer.start();
    }

    @Test
    public void aUsersThreadsAreListedOnTheirPage() throws Exception {
        resetServer();
        JsonObject author = user("prolific");
        // The null last argument passes no poll responses, unlike the poll threads made in
        // ThreadCommentsTest.
        thread(author, "general", "Ticket swap", null);
        signIn(user("reader"));
        // The page is chosen by the "username" extra and not by the signed-in user, so the reader
        // sees the author's threads.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileThreadActivity.class).putExtra("username", "prolific");
        ProfileThreadActivity page = Robolectric.buildActivity(ProfileThreadActivity.class, open).setup().get();
        RecyclerView rows = page.findViewById(R.id.rv_threads_profile);
        // Both checks are needed: the adapter may not be attached yet when setup returns, and it
        // may still be empty.
        StandInServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, WAIT);
        String shown = String.join("\n", rowTexts(rows));
        assertTrue(shown, shown.contains("Ticket swap"));
        // "Player of the season" is listed in the general topic after every reset (see
        // TopicAndThreadListTest). Its absence shows that the page lists only the named user's
        // threads.
        assertFalse("only that user's threads", shown.contains("Player of the season"));
    }

    @Test
    public void anOwnerWhoAnswersNoToDeleteKeepsTheThreadListed() throws Exception {
        resetServer();
        JsonObject me = user("prolific");
        thread(me, "general", "Ticket swap", null);
        // Here the signed-in user is the author, which is the case in which the row's delete
        // control is tapped.
        signIn(me);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileThreadActivity.class).putExtra("username", "prolific");
        ProfileThreadActivity page = Robolectric.buildActivity(ProfileThreadActivity.class, open).setup().get();
        RecyclerView rows = page.findViewById(R.id.rv_threads_profile);
        StandInServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, WAIT);
        // row finds the row by its text; tapping tv_delete leads to the confirmation answered
        // below.
        row(rows, "Ticket swap").findViewById(R.id.tv_delete).performClick();
        answerDialog(page, "No");
        // Rows are read straight after the answer, with no wait in between.
        String shown = String.join("\n", rowTexts(rows));
        assertTrue(shown, shown.contains("Ticket swap"));
    }

    @Test
    public void aBookmarkIsListedInFavourites() throws Exception {
        resetServer();
        JsonObject me = user("collector");
        signIn(me);
        // The topic slug is stored before the thread screen is built, as every open of
        // TempCommentActivity in these tests does.
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSlugValue("general");
        Intent thread = new Intent(RuntimeEnvironment.getApplication(), TempCommentActivity.class).putExtra("thread_slug", "best-player-2");
        TempCommentActivity screen = Robolectric.buildActivity(TempCommentActivity.class, thread).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_comments);
        StandInServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, WAIT);
        // The texts are not used; the call comes before getChildAt(0) reads the header row, as
        // option() in ThreadCommentsTest also does.
        rowTexts(list);
        // the header's bookmark sends the thread's own slug (threads/best-player-2/favorite)
        list.getChildAt(0).findViewById(R.id.iv_bin_pin).performClick();
        String meId = Store.idOf(me);
        // String.valueOf turns a missing "bookmarks" field into the text "null" instead of
        // throwing, so the wait simply keeps polling until the user's id is stored.
        StandInServer.idleUntil(() -> String.valueOf(Store.get().get("mb_threads", "best-player-2").get("bookmarks")).contains(meId), WAIT);

        // TAB_NAME carries the bookmarks string so MyActivity opens on its bookmarks tab.
        Intent activity = new Intent(RuntimeEnvironment.getApplication(), MyActivity.class)
                .putExtra(MyActivity.TAB_NAME, RuntimeEnvironment.getApplication().getString(R.string.bookmarks));
        MyActivity my = Robolectric.buildActivity(MyActivity.class, activity).setup().get();
        // the message board's half of the favourites tab
        StandInServer.idleUntil(() -> my.findViewById(R.id.tab_bookmark) != null, WAIT);
        my.findViewById(R.id.tab_bookmark).performClick();
        // fave_list_items is looked up again on every pass because it may not exist until the tab
        // has been switched.
        StandInServer.idleUntil(() -> {
            RecyclerView faves = my.findViewById(R.id.fave_list_items);
            return faves != null && faves.getAdapter() != null && String.join("\n", rowTexts(faves)).contains("Player of the season");
        }, WAIT);
    }
}
