package com.obvomex.ObvoMex.feeds;

import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.laidOut;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.signIn;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.texts;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** The forum's posts, and the movies, series and seasons lists, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForumAndShowsTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    private static Intent shows(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), ShowsListActivity.class).putExtra("shows_type", type);
    }

    /** The forum lists the server's posts. */
    @Test
    public void forumListsThePosts() throws Exception {
        signIn("forumreader", 0);
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();

        waitForText(activity, "Who is going to the meetup?");
        assertTrue(texts(laidOut(activity)).contains("Welcome, new members!"));
    }

    /** Movies list the movies; series the series; a series' seasons its seasons. */
    @Test
    public void showsListMoviesSeriesAndSeasons() throws Exception {
        signIn("showwatcher", 0);

        ShowsListActivity movies = Robolectric.buildActivity(ShowsListActivity.class, shows(ShowsListActivity.MOVIES_TYPE)).setup().get();
        waitForText(movies, "The Long Season");
        assertFalse(texts(laidOut(movies)).contains("Locker Room"));

        ShowsListActivity series = Robolectric.buildActivity(ShowsListActivity.class, shows(ShowsListActivity.SERIES_TYPE)).setup().get();
        waitForText(series, "Locker Room");

        Intent seasonsOf = shows(ShowsListActivity.SEASON_TYPE).putExtra("id", 802L).putExtra("series_title", "Locker Room");
        ShowsListActivity seasons = Robolectric.buildActivity(ShowsListActivity.class, seasonsOf).setup().get();
        waitForText(seasons, "Season 1");
        List<String> shown = texts(laidOut(seasons));
        assertFalse(shown.contains("The Long Season"));
    }
}
