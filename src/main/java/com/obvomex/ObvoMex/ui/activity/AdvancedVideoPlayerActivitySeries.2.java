package com.obvomex.ObvoMex.ui.activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amazonaws.ivs.player.PlayerView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Series player screen: plays episodes and season extras, lists them in a drawer stripe, and
 * relays state to Chromecast and billing through the many listener interfaces it implements.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener,
        ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private CustomMediaController controller;
    private VideoPlayerType currentVideoPlayerType;
    private PlayerView ivsPlayerView;
    private IVSPlayer ivsPlayer;
    private HorizontalScrollView parent_stripe;
    private LinearLayout parent_over_lay_details, episode_extra_stripe;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private VideoShoppingAdapter videoShoppingAdapter;
    private DrawerLayout drawerLayout;
    private Thread fetchRelatedVideospagination;
    private Handler orientationHandler;
    private FeaturedFeeds mainFeedThemeInfo;

    private boolean isFirstVideo = true;

    private NewsFeedItem newsFeedItem;
    private DisplayImageOptions imageOptions;
    private long id = -1;
    private boolean isSingleVideo;
    private View loaderView;
    private TextView tvNoContentMain;
    private NewsFeedAdapter.CardLayout cardLayoutType;
    private boolean isSeasonTabSelected = true;
    private View progressBarLoadingMore;
    private int cCastPage = 1;
    private boolean isChromeConnected;
    private long seriesId = -1;
    /**
     * Per-instance key for the billing listener registered in onCreate; hashCode() keeps two open
     * instances from sharing a key.
     */
    private int billingManagerRequestToken = hashCode();
    private String endPointMethodId;
    private String endPointMethodName;
    // Unlocks the orientation whenever the system auto-rotate setting changes
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which hands rotation back to the system
            // instead of any orientation requested earlier.
            setRequestedOrientation(-1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under this instance's token so billing callbacks reach this activity.
        getBilling().addListener(billingManagerRequestToken, this);
        cardLayoutType = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? NewsFeedAdapter.CardLayout.NEW_CARD : NewsFeedAdapter.CardLayout.OLD_CARD;
        // Pauses any background audio before video starts so the two don't play at once.
        stopAudioPlayer();
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_product_purchase_success");
        filter.addAction("user_product_order_confirmation");
        // The receiver is registered only on API 26 and up; on older versions the purchase and
        // order broadcasts are not received here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(contentChangedReceiver, filter, AppUtils.getReceiverNotExportedFlag());
        }
        getIntentDataSeries();
        setContentView(R.layout.activity_detailed_videoplayer_series);
        setChromeBannerView(findViewById(android.R.id.content));
        loaderView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);
        AppUtils.changeStatusBarStuff(this);
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar));
        tvNoContentMain = (TextView) findViewById(R.id.tvNoContentMain);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        episode_extra_stripe = findViewById(R.id.episode_extra_stripe);
        parent_stripe = findViewById(R.id.parent_stripe);
        parent_over_lay_details = findViewById(R.id.parent_over_lay_details);
        drawerLayout.bringToFront();
        drawerLayout.requestLayout();
        drawerLayout.addDrawerListener(this);
        initChromeCast(getChromeView());
        ivsPlayerView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivsplayerView);
        ivsPlayer = new IVSPlayer(this);
        fetchSeasons();
        setCustomActionBar();
        adapter = new AdvancedVideoPlayerSeriesEpisodesAdapter(this);
        adapter.isViewExtras = false;
        videoShoppingAdapter = new VideoShoppingAdapter(this);
        orientationHandler = new Handler();
        mainFeedThemeInfo = SharedPref.getInstance(this).getMainThemeInfoObject();
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;
        }
        currentVideoPlayerType = VideoPlayerType.AVP;
        // notifyForDescendants is true, so any change under the auto-rotate setting URI triggers
        // the observer.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true, contentObserver);
        CastDataProviderSingleton.getInstance(this).setInterFace(this);
    }

    private void stopAudioPlayer() {
        // A failure to pause is only logged, so onCreate carries on.
        try {
            AudioPlayerInterface.getInstance(getApplicationContext()).pause();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying "seasonepisode" replace the current intent; any other new intent
        // leaves the shown item unchanged.
        if (intent.hasExtra("seasonepisode")) {
            setIntent(intent);
            getIntentDataSeries();
        }
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isFinishing()) {
            return;
        }
    }

    @Override
    protected void onActivityDestroyed() {
        super.onActivityDestroyed();
    }

    /**
     * Loads the next page of episodes for seriesId on a background thread. A single video has no
     * list, so the list spinner is hidden and nothing is fetched.
     */
    private void fetchRelatedVideos() {
        if (isSingleVideo) {
            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
            return;
        }
        // On the extras tab the list is cleared first, so the count below is 0 and the full-list
        // spinner is shown.
        if (!isSeasonTabSelected) {
            adapter.removeAll(adapter.getAllItems());
        }
        // A non-empty list means a later page, so only the footer spinner shows. The cast page
        // counter advances only while a Chromecast is connected.
        if (adapter.getCount() > 0) {
            progressBarLoadingMore.setVisibility(View.VISIBLE);
            if (isChromeConnected) {
                cCastPage++;
                CastDataProviderSingleton.getInstance().startCustomMessageChannel("" + CastDataProviderSingleton.getInstance().sendCustomData(), true);
            }
        } else {
            findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        }
        ArrayList<String> sourceNameList = new ArrayList<>();
        sourceNameList.add(newsFeedItem.getType());
        Location location = AppDelegate.getInstance().getCurrentLocation();
        String latitude = null;
        String longitude = null;
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }
        // Copied into finals so the anonymous Runnable can capture them; both stay null without a
        // known location.
        final String finalLatitude = latitude;
        final String finalLongitude = longitude;
        fetchRelatedVideospagination = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    // No token: warn and stop. The finally block still hides the spinners.
                    if (accessToken == null) {
                        showWarningDialog(getResources().getString(R.string.error_access_token_not_found));
                        return;
                    }
                    String ageRange = null;
                    String gender = null;
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // Guests and missing users send null age and gender, leaving those filters
                    // unset.
                    if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                DateTime year = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                // Subtracts only the birth year from the current year, ignoring
                                // month and day. A user born 30 years back counts as 30 even
                                // before this year's birthday.
                                int minAge = DateTime.now().minusYears(year.year().get()).getYear();

                                ageRange = minAge + "";
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        gender = AppSession.getInstance().getMainUser().getGender();
                        if (gender != null)
                            gender = gender.toLowerCase();
                    }
                    // Runs on the worker thread; the activity is passed as context.
                    Response response = RestContext.getEpisodesWithFilters(accessToken.getAccessToken(), seriesId + "", getPageNumber(), finalLatitude, finalLongitude, ageRange, gender, AdvancedVideoPlayerActivitySeries.this);
                    endPointMethodId = "" + seriesId;
                    endPointMethodName = "seasons";
                    if (response.isSuccess()) {
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                        newsFeedResponse.setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponse));
                        adapter.setPagination(newsFeedResponse.getPagination());
                        // The pagination is stored either way, but cards are shown only if the
                        // seasons tab is still selected when the response arrives. Switching tabs
                        // during the request drops them.
                        if (isSeasonTabSelected) {
                            newsFeedResponse.setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponse));
                            onNewsFeedResponse(newsFeedResponse);
                        }
                    } else {
                        showResponseError(response);
                    }
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                } finally {
                    // Runs on every exit path, including the early return, and moves to the UI
                    // thread because views may only be touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSeasonTabSelected) {
                                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                progressBarLoadingMore.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
        fetchRelatedVideospagination.start();
    }

    /**
     * An episode on the seasons tab, or a season extra on the extras tab, plays as part of the
     * adapter's list with "next" enabled. The opposite combination plays alone, with a count of 1
     * and "next" disabled. Other types leave the controller unchanged.
     */
    private void handleVisibilityNextPrevious() {
        if (newsFeedItem.getType().equalsIgnoreCase("episode")) {
            if (isSeasonTabSelected) {
                isSingleVideo = false;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getAllItems().size());
                setNextAvail(true);
                isFirstVideo = false;
            } else {
                isSingleVideo = true;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                setNextAvail(false);
                isFirstVideo = true;
            }
        } else if (newsFeedItem.getType().equalsIgnoreCase("seasonextra")) {
            if (isSeasonTabSelected) {
                isSingleVideo = true;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                setNextAvail(false);
                isFirstVideo = true;
            } else {
                isSingleVideo = false;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getAllItems().size());
                setNextAvail(true);
                isFirstVideo = false;
            }
        }
    }
}
