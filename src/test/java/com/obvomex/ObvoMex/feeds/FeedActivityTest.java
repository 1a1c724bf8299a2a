/*
 * Robolectric tests that drive the feed activities against StandInServer, which the class setup
 * starts once for all tests. Each test signs in a new user through FeedsTestSupport.signIn and
 * then builds the activity. It then polls through StandInServer.idleUntil with lambdas that lay
 * the window out again and read its shown texts, because the main looper is paused and nothing
 * advances unless idled. Two helpers find the card list by walking the view tree and scroll it
 * until the adapter's pagination has no next page. The main-feed tests use them, while the topic
 * and group tests only read texts.
 */
package com.obvomex.ObvoMex.feeds;

import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.WAIT;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.call;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.cardWithTitle;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.laidOut;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.signIn;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.textView;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.texts;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The feed screens: the main feed's tabs, a topic's feed and the group filter, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedActivityTest {

    /**
     * Runs once per class, so every test shares one server and its stored data; each test signs in
     * under a user name of its own.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Reads each tab's label in tab order; String.valueOf turns a missing label into the text
     * "null" instead of throwing, so such a tab still shows up in the compared list.
     */
    private static List<String> tabNames(FeedActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_host_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        return names;
    }

    /** The main feed: a tab per feed filter after All, the CTA buttons of its header, the server's cards in it, a topic's own card left out. */
    @Test
    public void mainFeedShowsTheServersCardsUnderItsFilterTabs() throws Exception {
        // The session must be in place before setup(), which takes the activity through create,
        // start and resume and so starts its first requests.
        signIn("feedreader", 0);
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();

        waitForText(activity, "This week in the community");
        assertEquals(Arrays.asList("All", "Articles", "Polls", "Shop"), tabNames(activity));
        // The CTA text is awaited on its own; the checks that follow read a single snapshot of the
        // shown texts.
        waitForText(activity, "Videos");
        List<String> shown = texts(laidOut(activity));
        assertTrue(shown.contains("Best match of the season?"));
        // This title belongs to topic 2's feed, as the topic test below waits for it there; it
        // must not reach the main feed.
        assertFalse(shown.contains("From the studio"));

        // the next page is in before the tab changes, the list back at its top
        scrolledToTheEnd(activity).scrollToPosition(0);
        TabLayout tabs = activity.findViewById(R.id.tab_host_tabs);
        // Index 2 is Polls in the order asserted above; the wait is first for the All-only title
        // to go and then for the poll card, so a stale list cannot pass.
        tabs.getTabAt(2).select();
        StandInServer.idleUntil(() -> !texts(laidOut(activity)).contains("This week in the community"), WAIT);
        waitForText(activity, "Best match of the season?");
    }

    /** Scrolling to the end of the main feed adds the server's next page once, with no card repeated. */
    @Test
    public void scrollingTheMainFeedLoadsTheNextPageOnce() throws Exception {
        signIn("feedscroller", 0);
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        waitForText(activity, "This week in the community");
        // Every page is loaded before the adapter is read, so the ids below cover the whole feed.
        RecyclerView list = scrolledToTheEnd(activity);

        List<String> ids = new ArrayList<>();
        // getAllItems gives plain objects, so each is cast to NewsFeedItem; items typed header are
        // left out, leaving only the cards' ids.
        for (Object item : ((NewsFeedAdapterFeed) list.getAdapter()).getAllItems()) {
            if (!"header".equals(((NewsFeedItem) item).getType())) ids.add(((NewsFeedItem) item).getId());
        }
        // Exact order and no duplicates: a page appended twice would repeat ids and fail this
        // equality.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "7", "90", "91", "6001", "6002", "6003", "6004", "6005", "6006", "7200", "7201"), ids);
    }

    /** A product on sale (times from the server's clock) counts its time left down; one whose sale ended is sold out. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aProductOnSaleCountsDownAndAnEndedSaleIsSoldOut() throws Exception {
        signIn("saleshopper", 0);
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        waitForText(activity, "This week in the community");
        // The list is found once and reused; each poll scrolls it 600 px until both product titles
        // are shown at the same time, which the cardWithTitle lookups below need because they
        // search only laid-out, visible views.
        RecyclerView list = cardList(laidOut(activity));
        StandInServer.idleUntil(() -> {
            List<String> shown = texts(laidOut(activity));
            if (shown.contains("Match scarf") && shown.contains("Last season's cap")) return true;
            list.scrollBy(0, 600);
            return false;
        }, WAIT);

        TextView left = cardWithTitle(activity, "Match scarf").findViewById(R.id.tvSaleTime);
        String first = left.getText().toString();
        // The shown text is the assertion message, so a failing run reports what the countdown
        // displayed.
        assertTrue(first, first.startsWith("Sale ends in 47:59:"));
        // A change of text proves the countdown ticks rather than showing a fixed value.
        StandInServer.idleUntil(() -> !first.contentEquals(left.getText()), WAIT);
        View ended = cardWithTitle(activity, "Last season's cap");
        // An ended sale hides its timer outright (GONE), and its buy button reads Sold out and is
        // disabled.
        assertEquals(View.GONE, ended.findViewById(R.id.tvSaleTime).getVisibility());
        Button buy = ended.findViewById(R.id.btnBuy);
        assertEquals("Sold out", buy.getText().toString());
        assertFalse(buy.isEnabled());
    }

    /** The main feed's list, scrolled on until the server has no next page. */
    private static RecyclerView scrolledToTheEnd(FeedActivity activity) {
        RecyclerView list = cardList(laidOut(activity));
        StandInServer.idleUntil(() -> {
            // Each poll scrolls 2000 px and lays the window out again so the RecyclerView binds
            // the rows the scroll reached; the loop ends once pagination's getNext() is null.
            list.scrollBy(0, 2000);
            laidOut(activity);
            return ((NewsFeedAdapterFeed) list.getAdapter()).getPagination().getNext() == null;
        }, WAIT);
        return list;
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is NewsFeedAdapterFeed, which
     * tells the card list apart from any other list in the window; null when there is none.
     */
    private static RecyclerView cardList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof NewsFeedAdapterFeed) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = cardList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A topic's feed: its own cards under its name. */
    @Test
    public void topicFeedShowsTheTopicsCards() throws Exception {
        signIn("topicreader", 0);
        // The topic is picked by id 2, and its name travels as an extra; that name is what the
        // test then expects as the activity title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturedFeedActivity.class)
                .putExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_ID, 2)
                .putExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_NAME, "Behind the scenes");
        FeaturedFeedActivity activity = Robolectric.buildActivity(FeaturedFeedActivity.class, intent).setup().get();

        waitForText(activity, "From the studio");
        assertEquals("Behind the scenes", String.valueOf(activity.getTitle()));
        // No main-feed card may show in the topic's feed.
        assertFalse(texts(laidOut(activity)).contains("This week in the community"));
    }

    /** The right drawer lists the groups the user joined; applying one narrows the feed to that group's cards. */
    @Test
    public void groupFilterNarrowsTheFeedToTheChosenGroup() throws Exception {
        JsonObject user = signIn("groupmember", 0);
        // Joins group 1 through the server's API with the user's token before the activity is
        // built, so the group is already joined when the screen loads.
        call("POST", "api/v0/forum_groups/join_group", user.get("authentication_token").getAsString(), "{\"id\":\"1\"}");

        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // This card is outside the group, so its presence is the baseline the filter must remove.
        waitForText(activity, "Welcome to ObvoMex");
        View drawer = activity.findViewById(R.id.navDrawerContainerLayoutRight);
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(drawer, false);
        // The drawer opens without animation; Fans must be found both in the window and under the
        // drawer, since textView skips views that are not visible.
        StandInServer.idleUntil(() -> textView(laidOut(activity), "Fans") != null && textView(drawer, "Fans") != null, WAIT);

        ((View) textView(drawer, "Fans").getParent()).performClick();
        // The group row was clicked through the label's parent; Apply then sends the choice.
        drawer.findViewById(R.id.button_apply).performClick();
        StandInServer.idleUntil(() -> !texts(laidOut(activity)).contains("Welcome to ObvoMex"), WAIT);
        waitForText(activity, "This week in the community");
        // Rechecked after the group's card showed, so the removed card cannot have come back with
        // a later page.
        assertFalse(texts(laidOut(activity)).contains("Welcome to ObvoMex"));
    }
}
