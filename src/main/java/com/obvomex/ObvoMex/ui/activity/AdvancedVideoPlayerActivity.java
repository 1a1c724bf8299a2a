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

/**
 * Screen that plays one video through the Ooyala, ExoPlayer-based or IVS player fields and shows
 * the card's discussion controls, suggested videos and a shopping list. It also yields playback to
 * the app's audio player through the AudioPlayerCallback methods.
 */
public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick,
        CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Observer{

    private View metaDataControls;
    private TextView tvComment, tvCommentCount;
    private ImageView ivLike, ivFavorite, ivComment, ivCardActionMenu;
    private ImageView ivMetaDataLike, ivMetaDataFavorite, ivMetaDataComment, ivMetaDataActionMenu;
    private TextView tvLikeCount, tvLikeNameCount;
    private View likeCountBar;
    private List<ImageView> likeEmojiList;
    private View listTop;
    private View discussionActionsLayout;
    private LinearLayout metaDataTopRightLayout;

    private View metadataBar;


    private String TAG = AdvancedVideoPlayerActivity.class.getSimpleName();
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SINGLE_VIDEO = "extra_single_video";
    public static final String EXTRA_TITLE_SINGLE_VIDEO = "singleVideoTitle";
    public static final String EXTRA_URL_THUMBNAIL = "urlThumbnail";
    public static final String EXTRA_NEWS_FEED_ITEM = "newsfeeditem";
    public static final String EXTRA_CREATE_VIDEO_THUMB = "createVideoThumb";

    private AdvancedVideoPlayerAdapter adapter;

    private ListView avpVideoList;
    private ListView avp_video_shopping_list;
    private TextView tvNoContent;

    private CustomMediaController controller;

    private String endPointMethodName, endPointMethodId;
    private int tempPosition;

    private NewsFeedItem newsFeedItem, firstCardItem, tempItem;

    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private DisplayImageOptions imageOptions;
    private boolean commentClicked;

    private Intent intent;
    private boolean isInLandscapeMode;
    private Configuration configuration;
    private Handler orientationHandler;

    private FeaturedFeeds mainFeedThemeInfo;
    private boolean isFromExtras, isPausedButtonClick, isReplayAnimationOnGoing, isAlertDisplayed, isBackPressedClick;
    private boolean isSingleVideo;
    private boolean isMediaPlayerPrepared;
    private boolean isLoginAlreadyLaunched;
    private NewsFeedAdapter.CardLayout cardLayoutType;
    private int castPos;
    private int cCastPage = 1;

    private ImageView closed_captioning_button;
    private ImageView closed_captioning_button_portrait;

    private Ooyala mOoyala;
    private boolean pauseByCallback;

    private String singleVideoTitle;
    private String openVideoId;
    private Integer scheduleBuilderId;

    private Thread updateThread;

    private boolean playerNeedsPrepare;
    private boolean isPaused, isVideoShoppingTabSelected = false;

    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;

    private ProgressBar progressBar;

    private boolean isChromeConnected;

    private long playerPosition;
    private String thumbnailUrl;
    private ImageView ivThumbnail;
    private Bitmap thumb;

    private FrameLayout forGroundToHidePreLoad;
    private boolean hasOnceMailShared;

    private Handler mHandler;
    private Runnable runnable;

    private View progressBarLoadingMore;

    private Uri contentUri;

    /**
     * 15000 ms, which is 15 seconds.
     */
    public static final long TIMER_ALERT = 15000L;
    private Timer timer;
    private Runnable timerOnAlertRunnable;
    final Handler timerHandler = new Handler();

    private Popup popup;
    private Fragment videodescriptionFragment;
    private ArrayList<String> listProductId;

    private String url;
    private String EMBED = null;

    private VideoPlayer player;

    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private IVSPlayer ivsPlayer;
    private PlayerView ivsPlayerView;
    private long stopPosition;

    private boolean isFirstVideo = true;
    private boolean allCardLocked = true;
    private boolean isNextAvail = true;
    private TextView suggestedVideosBtn = null;
    private TextView videoShoppingBtn = null;
    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>();
    private LinkedHashMap<String , NewsFeedItem> customTimeMerchandiseList = new LinkedHashMap<>();
    private View underlineSuggestedV, underlineVideoShopping = null;
    private SaleTimerTask customRunnable = null;
    private boolean hasProduct = false;
    private long previousSendDuration = 0;
    private NewsFeedResponse newsFeedResponse = null;
    private HashMap<Long , Boolean > outOfStockHashMap =  new HashMap<>();
    ArrayList<String> itemIds = new ArrayList<>();
    private boolean isIVSPrepared = false;
    private ResumeDataModel resumeDataModel = null;

    private boolean isRestarting = false;

    /**
     * A new audio track starting always pauses the video. The flag lets onSongPause resume only a
     * video that this callback stopped.
     */
    @Override
    public void onPlayingNextSong(int position) {
        pauseVideoMedia();
        pauseByCallback = true;
    }

    /**
     * The video is paused only if it is playing, so the flag stays false when the user had already
     * paused it. The app-wide audio state is marked playing either way.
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
     * Resumes the video only after an audio-driven pause, then clears the flag so a later audio
     * pause does not restart it.
     */
    @Override
    public void onSongPause() {
        if (pauseByCallback) {
            startVideoMedia();
            pauseByCallback = false;
        }
    }

    /**
     * No-op without an adapter or with a null or empty id. Every item with a matching product id
     * is marked, so duplicates all become purchased. The list is not refreshed here;
     * contentChangedReceiver notifies the adapter afterwards.
     */
    private void updateNewsFeedForPurchasedProduct(String productId) {
        if (adapter == null || TextUtils.isEmpty(productId))
            return;

        for (NewsFeedItem newsFeedItem : adapter.getAllItems())
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId))
                newsFeedItem.setPurchased(true);
    }

    /**
     * The two action checks are independent. Any broadcast this receiver gets ends with a list
     * refresh, even one matching neither action.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
     * Playback restarts from stopPosition only for the network-change action while online. Any
     * other broadcast, or going offline, just hides the spinner and resets the status bar.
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
     * Rendering start and buffering end both hide the spinner and allow the pause control.
     * Buffering start shows the spinner and hides pause, so the user cannot pause a stream that is
     * not yet playing.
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
            // Returning false reports the event as unhandled to MediaPlayer.
            return false;
        }
    };

    private Handler bufferingHandler = new Handler();

    // Hides the progress bar once playing, otherwise re-checks the buffering state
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

    private Runnable showMetadataOverlay = new Runnable() {
        @Override
        public void run() {
            showMetaData(false);
        }
    };

    // Forwards Ooyala player events to the media controller
    private OyalaController oyalaController = new OyalaController() {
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

        // Applies the stored caption choice on each start. The Ooyala player does not keep it
        // between videos.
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
     * Identity hash of this instance, used as the key for this screen's billing listener.
     */
    private int billingManagerRequestToken = this.hashCode();

    private Filters.CardFilters cardFilters = null;

    private boolean askedUserAccessBeforeVideoPlay;

    private VideoPlayerType currentVideoPlayerType;

    private View customBarView = null;

    /**
     * Toggles captions based on the player's current state. Both caption buttons are kept in step:
     * alpha 0.5 means off and 1.0 means on. isCloseCaptionEnable is stored so startPlaying can
     * apply it again.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout style comes from a boolean resource, so it is fixed per build.
        cardLayoutType = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? NewsFeedAdapter.CardLayout.NEW_CARD : NewsFeedAdapter.CardLayout.OLD_CARD;

        //Stopping AudioPlayer Media player if available
        stopAudioPlayer();

        listProductId = new ArrayList<>();

        // Must be paired with removal under the same token, or the billing manager keeps a
        // reference to this activity.
        getBilling().addListener(billingManagerRequestToken, this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("user_product_purchase_success");
        filter.addAction("user_product_order_confirmation");

        // Both receivers are registered only from API 26 (O) on, using the not-exported flag from
        // AppUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(contentChangedReceiver, filter, AppUtils.getReceiverNotExportedFlag());
        }

        mHandler = new Handler();
        // Runs before setContentView and initViews because they read values taken from the intent.
        getIntentData(); // Fetching data out of intent

        // Must come before every findViewById call below, or they return null.
        setContentView(R.layout.activity_detailed_videoplayer);

        View view = findViewById(android.R.id.content);
        setChromeBannerView(view);

        AppUtils.changeStatusBarStuff(this);

        adapter = new AdvancedVideoPlayerAdapter(this);
        videoShoppingAdapter = new VideoShoppingAdapter(this);

        orientationHandler = new Handler();

        mainFeedThemeInfo = SharedPref.getInstance(this).getMainThemeInfoObject();

        //Card shape option
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();

        // Square feed topics get rectangular avatar images; every other shape gets the default
        // avatar options.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
            imageOptions = ImageHelper.sRectAvatarImageOption;
        else
            imageOptions = ImageHelper.sAvatarImageOption;

        currentVideoPlayerType = VideoPlayerType.AVP;
        ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
        cardFilters = (new Filters()).new CardFilters();

        // Assumes the intent field and its extras are set by now. A null extras bundle throws
        // here, and a missing key gives layout type 0.
        initViews(intent.getExtras().getInt("video_fragment_layout_type"));

        initDiscussionDetails();
        populateDiscussionDetails(newsFeedItem);

        // Out-of-stock state is synced before the player starts, so the product list is up to date
        // at first display.
        syncOutOfStockMerchandise();


        // Receives savedInstanceState so a recreated activity can restore the player.
        startVideoPlayer(savedInstanceState);

        fetchRelatedVideos();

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
     * Any failure is swallowed so the screen still opens. It is logged only when the exception has
     * a message.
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
     * Every view bound here must exist in the layout set in onCreate. A missing id gives null and
     * the listener setup below throws.
     */
    private void initDiscussionDetails() {
        tvComment = (TextView) findViewById(R.id.tv_comment);

        ivLike = (ImageView) findViewById(R.id.ivLike);
        ivComment = (ImageView) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
        ivCardActionMenu = (ImageView) findViewById(R.id.ivCardActionMenu);
        ivFavorite = (ImageView) findViewById(R.id.ivFavorite);

        likeCountBar = findViewById(R.id.like_count_bar_layout);
        tvLikeNameCount = (TextView) findViewById(R.id.tv_like_name_count);

        // Exactly three emoji slots, in display order.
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
        // A long press on like is handled separately from a tap.
        ivLike.setOnLongClickListener(this);
    }

}
