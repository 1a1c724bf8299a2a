/*
 * Drives the forum screen and the movies, series and seasons lists under Robolectric against
 * StandInServer, whose Store holds the seeded posts and shows and is also where the tests look for
 * each action's effect. Each test signs in its own user and builds the activity. It then acts on
 * views found by their text and waits with StandInServer.idleUntil until the laid-out screen or
 * the Store shows the change. A screen reached by a tap is checked through the intent that the
 * shadow activity recorded, and some tests then build that screen from the intent. Tests that
 * change client 1 put its saved copy back right after signing in, so only the sign-in sees the
 * change.
 */
package com.obvomex.ObvoMex.feeds;

import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.WAIT;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.call;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.cardWithTitle;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.laidOut;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.pickFromPostMenu;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.signIn;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.textView;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.texts;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.SocialSharingActivity;
import com.obvomex.ObvoMex.ui.activity.UserGroupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.obvomex.server.Store;

import java.util.List;

/** The forum's posts, and the movies, series and seasons lists, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForumAndShowsTest {

    /**
     * Runs once before any test of the class, so every test finds the server already started.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * The "shows_type" extra picks which list ShowsListActivity loads; the callers pass
     * MOVIES_TYPE, SERIES_TYPE or SEASON_TYPE.
     */
    private static Intent shows(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), ShowsListActivity.class).putExtra("shows_type", type);
    }

    /** The forum lists the server's posts, each under its author's name. */
    @Test
    public void forumListsThePosts() throws Exception {
        signIn("forumreader", 0);
        // setup() takes the activity through create, start and resume, so the list's load from the
        // server has been started when the test goes on.
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();

        // The posts arrive asynchronously, so the test waits for one title before checking the
        // others once, without waiting.
        waitForText(activity, "Who is going to the meetup?");
        assertTrue(texts(laidOut(activity)).contains("Welcome, new members!"));
        assertTrue(texts(laidOut(activity)).contains("alex"));
    }

    /** A post is liked on the server, opens its discussion when tapped, and once reported leaves the list at once, is stored and hidden from the user. */
    @Test
    public void forumPostIsLikedOpenedAndReported() throws Exception {
        JsonObject user = signIn("forumliker", 0);
        String me = Store.idOf(user);
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();

        cardWithTitle(activity, "Welcome, new members!").findViewById(R.id.ivLike).performClick();
        // The like counts only once the user's id appears in liker_ids of group 9002, the record
        // this test expects behind the "Welcome, new members!" card.
        StandInServer.idleUntil(() -> Store.get().get("groups", "9002").getAsJsonArray("liker_ids").toString().contains(me), WAIT);

        cardWithTitle(activity, "Welcome, new members!").performClick();
        // getNextStartedActivity removes the recorded intent, so the Report step below starts with
        // nothing left over from this tap.
        assertEquals(DiscussionActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        pickFromPostMenu(activity, "Welcome, new members!", "Report");
        // Checked without waiting: the reported post has to leave the list before the server
        // answers.
        assertFalse(texts(laidOut(activity)).contains("Welcome, new members!"));
        // The report is stored once group_reports has an entry whose group_id is 9002.
        StandInServer.idleUntil(() -> !Store.get().find("group_reports", r -> "9002".equals(r.get("group_id").getAsString())).isEmpty(), WAIT);
        String token = user.get("authentication_token").getAsString();
        // The server's own feed for this user must still contain the meetup post but not the
        // reported one; requiring the meetup post keeps an empty or failed page from passing.
        StandInServer.idleUntil(() -> {
            try {
                String posts = call("GET", "api/v1/groups/feed/?page=1", token, null);
                return posts.contains("meetup") && !posts.contains("Welcome, new members!");
            } catch (Exception e) {
                // A lambda passed to idleUntil can't throw the checked exceptions of call, so any
                // failure is rethrown as an AssertionError and fails the test.
                throw new AssertionError(e);
            }
        }, WAIT);
    }

    /** The user's own post leaves the list at once and is deleted from the server; a post's group tag opens that group's posts. */
    @Test
    public void ownPostIsDeletedAndGroupTagOpensTheGroup() throws Exception {
        JsonObject user = signIn("forumwriter", 0);
        // The post is created through the API as this user, so it is their own post and carries
        // the delete entry; its id is kept to check the deletion in the Store.
        String post = Store.idOf(com.google.gson.JsonParser.parseString(call("PUT", "api/groups?name=My%20first%20post",
                user.get("authentication_token").getAsString(), "{\"forum_group_ids\":[\"1\"]}")).getAsJsonObject());
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();

        textView(cardWithTitle(activity, "My first post"), "Fans").performClick();
        // peekNextStartedActivity leaves the intent in place, so the wait does not use up the
        // intent that the next line reads.
        StandInServer.idleUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, WAIT);
        Intent group = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("Fans", group.getStringExtra("forum_title"));

        // The delete confirmation is an appcompat AlertDialog confirmed with its neutral button; a
        // dialog of another class would fail the cast.
        pickFromPostMenu(activity, "My first post", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // In PAUSED looper mode, posted main-thread work runs only when the looper is idled, so
        // the list is updated before the check that follows.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(texts(laidOut(activity)).contains("My first post"));
        StandInServer.idleUntil(() -> Store.get().get("groups", post) == null, WAIT);
    }

    /** A post's share and membership menu joins its discussion and leaves it again on the server; hide takes the post out of the list. */
    @Test
    public void postMenuJoinsLeavesAndHides() throws Exception {
        JsonObject user = signIn("forumjoiner", 0);
        // The membership record's key joins the user's id and the post's id: a user id of 42 gives
        // "42_9001".
        String membership = Store.idOf(user) + "_9001";
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();

        pick(postMenu(activity, "Who is going to the meetup?"), R.id.menu_join);
        StandInServer.idleUntil(() -> Store.get().get("group_members", membership) != null, WAIT);
        // The menu is opened again on each check until it offers Leave, which shows that the app
        // has seen the join.
        StandInServer.idleUntil(() -> postMenu(activity, "Who is going to the meetup?").getMenu().findItem(R.id.menu_leave) != null, WAIT);
        pick(postMenu(activity, "Who is going to the meetup?"), R.id.menu_leave);
        StandInServer.idleUntil(() -> Store.get().get("group_members", membership) == null, WAIT);

        pick(postMenu(activity, "Who is going to the meetup?"), R.id.menu_hide_discussion);
        StandInServer.idleUntil(() -> !texts(laidOut(activity)).contains("Who is going to the meetup?"), WAIT);
        // Hiding is recorded on the user as 9001 in ignored_group_ids, as well as taking the post
        // off the screen.
        assertTrue(Store.get().get("users", Store.idOf(user)).get("ignored_group_ids").toString().contains("9001"));
    }

    /** The post menu's Facebook share goes through the sharing screen, which finds no app for Facebook's share page on this device. */
    @Test
    public void postSharedToFacebookThroughTheSharingScreen() throws Exception {
        signIn("forumsharer", 0);
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();
        pick(postMenu(activity, "Who is going to the meetup?"), R.id.menu_facebook);

        // The share menu item does not open the page itself; it starts SocialSharingActivity with
        // an intent that is then used to build that screen.
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialSharingActivity.class.getName(), share.getComponent().getClassName());
        // With activity checking on, starting an intent that no activity resolves fails, which
        // leads the sharing screen to its not-found path: it finishes and shows the not-found
        // toast.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no browser here
        assertTrue(Robolectric.buildActivity(SocialSharingActivity.class, share).setup().get().isFinishing());
        assertEquals(activity.getString(R.string.error_message_external_browser_not_found_app), ShadowToast.getTextOfLatestToast());
    }

    /** The post's share and membership menu, opened from its icon. */
    private static PopupMenu postMenu(ForumActivity activity, String post) {
        // Tapping the card's more icon opens the popup; ShadowPopupMenu keeps the latest popup so
        // that the test can reach it.
        cardWithTitle(activity, post).findViewById(R.id.message_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * The item must exist and be visible, since findItem returns null for a missing item; its
     * listener is then called directly rather than through a tap on the popup.
     */
    private static void pick(PopupMenu menu, int item) {
        assertTrue(menu.getMenu().findItem(item).isVisible());
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** On a group's screen a non-member's join prompt opens the groups screen; joining there brings the group's posts, and the feed's group filter lists the group. */
    @Test
    public void nonMemberJoinsTheGroupFromItsScreen() throws Exception {
        signIn("groupjoiner", 0);
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        textView(cardWithTitle(forum, "Welcome, new members!"), "Fans").performClick();
        StandInServer.idleUntil(() -> Shadows.shadowOf(forum).peekNextStartedActivity() != null, WAIT);
        // The group screen is a second ForumActivity, built from the intent that the tag tap
        // recorded, so it opens on the Fans group.
        ForumActivity group = Robolectric.buildActivity(ForumActivity.class, Shadows.shadowOf(forum).getNextStartedActivity()).setup().get();

        String prompt = group.getString(R.string.txt_join_to_view_discussions);
        waitForText(group, prompt);
        // As a non-member the group screen shows the join prompt in place of posts, and tapping
        // the prompt starts UserGroupActivity.
        textView(laidOut(group), prompt).performClick();
        StandInServer.idleUntil(() -> Shadows.shadowOf(group).peekNextStartedActivity() != null, WAIT);
        UserGroupActivity groups = Robolectric.buildActivity(UserGroupActivity.class, Shadows.shadowOf(group).getNextStartedActivity()).setup().get();
        waitForText(groups, "Fans");
        ((View) textView(laidOut(groups), "Fans").getParent()).findViewById(R.id.item_group_btn_join).performClick();
        // The join button is found in the Fans row by going from the name's TextView to its
        // parent; after joining, the group screen that is already open is expected to show the
        // group's posts.
        waitForText(group, "Welcome, new members!");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        View filter = feed.findViewById(R.id.navDrawerContainerLayoutRight);
        ((DrawerLayout) feed.findViewById(R.id.drawerLayout)).openDrawer(filter, false);
        // The group must show both in the feed and in the right-hand filter drawer, which is
        // opened without animation so that its contents are laid out.
        StandInServer.idleUntil(() -> textView(laidOut(feed), "Fans") != null && textView(filter, "Fans") != null, WAIT);
    }

    /** Ignoring a post's author is stored on the server, and the reloaded list leaves out that user's posts. */
    @Test
    public void ignoredAuthorsPostsLeaveTheList() throws Exception {
        // A second user writes the post to be ignored, so that the signed-in user sees it as
        // someone else's.
        JsonObject author = StandInServer.register("forumbore", "{\"email_verified\":true}");
        call("PUT", "api/groups?name=A%20post%20to%20ignore", author.get("authentication_token").getAsString(), "{\"forum_group_ids\":[\"1\"]}");
        JsonObject user = signIn("forumignorer", 0);
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();

        pickFromPostMenu(activity, "A post to ignore", "Ignore user");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait also needs another post to be shown, so that a list that is empty or not yet
        // loaded does not pass as the ignored post being gone.
        StandInServer.idleUntil(() -> !texts(laidOut(activity)).contains("A post to ignore") && texts(laidOut(activity)).contains("Welcome, new members!"), WAIT);
        assertTrue(Store.get().get("users", Store.idOf(user)).get("ignored_users").toString().contains(Store.idOf(author)));
    }

    /**
     * Movies list the movies; series the series, each opening the series player at its own first
     * season and episodes when the client has no season page; a series' seasons its seasons.
     */
    @Test
    public void showsListMoviesSeriesAndSeasons() throws Exception {
        JsonObject client = Store.get().get("clients", "1");
        // The intermediate season page is turned off only while the user signs in, and the saved
        // client record is restored at once.
        Store.get().update("clients", "1", JsonParser.parseString("{\"series_setting\":{\"season_intermediate_page_enabled\":false}}").getAsJsonObject());
        signIn("showwatcher", 0);
        Store.get().update("clients", "1", client);

        ShowsListActivity movies = Robolectric.buildActivity(ShowsListActivity.class, shows(ShowsListActivity.MOVIES_TYPE)).setup().get();
        waitForText(movies, "The Long Season");
        // The movies list must not contain the series "Locker Room".
        assertFalse(texts(laidOut(movies)).contains("Locker Room"));

        ShowsListActivity series = Robolectric.buildActivity(ShowsListActivity.class, shows(ShowsListActivity.SERIES_TYPE)).setup().get();
        waitForText(series, "Locker Room");
        // Each row holds a series title, the season and episode its player must show, and an
        // episode from the other series that it must not show; for example, "Away Days" must show
        // "Pre-season" and "Kick-off" but not "Episode one".
        String[][] shows = {{"Locker Room", "Season 1", "Episode one", "Kick-off"}, {"Away Days", "Pre-season", "Kick-off", "Episode one"}};
        for (String[] show : shows) {
            MediaTestSupport.tap(series, show[0]);
            ActivityController<AdvancedVideoPlayerActivitySeries> player = Robolectric.buildActivity(AdvancedVideoPlayerActivitySeries.class,
                    Shadows.shadowOf(series).getNextStartedActivity()).setup();
            waitForText(player.get(), show[2]);
            List<String> playing = texts(laidOut(player.get()));
            assertTrue(playing.contains(show[1]));
            assertFalse(playing.contains(show[3]));
            // The player is closed with back and then taken through pause, stop and destroy, so it
            // is gone before the next series opens.
            player.get().onBackPressed();
            player.pause().stop().destroy();
        }

        // The seasons list needs the series id and title; 802 is the id the seasons list is loaded
        // for, and it shows "Season 1".
        Intent seasonsOf = shows(ShowsListActivity.SEASON_TYPE).putExtra("id", 802L).putExtra("series_title", "Locker Room");
        ShowsListActivity seasons = Robolectric.buildActivity(ShowsListActivity.class, seasonsOf).setup().get();
        waitForText(seasons, "Season 1");
        List<String> shown = texts(laidOut(seasons));
        assertFalse(shown.contains("The Long Season"));
    }

    /** Movies filtered to a genre that has none in the area show the empty text in place of the list. */
    @Test
    public void moviesOfAnEmptyGenreShowTheEmptyText() throws Exception {
        JsonObject client = Store.get().get("clients", "1");
        // Genres are switched on only for the sign-in; the client record is restored afterwards.
        Store.get().update("clients", "1", JsonParser.parseString("{\"genre_enable\":true}").getAsJsonObject());
        signIn("genrepicker", 0);
        Store.get().update("clients", "1", client);

        ShowsListActivity movies = Robolectric.buildActivity(ShowsListActivity.class, shows(ShowsListActivity.MOVIES_TYPE)).setup().get();
        waitForText(movies, "The Long Season");
        DrawerLayout drawer = movies.findViewById(R.id.drawer_filter_layout);
        // openDrawer needs the drawer's child view, which is the parent of the genre list, not the
        // list itself.
        View genres = (View) movies.findViewById(R.id.drawer_filter_list).getParent();
        drawer.openDrawer(genres, false);
        MediaTestSupport.tap(movies, "Documentary");
        // Closing the drawer after the genre tap lets the filtered result be checked on the main
        // list, not behind the drawer.
        drawer.closeDrawer(genres, false);

        waitForText(movies, "There are no Movie available in your area.");
        assertFalse(texts(laidOut(movies)).contains("The Long Season"));
    }
}
