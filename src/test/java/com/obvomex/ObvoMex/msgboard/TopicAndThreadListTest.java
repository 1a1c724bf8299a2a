/*
 * Tests the topic list and a topic's thread list against StandInServer. It covers which topics are
 * listed, paging in both lists, search on an empty list, filtering by thread type, bookmarking
 * from a row, and the lock on a premium topic. Tests seed Store before building an activity by
 * enabling, adding or disabling topics and creating threads. ThreadListActivity is opened directly
 * with a title and a topic_settings JSON extra after the topic slug is stored in SharedPref. The
 * paging tests run the main looper one task at a time so they can see the loading row before the
 * next page's rows arrive.
 */
package com.obvomex.ObvoMex.msgboard;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.WAIT;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.next;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.row;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.rowTexts;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.stored;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.thread;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadFilterActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadListActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TopicListActivity;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1 and 2: the topics, a topic's threads with search, filter and bookmark, and the premium lock. */
@RunWith(RobolectricTestRunner.class)
public class TopicAndThreadListTest {

    static {
        StandInServer.start();
    }

    @Test
    public void topicsListEnabledOnesAndOpenTheirThreads() throws Exception {
        resetServer();
        signIn(user("topicreader"));
        // TopicListActivity is built with no intent; it lists topics from the server on its own.
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        RecyclerView list = topics.findViewById(R.id.rv_topic);
        StandInServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2, WAIT);

        String shown = String.join("\n", rowTexts(list));
        assertTrue(shown, shown.contains("General") && shown.contains("VIP Lounge"));
        assertFalse("a topic not enabled is dropped", shown.contains("Archive"));

        row(list, "General").performClick();
        // The tap stores the topic's slug in SharedPref before the thread list is read.
        assertEquals("general", SharedPref.getInstance(topics).getSlugValue());
        ThreadListActivity threads = next(topics, ThreadListActivity.class);
        RecyclerView rows = threads.findViewById(R.id.rv_threads);
        // The wait is for at least three thread rows before their texts are checked.
        StandInServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 3, WAIT);
        String threadRows = String.join("\n", rowTexts(rows));
        assertTrue(threadRows, threadRows.contains("Welcome to the message board") && threadRows.contains("Player of the season"));
    }

    /** Thirteen topics: the end of the first ten shows the loading row while the next page loads, then that page. */
    @Test
    public void theLastTopicOfAPageShowsTheLoaderUntilTheNextPageIsListed() throws Exception {
        resetServer();
        signIn(user("longreader"));
        // Enabling id 3 and adding topic-4 to topic-13 at positions 4 to 13 gives 13 enabled
        // topics, so page 1 holds ten and page 2 the other three.
        Store.get().update("mb_topics", "3", JsonParser.parseString("{\"topic_settings\":{\"enabled\":true}}").getAsJsonObject());
        for (int i = 4; i <= 13; i++)
            Store.get().create("mb_topics", JsonParser.parseString("{\"title\":\"Topic " + i + "\",\"slug\":\"topic-" + i
                    + "\",\"position\":" + i + ",\"topic_settings\":{\"enabled\":true}}").getAsJsonObject());
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        RecyclerView list = topics.findViewById(R.id.rv_topic);
        // "Topic 10" is the last row of the first page; binding it triggers the request for page
        // 2.
        StandInServer.idleUntil(() -> list.getAdapter() != null && String.join("\n", rowTexts(list)).contains("Topic 10"), WAIT);

        // binding the last row asked for page 2; until page 2 is listed, the loading row ends the list
        for (long end = System.currentTimeMillis() + WAIT; list.getChildAt(list.getChildCount() - 1).findViewById(R.id.progressBar) == null; ) {
            assertFalse("no loading row before page 2", String.join("\n", rowTexts(list)).contains("Topic 11") || System.currentTimeMillis() > end);
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // Page 2 must then replace the loader and end at "Topic 13".
        StandInServer.idleUntil(() -> String.join("\n", rowTexts(list)).contains("Topic 13"), WAIT);
    }

    /** Thirty threads: the end of page 1 adds the loading row while page 2 loads, and page 3 waits until the end of page 2 is shown. */
    @Test
    public void theLastThreadOfAPageAsksForTheNextPageOnce() throws Exception {
        resetServer();
        JsonObject me = user("threadpager");
        signIn(me);
        // Twenty-nine threads are added to the ones the general topic already holds.
        for (int i = 1; i <= 29; i++) thread(me, "general", "Thread " + i, null);
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSlugValue("general");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreadListActivity.class)
                .putExtra("title", "General").putExtra("topic_settings", "{\"enabled\":true,\"premium\":false,\"unlocked\":true}");
        ThreadListActivity threads = Robolectric.buildActivity(ThreadListActivity.class, open).setup().get();
        RecyclerView rows = threads.findViewById(R.id.rv_threads);
        // page 1 is loaded on create and again on resume: both answers are in before the list is looked at
        long settled = System.currentTimeMillis() + 1000;
        // settled delays the check by a second so that both loads of page 1 have answered, and
        // isLoading must be false.
        StandInServer.idleUntil(() -> System.currentTimeMillis() > settled && rows.getAdapter() != null && !threads.isLoading(), WAIT);
        // Page 1 leaves 13 items in the adapter.
        assertEquals(13, rows.getAdapter().getItemCount());

        // the end of page 1 is shown: the loading row ends the list until page 2 is listed
        for (long end = System.currentTimeMillis() + WAIT; rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.progressBar) == null; ) {
            assertFalse("no loading row before page 2", rowTexts(rows).size() > 14 || System.currentTimeMillis() > end);
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // Page 2 brings the adapter to at least 23 items.
        StandInServer.idleUntil(() -> rows.getAdapter().getItemCount() >= 23, WAIT);
        long later = System.currentTimeMillis() + 1000;
        StandInServer.idleUntil(() -> System.currentTimeMillis() > later, WAIT);
        // After another second with the looper idling, the count must still be 23, so no request
        // for page 3 went out before the end of page 2 was shown.
        assertEquals("page 3 waits for the end of page 2", 23, rows.getAdapter().getItemCount());
        // Scrolling to position 22, the last item of page 2, and laying out the rows is what asks
        // for page 3, which brings the count to 33.
        rows.scrollToPosition(22);
        rowTexts(rows);
        StandInServer.idleUntil(() -> rows.getAdapter().getItemCount() >= 33, WAIT);
    }

    /** Issue 49: with no topic enabled the list stays empty, and a search there must not crash the screen. */
    @Test
    public void aSearchWhileNoTopicIsListedKeepsTheScreenOpen() throws Exception {
        resetServer();
        signIn(user("emptyboard"));
        // Every topic is disabled in Store, so the list has nothing to show.
        for (JsonObject t : Store.get().list("mb_topics"))
            Store.get().update("mb_topics", Store.idOf(t), JsonParser.parseString("{\"topic_settings\":{\"enabled\":false}}").getAsJsonObject());
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        View noTopic = topics.findViewById(R.id.tv_no_topic);
        // The empty message must be visible and the progress indicator gone before the search is
        // typed.
        StandInServer.idleUntil(() -> noTopic.getVisibility() == View.VISIBLE && !topics.isShowingProgress(), WAIT);

        ((SearchView) topics.findViewById(R.id.search_view)).setQuery("General", true);
        StandInServer.idleUntil(() -> !topics.isShowingProgress(), WAIT);
        assertFalse(topics.isFinishing());
        // After the search the screen must still be open and still show the empty message.
        assertEquals(View.VISIBLE, noTopic.getVisibility());
    }

    @Test
    public void filterByTypeAndBookmarkAThread() throws Exception {
        resetServer();
        JsonObject me = user("filterer");
        signIn(me);
        // "Match day chat" is a plain thread, so a Poll filter should hide it.
        thread(me, "general", "Match day chat", null);
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSlugValue("general");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreadListActivity.class)
                .putExtra("title", "General")
                .putExtra("topic_settings", "{\"enabled\":true,\"premium\":false,\"unlocked\":true}");
        // The controller is kept so the test can pause and resume the list around the filter
        // screen.
        ActivityController<ThreadListActivity> screen = Robolectric.buildActivity(ThreadListActivity.class, open).setup();
        ThreadListActivity threads = screen.get();
        RecyclerView rows = threads.findViewById(R.id.rv_threads);
        StandInServer.idleUntil(() -> rows.getAdapter() != null && String.join("", rowTexts(rows)).contains("Match day chat"), WAIT);

        // the filter screen: Thread Type -> Poll, then Show results
        threads.findViewById(R.id.tv_filter_thread).performClick();
        // Robolectric only records the filter screen's intent; the test builds
        // ThreadFilterActivity from it and pauses the list as if it were covered.
        ShadowActivity.IntentForResult forResult = shadowOf(threads).getNextStartedActivityForResult();
        screen.pause();
        ThreadFilterActivity filter = Robolectric.buildActivity(ThreadFilterActivity.class, forResult.intent).setup().get();
        RecyclerView filters = filter.findViewById(R.id.rvfiltermain);
        row(filters, "Thread Type").performClick();
        row(filter.findViewById(R.id.rvfiltersublist), "Poll").findViewById(R.id.rbfilterselector).performClick();
        filter.findViewById(R.id.tvshowresult).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The result bundle maps the category "Thread Type" to the chosen value.
        assertEquals("Poll", result.getBundleExtra("selectedItemsBundle").getString("Thread Type"));

        // The result is delivered before resume, the order in which a real return reaches the
        // list.
        shadowOf(threads).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        screen.resume();
        StandInServer.idleUntil(() -> !String.join("", rowTexts(rows)).contains("Match day chat"), WAIT);
        // The poll "Player of the season" must stay after the Poll filter is applied.
        assertTrue(String.join("", rowTexts(rows)).contains("Player of the season"));

        // bookmark the poll from its row
        row(rows, "Player of the season").findViewById(R.id.tv_bookmark).performClick();
        String meId = Store.idOf(me);
        // The stored JSON text must hold a bookmarks array of exactly this user's id, so an extra
        // entry would keep the wait going.
        StandInServer.idleUntil(() -> stored("mb_threads", "best-player-2").toString().contains("\"bookmarks\":[\"" + meId + "\"]"), WAIT);
    }

    @Test
    public void aLockedPremiumTopicOpensItsUnlockOfferNotTheThread() throws Exception {
        resetServer();
        JsonObject author = user("vipauthor");
        thread(author, "vip-lounge", "Members only", null);
        signIn(user("visitor"));
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSlugValue("vip-lounge");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreadListActivity.class)
                .putExtra("title", "VIP Lounge")
                .putExtra("topic_settings", "{\"enabled\":true,\"premium\":true,\"unlocked\":false,\"card\":{\"id\":7001,\"unlock_type\":2}}");
        ThreadListActivity threads = Robolectric.buildActivity(ThreadListActivity.class, open).setup().get();
        RecyclerView rows = threads.findViewById(R.id.rv_threads);
        // The locked topic's thread is still listed; only opening it is blocked.
        StandInServer.idleUntil(() -> rows.getAdapter() != null && String.join("", rowTexts(rows)).contains("Members only"), WAIT);

        row(rows, "Members only").performClick();
        Intent started = shadowOf(threads).getNextStartedActivity();
        assertTrue("the VIP offer, not the thread: " + started,
                started != null && !started.getComponent().getClassName().endsWith("TempCommentActivity"));
        assertNull(started.getStringExtra("thread_slug"));
    }
}
