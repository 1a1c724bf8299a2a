package com.obvomex.ObvoMex.ui.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener , CustomMediaController.MediaPlayerControl , CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private FrameLayout forGroundToHidePreLoad;

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private NewsFeedItem newsFeedItem, directPlayVideo = null;
    private NewsFeedItem tempItem;
    private int tempPosition;
    private int castPos;

    private ImageView series_image_image_view;
    private ListView series_shopping_list;
    private LinearLayout season_detail_parent_layout;

    /**
     * Starts out true. While true, clicks and playback never move the highlighted row or castPos,
     * and auto-advance after an error is off.
     */
    private boolean allCardLocked = true;
    private VideoShoppingAdapter videoShoppingAdapter;
    private boolean isVideoShoppingTabSelected = false;
    private boolean isReplayAnimationOnGoing;

    private CustomMediaController controller;

    private VideoPlayerType currentVideoPlayerType;

    private boolean isPlayerReady;
    private boolean isSingleVideo;

    private Filters.CardFilters cardFilters = null;

    private boolean isNextAvail = true;
    private Runnable timerOnAlertRunnable;
    /**
     * This Handler is bound to the looper of the thread that creates the activity, so the alert
     * timer runs there.
     */
    final Handler timerHandler = new Handler();

    /**
     * Both maps are keyed by item id, and their insertion order is the display order.
     */
    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>();
    private LinkedHashMap<String, NewsFeedItem> customTimeMerchandiseList = new LinkedHashMap<>();
    private boolean hasProduct = false;

    /*content ids of merchandise items that are out of stock*/
    private HashMap<Long, Boolean> outOfStockHashMap = new HashMap<>();

    @Override
    public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
        // This is reset on every click, including shopping-row clicks.
        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (isVideoShoppingTabSelected) {
            final NewsFeedItem item = videoShoppingAdapter.getAllItems().get(position);
            boolean hasAccess = userHasAccess(item, true);
            // Without access, the shopping origin and current video are recorded on the player
            // singleton and nothing is opened.
            if (!hasAccess) {
                ExoPlayerSingleton.getInstance().setFromVideoShopping(true);
                ExoPlayerSingleton.getInstance().setVideoItem(newsFeedItem);
                return;
            }
            AppUtils.sendEngagedevent(this, null, item);
            // Rows whose save/continue button is disabled ignore clicks.
            if (getViewByPosition(position, series_shopping_list).getTag() != null &&
                    !((VideoShoppingAdapter.VideoRowHolder) getViewByPosition(position, series_shopping_list).getTag())
                            .btnsave_continue.isEnabled()) {
                return;
            }
            // Internal and Shopify products never open a link. Guests stop at the warning, and
            // concert tickets or items with an empty category open nothing.
            if (item.getContent().getProductType() != null &&
                    (item.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                            || item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) && item.getType().toLowerCase().equals("product")) {
                if (item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(this, null, item);
                }
                if (checkGuestUserWithWarning()) {
                    if (!TextUtils.isEmpty(item.getContent().getCategory()) &&
                            !item.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                        VideoShoppingActivity.start(this, videoShoppingAdapter.getItem(position), newsFeedItem);
                    }
                }
                return;
            }
            // Audio tracks link to their Google Play URL; everything else uses the content URL.
            String link = item.getType().toLowerCase().equals("audiotrack") ? item.getContent().getGooglePlayUrl() : item.getContent().getUrl();
            if (StringUtils.isBlank(link)) {
                return;
            }
            boolean isInternalBrowser = item.getContent().isUse_restricted_internal_browser();
            // The value is negated: true when the item is not marked to open externally on
            // Android.
            boolean isOpenExternallyAndroid = !item.getContent().isOpen_externally_on_android();
            openLink(this, isInternalBrowser, link, isOpenExternallyAndroid, true);
            return;
        }

        if (currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE) {
            if (forGroundToHidePreLoad != null) {
                forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
            }
        }

        // Merchandise from the previous video is cleared before the new one is loaded.
        if (videoShoppingAdapter != null && videoShoppingAdapter.getAllItems().size() > 0) {
            videoShoppingAdapter.getAllItems().clear();
            videoShoppingAdapter.notifyDataSetChanged();
        }
        if (!allCardLocked)
            adapter.setCurrentVideoPosition(position);
        tempPosition = position;
        AndroidLogger.logMessage("position= " + position + "castPos: " + castPos);
        if (hasChromeCastSession() && CastDataProviderSingleton.getInstance().getCardItem() != null) {
            AndroidLogger.logMessage("castMediaType: " + CastDataProviderSingleton.getInstance().getCardItem().getNewsFeedItem().getType() + " card type :" + adapter.getItem(position).getType());
        }

        // The controller is looked up only once and reused after that.
        if(controller==null)
           controller=findViewById(R.id.controller);


        if (hasChromeCastSession()) {
            // While casting, the cast is reloaded only for a different position, or for a card
            // whose type differs from the item being cast. Re-selecting the cast item changes
            // nothing.
            if (position != getStartCastingPos() || (hasChromeCastSession() && !adapter.getItem(position).getType().equalsIgnoreCase(CastDataProviderSingleton.getInstance().getCardItem().getNewsFeedItem().getType()))) {
                castPos = position;
                if (directPlayVideo == null && series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE) {
                    series_image_image_view.setVisibility(View.GONE);
                }
                // The new cast item starts from the beginning.
                seekTo(0);
                season_detail_parent_layout.setVisibility(View.GONE);

                CastDataProviderSingleton.getInstance().setShowCastSession(true);
                CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
                CastDataProviderSingleton.getInstance().loadChromeData();
                saveCardDetailsDataForMinibarNNoti(adapter.getItem(castPos), true);
            }
        } else {
            play(position, false);
        }
    }

    private void openLink(Context context, boolean useRestrictedBrowser, String link, boolean openExternallyAndroid, boolean shouldEncode) {
        AppUtils.openUrl(context, useRestrictedBrowser, link, openExternallyAndroid, shouldEncode, null);
    }

    private void play(final int pos, boolean isRestart) {

        NewsFeedItem item = getSelectedNewsFeedItem(pos);

        if (item == null) {
            return;
        }


        // This is a reference comparison. Selecting the item that is already loaded does nothing
        // unless a replay was requested.
        if (item == newsFeedItem && !isRestart) {
            return;
        }


        // With no URL yet and no not-found mark, the item and position are parked in tempItem and
        // tempPosition and a wait dialog is shown. Analytics are sent in both branches.
        if ((item.getContent().getUrl() == null) && !item.urlNotFound) {
            tempItem = item;
            tempPosition = pos;
            showProgressDialog(R.string.dialog_msg_wait);
        } else {
            updatePlaying(item, pos);
        }
        sendGAnalyticsOnPlayVideo();
    }

    /**
     * -1 means the currently loaded item. Any position at or past the adapter count yields null,
     * which makes play() do nothing.
     */
    private NewsFeedItem getSelectedNewsFeedItem(int pos) {
        if (pos < adapter.getCount()) {
            return pos != -1 ? adapter.getItem(pos) : newsFeedItem;
        }
        return null;
    }

    private void updatePlaying(NewsFeedItem item, int pos) {
        // The highlighted row and castPos move only when at least one card is unlocked.
        if (!allCardLocked) {
            // -1 comes from playing the current item. The highlight then falls back to
            // tempPosition, the last clicked or parked position.
            if (pos == -1) {
                adapter.setCurrentVideoPosition(tempPosition);
                castPos = tempPosition;
            } else {
                adapter.setCurrentVideoPosition(pos);
                castPos = pos;
            }
        }
        if(item!=null) item.setPositionOfVideoPlayedonVizbee(pos);
        startVideoPlayer(item, null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void onPlayNext() {
        // Ooyala ignores next until its player reports ready. Single-video playback never
        // advances.
        if (currentVideoPlayerType == VideoPlayerType.OOYALA && !isPlayerReady) {

            return;
        }

        if (isSingleVideo) {
            return;
        }

        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE && forGroundToHidePreLoad != null) {
            forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
        }
        // Ooyala is paused before the next item is loaded.
        if (currentVideoPlayerType == VideoPlayerType.OOYALA && isPlaying()) {
            pause();
        }

        playUnlockedVideos();
    }

    @Override
    public void onReplay() {
        play(adapter.getCurrentVideoPosition(), true);
    }

    private void playUnlockedVideos() {
        List<NewsFeedItem> items = adapter.getAllItems();
        // Starting from the last item wraps the search to index 0. The loop scans forward only and
        // picks the first item with unlock type 0.
        int nextPosition = adapter.getCurrentVideoPosition() + 1;
        if (adapter.getCurrentVideoPosition() == adapter.getAllItems().size() - 1)
            nextPosition = 0;

        boolean isNewPositionDetected = false;

        // first item from nextPosition on with unlock type 0
        for (int i = nextPosition; i < items.size(); i++) {
            if (adapter.getItem(i).getUnlockType() == 0) {
                adapter.setCurrentVideoPosition(i);
                isNewPositionDetected = true;
                break;
            }
        }

        // When no such item exists, the position just advances by one, whatever that item's unlock
        // type.
        if (!isNewPositionDetected) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() + 1);
        }

        play(adapter.getCurrentVideoPosition(), false);

    }


    @Override
    public void onPlayPrevious() {
        if (currentVideoPlayerType == VideoPlayerType.OOYALA && !isPlayerReady) {
            return;
        }


        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE) {
            if (forGroundToHidePreLoad != null) {
                forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
            }
        }
        if (adapter.hasPreviousVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() - 1);
        } else {
            // Going back from the first item wraps to the last.
            adapter.setCurrentVideoPosition(adapter.getCount() - 1);
        }

        play(adapter.getCurrentVideoPosition(), false);
    }

    @Override
    public void onReplayAnimationStart() {
        isReplayAnimationOnGoing = true;
    }

    @Override
    public void onReplayAnimationEnd() {
        isReplayAnimationOnGoing = false;
    }

    @Override
    public void onProgress(long seconds, long bufferPercent) {

        /*update custom time merchandise list*/
        updateCustomAvailableMerchandiseAt(seconds);

        if (seconds == bufferPercent) {
            videoShoppingAdapter.getAllItems().clear();
            videoShoppingAdapter.notifyDataSetChanged();
        }
    }

    private void updateCustomAvailableMerchandiseAt(long seconds) {
        if (newsFeedItem == null) {
            return;
        }
        if (newsFeedItem.isVideo_shopping()) {
            if (newsFeedItem.getCustom_time_video_merchandise() != null &&
                    newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                // Inside this loop, newsFeedItem is the merchandise entry and hides the field of
                // the same name. The field is only read by the calls above.
                for (NewsFeedItem newsFeedItem : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                    if (newsFeedItem != null) {
                        long min = getStartTotalDurationVS(newsFeedItem);
                        long max = getEndTotalDurationVS(newsFeedItem);
                        // The window is open at both ends: an item is shown only while the value
                        // is strictly between start and end. At any other value it is removed
                        // again if present.
                        if (seconds > min && seconds < max && !TextUtils.isEmpty(newsFeedItem.getId())) {
                            // Items already listed by id are skipped. So are items whose content
                            // id is in outOfStockHashMap and items the card filters reject at the
                            // current server time.
                            if (!customTimeMerchandiseList.containsKey(newsFeedItem.getId())
                                    && !outOfStockHashMap.containsKey(newsFeedItem.getContent().getId()) &&
                                    cardFilters.shouldAddThisCard(newsFeedItem, CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
                                // The flag is overwritten by each newly added item, so it reflects
                                // only the most recent one.
                                hasProduct = isHasProduct(newsFeedItem);
                                // newly available item goes to the front of the list
                                if (customTimeMerchandiseList.size() > 0) {
                                    LinkedHashMap<String, NewsFeedItem> temp1 = new LinkedHashMap<>();
                                    temp1.putAll(customTimeMerchandiseList);
                                    customTimeMerchandiseList.clear();
                                    customTimeMerchandiseList.put(newsFeedItem.getId(), newsFeedItem);
                                    customTimeMerchandiseList.putAll(temp1);
                                } else {
                                    customTimeMerchandiseList.put(newsFeedItem.getId(), newsFeedItem);
                                }

                                updateMerchandiseAdapter();
                            }

                        } else {
                            if (customTimeMerchandiseList.containsKey(newsFeedItem.getId())) {
                                customTimeMerchandiseList.remove(newsFeedItem.getId());
                                updateMerchandiseAdapter();
                            }
                        }

                    }


                }

            }


        }

    }

    /**
     * Rebuilds the shopping list from scratch on every change. Custom-time items come first,
     * newest first, followed by start-time items.
     */
    private void updateMerchandiseAdapter() {
        List<NewsFeedItem> newsFeedItems = new ArrayList<>();
        videoShoppingAdapter.getAllItems().clear();
        newsFeedItems.addAll(customTimeMerchandiseList.values());
        newsFeedItems.addAll(startTimeMerchandiseList.values());
        videoShoppingAdapter.addAll(newsFeedItems);
        videoShoppingAdapter.notifyDataSetChanged();
    }


    /**
     * Returns milliseconds, not seconds. A start of 1 min 30 s gives 60000 + 30000 = 90000.
     */
    private long getStartTotalDurationVS(NewsFeedItem newsFeedItem) {
        int min = newsFeedItem.getStart_time_min();
        int sec = newsFeedItem.getStart_time_sec();
        return TimeUnit.MINUTES.toMillis(min) + TimeUnit.SECONDS.toMillis(sec);
    }

    private long getEndTotalDurationVS(NewsFeedItem newsFeedItem) {
        int min = newsFeedItem.getEnd_time_min();
        int sec = newsFeedItem.getEnd_time_sec();
        return TimeUnit.MINUTES.toMillis(min) + TimeUnit.SECONDS.toMillis(sec);
    }

    @Override
    public int getListCount() {
        // Returns 0 until the adapter exists.
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    private void showErrorPlayingDialog(String title, String msg, String buttonText) {

        // The error dialog forces portrait. Its button releases the orientation lock.
        changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setMessage(msg);
        builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                dialog.dismiss();
                if (shouldPlayNext()) {
                    onPlayNext();
                }
            }
        });

        final AlertDialog alert = builder.create();
        // A failed show is only logged; the buttons are still tinted and the timer still armed.
        try {
            alert.show();
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

        Button btn = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (btn != null)
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null)
            btnNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

        setTimerOnAlert(alert, true);
    }

    /**
     * Auto-advance needs at least one unlocked card and isNextAvail.
     */
    private boolean shouldPlayNext() {
        return !allCardLocked && isNextAvail;
    }

    /**
     * The alert dismisses itself after 15000 ms (15 s). It then plays the next item when allowed,
     * otherwise it restarts the current item.
     */
    private void setTimerOnAlert(final AlertDialog alert, final boolean playNext) {
        // Only one alert timer can be pending at a time.
        removeRunningRunnable();

        timerOnAlertRunnable = new Runnable() {
            @Override
            public void run() {
                if (alert.isShowing()) {
                    alert.dismiss();
                    if (playNext && shouldPlayNext()) {
                        onPlayNext();
                    } else {
                        startVideoPlayer(newsFeedItem, null);
                    }
                }
            }
        };
        // Any dismissal cancels the pending timer, so a button press never triggers the timed
        // action as well. This replaces any dismiss listener set earlier.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            }
        });
        timerHandler.postDelayed(timerOnAlertRunnable, 15000);
    }

    private void removeRunningRunnable() {
        if (timerOnAlertRunnable != null) {
            try {
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

}
