package com.obvomex.ObvoMex.ui.activity;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.CardDetailsForMinibar;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observer;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Video screen that plays a feed item and lists the merchandise cards tied to it, and also acts as
 * the callback target for player, cast, billing and in-app unlock events.
 */
public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener,
        AudioPlayerInterface.AudioPlayerCallback, CustomMediaController.MediaPlayerControl, CastInterface,
        CustomMediaController.OnAutoPlayListener, BillingStateListener, Observer, ClosedCaptioningClick,
        ContentAccessUtil.IapUnlockCallback, View.OnLongClickListener {
    private VideoPlayer player;
    private boolean playerNeedsPrepare;
    private boolean isBackPressedClick;


    private AdvancedVideoPlayerAdapter adapter;
    private ImageView ivThumbnail;
    private ProgressBar progressBar;


    private String EMBED = null;

    final Handler timerHandler = new Handler();
    private Runnable timerOnAlertRunnable;
    private long playerPosition;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;


    private NewsFeedItem newsFeedItem;
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;




    private String TAG = AdvancedVideoPlayerActivity.class.getSimpleName();
    private int cCastPage = 1;
    private Ooyala mOoyala;

    private CustomMediaController controller;
    private int castPos;
    private boolean isRestarting = false;
    private boolean isChromeConnected;
    private String endPointMethodId;
    private String endPointMethodName;
    private NewsFeedItem firstCardItem;

    private VideoShoppingAdapter videoShoppingAdapter;

    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>();
    private SaleTimerTask customRunnable = null;

    private boolean hasProduct = false;
    private HashMap<Long, Boolean> outOfStockHashMap = new HashMap<>();
    private VideoPlayerType currentVideoPlayerType;
    private Filters.CardFilters cardFilters = null;


    /**
     * Runs only once per adapter: the flag is set before anything else, so later calls do nothing
     * until the adapter's flag is reset. Old adapter rows and sale timer row holders are cleared
     * first so the rebuilt list does not keep stale holders.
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
                    // Items whose content id is in the out-of-stock map are skipped. cardFilters
                    // starts as null and must be set before this runs, because each start-to-end
                    // item is checked against the current server time.
                    if (!outOfStockHashMap.containsKey(item.getContent().getId()) &&
                            cardFilters.shouldAddThisCard(item, CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
                        // Each passing item overwrites hasProduct, so after the loop it holds the
                        // result for the last item added.
                        hasProduct = isHasProduct(item);
                        // Keyed by item id, and the map is not cleared here, so entries persist
                        // across rebuilds. A repeated id replaces the stored item but keeps its
                        // first position, because LinkedHashMap keeps insertion order.
                        startTimeMerchandiseList.put(item.getId(), item);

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
            // Only start-to-end items go into the adapter. Custom-time items below get impressions
            // recorded but are not added to the list here.
            videoShoppingAdapter.addAll(startTimeMerchandiseList.values());
            videoShoppingAdapter.notifyDataSetChanged();
            if (newsFeedItem.getCustom_time_video_merchandise() != null &&
                    newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                for (NewsFeedItem item : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                    // Custom-time items are filtered only by stock, not by cardFilters.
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
            // All Shopify impressions from both lists go in one batched call, and no call is made
            // when there are none.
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
     * Returns false only when the sale has ended or has not started yet. It returns true when the
     * server time or sale end time is missing, or when parsing throws. As side effects it sets the
     * item's time left, its sale-ended flag and its product flag, and sets the hasProduct field to
     * true. Example: server time 11:59:00 and sale end 12:00:00 at the same offset give 60000 ms
     * left.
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
                    // ZZ expects a zone offset written with a colon, such as +05:30. The default
                    // locale does not affect this purely numeric pattern.
                    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")
                            .withLocale(Locale.getDefault());
                    long endTimeToMillis = dateTimeFormatter.parseDateTime(endTime).
                            toDate().getTime();
                    // This briefly holds the absolute end time in millis, and it is replaced by
                    // the remaining time two steps later.
                    innerItem.setSaleEndTimeLeft(endTimeToMillis);
                    hasProduct = true;

                    long diff = endTimeToMillis - calendar.getTimeInMillis();
                    innerItem.setSaleEndTimeLeft(diff);
                    // A sale counts as ended exactly at its end time, when diff is 0.
                    if (diff <= 0) {
                        innerItem.setSaleEnded(true);
                        return false;
                    }
                    innerItem.setProduct(true);

                    // If the start time fails to parse, the exception is caught and the method
                    // returns true with the product flag already set to true.
                    String startTime = innerItem.getContent().getSale_start_time();
                    long startTimeToMillis = dateTimeFormatter.parseDateTime(startTime).
                            toDate().getTime();
                    // A start time equal to the current time counts as started.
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
     * Stores the player type for this item: 3 gives OOYALA, 6 BRIGHTCOVE, 8 IVS, and anything else
     * or a null value gives AVP. For 3 it also loads the embed code into mOoyala, so mOoyala must
     * exist first. The item's content must be non-null.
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
     * Same mapping as setPlayerType, but it returns the type instead of storing it. For 3 it still
     * overwrites EMBED and mOoyala's embed code.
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


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // While a cast session exists, local buffering does not show the spinner.
                if (!CastDataProviderSingleton.getInstance().hasCurrentSession()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(this);
                break;
            case Player.STATE_ENDED:
                // The completion listener is called with null, so it must not rely on its
                // argument.
                controller.onCompleteListener.onCompletion(null);
                break;

        }
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (error.getCause().toString() != null) {
            Toast.makeText(AdvancedVideoPlayerActivity.this, getString(R.string.warning_msg_undefined_error), Toast.LENGTH_LONG).show();
        }

        // Forces the next preparePlayer call to initialize the player again with a source.
        playerNeedsPrepare = true;


    }

    /**
     * Does nothing once back has been pressed. A new player is seeked to the saved position before
     * its first initialization. setPlayWhenReady is applied on every call, even when no
     * re-preparation happens.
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
            // Controls are re-initialized only after a fresh preparation.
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
     * Local playback stops and the thumbnail replaces the player view while a cast device is
     * connected.
     */
    @Override
    public void onCastDeviceConnected() {
        stop();
        updateUiOnStop();
    }

    @Override
    public void onCastDeviceDisconnected() {
        if (null != ooyalaPlayerLayout) {
            ooyalaPlayerLayout.setVisibility(View.VISIBLE);
        }
        if (null != ivThumbnail) {
            ivThumbnail.setVisibility(View.GONE);
        }
    }

    private void updateUiOnStop() {
        // Any null in the thumbnail chain is caught and logged, and in that case the thumbnail's
        // visibility is left as it was.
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
     * Pending alert callbacks are removed and this activity detaches from the shared ExoPlayer, so
     * neither calls back into it after it stops.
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

    @Override
    public void startChromeCastConnecting() {
        // Local playback is rewound and stopped before the cast session flag is raised.
        seekTo(0);
        stop();
        //Set the flag true if casting session is ON
        CastDataProviderSingleton.getInstance().setShowCastSession(true);
    }

    @Override
    public void startConnectingToChromeCast(boolean isChecked) {

        this.isChromeConnected = isChecked;
        AndroidLogger.logMessage("===isChromeConnected" + isChromeConnected);
        // Card details are saved only when connecting, not when disconnecting.
        saveCardDetailsDataForMinibarNNoti(isChecked);

        if (isChromeConnected) {
            stop();
            seekTo(0);
        }


    }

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
     * Posted to the UI thread. It acts only when a cast device is connected and the session is not
     * yet shown, and it sets that flag before loading, so repeated calls do not reload the cast
     * data.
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
     * Nothing is saved when the session is off. When it is on, newsFeedItem must be non-null
     * because its type is logged.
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

    private boolean isVideoShoppingEnabledFromCMS() {
        return (AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null &&
                AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping());
    }

    @Override
    public void onIapUnlock(CustomSku customSku) {
        // A null SKU shows the fetch error path instead of the purchase popup.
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
     * Adds a placeholder SKU with empty fields only when the id is absent, so an existing entry is
     * never replaced. Nothing is recorded if the purchased map is null.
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
     * If the list holds duplicate SKU strings, the later one wins. Items that are already
     * purchased or have no product id keep their current SKU.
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
        // Only this adapter is notified after the three sets are updated.
        adapter.notifyDataSetChanged();
    }

    /**
     * Skips null or empty ids and ids already purchased, but keeps duplicates. If the purchased
     * map is null, no id is skipped as purchased.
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
