/*
 * Plays a movie's videos in a screen that can hand playback to a cast device, check whether the
 * user may watch an item, and attach in-app purchase SKUs to listed products. A local
 * ExoPlayer-backed VideoPlayer is built lazily in preparePlayer, reports state back through the
 * Player.EventListener callbacks, and drives the CustomMediaController through this activity.
 * Casting moves through CastDataProviderSingleton: local playback is stopped and rewound, the
 * current item is saved as a card, and the selection in the extras adapter follows the casting id.
 * The fields newsFeedItem, adapter, castPos and playerNeedsPrepare are shared across these paths.
 * Listeners registered in onStart are removed in onStop.
 */
package com.obvomex.ObvoMex.ui.activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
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
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AvpUnlockUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observer;

/**
 * Acts as the player's event listener, the controller's media control, the cast callback target
 * and the billing and unlock callback target at once, so each callback reads or changes the same
 * shared fields.
 */
@SuppressWarnings("deprecation")
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener,  Player.EventListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, CastInterface, AvpUnlockListener, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    /**
     * Stays null until preparePlayer first runs; preparePlayer then reuses it.
     */
    private VideoPlayer player;
    private NewsFeedItem newsFeedItem;
    private MovieThemeInfo movieThemeInfo;

    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private ImageView series_image_image_view;
    private LinearLayout season_detail_parent_layout;
    private TextView learn_more;
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;

    private TextView videoShoppingMovies;

    /**
     * Any pending timerOnAlertRunnable on this handler is removed in onStop, so it cannot fire
     * after the screen stops.
     */
    final Handler timerHandler = new Handler();
    private CustomMediaController controller;
    /**
     * Set to true once the controller is bound to this activity in initiatePlayerControls.
     */
    private boolean isMediaPlayerPrepared;
    private ImageView play_icon;
    private Ooyala mOoyala;
    private Runnable timerOnAlertRunnable;
    /**
     * True when the player is new or after a playback error, so the next preparePlayer
     * reinitializes it with the URI; cleared right after initializePlayer.
     */
    private boolean playerNeedsPrepare;

    /**
     * Cleared by userHasAccess when the current item's id differs from a non-blank parentVideoId;
     * nothing shown sets it back to true.
     */
    private boolean isParentVideo = true;
    /**
     * Holds an embed code only when the player type resolves to OOYALA.
     */
    private String EMBED = null;
    private PlayerType currentVideoPlayerType;

    private String TAG = AdvancedVideoPlayerActivityMovies.class.getSimpleName();
    /**
     * getMethodId turns this into a string, so it yields "-1" until a real id is stored.
     */
    private long _movieId = -1;
    private int tempPosition;
    /**
     * Returned to the cast layer as the current page number, starting at 1.
     */
    private int cCastPage = 1;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private String parentVideoId;
    /**
     * Index in the adapter of the item being cast, found by setSelectedCastPos and handed out by
     * getStartCastingPos.
     */
    private int castPos;
    private boolean isRestarting = false;
    private boolean isChromeConnected;
    private ProgressBar progressBar;
    /**
     * While true, preparePlayer returns at once and never creates or starts a player.
     */
    private boolean isBackPressedClick;

    private boolean playerClicked = false;
    /**
     * Map with start time as key and NewsFeedItem Obj as value.
     */
    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>();

    private enum PlayerType {
        OOYALA, AVP, BRIGHTCOVE, IVS
    }

    /**
     * Picks the player type from the item's vr_player value; a null item or a null value falls
     * back to AVP, as does any value the switch does not list. For example, a value of 3 selects
     * OOYALA and stores the embed code, and pushes it to mOoyala only if that object already
     * exists.
     */
    private void setPlayerType(NewsFeedItem newsFeedItem) {
        if(newsFeedItem == null || newsFeedItem.getContent().getVr_player() == null) {
            currentVideoPlayerType = PlayerType.AVP;
            return;
        }
        switch (newsFeedItem.getContent().getVr_player()) {
            case 6:
                currentVideoPlayerType = PlayerType.BRIGHTCOVE;
                break;
            case 3:
                currentVideoPlayerType = PlayerType.OOYALA;
                EMBED = newsFeedItem.getContent().getEmbed_code();
                if (null != mOoyala) {
                    mOoyala.setEmbedCode(EMBED);
                }
                break;
            case 8:
                currentVideoPlayerType = PlayerType.IVS;
                break;
            default:
                currentVideoPlayerType = PlayerType.AVP;
                break;
        }
    }

    /**
     * Runs the viewMovieItem call on a new thread so the caller is not blocked; any exception is
     * logged by its message and otherwise swallowed, and nothing is reported back to the UI.
     */
    private void requestViewGroup(final NewsFeedItem newsFeedItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = RestContext.viewMovieItem(AdvancedVideoPlayerActivityMovies.this, newsFeedItem).isSuccess();
                    if (!success) return;

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Order matters here: a missing player is created and marked for preparation, the player is
     * initialized with the URI, and only then are the controls bound. Repeat calls on a prepared
     * player only change whether it plays.
     */
    private void preparePlayer(Uri mUri, boolean startAutoPlay) {
        if (isBackPressedClick) {
            return;
        }
        if (player == null) {
            player = new VideoPlayer(this, simpleExoPlayerView);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            player.initializePlayer(mUri, this);
            playerNeedsPrepare = false;
            initiatePlayerControls();
        }
        // Applied on every call, so it can pause or resume a player that is already prepared
        // without reloading the URI.
        player.setPlayWhenReady(startAutoPlay);
    }

    /**
     * A buffering state shows the spinner and a ready state hides it. An ended state is passed to
     * the controller's completion listener with a null argument. Other states, such as idle, are
     * ignored.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                controller.onCompleteListener.onCompletion(null);
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    /**
     * Shows a generic error toast and marks the player for re-preparation, so the next
     * preparePlayer call runs initializePlayer again with the URI it is given.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        if (error.getCause().toString() != null) {
            Toast.makeText(AdvancedVideoPlayerActivityMovies.this, getString(R.string.warning_msg_undefined_error), Toast.LENGTH_LONG).show();
        }
        playerNeedsPrepare = true;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Requires controller to be set already; binding this activity as its MediaPlayerControl is
     * what lets the controller's buttons reach the player.
     */
    private void initiatePlayerControls() {
        isMediaPlayerPrepared = true;
        changeVisiblityWithAnimation(false);
        controller.setMediaPlayer(this);
    }

    /**
     * Local playback is stopped first, then the poster, details and play icon come back so the
     * screen shows the item rather than a frozen frame.
     */
    @Override
    public void onCastDeviceConnected() {
        stop();
        updateUiOnStop();
    }

    /**
     * Each view is checked for null on its own, so this can run before the layout is fully bound.
     * When learn_more exists, newsFeedItem must be non-null, because its visibility comes from the
     * item's learn-more flag.
     */
    private void updateUiOnStop() {
        if (series_image_image_view != null) series_image_image_view.setVisibility(View.VISIBLE);
        if (learn_more != null)
            learn_more.setVisibility(newsFeedItem.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);
        if (season_detail_parent_layout != null)
            season_detail_parent_layout.setVisibility(View.VISIBLE);
        if (play_icon != null) play_icon.setVisibility(View.VISIBLE);
        if (ooyalaPlayerLayout != null) ooyalaPlayerLayout.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Only brings back the player layout; the poster and play icon stay as updateUiOnStop left
     * them.
     */
    @Override
    public void onCastDeviceDisconnected() {
        if (ooyalaPlayerLayout != null) ooyalaPlayerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Registers with the shared ExoPlayer only if one exists at start, and always registers the
     * audio callback; onStop undoes both.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (ExoPlayerSingleton.getInstance().getPlayer() != null)
            ExoPlayerSingleton.getInstance().getPlayer().addListener(this);

        AudioPlayerInterface.getInstance(getApplicationContext()).addAudioPlayerCallback(this);
    }

    /**
     * Cancels the pending timer runnable, unregisters from the shared player and the audio player,
     * and marks the video player as not visible app-wide.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timerOnAlertRunnable != null) {
            timerHandler.removeCallbacks(timerOnAlertRunnable);
        }

        if (ExoPlayerSingleton.getInstance().getPlayer() != null)
            ExoPlayerSingleton.getInstance().getPlayer().removeListener(this);

        AppDelegate.getInstance().setVideoPlayerVisible(false);
        AudioPlayerInterface.getInstance(getApplicationContext()).removeAudioPlayerCallback(this);
    }

    @Override
    public Object getCurrentPlayingMedia() {
        return newsFeedItem;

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
    public void seekToChromeCastingPos(long time) {
        CastDataProviderSingleton.getInstance().seekToPosition(time);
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

    /**
     * Resets the cast progress bar to 0 before moving to the next cast item, then moves the
     * adapter selection to whatever is now being cast.
     */
    @Override
    public void onNextBtnClickedForCasting() {
        controller.setChromeProgress(0, true);
        plaNextChromeCast();
        setSelectedCastPos();
    }

    /**
     * Follows the same order as the next button: reset the progress, step back in the cast queue,
     * then resync the selection.
     */
    @Override
    public void onPrevBtnClikedForCasting() {
        controller.setChromeProgress(0, true);
        playPrevChromeCast();
        setSelectedCastPos();
    }

    @Override
    public boolean isChromeCastConnected() {
        return hasChromeCastSession();
    }

    /**
     * Rewinds and stops local playback before flagging the cast session as shown, so the local
     * player does not keep running beside the cast.
     */
    @Override
    public void startChromeCastConnecting() {
        seekTo(0);
        stop();
        CastDataProviderSingleton.getInstance().setShowCastSession(true);
    }

    /**
     * When showCast is true, hides the spinner and stops and rewinds local playback. In both cases
     * the card is saved or restored through saveCardDetailsDataForMinibarNNoti.
     */
    @Override
    public void startConnectingToChromeCast(boolean showCast) {
        isChromeConnected = showCast;
        if (isChromeConnected) {
            progressBar.setVisibility(View.INVISIBLE);
            stop();
            seekTo(0);
        }
        saveCardDetailsDataForMinibarNNoti(isChromeConnected);
    }

    /**
     * With showCast true, saves the current item, theme, position and endpoint name as a card for
     * the cast mini bar. With showCast false, rewinds and calls play with the saved card's play
     * position, but only if a card was saved.
     */
    private void saveCardDetailsDataForMinibarNNoti(boolean showCast) {
        if (showCast) {
            if (newsFeedItem != null) {
                AndroidLogger.logMessage(TAG + "video type ::" + newsFeedItem.getType());
                CardDetailsForMinibar cardDetailsForMinibar = new CardDetailsForMinibar();
                cardDetailsForMinibar.setMovieThemeInfo(movieThemeInfo);
                cardDetailsForMinibar.setNewsFeedItem(newsFeedItem);
                cardDetailsForMinibar.setPlayingPosition(tempPosition);
                cardDetailsForMinibar.setEndPointType(getEndPointMethodName());
                CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivityMovies.this).saveCardItem(cardDetailsForMinibar);
            }
        } else {
            if (CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivityMovies.this).getCardItem() != null) {
                seekTo(0);
                play(CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivityMovies.this).getCardItem().getPlayPosition(), false);
            }
        }
    }

    /**
     * The index stored by setSelectedCastPos, which starts at 0 before any match.
     */
    @Override
    public int getStartCastingPos() {
        return castPos;
    }

    @Override
    public void seekBarCastingCurrentStatus(long pos) {
        if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
            controller.setChromeProgress(pos, false);
        }
    }

    @Override
    public void setSelectedCastPosition() {
        setSelectedCastPos();
    }

    /**
     * Also stored in each saved card as its endpoint type.
     */
    @Override
    public String getEndPointMethodName() {
        return "movies";
    }

    @Override
    public String getMethodId() {
        // For example, a movie id of 42 gives "42".
        return "" + _movieId;
    }

    /**
     * Selects the adapter item that is currently being cast
     */
    private void setSelectedCastPos() {
        // Does nothing unless a cast session is shown. It scans the adapter in order and stops at
        // the first item whose content id equals the casting id. If no item matches, the
        // selection, castPos and newsFeedItem are left unchanged.
        if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
            for (int i = 0; i < adapter.getAllItems().size(); i++) {
                NewsFeedItem castItem = adapter.getAllItems().get(i);
                if (castItem.getContent().getId() == CastDataProviderSingleton.getInstance().getCastingID()) {
                    adapter.setCurrentVideoPosition(i);
                    castPos = i;
                    newsFeedItem = adapter.getItem(i);
                    // The shopping button needs both the CMS switch and the item's own flag;
                    // out-of-stock merchandise is synced only when the button is shown.
                    if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping()) {
                        videoShoppingMovies.setVisibility(View.VISIBLE);

                        syncOutOfStockMerchandise();
                    } else {
                        videoShoppingMovies.setVisibility(View.GONE);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public int getPageNo() {
        return cCastPage;
    }

    /**
     * Posts to the UI thread because it changes views. Casting restarts either when the current
     * item is a movie extra, a cast device is connected and no cast session is shown yet, or when
     * playFromPlayTap forces it.
     */
    private void restartCasting(final boolean playFromPlayTap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((newsFeedItem != null
                        && newsFeedItem.getType().equalsIgnoreCase("movieextra")
                        && CastDataProviderSingleton.getInstance().isCastConnected()
                        && !CastDataProviderSingleton.getInstance().isShowCastSession()) || playFromPlayTap) {
                    // Local playback is stopped and rewound, and the local UI is hidden, before
                    // the session is flagged. The card is then saved and the cast data is loaded.
                    stop();
                    seekTo(0);
                    isRestarting = true;
                    playerClicked = true;
                    play_icon.setVisibility(View.GONE);
                    setCastMediaIconState(true);
                    if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE)
                        series_image_image_view.setVisibility(View.GONE);
                    season_detail_parent_layout.setVisibility(View.GONE);
                    CastDataProviderSingleton.getInstance().setShowCastSession(true);
                    CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
                    saveCardDetailsDataForMinibarNNoti(true);
                    CastDataProviderSingleton.getInstance().loadChromeData();
                }
            }
        });
    }

    /**
     * checks if user has access to play video based on {@link NewsFeedItem#getUnlockType()}
     *
     * @param newsFeedItem  newsFeedItem to be checked
     * @param showVipPopup if popup should be shown
     * @return <code>true</code> id user has access to play video
     */
    private boolean userHasAccess(NewsFeedItem newsFeedItem, boolean showVipPopup) {
        // Bypasses every check when skip-login mode is on.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) return true;
        try {
            // The saved item is cleared on every check, before the unlock type is examined.
            SharedPref.getInstance(this).removeSavedNewsFeedItem();
            Bundle extras = new Bundle();
            extras.putBoolean("fromPlayer", true);
            // Every listed unlock type denies access whatever showVipPopup is; the popup or unlock
            // flow only starts when showVipPopup is true and checkGuestUserWithWarning passes. Any
            // unlock type not listed falls through to the access-granted path.
            switch (newsFeedItem.getUnlockType()) {
                case 1: {
                    if (showVipPopup && checkGuestUserWithWarning()) {
                        AvpUnlockUtils.getAvpUtils().unlockCoinCard(this, newsFeedItem, this, shouldPlayNext());
                        return false;
                    } else {
                        return false;
                    }
                }
                case 3: {
                    if (showVipPopup && checkGuestUserWithWarning()) {
                        ContentAccessUtil.unlockUserLevelCard(this, AccessControlBean.from(newsFeedItem));
                    }
                    return false;
                }
                case 2:
                case 8: {
                    if (showVipPopup && checkGuestUserWithWarning()) {
                        extras.putParcelable("access_control_bean", AccessControlBean.from(newsFeedItem));
                        new DialogActivity.Builder(this).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(extras).enableCloseButton(true).show();
                        changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
                    }

                    return false;
                }
                case 4:
                case 7: {
                    if (showVipPopup && checkGuestUserWithWarning()) {
                        changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
                        extras.putParcelable("access_control_bean", AccessControlBean.from(newsFeedItem));
                        new DialogActivity.Builder(this).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                                .dimBackground(true).withExtras(extras).enableCloseButton(true).show();
                    }
                    return false;
                }
            }
            // Reads the field this.newsFeedItem, not the parameter, when deciding whether the
            // parent video is still playing.
            if (!StringUtils.isBlank(parentVideoId) && !this.newsFeedItem.getId().equals(parentVideoId)) {
                isParentVideo = false;
            }
            return true;
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
            return false;
        }
    }

    /**
     * Returns true if VIDEO SHOPPING is enabled
     *
     * @return true if video-shopping is enabled, else false
     */
    private boolean isVideoShoppingEnabledFromCMS() {
        // Each step of the chain is checked for null, so a missing client or missing shopping
        // settings count as disabled.
        return AppSession.getInstance().getObvoMexClient() != null
                && AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null
                && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping();
    }

    @Override
    public void onIapUnlock(CustomSku sku) {
        if (sku == null) {
            showErrorIAPFetch();

            return;
        }
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setUnlockType(6);
        accessControlBean.setProductSku(sku);
        ContentAccessUtil.openVipPopUpForInAppPurchase(this, accessControlBean);
    }

    private void showErrorIAPFetch() {
    }

    /**
     * adds the product id to the purchased items of {@link InAppItemsBean} if it is not there yet
     *
     * @param productId  sku id to be added
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        // Does nothing when there is no purchased-items map. An id that is already present keeps
        // its existing entry; a new id gets a placeholder SKU with empty extra fields.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchasedItems.containsKey(productId)) {
                CustomSku customSku = new CustomSku(productId, "", "");
                purchasedItems.put(productId, customSku);
            }
        }
    }

    /**
     * iterate over all newsfeed items and checks if any newsfeed item has same productId as sku respnse.
     * if productId matches new sku is set on the item else we do not update
     *
     * @param details <code>skuDetailsResponse</code>
     */
    private void updateNewsFeedItems(List<CustomSku> details) {
        // Builds a lookup from SKU id to details, where a later duplicate id overwrites an earlier
        // one. It then applies it to the adapter items, the start-time merchandise and the current
        // item's overlay merchandise, skipping any item with no product id or already purchased.
        // For example, details for "a" set the SKU on every unpurchased item whose product id is
        // "a".
        if (details == null) {
            return;
        }
        HashMap<String, CustomSku> skuDetailsMap = new HashMap<>();
        for (CustomSku detail : details) {
            skuDetailsMap.put(detail.getSku(), detail);
        }

        for (NewsFeedItem adapterItem : adapter.getAllItems()) {
            if (TextUtils.isEmpty(adapterItem.getProductId()) || adapterItem.isPurchased()) {
                continue;
            }
            String productId = adapterItem.getProductId();
            if (skuDetailsMap.containsKey(productId)) {
                adapterItem.setSku(skuDetailsMap.get(productId));
            }
        }
        for (NewsFeedItem adapterItem : startTimeMerchandiseList.values()) {
            if (TextUtils.isEmpty(adapterItem.getProductId()) || adapterItem.isPurchased()) {
                continue;
            }
            String productId = adapterItem.getProductId();
            if (skuDetailsMap.containsKey(productId)) {
                adapterItem.setSku(skuDetailsMap.get(productId));
            }
        }
        //update merchandise in custom overlay view
        if (newsFeedItem.getCustom_time_video_merchandise() != null && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
            for (NewsFeedItem overlayItem : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                if (TextUtils.isEmpty(overlayItem.getProductId()) || overlayItem.isPurchased()) {
                    continue;
                }
                String overlayProductId = overlayItem.getProductId();
                if (skuDetailsMap.containsKey(overlayProductId)) {
                    overlayItem.setSku(skuDetailsMap.get(overlayProductId));
                }
            }
        }

        // Only the adapter is refreshed; the merchandise entries are changed in place.
        adapter.notifyDataSetChanged();
    }

    /**
     * This function returns the list of product_id from list of card so that sku ids can be fetched from server
     *
     * @param getCardsTopicWiseList <code>NewsFeedItem</code> from which product_ids are fetched
     * @return <code>ArrayList</code> of product ids
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> getCardsTopicWiseList) {
        // Collects product ids that still need SKU details, skipping empty ids and ids already in
        // the purchased map; duplicates are kept. For example, ids "a", "", "b", "a" with "b"
        // purchased give "a", "a".
        ArrayList<String> productIds = new ArrayList<>();

        HashMap<String, CustomSku> items = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem newsFeedItem : getCardsTopicWiseList) {
            String productId = newsFeedItem.getProductId();
            if (TextUtils.isEmpty(productId)) {
                continue;
            }
            if (items != null && items.containsKey(productId)) {
                continue;
            }
            productIds.add(productId);
        }
        return productIds;
    }

    /**
     * Buffering updates are ignored, and getBufferPercentage always reports 0.
     */
    @Override
    public void onBufferingUpdate(int i) {}

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void fireAnalyticEvent(int i) {}


    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onPreparedAudio(Audio audio, int index) {
    }

    @Override
    public void onTimeChange(long currentTime) {
    }

    @Override
    public void onAutoResume() {
    }

    @Override
    public void onShowProgress() {
    }

    @Override
    public void onDissmissProgress() {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onConectionError() {
    }

    @Override
    public void resetPlayerInfo(int from) {
    }

    @Override
    public NewsFeedItem getFirstCardItem() {
        return null;
    }
}
