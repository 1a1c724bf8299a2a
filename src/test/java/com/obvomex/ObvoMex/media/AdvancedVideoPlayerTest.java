/*
 * Drives the advanced video player screens under Robolectric against StandInServer. Most tests set
 * client flags, sign in through MediaTestSupport, and add feed, merchandise or group records to
 * the Store. They then reach a player as a user would, from the home's buttons through the lists,
 * or build it from a recorded intent. Results are read from ExoPlayerSingleton, views, dialogs,
 * stored user records, the server's request log or the JVM's live threads, each polled with
 * StandInServer.idleUntil. ExoPlayerSingleton, SeasonAdapterData and the Store are shared across
 * tests, so some checks compare against what an earlier test left.
 */
package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.ivs.player.Player;
import com.amazonaws.ivs.player.PlayerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SeasonAdapterData;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The advanced players: a video plays; a locked one plays only after its coins are spent and it is unlocked. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedVideoPlayerTest {

    static {
        // Starts the server when the class loads, before any test runs; later calls to start() are
        // used for the base that media URLs are built from.
        StandInServer.start();
    }

    @Test
    public void singleVideoPlays() throws Exception {
        MediaTestSupport.signIn("viewer1", 0);
        // EXTRA_SINGLE_VIDEO opens the player on the one URL it is given, with no feed item.
        Intent intent = new Intent(AppDelegate.getAppContext(), AdvancedVideoPlayerActivity.class)
                .putExtra(AdvancedVideoPlayerActivity.EXTRA_SINGLE_VIDEO, true)
                .putExtra(AdvancedVideoPlayerActivity.EXTRA_URL, StandInServer.start() + "media/clip.mp4");
        Robolectric.buildActivity(AdvancedVideoPlayerActivity.class, intent).setup();
        // The shared ExoPlayer exists once the player has started loading, and it must be set to
        // play when ready.
        StandInServer.idleUntil(() -> ExoPlayerSingleton.getInstance().getPlayer() != null, 5000);
        assertTrue(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());
    }

    /** A guest plays a stream movie (IVS) from its picture and seeks in it. */
    @Test
    public void guestSeeksInAStreamMovie() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signInAsGuest();
        // The movie carries a .m3u8 URL and a thumbnail on the server, so the screen can show the
        // picture that playFromPicture waits for.
        MediaTestSupport.put("feeds", "{\"type\":\"movie\",\"title\":\"Stream premiere\",\"content\":{\"id\":63,\"title\":\"Stream premiere\",\"vr_player\":8,"
                + "\"url\":\"" + StandInServer.start() + "media/replay.m3u8\",\"images\":{\"thumbnail\":{\"original_url\":\"" + StandInServer.start() + "media/opener.png\"}}}}");
        AdvancedVideoPlayerActivityMovies player = openMovie("Stream premiere");
        playFromPicture(player);
        PlayerView stream = player.findViewById(R.id.ivsplayerView);
        // The stream view must both be on screen and report the PLAYING state before any seeking
        // is tried.
        StandInServer.idleUntil(() -> stream.isShown() && stream.getPlayer().getState() == Player.State.PLAYING, 5000);
        seekInStream(player, stream);
    }

    /** A guest plays a stream episode (IVS) from its season and seeks in it, as in a stream movie. */
    @Test
    public void guestSeeksInAStreamEpisode() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signInAsGuest();
        String pictures = "{\"thumbnail\":{\"original_url\":\"" + StandInServer.start() + "media/opener.png\"},\"promo\":{\"original_url\":\"" + StandInServer.start() + "media/opener.png\"}}";
        // The series, season and episode records are linked only by ids: the episode names series
        // 831 and season 832, and the season names series 831.
        MediaTestSupport.put("feeds", "{\"id\":831,\"type\":\"series\",\"genre_ids\":[\"2\"],\"topic_only\":true,\"content\":{\"id\":831,\"title\":\"Night Streams\"},"
                + "\"theme_info\":{\"title_color\":\"#FFFFFF\",\"category_title_color\":\"#BDBDBD\",\"date_color\":\"#BDBDBD\",\"caption_text_color\":\"#E0E0E0\",\"play_button_color\":\"#FFFFFF\","
                + "\"tab_text_color\":\"#FFFFFF\",\"selected_tab_color\":\"#2E7D32\",\"rec_and_extra_bg_color\":\"#212121\",\"like_bar_background_color\":\"#212121\"}}");
        MediaTestSupport.put("feeds", "{\"id\":832,\"type\":\"season\",\"series_id\":\"831\",\"topic_only\":true,\"content\":{\"id\":832,\"title\":\"Night 1\",\"images\":" + pictures + "}}");
        MediaTestSupport.put("feeds", "{\"id\":833,\"type\":\"episode\",\"series_id\":\"831\",\"season_id\":\"832\",\"topic_only\":true,\"content\":"
                + "{\"id\":833,\"title\":\"Stream night\",\"url\":\"" + StandInServer.start() + "media/replay.m3u8\",\"vr_player\":8,\"images\":" + pictures + "}}");
        HomeActivity home = MediaTestSupport.home("Series");
        MediaTestSupport.tap(home, "Series");
        ShowsListActivity series = MediaTestSupport.next(home, ShowsListActivity.class);
        MediaTestSupport.tap(series, "Night Streams");
        // After the series tap the same list screen loads its seasons, so the test waits for
        // "Night 1" on that screen.
        MediaTestSupport.waitFor(series, "Night 1");
        MediaTestSupport.tap(series, "Night 1");
        AdvancedVideoPlayerActivitySeries player = MediaTestSupport.next(series, AdvancedVideoPlayerActivitySeries.class);
        MediaTestSupport.tap(player, "Stream night");
        PlayerView stream = player.findViewById(R.id.ivsplayerView);
        StandInServer.idleUntil(() -> stream.isShown() && stream.getPlayer().getState() == Player.State.PLAYING, 8000);
        seekInStream(player, stream);
    }

    /** Shows the controller with a tap on the playing stream and taps its seek bar: the stream and the controller stay on the screen. */
    private static void seekInStream(Activity player, PlayerView stream) {
        // A touch on the playing stream brings up the controller, whose seek bar is found inside
        // R.id.controller.
        MediaTestSupport.touch(player, stream);
        SeekBar bar = MediaTestSupport.seekBar(player.findViewById(R.id.controller));
        StandInServer.idleUntil(() -> MediaTestSupport.laidOut(player) != null && bar.isShown(), 5000);
        MediaTestSupport.touch(player, bar);
        // The touch on the seek bar is processed before the check that both the stream and the
        // controller are still shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stream.isShown() && bar.isShown());
    }

    /** Coins are taken first, then the unlock is recorded; only then the movie plays. */
    @Test
    public void lockedMovieIsRefusedUntilUnlocked() throws Exception {
        // The user starts with 10 coins.
        MainUser user = MediaTestSupport.signIn("viewer2", 10);
        // Set directly on the session's client, so that this movie opens in the advanced player.
        AppSession.getInstance().getObvoMexClient().setAvp_enabled(true); // movies play in the advanced player
        JsonObject card = MediaTestSupport.put("feeds", "{\"type\":\"movie\",\"unlock_type\":1,\"access\":{\"coin_access_cost\":4},"
                + "\"content\":{\"id\":77,\"title\":\"Locked movie\",\"url\":\"" + StandInServer.start() + "media/movie.mp4\",\"vr_player\":1}}");
        // The feed card is turned into a NewsFeedItem and passed as a bundle, with movie_id 77
        // matching the content id.
        NewsFeedItem item = ConversionHelper.objectFromJson(card.toString(), NewsFeedItem.class);
        Intent intent = new Intent(AppDelegate.getAppContext(), AdvancedVideoPlayerActivityMovies.class)
                .putExtra("newsfeeditem", item.toBundle()).putExtra("movie_id", 77L).putExtra("extra_movie_from_feed", true);
        // ExoPlayerSingleton outlives each test, so "nothing plays" means the player is still the
        // same object as before this screen was built.
        ExoPlayer before = ExoPlayerSingleton.getInstance().getPlayer(); // an earlier test's player, if any
        Robolectric.buildActivity(AdvancedVideoPlayerActivityMovies.class, intent).setup();

        // The spend dialog appears once the movie is loaded, and it is the only sign that the
        // locked path was taken.
        StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000); // once the movie is loaded
        AlertDialog spend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame("nothing plays before the unlock", before, ExoPlayerSingleton.getInstance().getPlayer());

        // The neutral button is the one that spends the coins here.
        spend.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The unlock is stored on the user before the balance is checked: 10 coins less the card's
        // coin_access_cost of 4 gives 6.0, and the unlocked id is the card's own Store id.
        StandInServer.idleUntil(() -> MediaTestSupport.storedUser(user).has("unlocked_contents"), 5000);
        assertEquals(6.0, MediaTestSupport.storedUser(user).get("coin_balance").getAsDouble(), 0.001);
        assertEquals(Store.idOf(card), MediaTestSupport.storedUser(user).getAsJsonArray("unlocked_contents").get(0).getAsString());
        // Playback counts only when the singleton holds a player other than the earlier one.
        StandInServer.idleUntil(() -> ExoPlayerSingleton.getInstance().getPlayer() != null
                && ExoPlayerSingleton.getInstance().getPlayer() != before, 5000);
    }

    /** From the home's Movies button: the movies list, a movie's row, then a tap on its picture starts it; a followed user who watched it is counted. */
    @Test
    public void movieFromTheMoviesListPlays() throws Exception {
        // The movie screen's who-viewed button is expected to show with these flags on.
        MediaTestSupport.clientSettings("{\"avp_enabled\":true,\"series_setting\":{\"season_intermediate_page_enabled\":true,\"friends_who_viewed_enabled\":true}}");
        JsonObject friend = StandInServer.register("moviefriend", "{\"email_verified\":true}");
        String token = friend.get("authentication_token").getAsString();
        // The friend creates a discussion named "Season opener", like the movie, and records a
        // view of it; the signed-in user then follows the friend, and the movie screen is expected
        // to show the who-viewed button.
        String discussion = Store.idOf(JsonParser.parseString(StandInServer.call("PUT", "api/groups", token, "{\"alt_id\":\"6002\",\"name\":\"Season opener\"}")).getAsJsonObject());
        StandInServer.call("POST", "api/groups/view_group", token, "{\"alt_ids\":[\"" + discussion + "\"]}");
        MainUser me = MediaTestSupport.signIn("moviegoer", 0);
        StandInServer.call("PUT", "api/users/" + Store.idOf(friend) + "/follow", me.getAuthentication_token(), null);
        AdvancedVideoPlayerActivityMovies player = openMovie("Season opener");

        View picture = player.findViewById(R.id.play_icon);
        StandInServer.idleUntil(() -> MediaTestSupport.laidOut(player) != null && picture.getVisibility() == View.VISIBLE, 5000);
        assertTrue(player.findViewById(R.id.btn_who_view).isShown());
        MediaTestSupport.touch(player, picture);
        // plays checks for the media file "opener.mp4" by name, which shows that a tap on the
        // picture started this movie's video.
        StandInServer.idleUntil(() -> MediaTestSupport.plays("opener.mp4"), 5000);
    }

    /** A movie of the movies list is still shown, its picture ready to start it, after its screen is made again from its saved state. */
    @Test
    public void movieScreenIsMadeAgainFromItsSavedState() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signIn("movierestorer", 0);
        HomeActivity home = MediaTestSupport.home("Movies");
        MediaTestSupport.tap(home, "Movies");
        ShowsListActivity movies = MediaTestSupport.next(home, ShowsListActivity.class);
        MediaTestSupport.tap(movies, "Season opener");
        // The player is built from the recorded intent, not through next, so the test holds its
        // ActivityController and can recreate it.
        ActivityController<AdvancedVideoPlayerActivityMovies> player = Robolectric.buildActivity(AdvancedVideoPlayerActivityMovies.class, opened(movies)).setup();
        StandInServer.idleUntil(() -> MediaTestSupport.laidOut(player.get()) != null && player.get().findViewById(R.id.play_icon).getVisibility() == View.VISIBLE, 5000);

        // recreate() destroys the activity and builds a new one from its saved instance state; the
        // same readiness check must then hold on player.get(), the new instance.
        player.recreate();
        StandInServer.idleUntil(() -> MediaTestSupport.laidOut(player.get()) != null && player.get().findViewById(R.id.play_icon).getVisibility() == View.VISIBLE, 5000);
    }

    /** A movie that the Ooyala player plays by its embed code, with no content URL, starts from its picture in that player. */
    @Test
    public void movieWithoutContentUrlPlaysByEmbedCode() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signIn("embedwatcher", 0);
        // The content has an embed_code and no url, so playing can only go through the embed code.
        MediaTestSupport.put("feeds", "{\"type\":\"movie\",\"title\":\"Ooyala premiere\",\"content\":{\"id\":62,\"title\":\"Ooyala premiere\","
                + "\"vr_player\":3,\"embed_code\":\"ooyala-62\",\"images\":{\"thumbnail\":{\"original_url\":\"" + StandInServer.start() + "media/opener.png\"}}}}");
        AdvancedVideoPlayerActivityMovies player = openMovie("Ooyala premiere");

        playFromPicture(player);
        StandInServer.idleUntil(() -> player.findViewById(R.id.fragmentooyalaplayer_videoview).isShown(), 5000);
    }

    /** A movie whose Vimeo stream can't be had, started from its picture: the spinner goes and the failure is said. */
    @Test
    public void movieWhoseVimeoStreamFailsSaysSo() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signIn("vimeowatcher", 0);
        // The content's url is a page address, not a file on the server, and the test expects
        // loading it to fail.
        MediaTestSupport.put("feeds", "{\"type\":\"movie\",\"title\":\"Vimeo premiere\",\"content\":{\"id\":64,\"title\":\"Vimeo premiere\",\"vr_player\":1,"
                + "\"url\":\"https://vimeo.com/64064\",\"images\":{\"thumbnail\":{\"original_url\":\"" + StandInServer.start() + "media/opener.png\"}}}}");
        AdvancedVideoPlayerActivityMovies player = openMovie("Vimeo premiere");

        playFromPicture(player);
        StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        // The open dialog must contain the undefined-error text, searched for in the dialog
        // window's decor view.
        assertTrue(MediaTestSupport.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), player.getString(R.string.warning_msg_undefined_error)) != null);
        // The spinner must be hidden once the failure is reported.
        assertFalse(player.findViewById(R.id.progressbar_video).isShown());
    }

    /** A movie's extras, tapped again after its movie tab, start from their first page. */
    @Test
    public void extrasShownAgainStartFromTheirFirstPage() throws Exception {
        // The two labels become the tab texts that the test taps later.
        MediaTestSupport.clientSettings("{\"avp_enabled\":true,\"movie_detail_label\":\"Movie\",\"movie_extra_label\":\"Extras\"}");
        MediaTestSupport.signIn("extrasbrowser", 0);
        MediaTestSupport.put("feeds", "{\"type\":\"movie\",\"title\":\"Long premiere\",\"theme_info\":{\"title_color\":\"#FFFFFF\",\"category_title_color\":\"#BDBDBD\",\"date_color\":\"#BDBDBD\","
                + "\"caption_text_color\":\"#E0E0E0\",\"play_button_color\":\"#FFFFFF\",\"tab_text_color\":\"#FFFFFF\",\"selected_tab_color\":\"#2E7D32\",\"rec_and_extra_bg_color\":\"#212121\","
                + "\"like_bar_background_color\":\"#212121\"},\"content\":{\"id\":65,\"title\":\"Long premiere\",\"vr_player\":1,\"url\":\"" + StandInServer.start() + "media/opener.mp4\","
                + "\"images\":{\"thumbnail\":{\"original_url\":\"" + StandInServer.start() + "media/opener.png\"}}}}");
        // Adds 40 extras tied to movie 65, with content ids 651 through 690, so that none of them
        // reuses the movie's id.
        for (int i = 1; i <= 40; i++) {
            MediaTestSupport.put("feeds", "{\"type\":\"video\",\"movie_id\":\"65\",\"title\":\"Extra " + i + "\",\"content\":{\"id\":" + (650 + i) + ",\"title\":\"Extra " + i + "\","
                    + "\"url\":\"" + StandInServer.start() + "media/bts.mp4\",\"vr_player\":1}}");
        }
        AdvancedVideoPlayerActivityMovies player = openMovie("Long premiere");

        MediaTestSupport.tap(player, "Extras");
        MediaTestSupport.waitFor(player, "Extra 1");
        MediaTestSupport.tap(player, "Movie");
        // The number of first-page requests is counted before the second tap on Extras, so that
        // only a new request can make it grow.
        int firstPages = firstPagesAsked("65");
        MediaTestSupport.tap(player, "Extras");
        StandInServer.idleUntil(() -> firstPagesAsked("65") > firstPages, 5000);
    }

    /** The movie's screen, opened as a user does: the home's Movies, then the movie in the list. */
    private static AdvancedVideoPlayerActivityMovies openMovie(String title) {
        HomeActivity home = MediaTestSupport.home("Movies");
        MediaTestSupport.tap(home, "Movies");
        ShowsListActivity movies = MediaTestSupport.next(home, ShowsListActivity.class);
        MediaTestSupport.tap(movies, title);
        return MediaTestSupport.next(movies, AdvancedVideoPlayerActivityMovies.class);
    }

    /** Taps the movie's picture once the screen shows it ready to start. */
    private static void playFromPicture(AdvancedVideoPlayerActivityMovies player) {
        View picture = player.findViewById(R.id.play_icon);
        StandInServer.idleUntil(() -> MediaTestSupport.laidOut(player) != null && picture.getVisibility() == View.VISIBLE, 5000);
        MediaTestSupport.touch(player, picture);
    }

    /** How often the server was asked for the first page of the movie's extras. */
    private static int firstPagesAsked(String movieId) {
        // A request counts if its path ends with movies/65 and its query has page=1 as a whole
        // parameter; wrapping the query in & makes "page=10" or "xpage=1" fail to match, while
        // "per=20&page=1" matches.
        return Store.get().find("requests", r -> r.get("path").getAsString().endsWith("movies/" + movieId)
                && ("&" + r.get("query").getAsString() + "&").contains("&page=1&")).size();
    }

    /** The episode player, closed with back, leaves nothing behind: no polling on the main looper, no auto-rotate observer. */
    @Test
    public void closedEpisodePlayerLeavesNothingBehind() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signIn("episodecloser", 0);
        // The home shows the "Latest episode" button, and the tap records an intent for the series
        // player.
        HomeActivity home = MediaTestSupport.home("Latest episode");
        MediaTestSupport.tap(home, "Latest episode");
        ActivityController<AdvancedVideoPlayerActivitySeries> player = Robolectric.buildActivity(AdvancedVideoPlayerActivitySeries.class, opened(home)).setup();
        StandInServer.idleUntil(() -> MediaTestSupport.plays("episode1.mp4"), 8000);

        player.get().onBackPressed();
        player.pause().stop().destroy();
        // pendingOf is expected to return an empty list, meaning nothing of the series player is
        // left waiting on the main looper.
        assertEquals(Collections.emptyList(), MediaTestSupport.pendingOf(AdvancedVideoPlayerActivitySeries.class));
        // Any observer of the accelerometer-rotation setting whose class is nested in
        // AdvancedVideoPlayerActivitySeries (a name starting with its name plus "$") fails the
        // test and is named in the message.
        for (Object observer : shadowOf(AppDelegate.getAppContext().getContentResolver())
                .getContentObservers(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION))) {
            assertFalse(observer.getClass().getName(), observer.getClass().getName().startsWith(AdvancedVideoPlayerActivitySeries.class.getName() + "$"));
        }
    }

    /** The screen the activity opened, as the system is asked to start it. */
    private static Intent opened(Activity from) {
        // A lambda can only capture effectively final locals, so the intent is passed out through
        // a one-element array.
        Intent[] next = {null};
        // The recorded intent is taken inside the wait; it may appear only after the server
        // answers.
        StandInServer.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    /**
     * From the home's Series button: the series, its season, and the season's episode plays. The
     * season list that the series player and the Select season page share holds the series' one
     * season (not its episode) once, however often the home's episode button played first. The
     * player's ▾ lists a season added since, and a tap on it plays its episode.
     */
    @Test
    public void seriesEpisodePlays() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signIn("bingewatcher", 0);
        HomeActivity home = MediaTestSupport.home("Series");
        // Playing the latest episode twice checks that a repeat adds no second entry: after each
        // back, SeasonAdapterData holds exactly one season.
        for (int i = 0; i < 2; i++) {
            MediaTestSupport.tap(home, "Latest episode");
            AdvancedVideoPlayerActivitySeries episode = MediaTestSupport.next(home, AdvancedVideoPlayerActivitySeries.class);
            MediaTestSupport.waitFor(episode, "Episode one");
            episode.onBackPressed();
            assertEquals(1, SeasonAdapterData.getInstance().getSeasonList().size());
        }
        // A second season (808) of series 802 is added, with one episode (809) that plays
        // episode2.mp4.
        MediaTestSupport.put("feeds", "{\"id\":808,\"type\":\"season\",\"series_id\":\"802\",\"topic_only\":true,\"content\":{\"id\":808,\"title\":\"Season 2\"}}");
        MediaTestSupport.put("feeds", "{\"id\":809,\"type\":\"episode\",\"series_id\":\"802\",\"season_id\":\"808\",\"topic_only\":true,\"content\":"
                + "{\"id\":809,\"title\":\"Episode two\",\"url\":\"" + StandInServer.start() + "media/episode2.mp4\",\"vr_player\":1}}");
        MediaTestSupport.tap(home, "Series");
        ShowsListActivity series = MediaTestSupport.next(home, ShowsListActivity.class);
        MediaTestSupport.tap(series, "Locker Room");
        MediaTestSupport.waitFor(series, "Season 2");
        // The series' list shows its seasons, not the episode, and the shared season list now
        // holds both seasons, 2 in all.
        assertNull(MediaTestSupport.shown(MediaTestSupport.laidOut(series), "Episode one"));
        assertEquals(2, SeasonAdapterData.getInstance().getSeasonList().size());
        MediaTestSupport.tap(series, "Season 1");
        AdvancedVideoPlayerActivitySeries player = MediaTestSupport.next(series, AdvancedVideoPlayerActivitySeries.class);
        MediaTestSupport.tap(player, "Episode one");
        StandInServer.idleUntil(() -> MediaTestSupport.plays("episode1.mp4"), 8000);
        View seasons = player.findViewById(R.id.season_down_carrot);
        assertTrue(seasons.isShown());
        // The ▾ opens the season drawer only as it slides, so frames are drawn until isDrawerOpen
        // is true; after "Season 2" is picked, the drawer must close before its episode can be
        // tapped.
        slide(player, seasons, player::isDrawerOpen);
        MediaTestSupport.tap(player, "Season 2");
        slide(player, seasons, () -> !player.isDrawerOpen());
        MediaTestSupport.tap(player, "Episode two");
        StandInServer.idleUntil(() -> MediaTestSupport.plays("episode2.mp4"), 8000);
    }

    /** Taps the button, then draws the screen frame by frame (as a drawer slides) until the condition holds. */
    private static void slide(Activity activity, View button, BooleanSupplier condition) {
        // A full-size bitmap gives each frame somewhere to be drawn; it is reused for every frame.
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        MediaTestSupport.laidOut(activity); // the drawer slides across the screen's width as the frames draw it
        button.performClick();
        StandInServer.idleUntil(() -> {
            // Each round moves the main looper's clock on by 100 ms and draws the screen again, so
            // the drawer's slide goes forward until the condition holds or the limit of 5000 is
            // reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            MediaTestSupport.laidOut(activity).draw(new Canvas(screen));
            return condition.getAsBoolean();
        }, 5000);
    }

    /** The home's episode button plays its episode in the series player. */
    @Test
    public void episodeCtaPlaysItsEpisode() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signIn("episodewatcher", 0);
        HomeActivity home = MediaTestSupport.home("Latest episode");
        MediaTestSupport.tap(home, "Latest episode");
        // next confirms that the tap opened the series player; playback is then checked by the
        // file name episode1.mp4.
        MediaTestSupport.next(home, AdvancedVideoPlayerActivitySeries.class);
        StandInServer.idleUntil(() -> MediaTestSupport.plays("episode1.mp4"), 8000);
    }

    /** From the home's Videos button, an Ooyala card (vr_player 3) opens in the player with its captions button. */
    @Test
    public void ooyalaCardShowsItsCaptionsButton() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signIn("captionreader", 0);
        // The card has both an embed_code and a url, and vr_player 3.
        MediaTestSupport.put("feeds", "{\"id\":0,\"type\":\"video\",\"title\":\"Ooyala interview\",\"content\":{\"id\":891,"
                + "\"title\":\"Ooyala interview\",\"vr_player\":3,\"embed_code\":\"ooyala-891\",\"url\":\"" + StandInServer.start() + "media/interview.mp4\"}}");
        HomeActivity home = MediaTestSupport.home("Videos");
        MediaTestSupport.tap(home, "Videos");
        FeedActivity feed = MediaTestSupport.next(home, FeedActivity.class);
        // The card is opened by its play-state icon, and the player must show its
        // closed-captioning button.
        MediaTestSupport.card(feed, "Ooyala interview").findViewById(R.id.ivVideoPlayerState).performClick();

        AdvancedVideoPlayerActivity player = MediaTestSupport.next(feed, AdvancedVideoPlayerActivity.class);
        assertTrue(player.findViewById(R.id.closed_captioning_button).isShown());
    }

    /** With the client's video shopping on, a video's shopping tab lists its products, less one with nothing left on the server. */
    @Test
    public void theShoppingTabLeavesOutASoldOutProduct() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true,\"video_shopping\":{\"enable_video_shopping\":true,\"video_shopping_label\":\"Shop\"}}");
        MediaTestSupport.signIn("videoshopper", 0);
        // Product 7300 has one variant, and its stock is 0.
        MediaTestSupport.put("merchandises", "{\"id\":7300,\"product_detail_with_variant\":{\"variant_combinations\":[{\"_id\":7301,\"stock\":0}]}}");
        String mug = "{\"id\":7300,\"type\":\"product\",\"title\":\"Team mug\",\"content\":{\"_id\":7300,\"id\":7300,\"title\":\"Team mug\","
                + "\"product_type\":\"InternalMerchandise\",\"category\":\"merchandise_item\"}}";
        // The video's merchandise list holds the feed stored at 3 and the mug; "ObvoMex T-shirt"
        // is expected on the shopping tab, while the mug, whose one variant has no stock, is not.
        MediaTestSupport.put("feeds", "{\"id\":0,\"type\":\"video\",\"title\":\"Kit launch\",\"video_shopping\":true,\"content\":{\"id\":892,"
                + "\"title\":\"Kit launch\",\"url\":\"" + StandInServer.start() + "media/interview.mp4\"},\"start_to_end_video_merchandise\":"
                + "{\"start_to_end_merchandise_list\":[" + Store.get().get("feeds", 3) + "," + mug + "]}}");
        HomeActivity home = MediaTestSupport.home("Videos");
        MediaTestSupport.tap(home, "Videos");
        FeedActivity feed = MediaTestSupport.next(home, FeedActivity.class);
        MediaTestSupport.card(feed, "Kit launch").findViewById(R.id.ivVideoPlayerState).performClick();

        AdvancedVideoPlayerActivity player = MediaTestSupport.next(feed, AdvancedVideoPlayerActivity.class);
        MediaTestSupport.waitFor(player, "ObvoMex T-shirt");
        assertNull(MediaTestSupport.shown(MediaTestSupport.laidOut(player), "Team mug"));
    }

    /** With the client's video shopping on, the episode player's once-a-second sale timer ends when the player is closed. */
    @Test
    public void closedShoppingEpisodePlayerEndsItsSaleTimer() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true,\"video_shopping\":{\"enable_video_shopping\":true,\"video_shopping_label\":\"Shop\"}}");
        MediaTestSupport.signIn("shoppingcloser", 0);
        HomeActivity home = MediaTestSupport.home("Latest episode");
        MediaTestSupport.tap(home, "Latest episode");
        // The intent is taken before the timer threads are counted, so threads started while
        // reaching it count as already there.
        Intent episode = opened(home);
        // Snapshot of the timer threads before the player exists; a thread missing from it belongs
        // to this player.
        Set<Thread> before = timerThreads();
        ActivityController<AdvancedVideoPlayerActivitySeries> player = Robolectric.buildActivity(AdvancedVideoPlayerActivitySeries.class, episode).setup();
        // Passes once the episode plays and at least one timer thread exists that was not there
        // before.
        StandInServer.idleUntil(() -> MediaTestSupport.plays("episode1.mp4") && !before.containsAll(timerThreads()), 8000);

        player.get().onBackPressed();
        player.pause().stop().destroy();
        // After the player is closed, every live timer thread must again be one that was already
        // in the snapshot.
        StandInServer.idleUntil(() -> before.containsAll(timerThreads()), 5000);
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number by default, so the
            // prefix picks out timers created without a name; only live threads are kept.
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) timers.add(thread);
        }
        return timers;
    }
}
