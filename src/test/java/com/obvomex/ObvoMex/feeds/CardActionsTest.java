package com.obvomex.ObvoMex.feeds;

import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.WAIT;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.cardWithTitle;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.laidOut;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.likersOfCard;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.signIn;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.textView;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.texts;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.waitForText;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.pickFromPostMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AAPPlaylistActivity;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.activity.WebViewActivity;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** What a card of the main feed or a topic's feed does when tapped: like, favourite, vote, unlock, its type's own actions. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CardActionsTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
        // a card button of the main feed's CTA row, before any feed has asked for the row
        Store.get().create("cta_buttons", JsonParser.parseString("{\"_id\":81,\"button_type\":\"card\",\"title\":\"Read the welcome\","
                + "\"feed_item_id\":1,\"main_feed\":true,\"include_in_cta\":true,\"cta_width\":\"50\"}").getAsJsonObject());
    }

    private static FeedActivity feed() {
        return Robolectric.buildActivity(FeedActivity.class).setup().get();
    }

    /** Like and favourite on a card land on the server: the user among its likers, the card among the user's favourites. */
    @Test
    public void likeAndFavouriteReachTheServer() throws Exception {
        JsonObject user = signIn("cardliker", 0);
        String me = Store.idOf(user);
        FeedActivity activity = feed();

        View card = cardWithTitle(activity, "This week in the community");
        card.findViewById(R.id.ivLike).performClick();
        StandInServer.idleUntil(() -> likersOfCard("2").contains(me), WAIT);

        cardWithTitle(activity, "This week in the community").findViewById(R.id.ivFavorite).performClick();
        String group = Store.idOf(Store.get().first("groups", "alt_id", "2"));
        StandInServer.idleUntil(() -> !Store.get().find("favorites", f -> me.equals(f.get("user_id").getAsString())
                && group.equals(f.get("group_uuid").getAsString())).isEmpty(), WAIT);
    }

    /** A tap on a card's body opens it: an article with its own text in the web view, a poll in its discussion; the CTA row's card button opens its card. */
    @Test
    public void cardBodiesOpenTheirScreens() throws Exception {
        signIn("cardreader", 0);
        FeedActivity activity = feed();

        cardWithTitle(activity, "Welcome to ObvoMex").performClick();
        StandInServer.idleUntil(() -> true, 100);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MediaTestSupport.tap(activity, "Read the welcome");
        StandInServer.idleUntil(() -> true, 100);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        cardWithTitle(activity, "Best match of the season?").performClick();
        assertEquals(DiscussionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** A vote on a poll card is the user's vote on the server; one with no option chosen is refused with a warning. */
    @Test
    public void pollVoteIsCounted() throws Exception {
        JsonObject user = signIn("pollvoter", 0);
        FeedActivity activity = feed();

        View card = cardWithTitle(activity, "Best match of the season?");
        card.findViewById(R.id.btnvote).performClick();
        assertTrue(texts(dialog(activity)).contains(activity.getString(R.string.message_poll_option_not_selected)));
        RadioGroup options = card.findViewById(R.id.rg_poll_options);
        ((RadioButton) options.getChildAt(1)).setChecked(true);
        card.findViewById(R.id.btnvote).performClick();

        StandInServer.idleUntil(() -> Store.get().find("poll_votes", v -> Store.idOf(user).equals(v.get("voter_id").getAsString())
                && "42".equals(v.get("choice").getAsString())).size() == 1, WAIT);
    }

    /** A reward card of a topic: refused on a short balance (10 coins, it costs 100), redeemed with enough (its coins debited, recorded). */
    @Test
    public void rewardRedeemDebitsTheCoinsAndIsRefusedOnAShortBalance() throws Exception {
        JsonObject poor = signIn("shortforreward", 10);
        FeaturedFeedActivity topic = topicWithReward();
        assertFalse(texts(dialog(topic)).contains(topic.getString(R.string.button_redeem)));
        StandInServer.idleUntil(() -> true, 500);
        assertEquals(0, redemptionsOf(poor));

        JsonObject rich = signIn("rewardredeemer", 500);
        topic = topicWithReward();
        textView(dialog(topic), topic.getString(R.string.button_redeem)).performClick();
        StandInServer.idleUntil(() -> redemptionsOf(rich) == 1, WAIT);
        assertEquals(400.0, Store.get().get("users", Store.idOf(rich)).get("coin_balance").getAsDouble(), 0);
    }

    /** Topic 2's feed with its reward card's redeem button tapped. */
    private static FeaturedFeedActivity topicWithReward() {
        FeaturedFeedActivity topic = topic(2);
        cardWithTitle(topic, "Signed team scarf").findViewById(R.id.btnReward).performClick();
        return topic;
    }

    private static FeaturedFeedActivity topic(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturedFeedActivity.class)
                .putExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_ID, id);
        return Robolectric.buildActivity(FeaturedFeedActivity.class, intent).setup().get();
    }

    /** Puts a card of this type and content in topic 1's feed on the server. */
    private static void putInTopic(int id, String type, String content) {
        Store.get().create("feeds", JsonParser.parseString("{\"id\":" + id + ",\"type\":\"" + type
                + "\",\"featured_feed_ids\":[1],\"topic_only\":true,\"content\":" + content + "}").getAsJsonObject());
    }

    /** Taps the shown button or text of the card with this title. */
    private static void tap(Activity activity, String title, String label) {
        textView(cardWithTitle(activity, title), label).performClick();
    }

    /** The screen the activity started next, once it has. */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = {null};
        StandInServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, WAIT);
        return next[0];
    }

    /**
     * A deal card of a topic's feed: View details opens the deal the server holds; a gallery card of the main feed, of no theme of its own:
     * View gallery shows its photos, also when the card is opened from the home's carousel; a topic's card there opens its topic.
     */
    @Test
    public void dealAndGalleryCardsOpenTheirScreens() throws Exception {
        signIn("topicbrowser", 0);
        Store.get().create("deals", JsonParser.parseString("{\"id\":7401,\"is_sold_out\":false}").getAsJsonObject());
        Store.get().create("cover_photos", JsonParser.parseString("{\"gallery_id\":\"7411\",\"image_caption\":\"Lifting the cup\"}").getAsJsonObject());
        putInTopic(7400, "deal", "{\"id\":7401,\"title\":\"Two for one at the club shop\"}");
        Store.get().create("feeds", JsonParser.parseString("{\"id\":9,\"type\":\"photo\",\"home_screen\":true,\"content\":{\"id\":7411,\"title\":\"Cup final\",\"child_card_type\":1,\"gallery_images_count\":3}}").getAsJsonObject());
        Store.get().create("feeds", JsonParser.parseString("{\"id\":7402,\"type\":\"featuredfeed\",\"home_screen\":true,\"featured_feed_ids\":[1],\"content\":{\"title\":\"All the highlights\"}}").getAsJsonObject());
        FeaturedFeedActivity topic = topic(1);

        tap(topic, "Two for one at the club shop", "View details");
        Intent deal = nextStarted(topic);
        assertEquals(DealsDetailActivity.class.getName(), deal.getComponent().getClassName());
        assertTrue(deal.getStringExtra("extra_quiz_feed_item").contains("\"is_sold_out\":false"));

        FeedActivity feed = feed();
        tap(feed, "Cup final", "View gallery: 3 photos");
        Intent gallery = nextStarted(feed);
        assertEquals(PhotoGalleryDetailActivity.class.getName(), gallery.getComponent().getClassName());
        waitForText(Robolectric.buildActivity(PhotoGalleryDetailActivity.class, gallery).setup().get(), "Lifting the cup");

        HomeActivity home = MediaTestSupport.home("News");
        ViewPager carousel = (ViewPager) ((ViewGroup) home.findViewById(R.id.carousal_view_home)).getChildAt(0);
        StandInServer.idleUntil(() -> carousel.getAdapter().getCount() == 3, WAIT);
        carousel.beginFakeDrag();   // swiped to the second card
        carousel.fakeDragBy(-carousel.getWidth() * 0.7f);
        carousel.endFakeDrag();
        MediaTestSupport.tap(home, "Cup final");
        FeedActivity card = MediaTestSupport.next(home, FeedActivity.class);
        tap(card, "Cup final", "View gallery: 3 photos");
        assertEquals(PhotoGalleryDetailActivity.class.getName(), nextStarted(card).getComponent().getClassName());

        carousel.setCurrentItem(2); // swiped on to the third: a topic's card opens the topic
        MediaTestSupport.tap(home, "All the highlights");
        assertEquals(1, MediaTestSupport.next(home, FeaturedFeedActivity.class).getIntent().getIntExtra("selected_featured_feed_id", 0));
    }

    /**
     * An audio card of the main feed: Download writes its song's file, the card's bar shown reaching 100, and the home's
     * Downloads lists the song and plays it from the file; Add to playlist opens the playlists for it.
     */
    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi") // the window as large as the test lays the screen out, so no layout recycles the card
    public void audioCardDownloadsAndAddsToAPlaylist() throws Exception {
        signIn("songkeeper", 0);
        FeedActivity activity = feed();
        waitForText(activity, "Season anthem");
        NewsFeedAdapterFeed cards = (NewsFeedAdapterFeed) ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter();
        StandInServer.idleUntil(() -> cards.getPagination().getNext() == null, WAIT); // the feed's last page in: no page redraws the card

        tap(activity, "Season anthem", "Download");
        StandInServer.idleUntil(() -> {
            ProgressBar bar = cardWithTitle(activity, "Season anthem").findViewById(R.id.progress_download);
            return bar.isShown() && bar.getProgress() == 100; // the list never scrolled
        }, WAIT);
        File song = new File(Environment.getExternalStorageDirectory(), "ObvoMex7.mp3");
        assertEquals(8044, song.length()); // the server's sound, whole

        tap(activity, "Season anthem", "Add to playlist");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = nextStarted(activity);
        assertEquals(AAPPlaylistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", ((NewsFeedItem) ConversionHelper.objectFromBundle(next.getExtras())).getId());

        Store.get().create("cta_buttons", JsonParser.parseString("{\"_id\":82,\"button_type\":\"la\",\"title\":\"Downloads\",\"aap_screen\":3,"
                + "\"include_in_cta\":true,\"cta_width\":\"50\"}").getAsJsonObject());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeActivity home = MediaTestSupport.home("Downloads");
        MediaTestSupport.tap(home, "Downloads");
        AdvanceAudioPlayerActivity downloads = MediaTestSupport.next(home, AdvanceAudioPlayerActivity.class);
        MediaTestSupport.tap(downloads, "Season anthem");
        AudioPlayerInterface player = AudioPlayerInterface.getInstance(downloads);
        StandInServer.idleUntil(() -> player.songDuration() == 1000, WAIT);
        assertEquals(song.getPath(), player.getCurrentAudio().getPath());
    }

    /** An audio card of a topic whose file the server lacks: Download ends in the lost-connection warning, the card's bar hidden. */
    @Test
    public void audioCardDownloadOfAMissingFileIsReported() throws Exception {
        signIn("songmisser", 0);
        putInTopic(7420, "audiotrack", "{\"id\":7421,\"name\":\"Lost tune\",\"title\":\"Lost tune\",\"audio_file_url\":\""
                + StandInServer.start() + "media/lost-tune.mp3\"}");
        FeaturedFeedActivity topic = topic(1);

        tap(topic, "Lost tune", "Download");
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, WAIT);
        assertEquals(topic.getString(R.string.download_connection_lost_msg_with_file_name, "Lost tune"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, cardWithTitle(topic, "Lost tune").findViewById(R.id.progress_download).getVisibility());
    }

    /** Scrolls the feed's list until the card titled so is shown. */
    private static void scrollTo(FeedActivity activity, String title) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        StandInServer.idleUntil(() -> {
            if (texts(laidOut(activity)).contains(title)) return true;
            list.scrollBy(0, 600);
            return false;
        }, WAIT);
    }

    /** A movie card of the main feed: Who watched opens who watched it. */
    @Test
    public void movieCardOpensWhoWatched() throws Exception {
        signIn("moviegoer", 0);
        FeedActivity activity = feed();
        waitForText(activity, "Welcome to ObvoMex");
        scrollTo(activity, "Season opener");

        tap(activity, "Season opener", "Who watched");
        assertEquals(WhoWatchedActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** The shown dialog's view, once it shows. */
    private static View dialog(FragmentActivity activity) {
        View[] shown = {null};
        StandInServer.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ButtonDialogFragment && f.getView() != null) shown[0] = f.getView();
            }
            return shown[0] != null;
        }, WAIT);
        return shown[0];
    }

    private static int redemptionsOf(JsonObject user) {
        return Store.get().find("redemptions", r -> Store.idOf(user).equals(r.get("user_id").getAsString())).size();
    }

    /** A card the user published offers edit and delete in its menu; delete removes it from the server. */
    @Test
    public void ownPostIsDeletedFromItsMenu() throws Exception {
        JsonObject user = signIn("selfpublisher", 0);
        Store.get().create("feeds", JsonParser.parseString("{\"id\":8,\"type\":\"article\",\"title\":\"My own post\",\"self_created\":true,\"user_id\":\""
                + Store.idOf(user) + "\",\"content\":{\"title\":\"My own post\",\"self_published\":true}}").getAsJsonObject());
        FeedActivity activity = feed();

        assertEquals(View.VISIBLE, cardWithTitle(activity, "My own post").findViewById(R.id.iv_more_options).getVisibility());
        pickFromPostMenu(activity, "My own post", "Delete");
        StandInServer.idleUntil(() -> Store.get().get("feeds", "8") == null, WAIT);
    }

    /** Edit from an own card's menu opens the editor on its title and text; saving changes the card on the server. */
    @Test
    public void ownPostIsEditedFromItsMenu() throws Exception {
        JsonObject user = signIn("selfeditor", 0);
        JsonObject mine = Store.get().create("feeds", JsonParser.parseString("{\"id\":7390,\"type\":\"article\",\"title\":\"My draft\",\"self_created\":true,\"user_id\":\""
                + Store.idOf(user) + "\",\"content\":{\"title\":\"My draft\",\"caption\":\"old words\",\"self_published\":true}}").getAsJsonObject());
        Intent single = new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)
                .putExtra("CARD_DATA", ConversionHelper.objectFromJson(mine.toString(), NewsFeedItem.class).toBundle());
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class, single).setup().get();

        pickFromPostMenu(activity, "My draft", "Edit");
        View editor = laidOut(Robolectric.buildActivity(PublishActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get());
        textView(editor, "My draft").setText("My edited post");
        textView(editor, "old words").setText("new words");
        textView(editor, "Save").performClick();
        StandInServer.idleUntil(() -> "new words".equals(Store.get().get("feeds", "7390").getAsJsonObject("content").get("caption").getAsString()), WAIT);
        assertEquals("My edited post", Store.get().get("feeds", "7390").get("title").getAsString());
    }

    /** A verified publisher's "Start a chat" from the feed's publish button: the feed then shows the publisher's chat card, open to join. */
    @Test
    public void startAChatFromThePublishButton() throws Exception {
        JsonObject client = Store.get().list("clients").get(0);
        client.add("self_publish_post_setting", JsonParser.parseString("{\"live_button_show_on\":\"FEED\"}"));
        Store.get().put("clients", client);
        StandInServer.signIn(StandInServer.register("chathost", "{\"email_verified\":true,\"verified\":\"true\",\"can_publish_content\":true}"));
        StandInServer.startSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getPermissions());
        FeedActivity activity = feed();
        View publish = activity.findViewById(R.id.fab_add);
        StandInServer.idleUntil(publish::isShown, WAIT);
        publish.performClick();
        StandInServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(SelfPublishTypeDialog.TAG) != null, WAIT);
        ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SelfPublishTypeDialog.TAG)).getDialog())
                .getListView().performItemClick(null, 0, 0);
        StandInServer.idleUntil(() -> activity.getString(R.string.feeds_chat_started).equals(ShadowToast.getTextOfLatestToast()), WAIT);

        FeedActivity again = feed();
        waitForText(again, "This week in the community");
        scrollTo(again, "Live chat with chathost");
        assertEquals(View.VISIBLE, cardWithTitle(again, "Live chat with chathost").findViewById(R.id.btnJoinLiveChat).getVisibility());
    }

    /** Rule: a like raises the count the server holds, and the card's discussion reports it. */
    @Test
    public void likeRaisesTheServersCount() throws Exception {
        JsonObject user = signIn("countliker", 0);
        NewsFeedItem card = ConversionHelper.objectFromJson(Store.get().get("feeds", "1").toString(), NewsFeedItem.class);
        card.setLikeType(LikeType.LIKE);
        int before = likersOfCard("1").size();

        assertTrue(RestContext.likeNewsFeedItem(RuntimeEnvironment.getApplication(), card).isSuccess());

        assertEquals(before + 1, likersOfCard("1").size());
        assertTrue(likersOfCard("1").contains(Store.idOf(user)));
        JsonObject discussion = Store.get().first("groups", "alt_id", "1");
        assertEquals(Store.idOf(discussion), card.getAftyDiscussionId());
    }
}
