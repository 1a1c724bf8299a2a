/*
 * Starts the app's screens under Robolectric against the server that StandInServer runs, and
 * checks what they show against the data Store holds. The looper is paused, so nothing posted to
 * the main thread runs until idleUntil or idleFor drains it; every wait for server data goes
 * through one of them. launch follows the launcher, and the splash when it comes first, to the
 * intent of the screen it routes to, and open builds that screen. texts, shown, tap and find
 * locate views by their visible text. All tests share one server, so the test that adds a button
 * to the store deletes it again in a finally block.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.activity.SplashVideo;
import com.obvomex.ObvoMex.ui.activity.WebViewActivity;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher, the route its settings give and the screen it reaches, against the
 * stand-in server; then what the home leads to: its events, links, drawer button, markdown page and
 * topic cards. Run alone, it prints the reached screen's texts and saves its picture (README "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** A new user of the device (a guest), not one an earlier test signed in. */
    @Before
    public void freshStart() {
        // Tests that call StandInServer.signIn leave that member set on the app; clearing it here
        // keeps the guest checks, such as the shown Log in button, independent of test order.
        AppDelegate.getInstance().invalidateCurrentUser();
    }

    /**
     * Starts the launcher with the intent, lets the splash play when the launcher starts it first,
     * and returns the intent of the screen the launcher reaches.
     */
    static Intent launch(Intent intent) {
        Activity launcher = Robolectric.buildActivity(AppLauncherActivity.class, intent).setup().get();
        // getNextStartedActivity consumes the recorded intent, so a later call sees only screens
        // started after this one.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher started no screen", next);
        if (SplashVideo.class.getName().equals(next.getComponent().getClassName())) {
            Activity splash = Robolectric.buildActivity(SplashVideo.class, next).setup().get();
            // Moves the paused looper's clock 3 s ahead so the splash's delayed work runs; the
            // assertion then requires the splash to have finished.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue("the splash did not end", splash.isFinishing());
            // Hands the splash's result code back to the launcher as the answer to the intent it
            // started, after which the launcher must start the route screen.
            shadowOf(launcher).receiveResult(next, shadowOf(splash).getResultCode(), null);
            next = shadowOf(launcher).getNextStartedActivity();
            assertNotNull("the launcher started no screen after the splash", next);
        }
        return next;
    }

    /** The screen the intent names, started with it. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the activity class by the name in the intent's component, so callers pass only the
        // intent that a launcher or screen produced.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Walks the tree depth-first in view order. A view that is not VISIBLE is skipped along with
     * its whole subtree, and every TextView, buttons included, adds its text when non-empty.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The screen laid out at phone size and drawn, as a phone shows it. */
    private static Bitmap picture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs force a full measure and layout at phone size before drawing;
        // with native graphics the bitmap holds real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        return picture;
    }

    /** The view that shows the text, once the screen shows it, laid out. */
    private static View shown(Activity activity, String text) {
        StandInServer.idleUntil(() -> texts(activity).contains(text), 20000);
        // Called only for its layout pass, so the found view has been measured and placed before
        // it is tapped; the bitmap is dropped.
        picture(activity);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown text: a click on the first view from it up that takes clicks. */
    private static void tap(Activity activity, String text) {
        View view = shown(activity, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against the shown CharSequence, styled or not. The first match in
        // depth-first order wins, under the same visibility rule as texts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The next screen the activity starts of this class, waited for. */
    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        // A one-slot array lets the lambda store the intent. Each poll consumes one started
        // intent, so screens of other classes started earlier are passed over and lost.
        Intent[] next = {null};
        StandInServer.idleUntil(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && screen.getName().equals(intent.getComponent().getClassName())) next[0] = intent;
            return next[0] != null;
        }, 20000);
        return next[0];
    }

    /** The server's events that run now (seeded as seconds from now: starts_in before, ends_in after), or the others. */
    private static List<String> events(boolean runningNow) {
        List<String> names = new ArrayList<>();
        for (JsonObject event : Store.get().list("itinerary_events")) {
            // An event runs when starts_in is below zero and ends_in is above it. So starts_in
            // -600 with ends_in 3000 runs, starts_in 600 does not, and starts_in 0 counts as not
            // running. Comparing with runningNow picks either group.
            if ((event.get("starts_in").getAsLong() < 0 && event.get("ends_in").getAsLong() > 0) == runningNow) names.add(event.get("name").getAsString());
        }
        return names;
    }

    /** The start as the README runs it: the route its settings name, and what that screen shows. */
    @Test
    public void startReachesItsRoutesScreenShowingTheServersContent() throws Exception {
        Intent next = launch(new Intent(RuntimeEnvironment.getApplication(), AppLauncherActivity.class));
        // The route follows Constants.IS_HOME_ENABLED: the home when it is set, otherwise the
        // feed.
        assertEquals((Constants.IS_HOME_ENABLED ? HomeActivity.class : FeedActivity.class).getName(), next.getComponent().getClassName());

        Activity screen = open(next);
        List<String> expected = new ArrayList<>();
        // The home must show every CTA button title and each running event; the feed must show the
        // title of feed 1.
        if (Constants.IS_HOME_ENABLED) {
            Store.get().list("cta_buttons").forEach(b -> expected.add(b.get("title").getAsString()));
            expected.addAll(events(true));
        } else {
            expected.add(Store.get().get("feeds", 1).get("title").getAsString());
        }
        // containsAll ignores order and any extra texts, so the screen may show more than the
        // server's data.
        StandInServer.idleUntil(() -> texts(screen).containsAll(expected), 20000);
        if (Constants.IS_HOME_ENABLED) {
            assertTrue("a guest sees no Log in", screen.findViewById(R.id.button_login).isShown());
            // Events that are not running now, whether upcoming or ended, must not appear anywhere
            // on the home.
            events(false).forEach(later -> assertFalse(later + " is shown before it runs", texts(screen).contains(later)));
        }

        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        texts(screen).forEach(t -> System.out.println("  " + t));

        Bitmap picture = picture(screen);
        // The path is relative to the working directory, and mkdirs creates target when it is
        // absent.
        File file = new File("target/app-start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    @Test
    public void viewAllListsTheServersEventsRunningNow() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The link may be missing or hidden until the home has loaded, so the wait checks both
        // before the click.
        StandInServer.idleUntil(() -> home.findViewById(R.id.tvViewAll) != null && home.findViewById(R.id.tvViewAll).isShown(), 20000);
        home.findViewById(R.id.tvViewAll).performClick();
        // The intent is read right after the click with no idling, so the click itself must start
        // the list.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ItineraryListActivity.class.getName(), next.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(ItineraryListActivity.class, next).setup().get();
        // The list must hold every running event and none of the others, using the same split that
        // events draws from the store.
        StandInServer.idleUntil(() -> texts(list).containsAll(events(true)), 20000);
        events(false).forEach(later -> assertFalse(texts(list).contains(later)));
    }

    @Test
    public void unsetProfileFlagRoutesToProfileCompletion() {
        // With the profile-update flag false, the launcher routes to profile completion instead of
        // the usual first screen.
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setProfileUpdate(false);
        Intent next = launch(new Intent(RuntimeEnvironment.getApplication(), AppLauncherActivity.class));
        assertEquals(ProfileCompletionActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The seeded series' link: its player opens at that season and plays that episode. */
    @Test
    public void seriesLinkOpensTheSeriesPlayerAtItsSeasonAndEpisode() throws Exception {
        // The link carries series 802, season 803 and episode 804. open builds whatever screen the
        // launcher routed the link to, and that screen must then start the series player.
        Activity screen = open(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("obvomex://app/series/802/season/803/episode/804"))));
        Intent player = started(screen, AdvancedVideoPlayerActivitySeries.class);
        // The default of -1 makes a missing season_id fail the check.
        assertEquals(803, player.getLongExtra("season_id", -1));
        open(player);
        // Passes only once the media support reports the episode's file as playing.
        StandInServer.idleUntil(() -> MediaTestSupport.plays("episode1.mp4"), 20000);
    }

    /** A signed-in member's link that ends with card_id and no value still reaches the first screen. */
    @Test
    public void linkEndingInAnEmptyCardIdStillStarts() throws Exception {
        // Signs in a registered member, so the link is handled as for a signed-in user rather than
        // a guest.
        StandInServer.signIn(StandInServer.register("cardlinker", null));
        // card_id has no value at all, not even an empty one after "=".
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("obvomex://app/card?card_id")));
        assertEquals((Constants.IS_HOME_ENABLED ? HomeActivity.class : FeedActivity.class).getName(), next.getComponent().getClassName());
    }

    /**
     * The toolbar's drawer button opens the home's left drawer, also back from the Feed tab (whose
     * screen sets up its own drawer), and the home's menu holds no feed filters.
     */
    @Test
    public void drawerButtonOpensTheDrawer() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Highlights showing marks the home as loaded before the tab switch.
        StandInServer.idleUntil(() -> texts(home).contains("Highlights"), 20000);
        home.getBottomNavigation().setSelectedItemId(R.id.menu_feed);
        // Leaves for the feed: the home is paused and stopped, the feed runs a full lifecycle
        // through destroy, then the home restarts and resumes, as on returning.
        controller.pause().stop();
        Robolectric.buildActivity(FeedActivity.class, started(home, FeedActivity.class)).setup().pause().stop().destroy();
        controller.restart().resume();
        for (int i = 0; i < home.getToolbar().getChildCount(); i++) {
            // the toolbar's own image button is its navigation button
            if (home.getToolbar().getChildAt(i) instanceof ImageButton) home.getToolbar().getChildAt(i).performClick();
        }
        // One second of looper time lets the drawer's opening run before the layout pass and the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picture(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawerLayout)).isDrawerVisible(Gravity.LEFT));
        assertFalse(home.isFinishing());
        Menu menu = shadowOf(home).getOptionsMenu();
        // Both filter items must be hidden; either one being visible fails the test.
        assertFalse(menu.findItem(R.id.action_filter).isVisible() || menu.findItem(R.id.action_category).isVisible());
    }

    @Test
    public void markdownPageCtaShowsItsPage() {
        // The first CTA button of type mp in the store supplies both the title to tap and the
        // markdown expected on the page.
        JsonObject page = Store.get().first("cta_buttons", "button_type", "mp");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, page.get("title").getAsString());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, started(home, WebViewActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The data passed to loadDataWithBaseURL must equal the button's markdown_content exactly.
        assertEquals(page.get("markdown_content").getAsString(), shadowOf(view).getLastLoadDataWithBaseURL().data);
    }

    /** An outside link's button opens its page in the app's browser without the member's access token. */
    @Test
    public void outsideLinkCtaOpensItsPageWithoutTheAccessToken() throws Exception {
        StandInServer.signIn(StandInServer.register("linkfollower", null));
        // Adds an outside-link button with _id 90 for this test only; the finally block deletes it
        // so later homes do not show it.
        Store.get().put("cta_buttons", JsonParser.parseString("{\"_id\":90,\"button_type\":\"el\",\"title\":\"Partner offers\","
                + "\"external_link_url\":\"https://partner.example/offers\",\"include_in_cta\":true,\"cta_width\":\"100\"}").getAsJsonObject());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            tap(home, "Partner offers");
            Activity web = Robolectric.buildActivity(WebViewActivity.class, started(home, WebViewActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView view = (WebView) web.findViewById(R.id.webview);
            // startsWith lets the loaded URL carry anything appended after the link.
            assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://partner.example/offers"));
            // The extra headers passed with the load must not include the access token header.
            assertFalse(shadowOf(view).getLastAdditionalHttpHeaders().containsKey("AUTHORIZATION_TOKEN"));
        } finally {
            Store.get().delete("cta_buttons", 90);
        }
    }

    /** A photo card of a home topic, with no discussion yet: its body opens one for a member. */
    @Test
    public void photoCardBodyOpensItsDiscussion() throws Exception {
        // The extra JSON marks the member's email as verified, both on the server and in the
        // returned user.
        StandInServer.signIn(StandInServer.register("photofan", "{\"email_verified\":true}"));
        Activity topic = Robolectric.buildActivity(FeaturedFeedActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeaturedFeedActivity.class)
                .putExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_ID, 1)).setup().get();
        // Waits for feed 7310's title to show, then climbs from that text to the view with id
        // cardLayout, whose click must open a discussion.
        View card = shown(topic, Store.get().get("feeds", 7310).get("title").getAsString());
        while (card.getId() != R.id.cardLayout) card = (View) card.getParent();
        card.performClick();
        assertNotNull(started(topic, DiscussionActivity.class));
    }

    @Test
    public void feedTabOpensTheFeed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The bottom navigation may not exist at first, so the wait checks for null before
        // checking visibility.
        StandInServer.idleUntil(() -> home.getBottomNavigation() != null
                && home.getBottomNavigation().getVisibility() == View.VISIBLE, 20000);
        BottomNavigationView nav = home.getBottomNavigation();
        nav.setSelectedItemId(R.id.menu_feed);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
        // The feed opens as another screen, so the home's own tab stays checked.
        assertTrue(nav.getMenu().findItem(R.id.menu_home).isChecked());
    }
}
