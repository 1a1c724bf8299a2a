/*
 * Plays full-screen video for either a feed card or a bare URL, and lists related cards under the
 * player. For each item it picks an ExoPlayer-based VideoPlayer, the mOoyala player, an IVS player
 * or a cast session. onCreate reads the intent, builds the views and players, fills the like and
 * comment bar, starts playback through startVideoPlayer, and loads a page of related cards on a
 * worker thread. That page comes back to the UI thread through onNewsFeedResponse. The commands
 * start, pause, stop, seekTo and getCurrentPosition all branch on currentVideoPlayerType, which
 * setPlayerType derives from the card's vr_player value, so that field must be set before a player
 * is driven. userHasAccess gates playback, with onResume retrying once an access dialog closes,
 * and a second tab lists time-coded merchandise that onProgress adds and removes as the position
 * moves.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.ivs.player.PlayerView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.example.oyalalib.OyalaController;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ResumeDataModel;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observer;
import java.util.Timer;
import android.location.Location;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.text.Html;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import androidx.appcompat.widget.Toolbar;
import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import android.annotation.SuppressLint;
import android.media.ThumbnailUtils;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.OnResultListener;
import androidx.core.content.res.ResourcesCompat;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.ObvoMex.vizbee.videoURLResolver.OoyalaStreamURLResolver;
import com.obvomex.ObvoMex.vizbee.videoURLResolver.VideoURLResolver;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;
import com.obvomex.ObvoMex.api.model.response.OutOfStockResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OutOfStockItemStatus;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.ecourse.ui.listener.IVSPlayerEventListener;
import java.util.Observable;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.CardDetailsForMinibar;
import java.util.Locale;
import org.joda.time.format.DateTimeFormatter;

public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.Listener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick,
        CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Observer{

    /**
     * Overlay controls inside the metadata bar, looked up by setMetaData. updateMetaDataBar hides
     * them in portrait and shows them in landscape, and it dereferences this field without a
     * check, so setMetaData has to run first.
     */
    private View metaDataControls;
    private TextView tvComment, tvCommentCount;
    /**
     * Action icons of the portrait discussion bar, bound once in initDiscussionDetails. Every
     * populateDiscussionDetails call repaints them so the like and favorite tints follow the
     * card's current state.
     */
    private ImageView ivLike, ivFavorite, ivComment, ivCardActionMenu;
    /**
     * The same four actions on the metadata overlay, rebound on each setMetaData call. onClick
     * shares case labels between each pair, so a tap on either copy runs the same code.
     */
    private ImageView ivMetaDataLike, ivMetaDataFavorite, ivMetaDataComment, ivMetaDataActionMenu;
    private TextView tvLikeCount, tvLikeNameCount;
    private View likeCountBar;
    /**
     * Three emoji slots, filled in order firstEmoji, secondEmoji, thirdEmoji by
     * AppUtils.setLikeCountBarEmojiImages from the card's like frequency.
     */
    private List<ImageView> likeEmojiList;
    private View listTop;
    private View discussionActionsLayout;
    private LinearLayout metaDataTopRightLayout;

    private View metadataBar;


    /**
     * Log tag, also prefixed to the messages written by setUrl and setOoyalaVideo.
     */
    private String TAG = AdvancedVideoPlayerActivity.class.getSimpleName();
    /**
     * Public intent extra keys. getIntentData reads the same string values as literals rather than
     * through these constants, so renaming a value here does not change what is read.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SINGLE_VIDEO = "extra_single_video";
    public static final String EXTRA_TITLE_SINGLE_VIDEO = "singleVideoTitle";
    public static final String EXTRA_URL_THUMBNAIL = "urlThumbnail";
    public static final String EXTRA_NEWS_FEED_ITEM = "newsfeeditem";
    public static final String EXTRA_CREATE_VIDEO_THUMB = "createVideoThumb";

    /**
     * Model of the related-video list. Its current video position drives the highlighted row, next
     * and previous navigation, and the index the controller receives through initList.
     */
    private AdvancedVideoPlayerAdapter adapter;

    private ListView avpVideoList;
    private ListView avp_video_shopping_list;
    private TextView tvNoContent;

    private CustomMediaController controller;

    /**
     * Records which feed endpoint supplied the related list, either "feeds" or "featured_feeds";
     * for the latter the theme id goes in endPointMethodId. Both are written on the fetch thread
     * and read by the cast side through getEndPointMethodName and getMethodId.
     */
    private String endPointMethodName, endPointMethodId;
    /**
     * Row index remembered by play while the chosen card's playable URL is still being resolved.
     * The resolver callbacks call updatePlaying with -1, and updatePlaying then uses this index
     * instead.
     */
    private int tempPosition;

    /**
     * newsFeedItem is the card now playing. firstCardItem is the card that opened the screen and
     * stays fixed for cast bookkeeping. tempItem is the card parked in play until setUrl resolves
     * its URL, and the callbacks compare against it by identity.
     */
    private NewsFeedItem newsFeedItem, firstCardItem, tempItem;

    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private DisplayImageOptions imageOptions;
    private boolean commentClicked;

    private Intent intent;
    /**
     * Set inside the runnables that updateLayout posts, so it trails the real configuration by one
     * main-loop pass. toggleFullScreen and onResume read it to decide the next orientation.
     */
    private boolean isInLandscapeMode;
    /**
     * Cached configuration, refreshed in getIntentData and at the start of updateLayout.
     * changeOrientation also writes its orientation field directly when it forces an orientation.
     */
    private Configuration configuration;
    /**
     * Runs the delayed hand-back to sensor orientation that changeToUnspecifiedOrientation posts;
     * onPause removes that runnable.
     */
    private Handler orientationHandler;

    private FeaturedFeeds mainFeedThemeInfo;
    /**
     * isFromExtras makes the fetch use the featured-feed endpoint. isPausedButtonClick stops
     * onResume from restarting a video the user paused. isReplayAnimationOnGoing makes
     * checkGuestUserWithWarning return false for guests. isBackPressedClick blocks startVideoMedia
     * and preparePlayer once the user leaves.
     */
    private boolean isFromExtras, isPausedButtonClick, isReplayAnimationOnGoing, isAlertDisplayed, isBackPressedClick;
    /**
     * True when the intent carries a bare URL without a card. In that case userHasAccess always
     * grants access, fetchRelatedVideos requests nothing, and the list holds one synthetic item.
     */
    private boolean isSingleVideo;
    /**
     * Set by initiatePlayerControls and cleared when startVideoPlayer begins a fresh start.
     * onTouchEvent shows the controller for the AVP type only once this is true.
     */
    private boolean isMediaPlayerPrepared;
    private boolean isLoginAlreadyLaunched;
    private NewsFeedAdapter.CardLayout cardLayoutType;
    /**
     * castPos is the list index handed to the cast side through getStartCastingPos. cCastPage
     * starts at page 1 and grows by one each time another related page is fetched while casting.
     */
    private int castPos;
    private int cCastPage = 1;

    private ImageView closed_captioning_button;
    private ImageView closed_captioning_button_portrait;

    private Ooyala mOoyala;
    /**
     * True only while the video is paused because the audio player started or resumed a track.
     * onSongPause restarts the video only when this is set, so a video the user paused stays
     * paused.
     */
    private boolean pauseByCallback;

    private String singleVideoTitle;
    /**
     * Id of the card that opened the screen. removeCardIfExist drops it from fetched pages so it
     * is not listed twice, and addCurrentPlayingVideo adds the card itself once.
     */
    private String openVideoId;
    /**
     * Schedule item id taken from the opening card; when it is non-null, onDestroy reports it
     * through RestContext.updateScheduleEventJoinTime.
     */
    private Integer scheduleBuilderId;

    /**
     * Handle of the loop started by startUpdateThread; onPause and finish interrupt it, and
     * onPause also sets it to null so onResume starts a new one.
     */
    private Thread updateThread;

    /**
     * When true, preparePlayer calls initializePlayer again. startVideoMedia and onPlayerError set
     * it, so the next start rebuilds the media source.
     */
    private boolean playerNeedsPrepare;
    /**
     * isPaused is set in onPause; onResume restarts from stopPosition only while it is set.
     * isVideoShoppingTabSelected tells onItemClick which list a tap came from.
     */
    private boolean isPaused, isVideoShoppingTabSelected = false;

    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;

    private ProgressBar progressBar;

    /**
     * Set by startConnectingToChromeCast. While it is true, start and pause leave the local player
     * alone, and each further related page advances cCastPage.
     */
    private boolean isChromeConnected;

    /**
     * Position restored from saved state in startVideoPlayer; a newly created VideoPlayer seeks
     * here first in preparePlayer.
     */
    private long playerPosition;
    private String thumbnailUrl;
    private ImageView ivThumbnail;
    /**
     * Frame taken from the single-video file when the createVideoThumb extra is true; it is shown
     * on the synthetic list item.
     */
    private Bitmap thumb;

    /**
     * Frame over the video area. play gives it a black foreground for BRIGHTCOVE items and the IVS
     * branch of setupPlayersVisibility does the same; the other branches clear it.
     */
    private FrameLayout forGroundToHidePreLoad;
    private boolean hasOnceMailShared;

    /**
     * Main-thread handler created in onCreate. The update loop reposts itself here every 100 ms,
     * and onPause and onDestroy drop everything pending on it.
     */
    private Handler mHandler;
    private Runnable runnable;

    private View progressBarLoadingMore;

    /**
     * Stream URI: the intent URL in single-video mode, otherwise the card's playableUrl.
     * preparePlayer and startVideoMedia pass it to the VideoPlayer.
     */
    private Uri contentUri;

    public static final long TIMER_ALERT = 15000L;
    /**
     * Runs the sale countdown task once per second. startTimerTask cancels any earlier timer
     * before creating a new one, and onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Pending auto-dismiss for the playback error dialog, posted on timerHandler. onStop removes
     * it, and so does the dialog's dismiss listener.
     */
    private Runnable timerOnAlertRunnable;
    final Handler timerHandler = new Handler();

    /**
     * Popup dialog that onPause dismisses and drops if it is still showing.
     */
    private Popup popup;
    /**
     * Description pane under the player; updateLayout hides it in landscape and shows it again in
     * portrait.
     */
    private Fragment videodescriptionFragment;
    private ArrayList<String> listProductId;

    private String url;
    /**
     * Embed code of the last card with vr_player 3. setPlayerType and getPlayerType both pass it
     * to mOoyala.
     */
    private String EMBED = null;

    /**
     * ExoPlayer-based player used for the AVP and BRIGHTCOVE types. preparePlayer creates it
     * lazily; startVideoPlayer releases it and sets it to null before each start, and so does
     * onBackPressed.
     */
    private VideoPlayer player;

    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private IVSPlayer ivsPlayer;
    private PlayerView ivsPlayerView;
    /**
     * Last known playback position, refreshed by the 100 ms loop and in onPause. onResume and
     * networkReceiver restart from it.
     */
    private long stopPosition;

    private boolean isFirstVideo = true;
    /**
     * Becomes false once any loaded card is accessible.
     *
     * Starts true. In this class it is only cleared after a successful coin unlock in
     * requestUnlockCard.
     *
     * Starts true; while set, tapped or played positions are not written to the adapter and
     * auto-advance is off.
     */
    private boolean allCardLocked = true;
    /**
     * Written only through setNextAvail.
     */
    private boolean isNextAvail = true;
    private TextView suggestedVideosBtn = null;
    private TextView videoShoppingBtn = null;
    /**
     * Merchandise shown for the whole video, keyed by card id in insertion order.
     * addStartTimeMerchandise fills it, and updateMerchandiseAdapter lists it after the time-bound
     * items.
     */
    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>();
    /**
     * Merchandise whose time window contains the current position, newest entry first.
     * updateCustomAvailableMerchandiseAt adds and removes entries as playback moves.
     */
    private LinkedHashMap<String , NewsFeedItem> customTimeMerchandiseList = new LinkedHashMap<>();
    private View underlineSuggestedV, underlineVideoShopping = null;
    /**
     * Sale countdown task. The shopping list's scroll listener rebuilds its row-holder map while
     * holding a lock on that map.
     */
    private SaleTimerTask customRunnable = null;
    private boolean hasProduct = false;
    /**
     * Last position sent by setResumeDuration, so the same position is never reported twice in a
     * row.
     */
    private long previousSendDuration = 0;
    /**
     * Last successful related-video page, kept after its cards are filtered.
     */
    private NewsFeedResponse newsFeedResponse = null;
    /**
     * Content ids reported out of stock for the current card. Any item whose content id is a key
     * here is kept out of both merchandise lists.
     */
    private HashMap<Long , Boolean > outOfStockHashMap =  new HashMap<>();
    /**
     * Content ids of the current card's merchandise, rebuilt by syncOutOfStockMerchandise; the
     * network request works on a copy.
     */
    ArrayList<String> itemIds = new ArrayList<>();
    /**
     * Becomes true when the IVS player reports its duration. Whichever of that event or the resume
     * response arrives second performs the resume seek.
     */
    private boolean isIVSPrepared = false;
    /**
     * Resume data for the current IVS item. It is created before the request is sent and filled in
     * when the response arrives; setResumeDuration, setSeekDuration and the ENDED handler read it.
     */
    private ResumeDataModel resumeDataModel = null;

    /**
     * Set by restartCasting so that resumeCastFromMinibar does not stop and reseek a session that
     * is being reloaded.
     */
    private boolean isRestarting = false;

    /**
     * When the audio player moves to its next track, the video pauses and pauseByCallback is set,
     * so onSongPause can resume it later.
     */
    @Override
    public void onPlayingNextSong(int position) {
        pauseVideoMedia();
        pauseByCallback = true;
    }

    /**
     * Pauses the video only if it is playing, so pauseByCallback is never set for a video that was
     * already stopped; the app-wide flag is marked as playing either way.
     */
    @Override
    public void onSongResume() {
        if (isPlaying()) {
            pauseVideoMedia();
            pauseByCallback = true;
        }
        AppDelegate.getInstance().setAapPlaying(true);
    }

    /**
     * Example: the video is playing and a song resumes, so onSongResume pauses it and sets the
     * flag; the song is then paused, so the video restarts and the flag clears. If the user had
     * already paused the video, nothing restarts.
     */
    @Override
    public void onSongPause() {
        if (pauseByCallback) {
            startVideoMedia();
            pauseByCallback = false;
        }
    }

    /**
     * Marks every related card whose product id equals the purchased one. A null adapter or an
     * empty id changes nothing, and cards without a product id are skipped so an empty id never
     * matches.
     */
    private void updateNewsFeedForPurchasedProduct(String productId) {
        if (adapter == null || TextUtils.isEmpty(productId))
            return;

        for (NewsFeedItem newsFeedItem : adapter.getAllItems())
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId))
                newsFeedItem.setPurchased(true);
    }

    /**
     * Handles purchase and order broadcasts. The adapter refreshes after either action so
     * purchased flags and the tab change show at once.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A purchase marks matching cards as purchased. An order confirmation sends the user
            // back to the suggested tab, but only if the shopping tab was showing.
            if (intent.getAction().equals("user_product_purchase_success")) {
                String productID = intent.getStringExtra("purchase_product_id");
                updateNewsFeedForPurchasedProduct(productID);
            }
            if (intent.getAction().equals("user_product_order_confirmation")) {
                if (isVideoShoppingTabSelected)
                    updateSuggestedTabColor();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();

        }
    };

    /**
     * On a network-change broadcast while online, playback restarts from stopPosition. Every other
     * case, including going offline, only hides the spinner and reapplies the status bar styling.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_network_change".equals(intent.getAction()) && AppDelegate.getInstance().isOnline()) {
                startVideo(stopPosition);
            } else {
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
            }
        }
    };

    /**
     * Watches the system auto-rotate setting, including descendant URIs. Any change hands
     * orientation back to the sensor and the user, undoing a forced portrait or landscape.
     *
     * Guards against adding the opened video again on later pages.
     */
    private boolean ifNotAddedYet = true;
    /**
     * ContentObserver used to catch the system auto-rotate change.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Release orientation control to the user.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    };

    /**
     * Maps MediaPlayer info codes to the spinner and pause button. Rendering start and buffering
     * end hide the spinner and allow pause; buffering start shows it and hides pause. It returns
     * false, reporting each event as not handled.
     */
    private final MediaPlayer.OnInfoListener onInfoToPlayStateListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
                controller.canShowPause(true);
            }
            if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                progressBar.setVisibility(View.VISIBLE);
                controller.canShowPause(false);
            }
            if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
                controller.canShowPause(true);
            }
            return false;
        }
    };

    /**
     * Posts bufferingRunnable; updateBufferingStatus removes any pending post first, so at most
     * one check is ever queued.
     */
    private Handler bufferingHandler = new Handler();

    // Hides the progress bar once playing, otherwise re-checks the buffering state
    // Hides the progress bar once playback runs, otherwise checks again later
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                updateBufferingStatus();
            }
        }
    };

    /**
     * Refreshes the metadata bar without forcing it visible; updateLayout runs it after each
     * orientation change.
     */
    private Runnable showMetadataOverlay = new Runnable() {
        @Override
        public void run() {
            showMetaData(false);
        }
    };

    // Forwards Ooyala player events to the media controller
    private OyalaController oyalaController = new OyalaController() {
        // Each forward checks for a null controller, since the mOoyala player can report events
        // before initViews assigns one.
        @Override
        public void updateProgressController() {
            if (AdvancedVideoPlayerActivity.this.controller != null)
                AdvancedVideoPlayerActivity.this.controller.updateProgressController();
        }

        @Override
        public void updatePausePlay() {
            if (AdvancedVideoPlayerActivity.this.controller != null)
                AdvancedVideoPlayerActivity.this.controller.updatePausePlay();
        }

        @Override
        public boolean isShowing() {
            return AdvancedVideoPlayerActivity.this.controller != null
                    && AdvancedVideoPlayerActivity.this.controller.isShowing();
        }

        @Override
        public void show() {
            if (AdvancedVideoPlayerActivity.this.controller != null)
                AdvancedVideoPlayerActivity.this.controller.show();
        }

        @Override
        public void canShowPause(boolean canShow) {
            if (AdvancedVideoPlayerActivity.this.controller != null)
                AdvancedVideoPlayerActivity.this.controller.canShowPause(canShow);
        }

        // When the mOoyala player starts, the metadata bar slides away, and if the user had turned
        // captions on, that choice is applied again.
        @Override
        public void startPlaying() {
            AdvancedVideoPlayerActivity.this.changeVisiblityWithAnimation(false);
            if (AdvancedVideoPlayerActivity.this.isCloseCaptionEnable)
                AdvancedVideoPlayerActivity.this.mOoyala.setClosedCaptioningEnabled(AdvancedVideoPlayerActivity.this.isCloseCaptionEnable);
        }
    };

    private VideoShoppingAdapter videoShoppingAdapter;

    private boolean isAapPlaying;

    /**
     * Key under which this screen registers with the billing listeners. onDestroy removes by the
     * same key, so the value has to stay fixed for the activity's life.
     */
    private int billingManagerRequestToken = this.hashCode();

    /**
     * Decides, against the server's current time, whether a merchandise card may be shown.
     */
    private Filters.CardFilters cardFilters = null;

    /**
     * Set when a start stopped at an access check, or when a YouTube URL failed for a card the
     * user cannot open. onResume clears it, checks access once more, and then either plays or
     * skips ahead.
     */
    private boolean askedUserAccessBeforeVideoPlay;

    /**
     * Player chosen for the current card, set by setPlayerType. Position, duration, play state and
     * the transport commands all branch on it.
     */
    private VideoPlayerType currentVideoPlayerType;

    private View customBarView = null;

    /**
     * Toggles captions on mOoyala and mirrors the state on both caption buttons: alpha 1.0 means
     * on, 0.5 means off. The choice is also stored in isCloseCaptionEnable so that startPlaying
     * can apply it again.
     */
    @Override
    public void onClosedCaptioningClick(ImageView view) {
        Log.e("Closed caption sereis", "Series");
        if (mOoyala.isClosedCaptioningEnabled()) {
            mOoyala.setClosedCaptioningEnabled(false);
            closed_captioning_button.setAlpha(0.5f);
            closed_captioning_button_portrait.setAlpha(0.5f);
            isCloseCaptionEnable = false;
        } else {
            mOoyala.setClosedCaptioningEnabled(true);
            closed_captioning_button.setAlpha(1.0f);
            closed_captioning_button_portrait.setAlpha(1.0f);
            isCloseCaptionEnable = true;
        }
    }

    /**
     * The steps run in a fixed order. getIntentData fills newsFeedItem and url, which initViews
     * reads. initViews creates mOoyala and the controller, which populateDiscussionDetails and
     * startVideoPlayer use. When a card is present, setMetaData, reached through
     * populateDiscussionDetails, sets metadataBar before initChromeCast receives it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout choice comes from a resource flag. NEW_CARD sends populateDiscussionDetails
        // to the new-card variant.
        cardLayoutType = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? NewsFeedAdapter.CardLayout.NEW_CARD : NewsFeedAdapter.CardLayout.OLD_CARD;

        //Stopping AudioPlayer Media player if available
        stopAudioPlayer();

        listProductId = new ArrayList<>();

        // Registered under billingManagerRequestToken; onDestroy removes the listener by the same
        // key.
        getBilling().addListener(billingManagerRequestToken, this);

        // Purchase and order broadcasts handled by contentChangedReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_product_purchase_success");
        filter.addAction("user_product_order_confirmation");

        // Registered only on API 26 and above; onDestroy unregisters both receivers under the same
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(contentChangedReceiver, filter, AppUtils.getReceiverNotExportedFlag());
        }

        mHandler = new Handler();
        getIntentData(); // Fetching data out of intent

        // The layout is set only after getIntentData, so every findViewById in the init calls
        // below finds its view.
        setContentView(R.layout.activity_detailed_videoplayer);

        View view = findViewById(android.R.id.content);
        setChromeBannerView(view);

        AppUtils.changeStatusBarStuff(this);

        // Both adapters exist before initVideoList attaches them to their lists.
        adapter = new AdvancedVideoPlayerAdapter(this);
        videoShoppingAdapter = new VideoShoppingAdapter(this);

        orientationHandler = new Handler();

        mainFeedThemeInfo = SharedPref.getInstance(this).getMainThemeInfoObject();

        //Card shape option
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();

        // A square topic shape uses the rectangular avatar options; every other shape uses the
        // round ones.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
            imageOptions = ImageHelper.sRectAvatarImageOption;
        else
            imageOptions = ImageHelper.sAvatarImageOption;

        // AVP is the starting type until setPlayerType reads the card inside initViews.
        currentVideoPlayerType = VideoPlayerType.AVP;
        ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
        cardFilters = (new Filters()).new CardFilters();

        // Layout type 1 wires up the learn-more panel. A missing extra reads as 0, which skips
        // that case.
        initViews(intent.getExtras().getInt("video_fragment_layout_type"));

        initDiscussionDetails();
        populateDiscussionDetails(newsFeedItem);

        // Starts the stock request for the opening card; once it succeeds, its result refreshes
        // the shopping tab through checkIfVideoShoppingEnabled.
        syncOutOfStockMerchandise();


        // A non-null savedInstanceState restores the saved position and skips the UI reset that a
        // fresh start does.
        startVideoPlayer(savedInstanceState);

        fetchRelatedVideos();

        // Watches the auto-rotate setting, descendants included; onDestroy unregisters the
        // observer.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, contentObserver);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(networkReceiver, new IntentFilter("action_network_change"), AppUtils.getReceiverNotExportedFlag());
        }

        //Chromecast support
        CastDataProviderSingleton.getInstance(this).setInterFace(this);
        initChromeCast(metadataBar);
        setCastButtonVisibility();

    }

    /**
     * Pauses the shared audio player so it does not play over the video. Any exception is logged
     * by its message and ignored, and setup carries on.
     */
    private void stopAudioPlayer() {
        try {
            AudioPlayerInterface audioPlayerInterface = AudioPlayerInterface.getInstance(getApplicationContext());
            audioPlayerInterface.pause();
        } catch (Exception e) {
            if (e.getMessage() != null)
                AndroidLogger.logException(e.getMessage());
        }
    }


    /**
     * Binds the portrait bar's views. Taps go to onClick and a long press on like goes to
     * onLongClick. This must run before populateDiscussionDetails, which writes to these views.
     */
    private void initDiscussionDetails() {
        tvComment = (TextView) findViewById(R.id.tv_comment);

        ivLike = (ImageView) findViewById(R.id.ivLike);
        ivComment = (ImageView) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
        ivCardActionMenu = (ImageView) findViewById(R.id.ivCardActionMenu);
        ivFavorite = (ImageView) findViewById(R.id.ivFavorite);

        likeCountBar = findViewById(R.id.like_count_bar_layout);
        tvLikeNameCount = (TextView) findViewById(R.id.tv_like_name_count);

        likeEmojiList = new ArrayList<>();
        likeEmojiList.add((ImageView) findViewById(R.id.firstEmoji));
        likeEmojiList.add((ImageView) findViewById(R.id.secondEmoji));
        likeEmojiList.add((ImageView) findViewById(R.id.thirdEmoji));

        tvComment.setOnClickListener(this);
        ivLike.setOnClickListener(this);
        ivFavorite.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        ivCardActionMenu.setOnClickListener(this);
        likeCountBar.setOnClickListener(this);
        ivLike.setOnLongClickListener(this);
    }

    /**
     * Loads the next page of related cards of the same type as the current card. The request runs
     * on a new thread, and the results are applied on the UI thread. In single-video mode nothing
     * is requested; only the synthetic item is added.
     */
    private void fetchRelatedVideos() {
        if (isSingleVideo) {
            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
            // Also treat the currently-playing video as the only video
            addCurrentPlayingVideo();
        } else {
            // loading more data in adapter
            if (adapter.getCount() > 0) {
                // The footer spinner is shown only when appending to rows already listed; the
                // first load relies on the list's own spinner.
                progressBarLoadingMore.setVisibility(View.VISIBLE);
                // While casting, each further page advances cCastPage, and the cast provider's
                // custom data, if it has any, is sent over its message channel.
                if (isChromeConnected) {
                    cCastPage++;
                    if (CastDataProviderSingleton.getInstance().sendCustomData() != null) {
                        CastDataProviderSingleton.getInstance().startCustomMessageChannel("" + CastDataProviderSingleton.getInstance().sendCustomData(), true);
                    }
                }
            }

            // Only cards of the current card's type are requested, so the list stays to one kind
            // of media.
            final List<String> cardTypes = new ArrayList<>();
            cardTypes.add(newsFeedItem.getType());

            // Location is optional; when none is known, both coordinates are sent as null.
            Location location = AppDelegate.getInstance().getCurrentLocation();
            String latitude = null;
            String longitude = null;
            if (location != null) {
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
            }

            final String finalLatitude = latitude;
            final String finalLongitude = longitude;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        // Without a token, a warning is shown and the early return still runs the
                        // finally block, which lists the current card and hides the spinner.
                        if (accessToken == null) {
                            showWarningDialog(getString(R.string.warning_access_token));
                            return;
                        }
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        String ageFilter = null;
                        String genderFilter = null;
                        // Age and gender filters are sent only for signed-in users who are not
                        // guests; guests send both as null.
                        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            try {
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    // The birth date is first normalised by
                                    // DateUtils.formatBirthDate to month/day/year. A parse failure
                                    // is logged and leaves ageFilter null while gender is still
                                    // sent.
                                    DateTime jodaTime = DateTime.parse(DateUtils.formatBirthDate(
                                            AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    // Age is counted in whole years from the full birth date, so
                                    // a birthday not yet reached this year is not counted.
                                    ageFilter = "" + Years.yearsBetween(jodaTime, DateTime.now()).getYears();
                                }
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }

                            genderFilter = AppSession.getInstance().getMainUser().getGender();
                            if (genderFilter != null) {
                                // The gender filter is lowercased before it is sent.
                                genderFilter = genderFilter.toLowerCase();
                            }
                        }

                        boolean sameTheme = false;
                        // Any missing theme data throws here and leaves sameTheme false instead of
                        // stopping the fetch.
                        try {
                            sameTheme = mainFeedThemeInfo.getTheme_info().getName().equals(newsFeedItem.getThemeInfo().getName());
                        } catch (Exception ignored) {
                        }
                        // Cards without a theme, or of the main feed's theme, come from the main feed
                        boolean fromMainFeed = newsFeedItem.getThemeInfo() == null || sameTheme;

                        Response response;
                        // Example: a card whose theme name equals the main feed's, opened without
                        // the is_from_extras flag, pages "feeds". A card of another theme pages
                        // "featured_feeds" with that theme's id.
                        if (!isFromExtras && fromMainFeed) {
                            response = RestContext.getNewsFeedWithFilter(accessToken.getAccessToken(), getPageNumber(),
                                    cardTypes, null, finalLatitude, finalLongitude, ageFilter, genderFilter, false,
                                    AdvancedVideoPlayerActivity.this, null, null, null);
                            endPointMethodName = "feeds";
                        } else {
                            response = RestContext.getFeaturedFeedsWithFilter(accessToken.getAccessToken(), getPageNumber(),
                                    newsFeedItem.getThemeInfo().getId(), cardTypes, null, finalLatitude, finalLongitude,
                                    ageFilter, genderFilter, false, AdvancedVideoPlayerActivity.this, false);
                            endPointMethodName = "featured_feeds";
                            endPointMethodId = "" + newsFeedItem.getThemeInfo().getId();
                        }

                        // On success the cards are filtered through
                        // AppUtils.filterLiveComAndYoutubeVideos before they are handed on. On
                        // failure only the cast button state is updated.
                        if (response.isSuccess()) {
                            newsFeedResponse = (NewsFeedResponse) response;
                            newsFeedResponse.setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponse));
                            onNewsFeedResponse(newsFeedResponse);
                        } else {
                            setCastButtonVisibility(true, currentVideoPlayerType == VideoPlayerType.IVS);
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    } finally {
                        // Runs after success, failure or an exception alike, so the list spinner
                        // always hides and the current card is always offered to the list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                addCurrentPlayingVideo();
                                // tvNoContent shows only when no row exists at all, counting the
                                // current card that addCurrentPlayingVideo may just have added.
                                if (adapter != null && adapter.getCount() == 0) {
                                    tvNoContent.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoContent.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Replaces any running sale timer with a new SaleTimerTask, which first runs at once and then
     * every 1000 ms. The task gets the device clock minus the server time. Example: device
     * 1,005,000 ms and server 1,000,000 ms gives elapsed_time 5000. A failure, such as missing
     * server time, is printed and no new timer is started.
     */
    private void startTimerTask() {
        try {
            if (customRunnable != null) {
                customRunnable.finishTask();
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }

            final long elapsed_time = Calendar.getInstance().getTimeInMillis() - ConversionHelper.parseObvomexDateServerTime(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time()).getTime();

            customRunnable = new SaleTimerTask(this, avp_video_shopping_list, videoShoppingAdapter);
            customRunnable.setElapsed_time(elapsed_time);
            timer = new Timer();
            timer.scheduleAtFixedRate(customRunnable, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "page" query parameter from the pagination next URL. Example: a next value ending
     * in ?page=3 returns "3". With no adapter, no pagination or no next link, it falls back to
     * "1".
     */
    private String getPageNumber() {
        if (adapter != null) {
            if (adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
                return Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
            }
        }
        return "1";
    }

    /**
     * Applies a fetched page on the UI thread. The opening card goes in first, its duplicate is
     * dropped from the page, URL resolution starts, the rows are added, and then cast position,
     * pagination and controller index are brought up to date.
     */
    private void onNewsFeedResponse(NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                final List<NewsFeedItem> newsFeedItems = newsFeedResponse.getCards();

                // Ensure that the currently-playing video is presented in the adapter
                addCurrentPlayingVideo();

                // A page without cards only refreshes the list; pagination is left unchanged, so
                // the next scroll asks for the same page.
                if (newsFeedItems == null) {
                    adapter.notifyDataSetChanged();
                    return;
                }

                // Removes the page's copy of the opening card, which addCurrentPlayingVideo
                // already listed at the top.
                removeCardIfExist(newsFeedItems, openVideoId);


                // Runs before addAll so that allCardLocked already reflects this page when the
                // rows are bound, and URL resolution has started for every card with a URL.
                fetchUrlsForAll(newsFeedItems);
                adapter.addAll(newsFeedItems);
                // Casting is reloaded only when there is at least one row to cast from.
                if (adapter.getAllItems().size() > 0)
                    restartCasting();
                setSelectedCastPos();
                adapter.setPagination(newsFeedResponse.getPagination());

                initList();
                adapter.notifyDataSetChanged();

                // An empty list leaves every card counted as locked, which keeps auto-advance off.
                if (adapter.getCount() == 0) {
                    allCardLocked = true;
                }
                setCastButtonVisibility(!newsFeedItem.getContent().isEnable_live_streaming(), currentVideoPlayerType == VideoPlayerType.IVS);

                if (newsFeedResponse.getPagination() == null || StringUtils.isBlank(newsFeedResponse.getPagination().getPrev())) {
                    tvNoContent.setVisibility(View.VISIBLE);
                }

                // Impressions go out as one batch of id and type pairs, then per card to both
                // analytics providers.
                List<IdTypePair> cardsIds = new ArrayList<>();
                JSONObject impressions = new JSONObject();
                for (NewsFeedItem item : newsFeedItems) {
                    cardsIds.add(new IdTypePair(item.getId(), item.getType()));
                }
                TammAnalyticsManager.callCardImpressionAnalytics(cardsIds);
                // event tracking for analytics
                for (NewsFeedItem item : newsFeedResponse.getCards()) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(AdvancedVideoPlayerActivity.this, null, item));
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(AdvancedVideoPlayerActivity.this, null, item);
                    try {
                        impressions.put("" + item.getId(), item.getType());
                    } catch (JSONException e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Converts an item's start offset to milliseconds. Example: 2 minutes 30 seconds gives 120000
     * + 30000 = 150000.
     */
    private long getStartTotalDurationVS(NewsFeedItem newsFeedItem) {
        int start_time_min = newsFeedItem.getStart_time_min();
        int start_time_sec = newsFeedItem.getStart_time_sec();
        return TimeUnit.MINUTES.toMillis(start_time_min) + TimeUnit.SECONDS.toMillis(start_time_sec);
    }

    /**
     * Converts an item's end offset to milliseconds in the same way; together with the start
     * offset it bounds the item's display window.
     */
    private long getEndTotalDurationVS(NewsFeedItem newsFeedItem) {
        int end_time_min = newsFeedItem.getEnd_time_min();
        int end_time_sec = newsFeedItem.getEnd_time_sec();
        return TimeUnit.MINUTES.toMillis(end_time_min) + TimeUnit.SECONDS.toMillis(end_time_sec);
    }


    /**
     * Passes the adapter's current index and row count to the controller. Call it again whenever
     * rows are added or the index moves.
     */
    private void initList() {
        controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());
    }

    /**
     * In single-video mode, builds a synthetic row from the intent data. Otherwise it adds the
     * opening card once, guarded by ifNotAddedYet, and only while that card is the one playing.
     * Each call also restarts URL resolution for the current card and hides the footer spinner.
     */
    private void addCurrentPlayingVideo() {
        if (isSingleVideo) {
            NewsFeedItem feedItem = new NewsFeedItem();
            feedItem.setSingleVideoItem(true);
            feedItem.setSingleVideoThumbUrl(thumbnailUrl);
            feedItem.setSingleVideoTitle(singleVideoTitle);
            feedItem.setSingleVideoThumb(thumb);
            if (mainFeedThemeInfo != null) {
                feedItem.setSingleVideoTopic(mainFeedThemeInfo.getName());
            }
            adapter.add(feedItem);
            initList();
        } else if (newsFeedItem != null && openVideoId.equals(newsFeedItem.getId()) && ifNotAddedYet) {
            ifNotAddedYet = false;
            adapter.add(newsFeedItem);
            initList();
        }
        if (newsFeedItem != null)
            setUrl(newsFeedItem);
        progressBarLoadingMore.setVisibility(View.GONE);
    }

    /**
     * Checks each card without showing dialogs. The first accessible one clears allCardLocked.
     * Example: a page whose first two cards are locked and whose third is open clears the flag at
     * the third. Cards that already carry a URL start resolution through setUrl.
     */
    private void fetchUrlsForAll(List<NewsFeedItem> newsFeedItems) {
        for (int i = 0; i < newsFeedItems.size(); i++) {
            NewsFeedItem newsFeedItem = newsFeedItems.get(i);

            if (allCardLocked && userHasAccess(newsFeedItem, false)) {
                allCardLocked = false;
            }

            if (newsFeedItem.getContent().getUrl() != null) {
                setUrl(newsFeedItem);

            }
        }
    }

    /**
     * Removes only the first card whose id equals openVideoId. A null id on either side never
     * matches.
     */
    private void removeCardIfExist(List<NewsFeedItem> newsFeedItems, String openVideoId) {
        for (int i = 0; i < newsFeedItems.size(); i++) {
            if (newsFeedItems.get(i).getId() != null && openVideoId != null && newsFeedItems.get(i).getId().equals(openVideoId)) {
                newsFeedItems.remove(i);
                break;
            }
        }
    }


    /**
     * The parameter holds the card whose counts and colors are shown. NEW_CARD layouts go through
     * the new-card variant and then the like bar; the old layout continues below.
     */
    private void populateDiscussionDetails(NewsFeedItem closedCaptioning) {
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(closedCaptioning);
            updateLikeMetaBar(closedCaptioning);
            return;
        }

        // With no card, both the metadata bar and the discussion bar are hidden and nothing else
        // runs.
        if (closedCaptioning == null) {
            findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(View.GONE);
            findViewById(R.id.layout_discussion_container).setVisibility(View.GONE);
            return;
        }

        AppUtils.changeLikeCommentShareOnCondition(ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu,
                ivMetaDataFavorite);
        AppUtils.changeLikeCommentShareOnCondition(ivLike, ivComment, ivCardActionMenu, ivFavorite);

        // openedBy is loaded with the comment count and watchCount with the like count. The text
        // becomes comments alone, likes alone, or likes followed by comments. Example: 3 likes and
        // 2 comments gives the likes plural for 3, a space, then the comments plural for 2.
        int openedBy = 0;
        if (closedCaptioning.getTotalComments() == 0) {
            tvComment.setVisibility(View.GONE);
        } else {
            openedBy = closedCaptioning.getTotalComments();
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.comments, openedBy,
                    StringUtils.formatRelativeNumber(openedBy))));
        }
        int watchCount = closedCaptioning.getLikes_count();
        if (watchCount > 0) {
            tvComment.setVisibility(View.VISIBLE);
            if (openedBy > 0) {
                tvComment.setText(Html.fromHtml(String.format(
                        getResources().getQuantityString(R.plurals.likes, watchCount,
                                StringUtils.formatRelativeNumber(watchCount)) + " " + getResources().getQuantityString(R.plurals.comments, openedBy, StringUtils
                                .formatRelativeNumber(openedBy)))));
            } else {
                tvComment.setText(Html.fromHtml(String.format(
                        getResources().getQuantityString(R.plurals.likes, watchCount,
                                StringUtils.formatRelativeNumber(watchCount)))));
            }
        }

        // Records the counts in the tracker so that refreshView can merge changes made on other
        // screens when the user comes back.
        tracker.addItem(closedCaptioning.getId(), watchCount, closedCaptioning.getTotalComments(),
                closedCaptioning.getHas_liked(),
                closedCaptioning.is_favorite());

        // The caption buttons are looked up again, handed to mOoyala and rebound on every call, so
        // repeated calls leave one click listener per button.
        closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);
        mOoyala.setClosed_captioning_button(closed_captioning_button);
        closed_captioning_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosedCaptioningClick(closed_captioning_button);
            }
        });
        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        closed_captioning_button_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosedCaptioningClick(closed_captioning_button_portrait);
            }
        });
        mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);


        int iconColor = ContextCompat.getColor(this, R.color.avp_default_bg_color);
        tvComment.setTextColor(iconColor);

        tvLikeNameCount.setTextColor(iconColor);
        tvLikeNameCount.setTextColor(iconColor);
        ivCardActionMenu.setColorFilter(iconColor);
        ivComment.setColorFilter(iconColor);

        setMetaData();

        // The caption buttons appear only for vr_player 3, the type played by mOoyala.
        if (closedCaptioning != null && closedCaptioning.getContent().getVr_player() != null &&
                closedCaptioning.getContent().getVr_player().intValue() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }

        NewsFeedThemeInfo feedThemeInfo = closedCaptioning.getThemeInfo();
        try {
            // The theme's button color overrides the primary color when one is set. A parse
            // failure skips the remaining tinting, and the icons keep their earlier colors.
            int default_btn_color = AppUtils.getObvomexPrimaryColorCms(this);
            if (feedThemeInfo != null && !TextUtils.isEmpty(feedThemeInfo.getCard_abutton_color())) {
                default_btn_color = Color.parseColor(feedThemeInfo.getCard_abutton_color());
            }

            AppUtils.setLikeIconFilter(ivLike, closedCaptioning, default_btn_color, iconColor);
            AppUtils.setLikeIconFilter(ivMetaDataLike, closedCaptioning, default_btn_color, iconColor);

            ivFavorite.setColorFilter(closedCaptioning.is_favorite() ? default_btn_color : iconColor);
            ivMetaDataFavorite.setColorFilter(!closedCaptioning.is_favorite() ? iconColor : default_btn_color);
        } catch (Exception e) {
        }
        // Reapplies the overlay controls for the current orientation, since setMetaData above has
        // just rebound the overlay.
        updateMetaDataBar(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);

        updateLikeMetaBar(closedCaptioning);
    }

    /**
     * New-card version: the counts appear in their own text views, the combined tvComment line is
     * hidden, and footer colors come from the theme or the client settings.
     */
    private void populateDiscussionDetailsForNewCard(NewsFeedItem closedCaptioning) {
        if (closedCaptioning == null) {
            findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(View.GONE);
            findViewById(R.id.layout_discussion_container).setVisibility(View.GONE);
            return;
        }

        AppUtils.changeLikeCommentShareOnCondition(ivLike, ivComment, ivCardActionMenu, ivFavorite);
        AppUtils.changeLikeCommentShareOnCondition(ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu,
                ivMetaDataFavorite);

        discussionActionsLayout = findViewById(R.id.layout_discussion_container);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_count);

        closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);
        mOoyala.setClosed_captioning_button(closed_captioning_button);
        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);
        closed_captioning_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosedCaptioningClick(closed_captioning_button);
            }
        });
        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        closed_captioning_button_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosedCaptioningClick(closed_captioning_button_portrait);
            }
        });
        FontManager.setFont(this, "Roboto-Light.ttf", tvLikeCount, tvCommentCount);
        tvComment.setVisibility(View.GONE);

        if (closedCaptioning != null && closedCaptioning.getContent().getVr_player() != null &&
                closedCaptioning.getContent().getVr_player().intValue() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }

        // Zero counts use INVISIBLE rather than GONE, so the icons beside them keep their place.
        if (closedCaptioning.getTotalComments() == 0) {
            tvCommentCount.setVisibility(View.INVISIBLE);
        } else {
            int commentCount = closedCaptioning.getTotalComments();
            tvCommentCount.setVisibility(View.VISIBLE);
            tvCommentCount.setText(StringUtils.formatRelativeNumber(commentCount));
        }

        int likeCount = closedCaptioning.getLikes_count();
        if (likeCount > 0) {
            tvLikeCount.setVisibility(View.VISIBLE);
            tvLikeCount.setText(StringUtils.formatRelativeNumber(likeCount));
        } else {
            tvLikeCount.setVisibility(View.INVISIBLE);
        }

        tracker.addItem(closedCaptioning.getId(), likeCount, closedCaptioning.getTotalComments(),
                closedCaptioning.getHas_liked(),
                closedCaptioning.is_favorite());

        setMetaData();

        NewsFeedThemeInfo feedThemeInfo = closedCaptioning.getThemeInfo();
        try {
            // Text and icon colors start from app defaults; the theme overrides each one only when
            // it supplies a value.
            int default_text_color = ContextCompat.getColor(this, R.color.default_text_color);
            int default_icon_color = AppUtils.getObvomexPrimaryColorCms(this);

            if (feedThemeInfo != null) {
                if (!TextUtils.isEmpty(feedThemeInfo.getCard_abutton_color())) {
                    default_icon_color = Color.parseColor(feedThemeInfo.getCard_abutton_color());
                }
                if (!TextUtils.isEmpty(feedThemeInfo.getFooter_text_color())) {
                    default_text_color = Color.parseColor(feedThemeInfo.getFooter_text_color());
                }
            }


            ivCardActionMenu.setColorFilter(default_text_color);
            ivComment.setColorFilter(default_text_color);
            ivMetaDataActionMenu.setColorFilter(default_text_color);
            ivMetaDataComment.setColorFilter(default_text_color);
            ivMetaDataLike.setColorFilter(default_text_color);
            tvLikeNameCount.setTextColor(default_text_color);

            ivFavorite.setColorFilter(closedCaptioning.is_favorite() ? default_icon_color : default_text_color);
            ivMetaDataFavorite.setColorFilter(closedCaptioning.is_favorite() ? default_icon_color : default_text_color);
            AppUtils.setLikeIconFilter(ivLike, closedCaptioning, default_icon_color, default_text_color);
            AppUtils.setLikeIconFilter(ivMetaDataLike, closedCaptioning, default_icon_color, default_text_color);


            if (tvLikeCount != null) {
                tvLikeCount.setTextColor(default_text_color);
                FontManager.setFont(this, "Roboto-Light.ttf", tvLikeCount);
            }
            if (tvCommentCount != null) {
                tvCommentCount.setTextColor(default_text_color);
                FontManager.setFont(this, "Roboto-Light.ttf", tvCommentCount);
            }

            // The theme footer color is applied first and the client's avp_like_bar_color after
            // it, so when both are set the client color wins.
            if (discussionActionsLayout != null && feedThemeInfo != null && !TextUtils.isEmpty(feedThemeInfo.getFooter_background_color())) {

                discussionActionsLayout.setBackgroundColor(Color.parseColor(feedThemeInfo.getFooter_background_color()));
            }

            if (discussionActionsLayout != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getAvp_like_bar_color())) {

                discussionActionsLayout.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAvp_like_bar_color()));
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        updateMetaDataBar(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Shows the like bar only when the client enables improvised likes and the card has at least
     * one like. The text is built from the count, whether the main user liked the card, and the
     * list of users who liked it.
     */
    private void updateLikeMetaBar(NewsFeedItem newsFeedItem) {
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes()
                && newsFeedItem.getLikes_count() != 0) {
            likeCountBar.setVisibility(View.VISIBLE);


            tvLikeNameCount.setText(AppUtils.getLikeUserBarText(this,
                    newsFeedItem.getLikes_count(),
                    newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId()),
                    newsFeedItem.getLikedByUsers()));

            NewsFeedThemeInfo feedThemeInfo = newsFeedItem.getThemeInfo();
            try {
                int default_text_color = ContextCompat.getColor(this, R.color.default_text_color);

                // The title color comes from the theme when set, otherwise the app default. A bad
                // color string is printed and the earlier color stays.
                if (tvLikeNameCount != null && feedThemeInfo != null
                        && !StringUtils.isBlank(feedThemeInfo.getCard_title_color())) {
                    tvLikeNameCount.setTextColor(Color.parseColor(feedThemeInfo.getCard_title_color()));
                } else {
                    tvLikeNameCount.setTextColor(default_text_color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppUtils.setLikeCountBarEmojiImages(likeEmojiList, newsFeedItem.getLikeFrequency());
        } else {
            likeCountBar.setVisibility(View.GONE);
        }
    }

    /**
     * Points metadataBar at the portrait metadata layout before filling it, so the animation and
     * visibility helpers act on the same view.
     */
    private void setMetaData() {
        metadataBar = findViewById(R.id.bottom_meta_data_bar_portrait);
        setMetaData(metadataBar);
    }

    /**
     * Slides the bar up by its own height and fades it out, or slides it back to 0 and fades it
     * in, over 100 ms.
     */
    private void changeVisiblityWithAnimation(final boolean visible) {
        if (metadataBar != null) {
            metadataBar.setVisibility(View.VISIBLE);
            // Example: a bar 120 pixels tall moves to -120 when hiding and back to 0 when showing.
            int yMov = visible ? 0 : -metadataBar.getHeight();
            metadataBar.animate()
                    .translationY(yMov)
                    .alpha(visible ? 1f : 0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Hiding ends as INVISIBLE rather than GONE, so the bar stays laid out
                            // and getHeight still returns its height for the next slide.
                            metadataBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                        }
                    })
                    .setDuration(100);
        }
    }


    /**
     * Fills a metadata layout for the current card: topic logo in the configured shape, title,
     * topic name, and subscriber info. It then rebinds the four overlay action icons to this
     * activity.
     */
    private void setMetaData(View layout) {
        CircularImageView logoImage = (CircularImageView) layout.findViewById(R.id.meta_data_logo);
        ImageView image = logoImage;
        ImageView metaDataReactTopic = (ImageView) layout.findViewById(R.id.meta_data_logo_rect);
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            logoImage.setVisibility(View.GONE);
            metaDataReactTopic.setVisibility(View.VISIBLE);
            image = metaDataReactTopic;
        } else {
            logoImage.setBorderWidth(0);
            logoImage.setVisibility(View.VISIBLE);
            metaDataReactTopic.setVisibility(View.GONE);
        }
        TextView metaDataTitle = (TextView) layout.findViewById(R.id.meta_data_title);
        metaDataTitle.setText(newsFeedItem.getContent().getTitle());
        TextView metaDataFeedTopic = (TextView) layout.findViewById(R.id.meta_data_feed_topic);
        metaDataFeedTopic.invalidate();

        try {
            // Topic name and logo come from the card's theme, then the main feed theme, then the
            // community. Any failure is logged, and the earlier text and image stay.
            if (newsFeedItem.getThemeInfo() != null) {
                String feedTopicName = newsFeedItem.getThemeInfo().getName();
                metaDataFeedTopic.setText(feedTopicName);
                image.invalidate();
                ImageHelper.displayAvatarImage(newsFeedItem.getThemeInfo().getLogo_image(), image, imageOptions);

            } else if (mainFeedThemeInfo != null) {
                String feedTopicName = mainFeedThemeInfo.getName();
                metaDataFeedTopic.setText(feedTopicName != null ? feedTopicName : AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(mainFeedThemeInfo.getLogo_image() != null ? mainFeedThemeInfo
                        .getLogo_image() : AppSession.getInstance().getCommunity().getIconUrl(), image, imageOptions);
            } else {
                metaDataFeedTopic.setText(AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), image,
                        imageOptions);
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        // Subscriber info is drawn through a view holder wrapped around this layout, at position
        // 0.
        AdvancedVideoPlayerAdapter.AvpViewHolder holder = new AdvancedVideoPlayerAdapter.AvpViewHolder(layout);

        adapter.setSubscriberInfo(newsFeedItem, holder, 0);

        metaDataControls = layout.findViewById(R.id.video_overlay_controls);
        metaDataTopRightLayout = (LinearLayout) layout.findViewById(R.id.locked_layout);

        ivMetaDataLike = (ImageView) layout.findViewById(R.id.iv_metadata_Like);
        ivMetaDataLike.setOnClickListener(this);

        ivMetaDataFavorite = (ImageView) layout.findViewById(R.id.iv_metadata_ivFavorite);
        ivMetaDataFavorite.setOnClickListener(this);

        ivMetaDataComment = (ImageView) layout.findViewById(R.id.iv_metadata_Comment);
        ivMetaDataComment.setOnClickListener(this);

        ivMetaDataActionMenu = (ImageView) layout.findViewById(R.id.iv_meta_data_CardActionMenu);
        ivMetaDataActionMenu.setOnClickListener(this);
        AppUtils.changeLikeCommentShareOnCondition(ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu,
                ivMetaDataFavorite);
        // On new cards the theme's header text color also tints the topic name.
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getHeader_text_color() != null)

                metaDataFeedTopic.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getHeader_text_color()));
        }

    }


    /**
     * Starts playback of newsFeedItem. It stops the earlier players, checks access and URL
     * availability, picks the player type and its views, and then either plays locally or hands
     * the UI to the cast session. It also restarts the layout update and the 100 ms loop.
     */
    private void startVideoPlayer(Bundle savedInstanceState) {
        // Going offline only shows a warning; the start still goes ahead.
        if (!AppDelegate.getInstance().isOnline()) {
            showWarning(R.string.warning_msg_undefined_error);
        }
        // The mOoyala player is stopped and the ExoPlayer one released before a new start, so two
        // players never render at once.
        if (mOoyala != null) mOoyala.stopOoyalaPlayer();
        if (player != null) {
            player.releasePlayer();
            player = null;
        }

        avpVideoList.smoothScrollToPosition(adapter.getCurrentVideoPosition());
        // The first call skips initList; later calls bring the controller's index up to date.
        if (!isFirstVideo) initList();
        isFirstVideo = false;
        // Access is checked with dialogs shown. A denial leaves the flag set so that onResume
        // retries after the dialog closes.
        if (!userHasAccess(newsFeedItem, true)) {
            askedUserAccessBeforeVideoPlay = true;
            return;
        }

        // A card whose URL could not be resolved shows an error dialog, and that dialog advances
        // to the next card.
        if (newsFeedItem != null && newsFeedItem.urlNotFound) {
            showErrorPlayingDialog(newsFeedItem.getContent().getTitle(),
                    getString(R.string.video_not_available),
                    getString(R.string.button_ok));
            return;
        }

        isReplayAnimationOnGoing = false;

        contentUri = Uri.parse(this.isSingleVideo ? url : newsFeedItem.playableUrl);

        getResumePlaybackPosition();

        // With saved state only the position is restored. A fresh start resets the prepared flag,
        // shows the spinner, refreshes the bars, hides the controller and slides the metadata in.
        if (savedInstanceState != null) {
            playerPosition = savedInstanceState.getLong("videoPosition");
        } else {
            isMediaPlayerPrepared = false;
            progressBar.setVisibility(View.VISIBLE);

            populateDiscussionDetails(newsFeedItem);
            if (controller.isShowing()) controller.hide();
            showMetaData(true);
        }

        setPlayerType(newsFeedItem);
        setupPlayersVisibility();
        setBackgroundColor();

        // With an active cast session, local playback does not start; the cast UI is shown as
        // playing instead.
        if (!hasChromeCastSession()) {

            startVideo(playerPosition);
        } else {
            CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
        }

        updateLayout();
        startUpdateThread();
    }

    /**
     * Sends the start event with a label from the card's meta tags, keyed by "V_" plus the content
     * id, then an engagement event. Any failure is logged and playback is unaffected.
     */
    public void sendGAnalyticsOnPlayVideo() {
        try {
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
                            GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START,
                            newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            AppUtils.sendEngagedevent(AdvancedVideoPlayerActivity.this, null, newsFeedItem);

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    /**
     * Brings the metadata bar up to date for the current orientation and hands it to the
     * controller as its overlay. The bar is shown when the controller is visible or when the
     * caller asks for it.
     */
    private void showMetaData(boolean shouldChangeVisibility) {
        if (metadataBar == null) {
            return;
        }
        // updateMetaDataBar can change the bar's visibility, so the visibility is saved before the
        // call and restored after it.
        int vis = metadataBar.getVisibility();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateMetaDataBar(true);
        } else {
            updateMetaDataBar(false);
        }
        metadataBar.setVisibility(vis);
        controller.setMetaDataOverlay(metadataBar);
        if (newsFeedItem != null) {
            controller.setLiveVideo(newsFeedItem.getContent().isEnable_live_streaming());
        }
        // A forced show slides the bar in; otherwise it simply appears while the controller is
        // showing.
        if (controller.isShowing() || shouldChangeVisibility) {
            if (shouldChangeVisibility) {
                changeVisiblityWithAnimation(true);
            } else {
                metadataBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Portrait hides the overlay controls and the lock layout. Landscape shows the controls and
     * lets the lock layout decide for the current card. Cast button margin, controller header and
     * full-screen icon follow the orientation either way.
     */
    private void updateMetaDataBar(boolean isPortrait) {
        if (isPortrait) {
            metaDataControls.setVisibility(View.GONE);
            if (metaDataTopRightLayout != null) {
                metaDataTopRightLayout.setVisibility(View.GONE);
            }
        } else {
            metaDataControls.setVisibility(View.VISIBLE);
            if (metaDataTopRightLayout != null) {
                ((LockLayout) metaDataTopRightLayout).checkLockCondition(newsFeedItem);
            }
        }
        setCastButtonMargin(isPortrait);
        controller.showHeader();
        controller.updateFullScreen();
    }

    /**
     * Builds the player area: the optional learn-more panel, both lists and their tabs, the
     * spinner, the controller, and the IVS, ExoPlayer and mOoyala views. AVP and BRIGHTCOVE cards
     * get their player prepared at once, and the custom action bar is set up last.
     */
    private void initViews(int viewMode) {
        switch (viewMode) {
            case 1:
                final TextView learnmoreTitleTextView = findViewById(R.id.learn_more_title);
                GradientDrawable learnmoreTitleTextViewShape = (GradientDrawable) learnmoreTitleTextView.getBackground();
                // Before API 23 the color lookup has no theme argument, so the older call is used
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    learnmoreTitleTextViewShape.setStroke(2, getResources().getColor(R.color.obvomex_primary_color, null));
                    learnmoreTitleTextViewShape.setColor(getResources().getColor(R.color._mm_black_87, null));
                    learnmoreTitleTextView.setTextColor(getResources().getColor(R.color.obvomex_primary_color, null));
                } else {
                    learnmoreTitleTextViewShape.setStroke(2, getResources().getColor(R.color.obvomex_primary_color));
                    learnmoreTitleTextViewShape.setColor(getResources().getColor(R.color._mm_black_87));
                    learnmoreTitleTextView.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                }
                learnmoreTitleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        findViewById(R.id.learn_more_description_text).setVisibility(View.VISIBLE);
                        if (isPlaying()) {
                            pause();
                        }
                    }
                });
                ((ImageView) findViewById(R.id.close_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);
                        // Closing the panel resumes only the mOoyala player, and only if it is not
                        // already playing.
                        if (!isPlaying() && currentVideoPlayerType == VideoPlayerType.OOYALA) {
                            mOoyala.resume();
                        }
                    }
                });

                break;
        }
        ProgressBar listProgressBar = findViewById(R.id.progressbar_video_list);
        AppUtils.changeIndeterminateProgressColor(this, listProgressBar);
        listProgressBar.bringToFront();
        initVideoList();
        setTabsForAVP();
        tvNoContent = findViewById(R.id.tvNoContent);
        tvNoContent.bringToFront();

        progressBar = findViewById(R.id.progressbar_video);
        CastDataProviderSingleton.getInstance().setPlayerLoader(progressBar);
        AppUtils.changeIndeterminateProgressColor(this, progressBar);
        controller = findViewById(R.id.controller);
        controller.bringToFront();
        ivsPlayerView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivsplayerView);
        ivsPlayer = new IVSPlayer(this);
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.setUseController(false);

        forGroundToHidePreLoad = findViewById(R.id.forGroundToHidePreLoad);

        ooyalaPlayerLayout = findViewById(R.id.fragmentooyalaplayer_videoview);
        // The mOoyala player is built with a key and domain from resources. Its completion goes to
        // the controller's listener, the same path ExoPlayer's ENDED state takes.
        mOoyala = new Ooyala(this, ooyalaPlayerLayout, getString(R.string.OOYALA_KEY), getString(R.string.OOYALA_DOMAIN));
        mOoyala.setOnVideoCompleteListener(controller.onCompleteListener);

        setPlayerType(newsFeedItem);
        contentUri = Uri.parse(isSingleVideo ? url : newsFeedItem.playableUrl);
        // AVP and BRIGHTCOVE cards are prepared here with play-when-ready set; the other types are
        // prepared when startVideoMedia runs.
        if (currentVideoPlayerType == VideoPlayerType.AVP || currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE) {
            preparePlayer(contentUri, true);
        }
        videodescriptionFragment = getFragmentManager().findFragmentById(R.id.fragment_videodetails);
        setCustomActionBar();
    }

    /**
     * Sets up the suggested and shopping tabs only when the client enables video shopping. Labels
     * and colors come from the client settings, the sale timer starts, and scrolling keeps the
     * timer's row map current. Otherwise the tab strip is hidden.
     */
    private void setTabsForAVP() {
        HorizontalScrollView parent_scroll_view = findViewById(R.id.parent_scroll);
        LinearLayout strip = findViewById(R.id.avp_stripe);
        underlineSuggestedV = findViewById(R.id.underlineSuggestedV);
        underlineVideoShopping = findViewById(R.id.underlineVideoShopping);
        suggestedVideosBtn = findViewById(R.id.suggestedVideosBtn);
        videoShoppingBtn = findViewById(R.id.videoShoppingBtn);
        videoShoppingBtn.setVisibility(View.GONE);

        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
            suggestedVideosBtn.setOnClickListener(this);
            videoShoppingBtn.setOnClickListener(this);

            if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {
                videoShoppingBtn.setText(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_label().trim());
            }

            if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getSuggested_video_label())) {
                try {
                    suggestedVideosBtn.setText(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getSuggested_video_label());
                    setSuggestedVideosBtnColor(AppUtils.getObvomexPrimaryColorCms(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_label())) {
                try {
                    videoShoppingBtn.setText(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_label());
                    setVideoShoppingBtnColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The sale timer runs only when video shopping is enabled.
            startTimerTask();

            avp_video_shopping_list.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int totalItemsCount, int position) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    if (customRunnable != null) {
                        // Keep the timer's row holders in step with the rows currently on screen
                        synchronized (customRunnable.getVideoRowHolderHashMap()) {
                            customRunnable.getVideoRowHolderHashMap().clear();
                            if (avp_video_shopping_list.getFirstVisiblePosition() == -1 || avp_video_shopping_list.getLastVisiblePosition() == -1) {
                                // No valid visible range, so nothing is stored
                                return;
                            }
                            for (int i = avp_video_shopping_list.getFirstVisiblePosition(); i <= avp_video_shopping_list.getLastVisiblePosition(); i++) {
                                NewsFeedItem itemAtPosition = (NewsFeedItem) avp_video_shopping_list.getItemAtPosition(i);
                                customRunnable.getVideoRowHolderHashMap().put(i, (VideoShoppingAdapter.VideoRowHolder) getViewByPosition(i, avp_video_shopping_list).getTag());
                            }
                        }
                    }
                }
            });

        } else {
            parent_scroll_view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the on-screen row view for a position, or builds a detached one through the adapter
     * when the row is off screen. Example: first visible 10 with 5 children covers 10 to 14;
     * position 12 returns child 2, and position 20 returns a new view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Text and underline share one color, so each tab reads as a single unit.
     */
    private void setSuggestedVideosBtnColor(int color) {
        suggestedVideosBtn.setTextColor(color);
        underlineSuggestedV.setBackgroundColor(color);
    }

    private void setVideoShoppingBtnColor(int color) {
        videoShoppingBtn.setTextColor(color);
        underlineVideoShopping.setBackgroundColor(color);
    }

    /**
     * Shows the shopping list and its underline, colors the shopping tab with the primary color
     * and the other tab with the non-selected color. Parse failures are printed.
     */
    private void updateVideoShoppingSelectedTab() {
        try {
            isVideoShoppingTabSelected = true;
            avpVideoList.setVisibility(View.GONE);
            avp_video_shopping_list.setVisibility(View.VISIBLE);
            underlineSuggestedV.setVisibility(View.GONE);
            underlineVideoShopping.setVisibility(View.VISIBLE);
            setVideoShoppingBtnColor(AppUtils.getObvomexPrimaryColorCms(this));
            setSuggestedVideosBtnColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the related list again with the suggested tab in the primary color. A bad non-selected
     * color only skips tinting the shopping tab.
     */
    private void updateSuggestedTabColor() {
        isVideoShoppingTabSelected = false;
        avpVideoList.setVisibility(View.VISIBLE);
        avp_video_shopping_list.setVisibility(View.GONE);
        underlineSuggestedV.setVisibility(View.VISIBLE);
        underlineVideoShopping.setVisibility(View.GONE);
        setSuggestedVideosBtnColor(AppUtils.getObvomexPrimaryColorCms(this));
        try {
            setVideoShoppingBtnColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches both adapters and this activity as their click handler, and adds a hidden footer
     * spinner to the related list. Scrolling near the end fetches the next page while pagination
     * still has a next link.
     */
    private void initVideoList() {
        listTop = findViewById(R.id.list_top_bar);
        avpVideoList = findViewById(R.id.avp_video_list);
        avp_video_shopping_list = findViewById(R.id.avp_video_shopping_list);
        avpVideoList.setAdapter(adapter);
        avp_video_shopping_list.setAdapter(videoShoppingAdapter);
        avpVideoList.setOnItemClickListener(this);
        avp_video_shopping_list.setOnItemClickListener(this);
        avpVideoList.setOnScrollListener(new EndlessScrollListener(3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // When pagination is missing or the next link is blank, no request is made.
                if (adapter.getPagination() != null) {
                    if (!StringUtils.isBlank(adapter.getPagination().getNext())) {
                        fetchRelatedVideos();
                    }
                }
            }
        });

        progressBarLoadingMore = getLayoutInflater().inflate(R.layout.progress_bar_loading_layout, null);
        AppUtils.changeStatusBarStuff(this);
        ProgressBar progressBarView = (ProgressBar) progressBarLoadingMore.findViewById(R.id.progressBar1);
        progressBarView.setIndeterminate(true);
        avpVideoList.addFooterView(progressBarLoadingMore);
        progressBarLoadingMore.setVisibility(View.GONE);
    }

    private void setCustomActionBar() {


        // Inflated without a parent; ActionBarUtils.setCustomView places it, after which its
        // parent is the Toolbar cast below.
        customBarView = LayoutInflater.from(this).inflate(R.layout.avp_custom_action_bar, null);

        ActionBarUtils.setCustomView(this, customBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        /*Remove the toolbar's default padding and content insets*/
        final Toolbar parent = (Toolbar) customBarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);


        ActionBarUtils.setTitle(this, "");
        final TextView notificationCountTextView = (TextView) customBarView.findViewById(R.id.notification_count);

        // Cart badge rule: 0 hides it, 1 to 99 shows the number, and larger counts show "99+".
        // Example: 42 shows "42" and 150 shows "99+".
        int countCartInt = AppSession.getInstance().getMainUser().getCart_count();
        if (countCartInt == 0) {
            notificationCountTextView.setVisibility(View.GONE);
        } else if (countCartInt < 100) {
            notificationCountTextView.setText(String.valueOf(countCartInt));
            notificationCountTextView.setVisibility(View.VISIBLE);
        } else {
            notificationCountTextView.setText("99+");
        }
        FrameLayout cartLayout = (FrameLayout) customBarView.findViewById(R.id.cartIcon);
        ImageView ivCartButtonIc = (ImageView) customBarView.findViewById(R.id.cart_button_ic);
        cartLayout.setVisibility(View.GONE);

        // The cart icon image is loaded with Glide whenever cart settings exist. Whether the cart
        // is shown is decided separately below, and guests never see it.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
            Glide.with(this).load(AppSession.getInstance().getObvoMexClient().getShopping_cart().getCart_icon()).into(ivCartButtonIc);
        }

        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled() && !AppUtils.isGuestUser()) {
            cartLayout.setVisibility(View.VISIBLE);

        } else {
            cartLayout.setVisibility(View.GONE);
        }

        AppUtils.changeHeaderImageViewTintColor(this, ivCartButtonIc);

        cartLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Guests get the warning from checkGuestUserWithWarning and the cart does not
                // open.
                if (checkGuestUserWithWarning()) {
                    Intent cartIntent = new Intent(AdvancedVideoPlayerActivity.this, ShoppingCartActivity.class);

                    Bundle commerceUserBundleObject = new Bundle();
                    cartIntent.putExtra("productBundle", commerceUserBundleObject);
                    startActivity(cartIntent);
                }

            }
        });

        // Header title and logo come from the card's theme, then the main feed theme, then the
        // community.
        if (newsFeedItem != null && newsFeedItem.getThemeInfo() != null) {
            ActionBarUtils.setCustomHeaderTitle(this, newsFeedItem.getThemeInfo().getName(), true);
            ActionBarUtils.setCustomHeaderLOGO(this, newsFeedItem.getThemeInfo().getLogo_image(), true, feedTopicShape, imageOptions);
        } else if (mainFeedThemeInfo != null) {
            ActionBarUtils.setCustomHeaderTitle(this, mainFeedThemeInfo.getName() != null ? mainFeedThemeInfo.getName() : AppSession.getInstance().getCommunity().getName(), true);
            ActionBarUtils.setCustomHeaderLOGO(this, mainFeedThemeInfo.getLogo_image() != null ? mainFeedThemeInfo.getLogo_image() : AppSession.getInstance().getCommunity().getIconUrl(), true, feedTopicShape, imageOptions);
        } else {
            ActionBarUtils.setCustomHeaderTitle(this, AppSession.getInstance().getCommunity().getName(), true);
            ActionBarUtils.setCustomHeaderLOGO(this, AppSession.getInstance().getCommunity().getIconUrl(), true, feedTopicShape, imageOptions);
        }

        customBarView.findViewById(R.id.toolbar_btn_back).setOnClickListener(this);
        try {
            // A missing theme or a bad color string falls back to a black header button.
            customBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.parseColor(mainFeedThemeInfo.getHeader_theme_color()));
        } catch (Exception e) {
            customBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
        }
        AppUtils.changeHeaderImageViewTintColor(this, ((ImageView) customBarView.findViewById(R.id.toolbar_btn_back)));
        AppUtils.setTextColorOnToggle(this, customBarView.findViewById(R.id.custom_header_title));
        AppUtils.changeHeaderBackgroundFromApi(this, customBarView.findViewById(R.id.home_button_feeds));

        // Set up the Vizbee cast button in the custom action bar
        setVizbeeCastButton(customBarView, this);

        AppUtils.changeStatusBarStuff(this);
    }

    /*
     * Main Video player class for app which handles playback for Ooyala,
     * IVS, the ExoPlayer based player and Chromecast.
     */

	private void updateCartCount() {
		// Refreshes the cart badge from the session user with the same 0, under 100 and "99+" rule
		// as setCustomActionBar. It does nothing before the action bar exists, and exceptions are
		// printed.
		try {
			if (customBarView != null) {
				MainUser mainUser = AppSession.getInstance().getMainUser();
				TextView tv = (TextView) customBarView
						.findViewById(R.id.notification_count);
				if (mainUser.getCart_count() == 0) {
					tv.setVisibility(View.GONE);
				} else if (mainUser.getCart_count() < 100) {
					tv.setText(String.valueOf(mainUser.getCart_count()));
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setText("99+");

					tv.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * Reads the intent. In card mode it unpacks the card, takes the intent URL as its playable
	 * URL, and starts stream resolution when the card has an embed code or no URL. In single-video
	 * mode it reads the thumbnail URL and title, and can extract a thumbnail frame from the file.
	 */
	private void getIntentData() {
		configuration = getResources().getConfiguration();
		intent = getIntent();
		isSingleVideo = intent.getBooleanExtra("extra_single_video", false);
		isFromExtras = intent.getBooleanExtra("is_from_extras", false);
		url = intent.getStringExtra("url");
		if (!isSingleVideo) {
			newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(
					intent.getExtras().getBundle("newsfeeditem"));
			// The schedule id is read here so that onDestroy can report it even after the playing
			// card changes.
			scheduleBuilderId = newsFeedItem.getScheduleBuilderItemId();
			newsFeedItem.playableUrl = url;
			openVideoId = newsFeedItem.getId();
			firstCardItem = newsFeedItem;
			// An embed code wins: its stream is resolved for mOoyala. Otherwise a card with an
			// empty URL goes through setUrl, and a non-empty URL is used as given.
			if (!TextUtils.isEmpty(firstCardItem
					.getContent().getEmbed_code()))
				setOoyalaVideo(firstCardItem);
			else if (TextUtils.isEmpty(firstCardItem
					.playableUrl))
				setUrl(firstCardItem);
		} else {
			thumbnailUrl = intent.getStringExtra("urlThumbnail");
			singleVideoTitle = intent.getStringExtra("singleVideoTitle");
			if (intent.getBooleanExtra("createVideoThumb", false)) {
				// MINI_KIND asks the platform for a small thumbnail decoded from the file at url.
				thumb = ThumbnailUtils.createVideoThumbnail(url,
						MediaStore.Video.Thumbnails.MINI_KIND);
			}
		}
	}

	/**
	 * Starts local playback and seeks to the given position, then starts buffering checks. The
	 * spinner is shown only when no cast session exists.
	 */
	private void startVideo(long seekls) {
		if (!CastDataProviderSingleton.getInstance().hasCurrentSession()) {
			progressBar.setVisibility(View.VISIBLE);
		}
		start();
		seekTo(seekls);
		updateBufferingStatus();
	}

	/**
	 * Replaces any queued buffering check with one a second from now; bufferingRunnable queues the
	 * next one until playback runs.
	 */
	private void updateBufferingStatus() {
		bufferingHandler.removeCallbacks(bufferingRunnable);
		bufferingHandler.postDelayed(bufferingRunnable, 1000);
	}

	/**
	 * Pairs with onStop: the shared ExoPlayer and audio-player listeners are added here and
	 * removed there.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (ExoPlayerSingleton.getInstance().getPlayer() != null) {
			ExoPlayerSingleton.getInstance().getPlayer().addListener(this);
		}
		AudioPlayerInterface.getInstance(getApplicationContext()).addAudioPlayerCallback(this);
	}

	/**
	 * Restarts the loop, refreshes the badge and counts, and clears a finished shopping session.
	 * It then reapplies orientation and either retries a start that was blocked by access or
	 * resumes from stopPosition after an ordinary pause. Cast listeners and minibar resume run
	 * last.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		startUpdateThread();
		updateCartCount();
		refreshView();

		if (ExoPlayerSingleton.getInstance().isVideoFinished()) {
			ExoPlayerSingleton.getInstance().setVideoFinished(false);
			updateSuggestedTabColor();
			videoShoppingAdapter.setVideoShoppingTabSelected(false);
		}
		KeyBoard.hide(this);
		// Landscape is requested again before the layout update, and then orientation is handed
		// back to the sensor.
		if (isInLandscapeMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		updateLayout();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// This branch returns early, so the auto-resume and cast steps below do not run on this
		// pass.
		if (askedUserAccessBeforeVideoPlay) {
			askedUserAccessBeforeVideoPlay = false;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// If access was granted meanwhile, the card starts and the list counts as unlocked;
			// otherwise playback moves on only when some card is unlocked.
			if (userHasAccess(newsFeedItem, false)) {
				allCardLocked = false;
				this.startVideoPlayer(null);
			} else {
				if (shouldPlayNext()) {
					onPlayNext();
				}
			}
			AudioPlayerInterface.getInstance(getApplicationContext()).pause();
			return;
		}
		// Auto-resume is skipped when the user paused, or when isFromVizbee is set.
		if (!isPausedButtonClick && !isFromVizbee) {
			if (isPaused) {
				isPaused = false;
				AudioPlayerInterface.getInstance(getApplicationContext()).pause();
				if (!hasChromeCastSession()) {
					startVideo(stopPosition);
				}
			}
		}
		addVizbeeDeviceConnectionStateListener();
		resumeCastFromMinibar();
	}

	/**
	 * When a cast session is running and marked for display, and this is not a restart, the local
	 * player is stopped at position 0 and the cast UI reflects the remote state.
	 */
	private void resumeCastFromMinibar() {
		if (hasChromeCastSession()) {
			setCastMediaIconState(true);
		}
		if (hasChromeCastSession()
				&& CastDataProviderSingleton.getInstance().isShowCastSession()
				&& !isRestarting) {
			checkNSetResumeSession();
			stop();
			seekTo(0);
			CastDataProviderSingleton.getInstance(this).manageUiForCasting(true,
					checkIsChromeCastPlaying());
		}
	}

	/**
	 * Looks for the row whose content id matches the casting id. That row becomes the current item
	 * and position, and the shopping tab and stock data follow it. Nothing changes when no row
	 * matches or no cast session is shown.
	 */
	private void setSelectedCastPos() {
		if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
			long castingID = CastDataProviderSingleton.getInstance().getCastingID();
			for (int i = 0; i < adapter.getAllItems().size(); i++) {
				if (adapter.getAllItems().get(i).getContent().getId() == castingID) {
					castPos = i;
					adapter.setCurrentVideoPosition(castPos);
					newsFeedItem = adapter
							.getItem(castPos);
					if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping()) {
						videoShoppingBtn.setVisibility(View.VISIBLE);
						syncOutOfStockMerchandise();
					} else {
						videoShoppingBtn.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	}

	/**
	 * refreshes view
	 */
	private void refreshView() {
		// Copies changes recorded by the tracker on other screens into the current card, then
		// redraws the bars. Single-video mode has no card, so it returns at once.
		if (isSingleVideo)
			return;
		if (newsFeedItem == null) {
			if (adapter == null)
				return;
			newsFeedItem = adapter.getItem(adapter.getCurrentVideoPosition());
		}
		LikeAndCommentTracker.LikeAndComments item = tracker.getItem(newsFeedItem.getId());
		if (item == null)
			return;
		// Comment counts only go up here. Example: a card with 4 comments and a tracker with 6
		// becomes 6, while 6 against 4 stays 6.
		if (newsFeedItem.getTotalComments() < item.comments)
			newsFeedItem.setTotalComments(item.comments);
		// A like made elsewhere adds exactly one to the count. Example: 10 likes become 11 and the
		// card is marked as liked.
		if (item.isLikedByMainUser && !newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
			newsFeedItem.setLikes_count(newsFeedItem.getLikes_count() + 1);
			newsFeedItem.setHas_liked(1);
			newsFeedItem.setIs_favorite(item.isFavorite);

		}
		populateDiscussionDetails(newsFeedItem);

	}

	/**
	 * Dismisses any popup, stops the update loop, saves the position, and pauses playback, marking
	 * isPaused so onResume can resume.
	 */
	@Override
	protected void onPause() {
		if (popup != null && popup.getPopupDialog() != null
				&& popup.getPopupDialog().isShowing()) {
			popup.getPopupDialog().dismiss();
			popup = null;
		}
		if (updateThread != null) {
			updateThread.interrupt();
			updateThread = null;
		}
		// Dropping everything on mHandler is what ends the 100 ms loop, because after its first
		// run the loop is a series of posts to this handler.
		mHandler.removeCallbacksAndMessages(null);
		// The position is read before pausing, so onResume restarts from the same point.
		stopPosition = getCurrentPosition();
 		pause();
		isPaused = true;
		super.onPause();
		if (runnable != null)
			orientationHandler.removeCallbacks(runnable);
	}

	/**
	 * Interrupts the loop thread when the screen closes through finish.
	 */
	@Override
	public void finish() {
		if (updateThread != null)
			updateThread.interrupt();
		super.finish();
	}

	/**
	 * The position is saved only while playing; otherwise startVideoPlayer reads the missing key
	 * as 0 and starts from the beginning.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (isPlaying()) {
			savedInstanceState.putLong("videoPosition", getCurrentPosition());
		}
	}

	/**
	 * The home button closes the screen; the call still goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState,
									   PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
	}

	/**
	 * invokes when there is change in configuration of screen
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The manifest is expected to route rotation here, so the layout is redone in place
		// instead of recreating the activity.
		super.onConfigurationChanged(newConfig);
		updateLayout();

	}

	/**
	 * Switches between the landscape layout (description hidden, full screen, navigation and
	 * action bar hidden) and the portrait one (all restored). The switch is done in posted
	 * runnables. The metadata bar is refreshed afterwards, and when auto-rotate is on, orientation
	 * is handed back to the sensor after 500 ms. Errors are logged.
	 */
	private void updateLayout() {
		try {
			configuration = getResources().getConfiguration();
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The fragment change is posted rather than run inline, so it happens after the
				// current configuration callback returns.
				if (!videodescriptionFragment.isHidden()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getFragmentManager()
									.beginTransaction()
									.hide(videodescriptionFragment)
									.commit();
							WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
							getWindow().setAttributes(attrs);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								View rootView = findViewById(
										android.R.id.content).getRootView();
								hideNevigation(rootView);
							}
							ActionBarUtils.hide(AdvancedVideoPlayerActivity.this);
							AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
							isInLandscapeMode = true;
						}
					}, 0);
				}
			} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (!videodescriptionFragment.isVisible()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getFragmentManager()
									.beginTransaction()
									.show(videodescriptionFragment)
									.commit();
							videodescriptionFragment.getView().setVisibility(
									View.VISIBLE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								findViewById(
										android.R.id.content).getRootView()
										.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
							}
							WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
							getWindow().setAttributes(attrs);
							// The action bar returns after 500 ms, and only if the screen is still
							// portrait then.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// making action bar visible only if
									// orientation is portrait
									if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
										ActionBarUtils.show(AdvancedVideoPlayerActivity.this);
								}
							}, 500);
							AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
							isInLandscapeMode = false;
						}
					}, 0);
				}
			}
			runOnUiThread(showMetadataOverlay);
			// Only when the system auto-rotate setting is on is orientation released after 500 ms;
			// otherwise any forced orientation stays.
			if (android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}, 500);
			}
		} catch (Exception e) {
			AndroidLogger.logException(e.getMessage());
		}
	}

	/**
	 * A touch down shows the hidden controller for BRIGHTCOVE and IVS, for AVP once prepared, or
	 * at any time during a cast session, and consumes the event.
	 */
	@Override
		public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!controller.isShowing()
					&& ((currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE
						|| currentVideoPlayerType == VideoPlayerType.IVS)
					|| (currentVideoPlayerType == VideoPlayerType.AVP
					&& isMediaPlayerPrepared))
					|| hasChromeCastSession()) {
				controller.show();
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the loop when none exists or the old one was interrupted. Every 100 ms it saves the
	 * position, and in landscape with the system bars visible it shows the controller once. While
	 * the controller is hidden, it returns the window to full screen with navigation hidden.
	 */
	@SuppressLint("InlinedApi")
	private void startUpdateThread() {
		if (updateThread == null || updateThread.isInterrupted()) {
			updateThread = new Thread(new Runnable() {
				View main_layout = findViewById(android.R.id.content)
						.getRootView();
				private Handler mHandler = new Handler();
				private boolean canShow = true;
				@Override
				public void run() {
					// The activity's handler is created on the main thread in onCreate, so after
					// the first run every repeat runs on the main looper every 100 ms.
					AdvancedVideoPlayerActivity.this.mHandler.postDelayed(this, 100);
					// Keeps stopPosition current so that onPause and networkReceiver have a recent
					// position.
					stopPosition = getCurrentPosition();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (main_layout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE
								&& controller != null
								&& configuration != null
								&& configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
								){

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// canShow lets the controller be raised once per stretch
										// of visible system bars, so the loop does not keep
										// reopening it.
										if (!controller.isShowing() && canShow) {
											controller.show();
											canShow = false;
										}
									} catch (WindowManager.BadTokenException e) {
										if (controller.isShowing())
											return;
									} finally {
										// Whenever the controller is hidden, the window goes back
										// to full screen and canShow resets for the next time the
										// bars appear.
										if (!controller.isShowing()) {
											WindowManager.LayoutParams attrs = getWindow()
													.getAttributes();
											attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
											getWindow().setAttributes(attrs);
											hideNevigation(main_layout);
											canShow = true;
										}
									}
								}
							});
						} else if (configuration != null
								&& configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
							canShow = true;
						}
					}
				}
			});
			updateThread.start();
		}

	}

	/**
	 * Hides the navigation bar in sticky immersive mode, so a swipe brings it back only briefly.
	 */
	private void hideNevigation(View main_layout) {
		main_layout.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * Each player type reports its own position. A missing mOoyala or ExoPlayer player gives 0.
	 */
	@Override
	public long getCurrentPosition() {
		if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
			if (mOoyala != null) {
				return mOoyala.getCurrentPosition();
			} else {
				return 0;
			}
		} else if (currentVideoPlayerType == VideoPlayerType.IVS) {
			return ivsPlayer.getCurrentPosition();
		} else if (player != null) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public Object getCurrentPlayingMedia() {
		return newsFeedItem;
	}

	/**
	 * Same dispatch as getCurrentPosition; a missing player gives 0.
	 */
	@Override
	public long getDuration() {
		if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
			if (mOoyala != null) {
				return mOoyala.getDuration();
			} else {
				return 0;
			}
		}else if (currentVideoPlayerType == VideoPlayerType.IVS) {
			return ivsPlayer.getDuration();
		} else if (player != null) {
			return player.getDuration();
		}
		return 0;
	}

	/**
	 * For ExoPlayer, playing means play-when-ready is set and the state is not ENDED, so a
	 * finished video reads as not playing. Exceptions are logged and read as false.
	 */
	@Override
	public boolean isPlaying() {
		try {
			if (currentVideoPlayerType == VideoPlayerType.OOYALA && mOoyala != null) {
				return mOoyala.isPlaying();
			}else if (currentVideoPlayerType == VideoPlayerType.IVS) {
				return ivsPlayer.isPlaying();
			} else if (player != null) {
				return (player.getPlayWhenReady() && player
						.getPlaybackState() != Player.STATE_ENDED);
			}
		} catch (Exception e) {
			AndroidLogger.logException(e.getMessage());
		}
		return false;
	}

	/**
	 * Example: positions 180 and 360 are sent and 200 is not. A second call with 360 right after
	 * the first is skipped, because previousSendDuration already holds 360. Nothing is sent at
	 * position 0, for non-IVS types, or when resume is off.
	 */
	@Override
	public void setResumeDuration(long currentPlayBackPosition) {
		// Reports the IVS resume position every 180 units of playback
		if((currentPlayBackPosition !=0 )&&(currentVideoPlayerType == VideoPlayerType.IVS) &&resumeDataModel.getResumed()
				&&(previousSendDuration != currentPlayBackPosition )
				&& (currentPlayBackPosition % 180 == 0)){
			previousSendDuration = currentPlayBackPosition;
			RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext())
							.getAccessToken(), newsFeedItem.getId(),
					newsFeedItem.getType(), currentPlayBackPosition, 1);
		}
	}

	/**
	 * Every seek on an IVS card with resume on reports the new position at once, without the 180
	 * step.
	 */
	@Override
	public void setSeekDuration(long currentPlayBackPosition) {
		if (currentVideoPlayerType == VideoPlayerType.IVS && resumeDataModel.getResumed()) {
			RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext())
							.getAccessToken(), newsFeedItem.getId(),
					newsFeedItem.getType(), currentPlayBackPosition, 1);
		}
	}


  /**
   * Pauses the active player without releasing it. ExoPlayer only has play-when-ready cleared.
   */
  private void pauseVideoMedia() {
    if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
      if (mOoyala != null) mOoyala.pause();
    } else {
      if (currentVideoPlayerType == VideoPlayerType.IVS){
        ivsPlayer.pause();
      }else if (player != null) player.setPlayWhenReady(false);

    }
  }

  /**
   * Unlike start and pause, this is not blocked while casting. The mOoyala player is fully
   * stopped, IVS is stopped, and ExoPlayer is only paused.
   */
  @Override public void stop() {
    if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
      if (mOoyala != null) {
        mOoyala.stopOoyalaPlayer();
      }
    } else {
      if (currentVideoPlayerType == VideoPlayerType.IVS){
        ivsPlayer.stop();
      }else if (player != null) player.setPlayWhenReady(false);

    }
  }

  /**
   * The position is narrowed to int for the mOoyala player; IVS and ExoPlayer take the long as it
   * is.
   */
  @Override public void seekTo(long l) {
    if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
      if (mOoyala != null) mOoyala.seekTo((int) l);
    } else {
      if (currentVideoPlayerType == VideoPlayerType.IVS){
        if (ivsPlayer!=null) ivsPlayer.seekTo(l);
      }else if (player != null) player.seekTo(l);

    }
  }

  /**
   * Ignored while a cast device is connected, so the local player stays silent during casting.
   */
  @Override
  public void start() {
    if (!isChromeConnected) {
      AndroidLogger.logMessage("$$$ startWithResult");
      startVideoMedia();
    }
  }

  /**
   * Ignored while casting, matching start.
   */
  @Override
  public void pause() {
    if (!isChromeConnected) {
      AndroidLogger.logMessage("$$$ pause");
      pauseVideoMedia();
    }
  }


  /**
   * Does nothing after back was pressed. For IVS and ExoPlayer it forces a re-prepare first. If
   * shouldAutoPlay is false, it pauses right away, so the player is ready but not playing. The
   * user-pause flag is then cleared.
   */
  private void startVideoMedia() {
    if (isBackPressedClick) return;
    if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
      if (mOoyala != null) mOoyala.start();
    } else {
      playerNeedsPrepare = true;
      if (currentVideoPlayerType == VideoPlayerType.IVS){
        //Check for the player to be initialized and then play
        initiatePlayerControls();
        if (ivsPlayer != null) ivsPlayer.play();
      }else {
        preparePlayer(contentUri, true);
        if (player != null) player.setPlayWhenReady(true);
      }
    }
    if (!shouldAutoPlay())
      pause();
    isPausedButtonClick = false;
  }


  /**
   * Read from the cached configuration, which changeOrientation updates as soon as it forces an
   * orientation.
   */
  @Override
  public boolean isFullScreen() {
    return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Relies on isInLandscapeMode, which updateLayout's runnables set, so it switches to the side
   * the layout is not currently on.
   */
  @Override
  public void toggleFullScreen() {
    if (isInLandscapeMode)
      changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
    else
      changeOrientation(Configuration.ORIENTATION_LANDSCAPE, false);

  }

  /**
   * Marks a user pause so that onResume does not restart the video.
   */
  @Override
  public void onPauseButtonClicked() {
    isPausedButtonClick = true;
  }


  @Override
  public boolean isAapPausedOnCallback() {
    return isAapPlaying;
  }

  /**
   * Two seconds after a forced rotation, orientation is handed back to the sensor, but only if
   * system auto-rotate is on. onPause cancels the pending runnable.
   */
  private void changeToUnspecifiedOrientation() {
    runnable = new Runnable() {
      @Override
      public void run() {
        if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
          //phone rotation is allowed
          AdvancedVideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

      }
    };
    // Delay for 2 sec.
    int delay = 2000;
    orientationHandler.postDelayed(runnable, delay);


  }

  /**
   * Forces the orientation and writes it into the cached configuration, then relays out. Unless
   * the caller passes true, the lock is released after two seconds; openDiscussion and the error
   * dialog pass true to stay in portrait.
   */
  private void changeOrientation(int orientationType, boolean dontChangeToUnspecifiedOrientation) {
    switch (orientationType) {
      case Configuration.ORIENTATION_PORTRAIT:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        break;
    }

    updateLayout();
    if (!dontChangeToUnspecifiedOrientation)
      changeToUnspecifiedOrientation();
  }

  /**
   * Each case label pair covers the portrait bar and the overlay copy of the same action, so both
   * act on the current card.
   */
  @Override public void onClick(View v) {

    switch (v.getId()) {


      case R.id.ivCardActionMenu:
      case R.id.iv_meta_data_CardActionMenu:
        showCardMenu(this.newsFeedItem, findViewById(R.id.linear_root), v);
        break;

      case R.id.suggestedVideosBtn:
        this.updateSuggestedTabColor();
        this.videoShoppingAdapter.setVideoShoppingTabSelected(false);
        break;
      case R.id.toolbar_btn_back:
        this.onBackPressed();
        break;

      case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
      case R.id.iv_metadata_Comment:
      case R.id.tv_comment:
        openChat();
        break;

      case R.id.videoShoppingBtn:
        this.updateVideoShoppingSelectedTab();
        this.videoShoppingAdapter.setVideoShoppingTabSelected(true);
        break;

      case R.id.like_count_bar_layout:
        ApplicationPager.openLikeDetailScreen(this, this.newsFeedItem.getAftyDiscussionId(), this.newsFeedItem.getLikeFrequency(), false);
        break;
      case R.id.ivLike:
      case R.id.iv_metadata_Like:
        if (checkGuestUserWithWarning()) {
          // A first like updates the card locally, with frequency, flag and count, before
          // requestLike sends it. Tapping again on a liked card goes to unlikeContent.
          if (this.newsFeedItem.getHas_liked() == 0) {
            AppUtils.sendLikedevent(this, null, this.newsFeedItem);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(this, null,
                this.newsFeedItem);
            this.newsFeedItem.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
            this.newsFeedItem.setHas_liked(1);
            this.newsFeedItem.increaseLikeCount();
            this.requestLike(this.newsFeedItem, false, LikeType.LIKE);
          } else {
            unlikeContent(this.newsFeedItem);
          }

        }
        break;
      case R.id.ivFavorite:
      case R.id.iv_metadata_ivFavorite:
        if (checkGuestUserWithWarning()) {
          AppUtils.sendFavoriteEvent(this, null, this.newsFeedItem);
          // The event is sent before the toggle; whether to favorite or unfavorite depends on the
          // card's current state.
          if (!newsFeedItem.is_favorite())
            requestFavorite(this.newsFeedItem);
          else
            requestUnFavorite(this.newsFeedItem);
        }
        break;
    }

  }


  /**
   * Works only when improvised likes are enabled. When comments are limited to VIP users and the
   * user is not VIP, the VIP popup opens instead of the reaction picker. Returning true stops the
   * tap that would follow.
   */
  @Override public boolean onLongClick(View v) {
    if (!AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) return false;
    switch (v.getId()) {
      case R.id.ivLike:
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null
            && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()
            && mainUser != null && !mainUser.isObvoMexVip()) {

          // Show the VIP popup for users who are not VIP
          new DialogActivity.Builder(this)
              .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class
                  : BecomeVIPFragment.class)
              .dimBackground(true)
              .enableCloseButton(true)
              .show();

        } else if (checkGuestUserWithWarning())
          showLikePopup(v, this.newsFeedItem);

        return true;
    }
    return false;
  }

  /**
   * Redraws the bars, then broadcasts the card's counts, like type, frequency, favorite flag and
   * liking users, so other screens can update the same card. Nothing is sent once the activity is
   * destroyed.
   */
  @Override
  protected void refreshLikeBarUI(NewsFeedItem feedItem) {
    populateDiscussionDetails(feedItem);
    if (!isDestroyed()) {
      Intent likeBroadCastIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
      likeBroadCastIntent.putExtra("itemID", feedItem.getId());
      likeBroadCastIntent.putExtra("comment_count", feedItem.getTotalComments());
      likeBroadCastIntent.putExtra("is_liked", feedItem.getHas_liked());
      likeBroadCastIntent.putExtra("like_count", feedItem.getLikes_count());
      likeBroadCastIntent.putExtra("like_type", feedItem.getLikeType().getTypeName());
      likeBroadCastIntent.putExtra("like_frequency", ConversionHelper.objectToJson(feedItem.getLikeFrequency()));
      likeBroadCastIntent.putExtra("is_favorite", feedItem.is_favorite());
      likeBroadCastIntent.putParcelableArrayListExtra("liked_by", feedItem.getLikedByUsers());
      sendBroadcast(likeBroadCastIntent);
    }

  }

  /**
   * For a guest during the replay animation, returns false without showing the guest warning;
   * every other case defers to the superclass.
   */
  @Override public boolean checkGuestUserWithWarning() {
    if (AppSession.getInstance().getMainUser().isGuest()) {
      if (isReplayAnimationOnGoing){
        return false;
      }
      return super.checkGuestUserWithWarning();
    }
    return super.checkGuestUserWithWarning();
  }

  /**
   * Opens comments only for cards the user may access; a denied card shows its access dialog
   * instead.
   */
  private void openChat() {

    if (!userHasAccess(newsFeedItem, true))
      return;

    if (!commentClicked)
      openDiscussion(newsFeedItem, false);


  }

  /**
   * Works out the card's discussion group on a new thread and opens the chat screen on the UI
   * thread. Guests without a discussion get a toast. A missing discussion is created, and an
   * existing one is fetched. Errors reset commentClicked.
   */
  private void openDiscussion(final NewsFeedItem item, final boolean status) {
    commentClicked = false;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String discussionId = item.getAftyDiscussionId();
          // Guests, or sessions without a user, cannot create a discussion, so a card with no
          // discussion id or no comments stops here.
          if ((AppSession.getInstance().getMainUser() == null
              || AppSession.getInstance().getMainUser().isGuest())
              && (StringUtils.isBlank(discussionId) || item.getTotalComments() == 0)) {

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(AdvancedVideoPlayerActivity.this, R.string.no_comments_available, Toast.LENGTH_SHORT)
                    .show();
                commentClicked = false;
              }
            });

            return;

          }
          Group group;

          // With no discussion id, a group is created and its id is stored on the card. A 451
          // status for a user whose email is not verified opens the verification reminder; every
          // other failure shows the response error.
          if (StringUtils.isBlank(discussionId)) {
            Response response = RestContext.createAltGroup(
                AdvancedVideoPlayerActivity.this, item);
            if (!response.isSuccess()) {

              commentClicked = false;

              if (response.getHttpStatusCode() == 451) {
                if (AppSession.getInstance().getMainUser().isEmailVerified()) {
                  showResponseError(response);
                } else {
                  startActivity(new Intent(AdvancedVideoPlayerActivity.this, ReminderVerifyEmailActivity.class));
                  return;
                }
              } else {
                showResponseError(response);
              }

              return;
            }

            group = (Group) response;

            item.setAftyDiscussionId(group.getId());

          } else {
            // An existing discussion is fetched behind a progress dialog, which is dismissed on
            // both success and failure.
            showProgressDialog(R.string.dialog_msg_wait);
            Response response = RestContext.getGroup(discussionId);
            if (!response.isSuccess()) {
              showResponseError(response);
              commentClicked = false;
              dismissProgressDialog();
              return;
            } else {
              dismissProgressDialog();
              commentClicked = false;
            }
            group = (Group) response;
          }

          final Group g = group;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {

              // The screen is held in portrait without releasing it later, the tracker is reset to
              // this card alone, and the group travels as JSON under the "group_key" preference.
              // The bundle's "group" entry is left null.
              changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
              LikeAndCommentTracker likeAndCommentHelperManager = LikeAndCommentTracker.getInstance();
              likeAndCommentHelperManager.clearTrackerArrayList();
              int likeCount = item.getLikes_count();
              likeAndCommentHelperManager.addItem(item.getId(), likeCount, item.getTotalComments(),
                  item.getHas_liked(), item.is_favorite());
              String json = new Gson().toJson(g);
              SharedPref.getInstance(AdvancedVideoPlayerActivity.this).setValueByKey("group_key", json);
              Bundle bundle = new Bundle();
              bundle.putBundle("group", null);
              bundle.putBundle("newsfeeditem", item.toBundle());
              bundle.putBoolean("status", status);
              ApplicationPager.openDiscussionChatWithCardUi(AdvancedVideoPlayerActivity.this, bundle);
            }
          });
        } catch (Exception ex) {
          commentClicked = false;
        }
      }
    }).start();
  }

  /**
   * Decides whether a card may play, showing the matching unlock dialog only when showDialogs is
   * true. The skip-login build flag and single-video mode always grant access. Guests on cards
   * restricted by age or gender get the guest check. Each unlock type listed below denies, and
   * every other type grants.
   */
  private boolean userHasAccess(NewsFeedItem item, boolean showDialogs) {
    if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
      return true;
    }

    if (isSingleVideo)
      return true;


    // Clears the saved card on every call, including the silent checks from fetchUrlsForAll and
    // onResume.
    SharedPref.getInstance(this).removeSavedNewsFeedItem();
    boolean userHasAccess = false;
    Bundle bundle = new Bundle();
    bundle.putBoolean("fromAvpPlayer", true);
    int unlockType = item.getUnlockType();
    if(AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()){
      return checkGuestUserWithWarning();
    }
    if (unlockType == 4
        || unlockType == 7
        || unlockType == 10
        || unlockType == 2
        || unlockType == 8) {

      // Dialogs need both showDialogs and a user who passes the guest check, so a guest sees the
      // guest warning instead of the access popup.
      if (showDialogs && checkGuestUserWithWarning()) {
        // Show pop up with the respective allowed access
        bundle.putParcelable("access_control_bean", AccessControlBean.from(item));

        new DialogActivity.Builder(
            AdvancedVideoPlayerActivity.this)
            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
            .dimBackground(true)
            .withExtras(bundle)
            .enableCloseButton(true)
            .show();
      }

      userHasAccess = false;


    } else if (unlockType == 1
        || unlockType == 3) {

      // Both types open the same coin unlock flow.
      if (unlockType == 1) {
        if (showDialogs && checkGuestUserWithWarning()) {
          ContentAccessUtil.unlockCoinCard(AdvancedVideoPlayerActivity.this, AccessControlBean.from(item));
        }
      } else {
        if (showDialogs && checkGuestUserWithWarning()) {
          ContentAccessUtil.unlockCoinCard(AdvancedVideoPlayerActivity.this, AccessControlBean.from(item));
        }
      }

      userHasAccess = false;

    } else if (unlockType == 6) {
      if (showDialogs && checkGuestUserWithWarning()) {
        // A card without a SKU cannot start an in-app purchase, so it gets a fetch-error warning
        // instead.
        if (item.getSku() == null) {
          showWarningDialog(
              getString(R.string.inapp_fetch_product_error));
        } else {
          ContentAccessUtil.openVipPopUpForInAppPurchase(this, AccessControlBean.from(item));
        }
      }

      userHasAccess = false;

    } else if (unlockType == 11) {
      if (showDialogs && checkGuestUserWithWarning()) {
        ContentAccessUtil.openVipPopUpForInAppPurchase(this, AccessControlBean.from(item));
      }

      userHasAccess = false;

    } else if (unlockType == 9) {
      if (showDialogs && checkGuestUserWithWarning()) {
        // The message shows the client's fixed-price start date, and its button is tinted with the
        // primary color after the dialog is shown.
        SubscriptionControlBean bean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setMessage("Your VIP Subscription will begin on " + bean.getFixed_price_start_date())
            .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                  dialog.dismiss();
              }
            })
            .create();
        dialog.show();

        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralButton != null) {
          neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
      }
      userHasAccess = false;
    } else //all unlocked and other cases
      userHasAccess = true;

    return userHasAccess;
  }

  // Spends coins to unlock the card, then starts playback
  private void requestUnlockCard(final NewsFeedItem item) {
    // Spends the card's coin cost through CoinManager. On failure it shows the error and stops. On
    // success it records the unlock on the session user, sends the UnlockContent request, marks
    // the list as unlocked, and starts the card.
    showProgressDialog(R.string.dialog_msg_wait);
    CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
      @Override
      public void onResult(Response response) {
        dismissProgressDialog();
        if (!response.isSuccess()) {
          showResponseError(response);
          return;
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();
        mainUser.addUnlockedContent(String.valueOf(item.getId()));

        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mainUser.getId(), item.getId());
        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
        adapter.notifyDataSetChanged();
        allCardLocked = false;
        startVideoPlayer(null);

      }
    });
  }

    /**
     * Resets the start-to-end flag so the next card's full-video merchandise can be added again. A
     * tap on the shopping list opens a product screen or a link; a tap on the related list plays
     * the card locally or on the cast device.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (isVideoShoppingTabSelected) {
            NewsFeedItem item = videoShoppingAdapter.getAllItems().get(position);
            // A locked merchandise item opens its access dialog, and the current video is stored
            // in ExoPlayerSingleton with the video-shopping flag set.
            if (!userHasAccess(item, true)) {
                ExoPlayerSingleton.getInstance().setFromVideoShopping(true);
                ExoPlayerSingleton.getInstance().setVideoItem(newsFeedItem);
                return;
            }
            AppUtils.sendEngagedevent(this, null, item);
            // A row whose continue button is disabled ignores the tap.
            if (getViewByPosition(position, avp_video_shopping_list).getTag() != null && !((VideoShoppingAdapter.VideoRowHolder) getViewByPosition(position, avp_video_shopping_list).getTag()).btnsave_continue.isEnabled()) {
                return;
            }
            // Internal and Shopify merchandise of type "product" opens VideoShoppingActivity for
            // users past the guest check, except items in the "concert_ticket" category. Other
            // product types fall through to the link below.
            if (item.getContent().getProductType() != null && (item.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
                if (item.getType().toLowerCase().equals("product")) {
                    if (item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(this, null, item);
                    }
                    if (checkGuestUserWithWarning() && !TextUtils.isEmpty(item.getContent().getCategory()) && !item.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                        VideoShoppingActivity.start(this, videoShoppingAdapter.getItem(position), newsFeedItem);
                    }
                    return;
                }
            }
            String linkToOpen;
            // Audio tracks open their Google Play URL; every other item opens its content URL. A
            // blank link does nothing.
            if (item.getType().toLowerCase().equals("audiotrack")) {
                linkToOpen = item.getContent().getGooglePlayUrl();
            } else {
                linkToOpen = item.getContent().getUrl();
            }
            if (StringUtils.isBlank(linkToOpen)) return;
            openLink(this, item.getContent().isUse_restricted_internal_browser(), linkToOpen, !item.getContent().isOpen_externally_on_android(), true);
        } else {
            NewsFeedItem item = getSelectedNewsFeedItem(position);
            if (item == null) {
                return;
            }
            // The tapped row index is stored on the card before smartPlay gets the chance to take
            // over the tap.
            item.setPositionOfVideoPlayedonVizbee(position);
            if (item != null) {
                if (smartPlay(item, 0)) {
                    return;
                }
            }
            if (ivThumbnail != null) {
                ivThumbnail.setVisibility(View.GONE);
            }
            // While every card counts as locked, the highlighted row stays where it was.
            if (!allCardLocked) {
                adapter.setCurrentVideoPosition(position);
            }

            setCastButtonVisibility(!item.getContent().isEnable_live_streaming(), currentVideoPlayerType == VideoPlayerType.IVS);

            // In a cast session a non-live card is loaded on the device unless it is already the
            // casting position. A live card stops casting and plays locally.
            if (hasChromeCastSession()) {
                if (!item.getContent().isEnable_live_streaming()) {
                    if (position != getStartCastingPos()) {
                        castPos = position;
                        seekTo(0);
                        CastDataProviderSingleton.getInstance(this).setInterFace(this);
                        CastDataProviderSingleton.getInstance().loadChromeData();
                        saveCardDetailsDataForMinibarNNoti(true);
                    }
                } else {
                    CastDataProviderSingleton.getInstance(this).stopCasting();
                    play(position, false);
                }
            } else {
                play(position, false);
            }
        }
    }


    private void openLink(Context context, boolean restrictedBrowser, String incomingUrl, boolean inAppBrowser, boolean enableRelativeHandling) {
        AppUtils.openUrl(context, restrictedBrowser, incomingUrl, inAppBrowser, enableRelativeHandling, null);
    }

    /**
     * Moves playback to the card at a list position. The same card without forceReplay is ignored.
     * A card whose URL is still resolving is parked in tempItem and tempPosition until setUrl
     * calls updatePlaying. In single-video mode the one video simply restarts.
     */
    private void play(final int position, boolean forceReplay) {
        if (isSingleVideo) {
            startVideoPlayer(null);
        } else {
            final NewsFeedItem newsFeedItem = getSelectedNewsFeedItem(position);
            if (newsFeedItem == null) {
                return;
            }
            // BRIGHTCOVE cards get a black foreground before loading, checked before the same-card
            // test below.
            if (getPlayerType(newsFeedItem) == VideoPlayerType.BRIGHTCOVE) {
                if (forGroundToHidePreLoad != null)
                    forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
            }
            if (newsFeedItem == this.newsFeedItem && !forceReplay) {
                return;
            }
            this.newsFeedItem = newsFeedItem;
            syncOutOfStockMerchandise();
            setPlayerType(newsFeedItem);
            setupPlayersVisibility();
            // A card with no URL and no failure recorded yet is parked; a card whose URL failed
            // still goes through updatePlaying, and startVideoPlayer then shows the error dialog.
            if (newsFeedItem.playableUrl == null && !newsFeedItem.urlNotFound) {
                tempItem = newsFeedItem;
                tempPosition = position;
            } else {
                updatePlaying(newsFeedItem, position);
            }
            sendGAnalyticsOnPlayVideo();
        }
    }

    /**
     * A position past the end falls back to row 0. Example: three rows and position 5 returns row
     * 0. An empty list returns null.
     */
    private NewsFeedItem getSelectedNewsFeedItem(int position) {
        NewsFeedItem newsFeedItem;
        if (position < adapter.getCount()) {
            newsFeedItem = adapter.getItem(position);
        } else if (adapter.getCount() > 0) {
            newsFeedItem = adapter.getItem(0);
        } else {
            newsFeedItem = null;
        }
        return newsFeedItem;
    }

    /**
     * Makes the card current and moves the highlight, unless every card is locked, then stops any
     * playback and starts the card. Position -1 comes from the URL callbacks and means
     * tempPosition.
     */
    private void updatePlaying(NewsFeedItem newsFeedItem, int position) {
        if (isDestroyed()) {
            return;
        }
        if (!newsFeedItem.urlNotFound) {
            dismissProgressDialog();
        }
        this.newsFeedItem = newsFeedItem;
        if (!allCardLocked) {
            if (position == -1) {
                adapter.setCurrentVideoPosition(tempPosition);
            } else {
                adapter.setCurrentVideoPosition(position);
                castPos = position;
            }
        }
        if (isPlaying()) {
            stop();
        }
        startVideoPlayer(null);
        adapter.notifyDataSetChanged();
    }


    /**
     * Picks list colors from the player type: the AVP color, the mOoyala background setting, or
     * the BRIGHTCOVE setting. Each comes with a darker shade by 30 for dividers. A video-shopping
     * theme replaces these with the fixed dark or light palette.
     */
    private void setBackgroundColor() {

        int primaryColor = AppDelegate.getInstance().getAvpColor();
        int darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);

        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            primaryColor = Color.parseColor(AppDelegate.getInstance().getObvomexClient().getOoyala_player().getOoyala_bg_color());
            darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);
        } else if (currentVideoPlayerType == VideoPlayerType.AVP) {
            primaryColor = AppDelegate.getInstance().getAvpColor();
            darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);
        } else if (currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE) {
            primaryColor = Color.parseColor(AppDelegate.getInstance().getObvomexClient().getBrightcove_bg_color());
            darkerColor = AppUtils.getDarkerColor(Color.parseColor(AppDelegate.getInstance().getObvomexClient().getBrightcove_bg_color()), 30);
        }

        if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_theme())) {
            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                setDarkTheme();
            } else {
                setLightThemeTheme();
            }
        } else {
            setAVPBackgroundColor(primaryColor, darkerColor);
        }
    }

    /**
     * Fixed black palette for the shopping dark theme. Highlights are darker by 9 and dividers by
     * 30, and the divider is hidden in single-video mode.
     */
    private void setDarkTheme() {
        int primaryColor = ContextCompat.getColor(this, R.color.black_color);
        int primaryColorLightTheme = ContextCompat.getColor(this, R.color.white);

        int darkerColor = AppUtils.getDarkerColor(primaryColor, 30);
        adapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColor, 9));
        adapter.setRowColor(primaryColor);
        adapter.setDividerColor(darkerColor);
        avpVideoList.setBackgroundColor(primaryColor);
        adapter.setListBgColor(listTop);


        videoShoppingAdapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColor, 9));
        videoShoppingAdapter.setRowColor(primaryColor);
        videoShoppingAdapter.setDividerColor(darkerColor);
        avp_video_shopping_list.setBackgroundColor(primaryColor);


        findViewById(R.id.list_layout).setBackgroundColor(primaryColor);

        if (isSingleVideo) {
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider).setBackgroundColor(darkerColor);
        }

    }

    /**
     * Fixed white palette for the shopping light theme, using the same 9 and 30 offsets as the
     * dark theme.
     */
    private void setLightThemeTheme() {
        int primaryColor = ContextCompat.getColor(this, R.color.black_color);
        int primaryColorLightTheme = ContextCompat.getColor(this, R.color.white);

        int darkerColor = AppUtils.getDarkerColor(primaryColorLightTheme, 30);
        adapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColorLightTheme, 9));
        adapter.setRowColor(primaryColorLightTheme);
        adapter.setDividerColor(darkerColor);
        avpVideoList.setBackgroundColor(primaryColorLightTheme);

        adapter.setListBgColor(listTop);


        videoShoppingAdapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColorLightTheme, 9));
        videoShoppingAdapter.setRowColor(primaryColorLightTheme);
        videoShoppingAdapter.setDividerColor(darkerColor);
        avp_video_shopping_list.setBackgroundColor(primaryColorLightTheme);


        findViewById(R.id.list_layout).setBackgroundColor(primaryColorLightTheme);

        if (isSingleVideo) {
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider).setBackgroundColor(darkerColor);
        }

    }

    /**
     * Applies one palette to both lists, their container and the divider. The divider is hidden
     * when only one video is listed.
     */
    private void setAVPBackgroundColor(int primaryColor, int darkerColor) {
        adapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColor, 9));
        adapter.setRowColor(primaryColor);
        adapter.setDividerColor(darkerColor);
        avpVideoList.setBackgroundColor(primaryColor);
        adapter.setListBgColor(listTop);


        videoShoppingAdapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColor, 9));
        videoShoppingAdapter.setRowColor(primaryColor);
        videoShoppingAdapter.setDividerColor(darkerColor);
        avp_video_shopping_list.setBackgroundColor(primaryColor);
        videoShoppingAdapter.setListBgColor(listTop);


        findViewById(R.id.list_layout).setBackgroundColor(primaryColor);

        if (isSingleVideo) {
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider).setBackgroundColor(darkerColor);
        }
    }

    /**
     * Auto-advance is allowed only after at least one card was found accessible.
     */
    private boolean shouldPlayNext() {
        return !allCardLocked;
    }

    /**
     * Resolves the card's playable URL. Vimeo links take the best stream and YouTube links go
     * through the extractor, both asynchronously; any other URL is used as given. A card with a
     * null URL would throw here.
     */
    private void setUrl(NewsFeedItem item) {
        AndroidLogger.logMessage(TAG + "!!!!item! setUrl url : " + item.getContent().getUrl());

        final String url = item.getContent().getUrl();
        if (url.contains("vimeo")) {
            VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
                @Override
                public void onSuccess(VimeoVideo video) {
                    String playableUrl = video.getBestStream();
                    if (playableUrl != null) {
                        item.playableUrl = playableUrl;
                        // Only the card parked by play is started when its URL arrives; other
                        // cards just keep the resolved URL for later.
                        if (tempItem == item) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePlaying(item, -1);
                                }
                            });
                        }
                    } else {
                        // A Vimeo response without a stream marks the card so that later starts
                        // show the not-available dialog instead of waiting.
                        item.urlNotFound = true;
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    AndroidLogger.logException(throwable.getMessage());
                }
            });
        } else if (url.contains("youtube") || url.contains("youtu.be")) {
            new YoutubeExtractor(this, url, new YouTubeExtractionCallback() {
                @Override
                public void onUrlExtracted(String extractedUrl) {
                    if (!TextUtils.isEmpty(extractedUrl)) {
                        item.playableUrl = extractedUrl;
                        if (tempItem == item) {
                            updatePlaying(item, -1);
                        }
                    } else {
                        onFailed(null);
                    }
                }

                @Override
                public void onFailed(String error) {
                    item.urlNotFound = true;
                    if (tempItem == item) {
                        // For the parked card the failure shows the error dialog when the user has
                        // access. When access is denied, the card becomes current and onResume
                        // retries after the access dialog.
                        if (userHasAccess(tempItem, true)) {
                            showErrorPlayingDialog(item.getContent().getTitle(), getString(R.string.video_not_available), getString(R.string.button_ok));
                        } else {
                            AdvancedVideoPlayerActivity.this.newsFeedItem = tempItem;
                            askedUserAccessBeforeVideoPlay = true;
                        }
                    }
                    dismissProgressDialog();
                }

            }).extract();
        } else {
            item.playableUrl = url;
        }
    }

    /**
     * Resolves an embed-code stream asynchronously and stores it as the card's playable URL; a
     * failure is only logged, and the URL stays as it was.
     */
    public void setOoyalaVideo(final NewsFeedItem item) {
        OoyalaStreamURLResolver ooyalaStreamURLResolver = new OoyalaStreamURLResolver(AdvancedVideoPlayerActivity.this, item);
        ooyalaStreamURLResolver.execute(new VideoURLResolver.VideoURLRequestCallback() {
            @Override
            public void onSuccess(String streamURL) {
                AndroidLogger.logMessage(TAG + "streamURL: " + streamURL);
                item.playableUrl = streamURL;
            }

            @Override
            public void onFailure(String errorMessage) {
                AndroidLogger.logMessage(TAG + "failure");
            }
        });
    }

    /**
     * Pauses a mOoyala video, resets the start-to-end flag, and then moves to the next unlocked
     * card. When the adapter reports no next video, it replays row 0 with forceReplay.
     */
    @Override
    public void onPlayNext() {
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (isPlaying()) {
                pause();
            }
        }
        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (adapter.hasNextVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition());
            playUnlockedVideos();
        } else {
            play(0, true);
        }
        setCastButtonVisibility();
    }

    /**
     * Searches forward from the row after the current one, or from 0 when the current row is last,
     * for the first card with unlock type 0, and plays it. Example: rows 2 and 3 locked and row 4
     * open, from row 1, plays 4. When none is found, the position only moves by one and nothing
     * plays.
     */
    private void playUnlockedVideos() {
        int newPos = 0;
        List<NewsFeedItem> unlockedItems = adapter.getAllItems();
        boolean isUnlocked = false;
        int position = adapter.getCurrentVideoPosition() + 1;
        if (adapter.getCurrentVideoPosition() == adapter.getAllItems().size() - 1) {
            position = newPos;
        }
        for (int i = position; i < unlockedItems.size(); i++) {
            if (adapter.getItem(i).getUnlockType() == 0) {
                adapter.setCurrentVideoPosition(i);
                isUnlocked = true;
                break;
            }
        }
        if (!isUnlocked) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() + 1);
        } else
            play(adapter.getCurrentVideoPosition(), false);
    }

    /**
     * The cast button is offered only for cards that are not live streams; a live card also ends
     * any connected cast.
     */
    private void setCastButtonVisibility() {
        if (newsFeedItem != null) {
            boolean isChrommeCast = !newsFeedItem.getContent().isEnable_live_streaming();
            setCastButtonVisibility(isChrommeCast, currentVideoPlayerType == VideoPlayerType.IVS);
            if (CastDataProviderSingleton.getInstance().isCastConnected() && !isChrommeCast) {
                CastDataProviderSingleton.getInstance().stopCasting();
            }
        }
    }

    /**
     * Replays the current row with forceReplay, which bypasses the same-card check in play.
     */
    @Override
    public void onReplay() {
        play(adapter.getCurrentVideoPosition(), true);
    }


    /**
     * Steps back one row, wrapping from the first to the last. Example: with 5 rows, previous from
     * row 0 plays row 4.
     */
    @Override
    public void onPlayPrevious() {
        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (adapter.hasPreviousVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        } else {
            adapter.setCurrentVideoPosition(adapter.getCount() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        }
    }

    @Override
    public void onReplayAnimationStart() {
        isReplayAnimationOnGoing = true;
    }

    @Override
    public void onReplayAnimationEnd() {
        isReplayAnimationOnGoing = false;
    }

    /**
     * Sends a progress event only at exactly 25, 50, 75 and 100; any other value sends nothing.
     */
    @Override
    public void fireAnalyticEvent(int progress) {
        if (newsFeedItem != null && !StringUtils.isBlank(newsFeedItem.getId())) {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            if (progress == 25) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_TWENTY_FIVE_PERCENT, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            } else if (progress == 50) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_FIFTY_PERCENT, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            } else if (progress == 75) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_SEVENTY_FIVE_PERCENT, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            } else if (progress == 100) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_HUNDRED_PERCENT, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            }
        }
    }

    /**
     * Each progress tick updates the time-bound merchandise. When the position equals the
     * duration, the shopping list is emptied.
     */
    @Override
    public void onProgress(long curDuration, long getTotalDuration) {
        updateCustomAvailableMerchandiseAt(curDuration);
        if (curDuration == getTotalDuration) {
            videoShoppingAdapter.getAllItems().clear();
            videoShoppingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each time-bound item, a position strictly inside its window adds the item when it is not
     * already listed, not out of stock, and allowed by cardFilters. New items go to the front. A
     * position outside the window removes it. Example: window 150000 to 180000 ms; at 150000
     * nothing is added, at 150001 it appears, and at 180000 it is removed.
     */
    private void updateCustomAvailableMerchandiseAt(long selectedTime) {
        if (newsFeedItem != null && newsFeedItem.isVideo_shopping() && newsFeedItem.getCustom_time_video_merchandise() != null && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
            for (NewsFeedItem item : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                if (item != null) {
                    long startTime = getStartTotalDurationVS(item);
                    long endTime = getEndTotalDurationVS(item);
                    if (selectedTime > startTime && selectedTime < endTime && !TextUtils.isEmpty(item.getId())) {
                        if (!customTimeMerchandiseList.containsKey(item.getId())) {
                            if (!outOfStockHashMap.containsKey(item.getContent().getId())) {
                                if (cardFilters.shouldAddThisCard(item, CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
                                    hasProduct = isHasProduct(item);
                                    // newly available items go to the front of the list
                                    if (customTimeMerchandiseList.size() > 0) {
                                        // A LinkedHashMap cannot insert at the front, so the map
                                        // is rebuilt with the new item first and the old entries
                                        // after it in their previous order.
                                        LinkedHashMap<String, NewsFeedItem> mapTemp = new LinkedHashMap<>();
                                        mapTemp.putAll(customTimeMerchandiseList);
                                        customTimeMerchandiseList.clear();
                                        customTimeMerchandiseList.put(item.getId(), item);
                                        customTimeMerchandiseList.putAll(mapTemp);
                                    } else {
                                        customTimeMerchandiseList.put(item.getId(), item);
                                    }
                                    updateMerchandiseAdapter();
                                }
                            }
                        }
                    } else {
                        if (customTimeMerchandiseList.containsKey(item.getId())) {
                            customTimeMerchandiseList.remove(item.getId());
                            updateMerchandiseAdapter();
                        }
                    }
                }

            }
        }
    }

    /**
     * Rebuilds the shopping list with time-bound items first, newest on top, followed by the
     * full-video items.
     */
    private void updateMerchandiseAdapter() {

        List<NewsFeedItem> feedItems = new ArrayList<>();
        videoShoppingAdapter.getAllItems().clear();

        feedItems.addAll(customTimeMerchandiseList.values());
        feedItems.addAll(startTimeMerchandiseList.values());
        videoShoppingAdapter.addAll(feedItems);

        videoShoppingAdapter.notifyDataSetChanged();

    }

    /**
     * Row count for the controller, 0 before the adapter exists.
     */
    @Override
    public int getListCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    /**
     * Locks the screen in portrait and shows a dialog that cannot be cancelled. Its button
     * releases the orientation and plays the next card. If nobody taps it, setTimerOnAlert
     * dismisses it and advances after 15 seconds.
     */
    private void showErrorPlayingDialog(String title, String content, String aciton) {
        changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(content);
        builder.setNeutralButton(aciton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                onPlayNext();
            }
        });
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        Button positive = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (positive != null) {
            positive.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        positive = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (positive != null) {
            positive.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        setTimerOnAlert(alertDialog, true);

    }

    /**
     * Posts a single auto-dismiss 15 seconds out, replacing any earlier one. If the dialog is
     * still showing then, it is dismissed and the next card plays, or for non-error dialogs the
     * current card restarts. A manual dismiss cancels the post.
     */
    private void setTimerOnAlert(final AlertDialog alert, final boolean isErrorPlaying) {
        removeRunningRunnable();
        timerOnAlertRunnable = new Runnable() {
            public void run() {
                if (alert.isShowing()) {
                    alert.dismiss();
                    if (isErrorPlaying) {
                        onPlayNext();
                    } else {
                        startVideoPlayer(null);
                    }
                }
            }
        };
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            }
        });
        timerHandler.postDelayed(timerOnAlertRunnable, 15000);
    }

    /**
     * Cancels a pending auto-dismiss before a new one is posted, so two dialogs never share one
     * timer.
     */
    private void removeRunningRunnable() {
        if (timerOnAlertRunnable != null) {
            try {
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * In landscape, back only returns to portrait. In portrait it stops or releases the player,
     * sets the flag that blocks any later start, and then leaves.
     */
    @Override
    public void onBackPressed() {

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
        } else {
            if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
                if (mOoyala != null) {
                    mOoyala.stopOoyalaPlayer();
                }
            } else {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.releasePlayer();
                    player = null;
                }
            }

            isBackPressedClick = true;
            super.onBackPressed();
        }
    }

    /**
     * Reports the schedule join when an id exists, and removes the observer, pending posts,
     * billing listener, video-shopping state, receivers and sale timer. A receiver that was never
     * registered raises IllegalArgumentException, which is logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Integer id = scheduleBuilderId;
        if (id != null) {
            RestContext.updateScheduleEventJoinTime(id, false);
        }
        getContentResolver().unregisterContentObserver(contentObserver);
        bufferingHandler.removeCallbacks(bufferingRunnable);
        mHandler.removeCallbacksAndMessages(null);
        try {
            getBilling().removeListener(billingManagerRequestToken);
            try {
                ExoPlayerSingleton.getInstance().setFromVideoShopping(false);
                ExoPlayerSingleton.getInstance().setVideoItem(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unregisterReceiver(contentChangedReceiver);
                unregisterReceiver(networkReceiver);
            }

            if (customRunnable != null) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        } catch (IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * While the video screen is up, the music bar is marked unavailable and hidden, and the app
     * records that the player is visible.
     */
    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        AppDelegate.getInstance().setVideoPlayerVisible(true);
    }

    /**
     * Forwards mOoyala observer updates, with the controller bridge and spinner, only while no
     * cast session exists.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (!hasChromeCastSession()) {
            mOoyala.update(observable, o, oyalaController, progressBar);
        }
    }

    /**
     * Shows the controller on a tap inside the mOoyala layout if it is hidden.
     */
    @Override
    public void playerTouched() {
        if (!controller.isShowing()) {
            controller.show();
        }
    }

    public void setNextAvail(boolean enable) {
        this.isNextAvail = enable;
    }

    /**
     * Marks the player prepared for onTouchEvent, slides the metadata bar away, and connects the
     * controller to this activity.
     */
    private void initiatePlayerControls() {
        //Setup the media controller
        isMediaPlayerPrepared = true;
        changeVisiblityWithAnimation(false);

        controller.setMediaPlayer(this);
    }

    /**
     * Shows only the view for the current type and stops the others. The IVS branch also releases
     * ExoPlayer, loads the stream, fetches resume data for signed-in users, and adds listeners for
     * duration and end.
     */
    private void setupPlayersVisibility() {
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (forGroundToHidePreLoad != null) {
                forGroundToHidePreLoad.setForeground(null);
            }
            simpleExoPlayerView.setVisibility(View.GONE);
            mOoyala.setOoyalaPlayerLayoutVisibilty(true);
            controller.setMediaPlayer(this);
            ivsPlayerView.setVisibility(View.GONE);
            // A playing IVS stream is stopped before the mOoyala layout takes over.
            if(ivsPlayer.isPlaying()) {
                ivsPlayer.stop();
            }
        } else if (currentVideoPlayerType == VideoPlayerType.IVS) {
            forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
            if(player != null) {
                player.releasePlayer();
            }
            simpleExoPlayerView.requestLayout();
            simpleExoPlayerView.invalidate();
            if(ivsPlayer.isPlaying()) {
                ivsPlayer.stop();
            }
            ivsPlayerView.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setVisibility(View.GONE);
            simpleExoPlayerView.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }
            // Guests get no resume data, and the IVS callbacks below check isGuest before they
            // read resumeDataModel.
            if(!AppSession.getInstance().getMainUser().isGuest()) {
                resumeDataModel = new ResumeDataModel();
                isIVSPrepared = false;
                RestContext.getResumeCompletion(SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(),
                        newsFeedItem.getId(), newsFeedItem.getType(), new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {
                                if (response.isSuccess()) {
                                    try {
                                        resumeDataModel.setId(response.getResponse().getJSONObject("data").getInt("id"));
                                        resumeDataModel.setFeedId(response.getResponse().getJSONObject("data").getInt("feed_id"));
                                        resumeDataModel.setResumed(response.getResponse().getJSONObject("data").getBoolean("resumed"));
                                        resumeDataModel.setResumeDuration(response.getResponse().getJSONObject("data").getLong("resume_duration"));
                                        if(isIVSPrepared) {// just in case if seekEvent is fired before event getting hit on onDurationChange
                                            if (resumeDataModel.getId() != 0 && resumeDataModel.getResumed()) {
                                                seekTo(resumeDataModel.getResumeDuration() * 1000);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.d("ResumeResponse", "onResult: error"+e.toString());
                                    }
                                } else {
                                    Log.d("ResumeResponse", "onResult: error");
                                }
                            }
                        });
            }

            ivsPlayer.setUpActionButtons(ivsPlayerView, null, null, null);
            // The IVS stream uses the resolved playable URL when present, otherwise the card's raw
            // URL.
            ivsPlayer.loadURL(newsFeedItem.playableUrl != null ? newsFeedItem.playableUrl : newsFeedItem.getContent().getUrl());
            ivsPlayer.addListener(new IVSPlayerEventListener() {
                // The duration is in milliseconds and the progress maximum in whole seconds.
                // Example: 95500 becomes 95. A stored resume_duration of 120 seeks to 120000.
                @Override
                public void onDurationChanged(Long duration) {
                    ivsPlayer.setMaxDuration(duration);
                    Long durationInSeconds = duration/1000;
                    ivsPlayer.setMaxProgress(Integer.parseInt(String.valueOf(durationInSeconds)));

                    if(!AppSession.getInstance().getMainUser().isGuest()) {
                        isIVSPrepared = true;
                        if (resumeDataModel.getId() != 0 && resumeDataModel.getResumed()) {
                            seekTo(resumeDataModel.getResumeDuration() * 1000);
                        }
                    }
                }

                @Override
                public void onStateChanged(com.amazonaws.ivs.player.Player.State states) {
                    // When an IVS item ends with resume on, position 0 is sent with flag 0.
                    if(states == com.amazonaws.ivs.player.Player.State.ENDED && !AppSession.getInstance().getMainUser().isGuest()) {
                        if(resumeDataModel.getResumed()) {
                            RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(),
                                    newsFeedItem.getId(), newsFeedItem.getType(), 0L, 0);
                        }
                    }
                }
            });
        } else {
            if (forGroundToHidePreLoad != null) {
                forGroundToHidePreLoad.setForeground(null);
            }
            ivsPlayerView.setVisibility(View.GONE);
            if(ivsPlayer.isPlaying()) {
                ivsPlayer.stop();
            }
            simpleExoPlayerView.setForeground(null);
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }
        }
    }

    /**
     * Clears both merchandise maps and, when the client and the card both enable video shopping,
     * shows and selects the shopping tab and loads the full-video items. Otherwise it returns to
     * the suggested tab and hides the shopping tab.
     */
    private void checkIfVideoShoppingEnabled() {
        if (newsFeedItem != null) {
            startTimeMerchandiseList.clear();
            customTimeMerchandiseList.clear();
            if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping()) {
                videoShoppingBtn.setVisibility(View.VISIBLE);
                isVideoShoppingTabSelected = true;
                updateVideoShoppingSelectedTab();
                if (newsFeedItem != null && newsFeedItem.getStart_to_end_video_merchandise() != null && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {

                    addStartTimeMerchandise();
                }
            } else {
                updateSuggestedTabColor();
                videoShoppingBtn.setVisibility(View.GONE);
                underlineVideoShopping.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears stock and merchandise state, collects the content ids of both merchandise lists, and
     * asks for their stock on a new thread. Only a successful response reaches
     * checkIfVideoShoppingEnabled, on the UI thread.
     */
    private void syncOutOfStockMerchandise() {
        outOfStockHashMap.clear();
        itemIds.clear();
        customTimeMerchandiseList.clear();
        startTimeMerchandiseList.clear();
        if (newsFeedItem != null) {
            if (newsFeedItem.getStart_to_end_video_merchandise() != null && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {
                for (int i = 0; i < newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList().size(); i++) {
                    NewsFeedItem newsFeedItem = this.newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList().get(i);
                    try {
                        // Items without content are skipped, so they are never part of the stock
                        // request.
                        if (newsFeedItem.getContent() != null) {
                            itemIds.add(String.valueOf(newsFeedItem.getContent().getId()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (newsFeedItem.getCustom_time_video_merchandise() != null && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                for (int i = 0; i < newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList().size(); i++) {
                    NewsFeedItem newsFeedItem = this.newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList().get(i);
                    try {
                        if (newsFeedItem.getContent() != null) {
                            itemIds.add(String.valueOf(newsFeedItem.getContent().getId()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // out-of-stock status is fetched off the UI thread, then the shopping tab is refreshed
            final ArrayList<String> requestIds = new ArrayList<>(itemIds);
            final NewsFeedItem requestedItem = newsFeedItem;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OutOfStockResponse response = (OutOfStockResponse) RestContext.getOutOfStockInformation(requestIds);
                    if (response != null) {
                        if (response.isSuccess()) {
                            final HashMap<Long, Boolean> outOfStock = new HashMap<>();
                            for (int i = 0; i < response.getWrap_array().size(); i++) {
                                OutOfStockItemStatus itemStatus = response.getWrap_array().get(i);
                                // Only items reported out of stock are stored; anything missing
                                // from the response counts as in stock.
                                if (itemStatus.isOut_of_stock()) {
                                    outOfStock.put(itemStatus.getProduct_id(), itemStatus.isOut_of_stock());

                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the user switched cards while the request ran, the result
                                    // belongs to another card and is dropped; the check is by
                                    // identity.
                                    if (requestedItem != newsFeedItem) {
                                        return;
                                    }
                                    outOfStockHashMap.putAll(outOfStock);
                                    checkIfVideoShoppingEnabled();
                                }
                            });
                        }
                    }
                }
            });
            thread.start();
        }
    }


    /**
     * Runs once per card, guarded by the adapter's start-to-end flag. It clears the list and the
     * timer's row map, then adds every in-stock, filter-approved full-video item and records
     * impressions. Time-bound items only log impressions here; onProgress lists them later.
     */
    private void addStartTimeMerchandise() {
        if (!videoShoppingAdapter.isStartToEndTimeAdded()) {
            videoShoppingAdapter.setStartToEndTimeAdded(true);
            videoShoppingAdapter.getAllItems().clear();
            if (customRunnable != null) {
                customRunnable.getVideoRowHolderHashMap().clear();
            }
            try {
                List<NewsFeedItem> finalMerchandiseList = new ArrayList<>();
                List<NewsFeedItem> cardList = new ArrayList<>();
                if (newsFeedItem.getStart_to_end_video_merchandise() != null &&
                        newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {
                    cardList.addAll(newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList());
                }
                if (newsFeedItem.getCustom_time_video_merchandise() != null &&
                        newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                    cardList.addAll(newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList());
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            List<NewsFeedItem> merchandiseList = new ArrayList<>();
            if (newsFeedItem.getStart_to_end_video_merchandise() != null &&
                    newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {
                for (NewsFeedItem item : newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList()) {
                    if (!outOfStockHashMap.containsKey(item.getContent().getId()) &&
                            cardFilters.shouldAddThisCard(item, CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
                        hasProduct = isHasProduct(item);
                        startTimeMerchandiseList.put(item.getId(), item);

                        // Shopify items are recorded as Shopify merchandise impressions and also
                        // collected for the batched impression call at the end; other items use
                        // the generic feed event.
                        if (item.getContent().getProductType() != null &&
                                item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {

                            merchandiseList.add(item);
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shopify Merchandise Impressions",
                                    AppUtils.getEventPropsImpressions(this, null, item));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this, null, item);
                        } else {
                            AppDelegate.getInstance().getAnalyticsProvider()
                                    .recordEvent("Feed Content Impressions",
                                            AppUtils.getEventPropsImpressions(this, null, item));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this, null, item);
                        }
                    }
                }
            }
            videoShoppingAdapter.addAll(startTimeMerchandiseList.values());
            videoShoppingAdapter.notifyDataSetChanged();
            if (newsFeedItem.getCustom_time_video_merchandise() != null &&
                    newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                for (NewsFeedItem item : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                    if (!outOfStockHashMap.containsKey(item.getContent().getId())) {
                        if (item.getContent().getProductType() != null && item.getContent().getProductType()
                                .equalsIgnoreCase("ShopifyMerchandise")) {
                            merchandiseList.add(item);
                            AppDelegate.getInstance().getAnalyticsProvider().
                                    recordEvent("Shopify Merchandise Impressions", AppUtils.getEventPropsImpressions(this,
                                            null, item));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this, null, item);
                        } else {
                            AppDelegate.getInstance().getAnalyticsProvider()
                                    .recordEvent("Feed Content Impressions",
                                            AppUtils.getEventPropsImpressions(this, null, item));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this, null, item);
                        }
                    }
                }
            }
            if (merchandiseList.size() > 0) {
                ArrayList<IdTypePair> arrayList = new ArrayList<>();
                for (NewsFeedItem innerItem : merchandiseList) {
                    arrayList.add(new IdTypePair(innerItem.getId(), innerItem.getType()));
                }
                TammAnalyticsManager.callCardImpressionAnalytics(arrayList);
            }
        }


    }

    /**
     * Judges an item's sale window against server time. An ended sale marks the item ended and
     * returns false. A sale not yet started marks it not a product and returns false. Every other
     * case returns true, including missing server time, a missing end time or a parse failure.
     */
    private boolean isHasProduct(NewsFeedItem innerItem) {
        //know how much time got left service sale time, This will help to know , how much time remain from sale time
        if (!TextUtils.isEmpty(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
            long currentTimeDiff = ConversionHelper.parseObvomexDateServerTime(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())
                    .getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeDiff);
            if (null != innerItem.getContent() && innerItem.getContent().getSale_end_time() != null) {
                try {
                    String endTime = innerItem.getContent().getSale_end_time();
                    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")
                            .withLocale(Locale.getDefault());
                    long endTimeToMillis = dateTimeFormatter.parseDateTime(endTime).
                            toDate().getTime();
                    innerItem.setSaleEndTimeLeft(endTimeToMillis);
                    hasProduct = true;

                    // Example: end 60000 ms after server time leaves a remaining 60000 and
                    // continues; -5000 marks the sale ended and returns false.
                    long diff = endTimeToMillis - calendar.getTimeInMillis();
                    innerItem.setSaleEndTimeLeft(diff);
                    if (diff <= 0) {
                        innerItem.setSaleEnded(true);
                        return false;
                    }
                    innerItem.setProduct(true);

                    String startTime = innerItem.getContent().getSale_start_time();
                    long startTimeToMillis = dateTimeFormatter.parseDateTime(startTime).
                            toDate().getTime();
                    // A start later than server time marks the item as not a product yet; a start
                    // at or before server time marks it as one.
                    if (startTimeToMillis > calendar.getTimeInMillis()) {
                        innerItem.setProduct(false);
                        return false;
                    } else {
                        innerItem.setProduct(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
        return true;
    }

    /**
     * Maps vr_player 3 to OOYALA, also loading its embed code into mOoyala, 6 to BRIGHTCOVE and 8
     * to IVS. Any other value, a null value or a null card gives AVP.
     */
    private void setPlayerType(NewsFeedItem newsFeedItem) {
        if (null != newsFeedItem && newsFeedItem.getContent().getVr_player() != null) {
            if (newsFeedItem.getContent().getVr_player() == 3) {
                currentVideoPlayerType = VideoPlayerType.OOYALA;
                EMBED = newsFeedItem.getContent().getEmbed_code();
                mOoyala.setEmbedCode(EMBED);
            } else if (newsFeedItem.getContent().getVr_player() == 6) {
                currentVideoPlayerType = VideoPlayerType.BRIGHTCOVE;
            } else if (newsFeedItem.getContent().getVr_player() == 8) {
                currentVideoPlayerType = VideoPlayerType.IVS;
            } else {
                currentVideoPlayerType = VideoPlayerType.AVP;
            }
        } else {
            currentVideoPlayerType = VideoPlayerType.AVP;
        }


    }

    /**
     * Same mapping as setPlayerType but only returned, not stored; for type 3 it still loads the
     * embed code into mOoyala.
     */
    private VideoPlayerType getPlayerType(NewsFeedItem newsFeedItem) {
        VideoPlayerType playerType = VideoPlayerType.AVP;
        if (null != newsFeedItem && newsFeedItem.getContent().getVr_player() != null) {
            if (newsFeedItem.getContent().getVr_player() == 3) {
                playerType = VideoPlayerType.OOYALA;
                EMBED = newsFeedItem.getContent().getEmbed_code();
                mOoyala.setEmbedCode(EMBED);
            } else if (newsFeedItem.getContent().getVr_player() == 6) {
                playerType = VideoPlayerType.BRIGHTCOVE;
            } else if (newsFeedItem.getContent().getVr_player() == 8) {
                playerType = VideoPlayerType.IVS;
            }
        }
        return playerType;
    }


    /**
     * Buffering shows the spinner unless casting, ready hides it, and ended goes to the
     * controller's completion listener, which the mOoyala player also uses.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (!CastDataProviderSingleton.getInstance().hasCurrentSession()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(this);
                break;
            case Player.STATE_ENDED:
                controller.onCompleteListener.onCompletion(null);
                break;

        }
    }


    /**
     * Shows a generic error toast and forces a re-prepare, so the next start rebuilds the media
     * source instead of reusing the failed one.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (error.getCause().toString() != null) {
            Toast.makeText(AdvancedVideoPlayerActivity.this, getString(R.string.warning_msg_undefined_error), Toast.LENGTH_LONG).show();
        }

        playerNeedsPrepare = true;


    }

    /**
     * Creates the VideoPlayer on first use and seeks it to playerPosition, then initializes the
     * source when a prepare is pending and connects the controller. Nothing runs after back was
     * pressed.
     */
    private void preparePlayer(Uri mp4VideoUri, boolean readyToPlay) {
        if (isBackPressedClick) {
            return;
        }
        if (player == null) {
            player = new VideoPlayer(this, simpleExoPlayerView);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            player.initializePlayer(mp4VideoUri, this);
            playerNeedsPrepare = false;
            initiatePlayerControls();
        }
        player.setPlayWhenReady(readyToPlay);
    }

    @Override
    public boolean canPause() {
        return true;
    }


    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onDissmissProgress() {

    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onPreparedAudio(Audio currentAudio, int state) {

    }

    @Override
    public void onTimeChange(long time) {

    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void resetPlayerInfo(int state) {

    }

    /**
     * A newly connected cast device stops local playback and shows the card's thumbnail in place
     * of the video.
     */
    @Override
    public void onCastDeviceConnected() {
        stop();
        updateUiOnStop();
    }

    /**
     * When casting ends, the mOoyala layout is shown again and the thumbnail hidden.
     */
    @Override
    public void onCastDeviceDisconnected() {
        if (null != ooyalaPlayerLayout) {
            ooyalaPlayerLayout.setVisibility(View.VISIBLE);
        }
        if (null != ivThumbnail) {
            ivThumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the card's original thumbnail when it has one, otherwise hides it; a missing image
     * path is logged. It then hides the spinner and the mOoyala layout.
     */
    private void updateUiOnStop() {
        try {
            if (newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl() != null &&
                    !newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl().isEmpty()
            ) {
                ivThumbnail.setVisibility(View.VISIBLE);
                ImageHelper.displayVideoImage(newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl(), ivThumbnail);
            } else {
                ivThumbnail.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }



        if (null != ooyalaPlayerLayout) {
            ooyalaPlayerLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    /**
     * Cancels a pending auto-dismiss, removes the ExoPlayer and audio listeners added in onStart,
     * and marks the player as not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timerOnAlertRunnable != null) {
            timerHandler.removeCallbacks(timerOnAlertRunnable);
        }
        if (ExoPlayerSingleton.getInstance().getPlayer() != null) {
            ExoPlayerSingleton.getInstance().getPlayer().removeListener(this);
        }

        AppDelegate.getInstance().setVideoPlayerVisible(false);
        AudioPlayerInterface.getInstance(getApplicationContext()).removeAudioPlayerCallback(this);

    }


    @Override
    public void playCasting() {
        playChromeCast();
    }

    @Override
    public void pauseCasting() {
        pauseChromeCast();
    }

    /**
     * Forwards the cast seek in seconds, as the parameter name says, to the cast provider.
     */
    @Override
    public void seekToChromeCastingPos(long seekTimeInSec) {
        CastDataProviderSingleton.getInstance().seekToPosition(seekTimeInSec);
    }

    @Override
    public boolean isChromeCastPlaying() {
        return checkIsChromeCastPlaying();
    }

    @Override
    public boolean isChromeCastingPause() {
        return checkIsCastingPause();
    }

    @Override
    public long chromeCastApproximateDuration() {
        return getApproximateSeekBarPosition();
    }

    @Override
    public long chromeGetStreamDuration() {
        return getStreamDuration();
    }

    @Override
    public boolean isChromeCastConnected() {
        return hasChromeCastSession();
    }

    /**
     * Stops the local player at 0 and marks the cast session for display, which
     * resumeCastFromMinibar and restartCasting check.
     */
    @Override
    public void startChromeCastConnecting() {
        seekTo(0);
        stop();
        //Set the flag true if casting session is ON
        CastDataProviderSingleton.getInstance().setShowCastSession(true);
    }

    /**
     * Sets the flag that makes start and pause ignore the local player, and stores the card for
     * the minibar. Connecting also stops local playback at 0.
     */
    @Override
    public void startConnectingToChromeCast(boolean isChecked) {

        this.isChromeConnected = isChecked;
        AndroidLogger.logMessage("===isChromeConnected" + isChromeConnected);
        saveCardDetailsDataForMinibarNNoti(isChecked);

        if (isChromeConnected) {
            stop();
            seekTo(0);
        }


    }

    /**
     * castPos is updated by onItemClick, setSelectedCastPos and updatePlaying.
     */
    @Override
    public int getStartCastingPos() {
        return castPos;
    }

    @Override
    public int getPageNo() {
        return cCastPage;
    }

    @Override
    public void seekBarCastingCurrentStatus(long time) {
        controller.setChromeProgress(time, false);
    }

    @Override
    public void setSelectedCastPosition() {
        setSelectedCastPos();
    }

    @Override
    public String getEndPointMethodName() {
        return endPointMethodName;
    }

    @Override
    public String getMethodId() {
        return endPointMethodId;
    }

    @Override
    public NewsFeedItem getFirstCardItem() {
        return firstCardItem;
    }

    /**
     * The controller's cast progress resets to 0 before moving on, and the list then follows the
     * new casting id.
     */
    @Override
    public void onNextBtnClickedForCasting() {
        controller.setChromeProgress(0, true);
        plaNextChromeCast();
        setSelectedCastPos();
    }

    @Override
    public void onPrevBtnClikedForCasting() {
        controller.setChromeProgress(0, true);
        playPrevChromeCast();
        setSelectedCastPos();
    }


    /**
     * When a device is connected but no session is marked for display, it stops local playback,
     * marks the session, sets isRestarting, saves minibar data, and reloads cast data on the UI
     * thread.
     */
    private void restartCasting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CastDataProviderSingleton.getInstance().isCastConnected()) {
                    if (!CastDataProviderSingleton.getInstance().isShowCastSession()) {
                        stop();
                        seekTo(0);
                        isRestarting = true;
                        //Set the flag true if casting session is ON
                        CastDataProviderSingleton.getInstance().setShowCastSession(true);
                        CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
                        saveCardDetailsDataForMinibarNNoti(true);
                        CastDataProviderSingleton.getInstance().loadChromeData();
                    }
                }
            }
        });
    }


    /**
     * Stores the opening card and endpoint name for the cast minibar and notification; false
     * stores nothing.
     */
    private void saveCardDetailsDataForMinibarNNoti(boolean isCastingSessionOn) {
        if (isCastingSessionOn) {
            AndroidLogger.logMessage(TAG + " video type ::" + newsFeedItem.getType());
            CardDetailsForMinibar cardDetailsForMinibar =
                    new CardDetailsForMinibar();
            cardDetailsForMinibar.setNewsFeedItem(getFirstCardItem());
            cardDetailsForMinibar.setEndPointType(getEndPointMethodName());
            CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivity.this).saveCardItem(cardDetailsForMinibar);
        }
    }

    /**
     * True only when the client settings exist, include video shopping, and enable it.
     */
    private boolean isVideoShoppingEnabledFromCMS() {
        return (AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null &&
                AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping());
    }

    /**
     * A null SKU goes to showErrorIAPFetch. Otherwise the in-app purchase popup opens with unlock
     * type 6, the same type whose branch in userHasAccess opens this popup.
     */
    @Override
    public void onIapUnlock(CustomSku customSku) {
        if (customSku == null) {
            showErrorIAPFetch();
        } else {
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(customSku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(this, accessControlBean);
        }
    }

    /**
     * Adds a placeholder SKU with empty fields for a purchased id not yet in the shared purchased
     * map; nothing happens when that map is null.
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        if (null != InAppItemsBean.getInstance().getPurchasedItems()) {
            HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchasedItems.containsKey(productId)) {
                purchasedItems.put(productId, new CustomSku(productId, "", ""));
            }
        }
    }

    /**
     * Indexes the SKUs by id and attaches them to unpurchased cards with a matching product id:
     * related rows, full-video items, and the current card's time-bound items. With duplicate ids
     * the later SKU wins. A null list does nothing.
     */
    private void updateNewsFeedItems(List<CustomSku> skuDetailsList) {
        if (skuDetailsList == null) {
            return;
        }
        HashMap<String, CustomSku> productItems = new HashMap<>();
        for (CustomSku customSku : skuDetailsList) {
            productItems.put(customSku.getSku(), customSku);
        }
        for (NewsFeedItem item : adapter.getAllItems()) {
            if (!TextUtils.isEmpty(item.getProductId()) && !item.isPurchased()) {
                if (productItems.containsKey(item.getProductId())) {
                    item.setSku(productItems.get(item.getProductId()));
                }
            }
        }
        for (NewsFeedItem item : startTimeMerchandiseList.values()) {
            if (!TextUtils.isEmpty(item.getProductId()) && !item.isPurchased()) {
                if (productItems.containsKey(item.getProductId())) {
                    item.setSku(productItems.get(item.getProductId()));
                }
            }
        }
        if (newsFeedItem.getCustom_time_video_merchandise() != null &&
                newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
            for (NewsFeedItem item : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                if (!TextUtils.isEmpty(item.getProductId()) && !item.isPurchased()) {
                    if (productItems.containsKey(item.getProductId())) {
                        item.setSku(productItems.get(item.getProductId()));
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects product ids still to be priced, skipping null or empty ids and ids already in the
     * purchased map. Duplicates are kept as they appear.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> items) {
        ArrayList<String> inAppitemList = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem feedItem : items) {
            String productId = feedItem.getProductId();
            if ((productId == null || productId.equals("")) || (purchasedItems != null && purchasedItems.containsKey(productId))) {
                continue;
            }
            inAppitemList.add(productId);
        }
        return inAppitemList;
    }

    private void fetchSkuDetailAgain() {
    }

    private void showErrorIAPFetch() {
    }

}
