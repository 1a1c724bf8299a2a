/*
 * Robolectric tests for screens reached around the feed: the web page screen, the audio player's
 * search, the shop tab with its category filter, the left drawer's entries and a purchase recorded
 * outside the app. Each test signs in a fresh user through FeedsTestSupport and builds its
 * activity with Robolectric. It then polls StandInServer.idleUntil until the window, a WebView
 * shadow or the server's Store shows the awaited state. Two tests write to Store before building
 * the activity so the server answers with that data; one restores the client it changed in a
 * finally block, as all tests share the server started once per class.
 */
package com.obvomex.ObvoMex.feeds;

import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.WAIT;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.laidOut;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.show;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.signIn;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.texts;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.waitForText;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.WebViewActivity;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.SendRequestToTAMMAlreadyPurchased;
import com.obvomex.server.Store;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The in-app web page, the audio search, the merchandise filter, the topics drawer and an outside purchase. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedPagesTest {

    /**
     * The server and its Store outlive each test, which is why shopFirstPages is compared against
     * a baseline instead of a fixed count.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Builds the intent WebViewActivity is given here: a tag with the fragment's simple name, and
     * a nested Bundle under EXTRA_KEY_BUNDLE with the URL and a title that is Rules for every
     * caller.
     */
    private static Intent webPage(String url) {
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_KEY_URL, url);
        args.putString(WebViewFragment.EXTRA_KEY_PAGE_TITLE, "Rules");
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("tag", WebViewFragment.class.getSimpleName())
                .putExtra(WebViewFragment.EXTRA_KEY_BUNDLE, args);
    }

    /** The web page screen loads the page it is given. */
    @Test
    public void webPageLoadsTheUrl() throws Exception {
        signIn("webreader", 0);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, webPage("https://example.com/rules")).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        StandInServer.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, WAIT);
        // startsWith rather than equals accepts any text the loaded URL carries after the given
        // one.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://example.com/rules"));
    }

    /** The audio player's search lists the songs whose title has the query, and under its Albums tab the albums; a tap on an album lists its tracks. */
    @Test
    public void audioSearchFindsTheSongAndTheAlbum() throws Exception {
        signIn("feedlistener", 0);
        // The query arrives as EXTRA_SEARCH, so the activity opens on its results.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_SEARCH, "anthem");
        AdvanceAudioPlayerActivity activity = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, search).setup().get();

        waitForText(activity, "Season anthem");
        // Search results must stand in place of the feed; no main-feed card may show.
        assertFalse(texts(laidOut(activity)).contains("This week in the community"));
        ((TabLayout) activity.findViewById(R.id.tab_host_tabs)).getTabAt(1).view.performClick();
        // Index 1 is the Albums tab; once the album shows, the song title must be gone, which
        // proves the tab swapped lists.
        waitForText(activity, "Anthems");
        assertFalse(texts(laidOut(activity)).contains("Season anthem"));

        // The label may have no click listener, so the walk climbs parents to the first view that
        // has one.
        View album = textView(laidOut(activity), "Anthems");
        while (!album.hasOnClickListeners()) album = (View) album.getParent();
        album.performClick();
        // A track of the album appearing shows the tap opened its track list.
        waitForText(activity, "Anthem two");
    }

    /** The shop's first pages the server was asked for. */
    private static int shopFirstPages() {
        // Counts the requests Store logged whose query asks for page 1 of card type Product
        // (%5B%5D is the URL-encoded [] of card_types[]); the count keeps growing across tests.
        return Store.get().find("requests", r -> String.valueOf(r.get("query")).contains("page=1&card_types%5B%5D=Product&")).size();
    }

    /** The shop tab asks for its first page once at each opening; its filter lists the server's categories; applying one leaves only its products, once each. */
    @Test
    public void merchandiseCategoryFilterNarrowsTheShop() throws Exception {
        signIn("shopper", 0);
        // Baseline taken before the activity starts, so earlier requests of the same kind are not
        // counted.
        int asked = shopFirstPages();
        // TAB_NAME Product opens the activity on the shop tab, whose card Summer concert is
        // awaited.
        Intent shop = new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class).putExtra("TAB_NAME", "Product");
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class, shop).setup().get();
        waitForText(activity, "Summer concert");
        TabLayout tabs = activity.findViewById(R.id.tab_host_tabs);
        // Leaving for All and coming back to the shop tab at index 3 is a second opening, so the
        // shop's first page is asked twice: asked + 2.
        tabs.getTabAt(0).view.performClick();
        waitForText(activity, "This week in the community");
        tabs.getTabAt(3).view.performClick();
        // Waiting for the All card to vanish before the shop card shows that the shop text comes
        // from the new opening.
        StandInServer.idleUntil(() -> !texts(laidOut(activity)).contains("This week in the community"), WAIT);
        waitForText(activity, "Summer concert");
        assertEquals(asked + 2, shopFirstPages());
        activity.findViewById(R.id.iv_filter).performClick();
        // the drawer slides in as it is drawn
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Each poll advances the paused main looper by 100 ms and draws into the bitmap, which is
        // the same 1080x1920 as laidOut; the loop stops once the Caps category is visible.
        StandInServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            laidOut(activity).draw(new Canvas(screen));
            return textView(laidOut(activity), "Caps") != null;
        }, WAIT);

        ((View) textView(laidOut(activity), "Shirts").getParent()).performClick();
        // Shirts was picked through its label's parent row; Apply then narrows the shop.
        activity.findViewById(R.id.button_apply).performClick();
        StandInServer.idleUntil(() -> !texts(laidOut(activity)).contains("Summer concert"), WAIT);
        waitForText(activity, "ObvoMex T-shirt");
        // Exactly one T-shirt card must show, so a filtered page loaded twice or added to the old
        // list would fail.
        assertEquals(1, Collections.frequency(texts(laidOut(activity)), "ObvoMex T-shirt"));
    }

    /** A tap on a topic in the feed's left drawer opens that topic's feed, its CTA row above its cards. */
    @Test
    public void drawerTopicOpensItsFeed() throws Exception {
        signIn("drawerreader", 0);
        // Turns on CTA buttons for topic 2 and stores a button tied to it before the activity
        // starts, so Studio clips is there for the topic screen to show.
        Store.get().update("featured_feeds", "2", JsonParser.parseString("{\"enable_cta_buttons_on_app\":true}").getAsJsonObject());
        Store.get().create("cta_buttons", JsonParser.parseString("{\"_id\":80,\"button_type\":\"ct\",\"title\":\"Studio clips\","
                + "\"content_type\":\"video\",\"featured_feed_id\":2,\"include_in_cta\":true,\"cta_width\":\"50\"}").getAsJsonObject());
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        View drawer = activity.findViewById(R.id.navDrawerContainerLayout);
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(drawer, false);
        StandInServer.idleUntil(() -> texts(laidOut(activity)).size() > 0 && textView(drawer, "Behind the scenes") != null, WAIT);

        ((View) textView(drawer, "Behind the scenes").getParent()).performClick();
        // The click only records the intent in the shadow; the test checks its target class and
        // selected_featured_feed_id, then builds FeaturedFeedActivity from that same intent.
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeaturedFeedActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, topic.getIntExtra("selected_featured_feed_id", -1));
        waitForText(Robolectric.buildActivity(FeaturedFeedActivity.class, topic).setup().get(), "Studio clips");
    }

    /** The client's itineraries entry, its path sent as text, opens that path on the community's site from the feed's left drawer. */
    @Test
    public void drawerItinerariesEntryOpensItsCommunityPage() throws Exception {
        // The first stored client is kept whole so the finally block can put it back; the update
        // adds a community base URL and a published itineraries entry for the hamburger menu.
        JsonObject client = Store.get().list("clients").get(0);
        Store.get().update("clients", Store.idOf(client), JsonParser.parseString("{\"community_base_url\":\"https://community.example\","
                + "\"itineraries_published\":\"Published\",\"itineraries\":{\"enable_on_app_hamburger_menu\":true,"
                + "\"label_text\":\"Trip plans\",\"url_path\":\"/itineraries/trips\"}}").getAsJsonObject());
        // Everything that relies on the changed client runs inside try, so later tests get the
        // saved client back even when an assertion fails.
        try {
            signIn("tripplanner", 0);
            FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
            View drawer = activity.findViewById(R.id.navDrawerContainerLayout);
            ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(drawer, false);
            StandInServer.idleUntil(() -> texts(laidOut(activity)).size() > 0 && textView(drawer, "Trip plans") != null, WAIT);

            ((View) textView(drawer, "Trip plans").getParent()).performClick();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            WebView web = page.findViewById(R.id.webview);
            StandInServer.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, WAIT);
            // The loaded URL is the community base URL joined with the entry's url_path.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://community.example/itineraries/trips"));
        } finally {
            Store.get().put("clients", client);
        }
    }

    /** Rule: a purchase made outside the app reaches the server with its order id, which keeps it unverified: no VIP. */
    @Test
    public void outsidePurchaseIsKeptButGivesNoVip() throws Exception {
        JsonObject user = signIn("outsidebuyer", 0);
        // The web page screen serves only as the host for show(), which places the fragment in
        // R.id.fragmentContainerLayout.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, webPage("about:blank")).setup().get();
        Bundle args = new Bundle();
        // ORDER-77 is the order id the server check below looks for.
        args.putString("token", "ORDER-77");
        args.putString("subs_name", "gold");
        args.putInt("package_id", 12);
        SendRequestToTAMMAlreadyPurchased record = new SendRequestToTAMMAlreadyPurchased();
        record.setArguments(args);
        show(activity, record);

        // Polls purchase_claims until a claim holds this order id together with the signed-in
        // user's id.
        StandInServer.idleUntil(() -> !Store.get().find("purchase_claims", c -> "ORDER-77".equals(c.get("order_id").getAsString())
                && Store.idOf(user).equals(c.get("user_id").getAsString())).isEmpty(), WAIT);
        // Idles once more, bounded by 300, before the VIP flag of the session's main user is read;
        // the flag must still be false.
        StandInServer.idleUntil(() -> true, 300);
        assertFalse(AppSession.getInstance().getMainUser().isObvoMexVip());
    }
}
