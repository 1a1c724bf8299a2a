package com.obvomex.ObvoMex.ui.activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.amazonaws.ivs.player.PlayerView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.OutOfStockResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResumeDataModel;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OutOfStockItemStatus;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ecourse.ui.listener.IVSPlayerEventListener;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import org.json.JSONException;

public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity
        implements
        AdapterView.OnItemClickListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener,
        CustomMediaController.OnAutoPlayListener,
        CustomMediaController.MediaPlayerControl,
        Player.EventListener,
        View.OnLongClickListener,
        View.OnClickListener,
        AudioPlayerInterface.AudioPlayerCallback,
        ContentAccessUtil.IapUnlockCallback,
        CastInterface,
        ClosedCaptioningClick,
        Observer,
        BillingStateListener {

    private NewsFeedItem newsFeedItem;
    private PlayerView ivsPlayerView;
    private IVSPlayer ivsPlayer;
    private Integer scheduleBuilderId;
    private Ooyala mOoyala;
    private boolean isMediaPlayerPrepared;
    private VideoShoppingAdapter videoShoppingAdapter;
    private AdvancedVideoPlayerAdapter adapter;
    private CustomMediaController controller;
    private VideoPlayerType currentVideoPlayerType;
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private boolean isVideoShoppingTabSelected = false;
    private VideoPlayer player;
    final Handler timerHandler = new Handler();
    private Runnable timerOnAlertRunnable;

    private boolean isNextAvail = true;
    private TextView videoShoppingBtn = null;
    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>();
    private LinkedHashMap<String, NewsFeedItem> customTimeMerchandiseList = new LinkedHashMap<>();
    private View underlineVideoShopping = null;
    private ProgressBar progressBar;
    private boolean isBackPressedClick;
    private SaleTimerTask customRunnable = null;
    private Timer timer;
    private boolean hasProduct = false;
    private HashMap<Long, Boolean> outOfStockHashMap = new HashMap<>();
    ArrayList<String> itemIds = new ArrayList<>();
    private Configuration configuration;
    private int billingManagerRequestToken = hashCode();

    private Filters.CardFilters cardFilters = null;
    private FrameLayout forGroundToHidePreLoad;
    private boolean isIVSPrepared = false;
    private ResumeDataModel resumeDataModel = null;


    private void updateCustomAvailableMerchandiseAt(long selectedTime) {
        if (newsFeedItem != null && newsFeedItem.isVideo_shopping() && newsFeedItem.getCustom_time_video_merchandise() != null && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
            for (NewsFeedItem item : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                if (item != null) {
                    long startTime = getStartTotalDurationVS(item);
                    long endTime = getEndTotalDurationVS(item);
                    // Both bounds are exclusive: at exactly the start or end time the item counts
                    // as unavailable and is removed from the list if present.
                    if (selectedTime > startTime && selectedTime < endTime && !TextUtils.isEmpty(item.getId())) {
                        if (!customTimeMerchandiseList.containsKey(item.getId())) {
                            // outOfStockHashMap is keyed by the content id, not by the feed item
                            // id used for customTimeMerchandiseList, and holds only items reported
                            // out of stock.
                            if (!outOfStockHashMap.containsKey(item.getContent().getId())) {
                                if (cardFilters.shouldAddThisCard(item, CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
                                    hasProduct = isHasProduct(item);
                                    // newly available items go to the front of the list
                                    if (customTimeMerchandiseList.size() > 0) {
                                        // LinkedHashMap keeps insertion order and cannot insert at
                                        // the head, so the map is rebuilt with the new item put
                                        // first.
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
     * Rebuilds the shopping tab with custom-time items first, newest first, followed by the
     * start-to-end items.
     */
    private void updateMerchandiseAdapter() {

        List<NewsFeedItem> feedItems = new ArrayList<>();
        videoShoppingAdapter.getAllItems().clear();

        feedItems.addAll(customTimeMerchandiseList.values());
        feedItems.addAll(startTimeMerchandiseList.values());
        videoShoppingAdapter.addAll(feedItems);

        videoShoppingAdapter.notifyDataSetChanged();

    }

    @Override
    public int getListCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    private void showErrorPlayingDialog(String title, String content, String aciton) {
        // The dialog is shown in portrait; the button handler below releases the orientation lock
        // again.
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
        // Only the neutral button is set, so the negative lookup is expected to return null; both
        // are null-checked.
        Button positive = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (positive != null) {
            positive.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        positive = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (positive != null) {
            positive.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        // The timer is still armed when show() throws, so playback moves on even if the dialog
        // never appears.
        setTimerOnAlert(alertDialog, true);

    }

    /**
     * Arms a 15 second auto-dismiss that plays the next item after an error, or restarts the
     * player otherwise; any earlier pending timer is cancelled first, so only one is ever queued.
     */
    private void setTimerOnAlert(final AlertDialog alert, final boolean isErrorPlaying) {
        removeRunningRunnable();
        timerOnAlertRunnable = new Runnable() {
            public void run() {
                // Runs its action only if the dialog is still up, so a dialog closed by the user
                // does not also trigger it.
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
        // A manual dismiss cancels the pending timer, so the button action and the timer action
        // never both run.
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

    @Override
    public void onBackPressed() {

        // In landscape, Back only returns to portrait and leaves the activity open; the player is
        // released only on a portrait Back.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is read once into a local so that the null check and the call use the same
        // value.
        Integer id = scheduleBuilderId;
        if (id != null) {
            RestContext.updateScheduleEventJoinTime(id, false);
        }
        try {
            // billingManagerRequestToken was set from hashCode() when the field was initialized,
            // so it matches the token this instance registered under.
            getBilling().removeListener(billingManagerRequestToken);
            try {
                ExoPlayerSingleton.getInstance().setFromVideoShopping(false);
                ExoPlayerSingleton.getInstance().setVideoItem(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch below then skips the remaining steps, including cancelling the
            // sale timer.
            unregisterReceiver(contentChangedReceiver);
            unregisterReceiver(networkReceiver);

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

    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        AppDelegate.getInstance().setVideoPlayerVisible(true);
    }

    @Override
    public void update(Observable observable, Object o) {
        // While a cast session is active, Ooyala state updates are ignored.
        if (!hasChromeCastSession()) {
            mOoyala.update(observable, o, oyalaController, progressBar);
        }
    }

    @Override
    public void playerTouched() {
        // A touch only shows the controller; it never hides it.
        if (!controller.isShowing()) {
            controller.show();
        }
    }

    public void setNextAvail(boolean enable) {
        this.isNextAvail = enable;
    }

    private void initiatePlayerControls() {
        //Setup the media controller
        isMediaPlayerPrepared = true;
        // isMediaPlayerPrepared is set before the controller is attached.
        changeVisiblityWithAnimation(false);

        controller.setMediaPlayer(this);
    }

    private void setupPlayersVisibility() {
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (forGroundToHidePreLoad != null) {
                forGroundToHidePreLoad.setForeground(null);
            }
            simpleExoPlayerView.setVisibility(View.GONE);
            mOoyala.setOoyalaPlayerLayoutVisibilty(true);
            controller.setMediaPlayer(this);
            ivsPlayerView.setVisibility(View.GONE);
            if(ivsPlayer.isPlaying()) {
                ivsPlayer.stop();
            }
        } else if (currentVideoPlayerType == VideoPlayerType.IVS) {
            // The black foreground hides the previous frame while the IVS stream loads.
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
            // Guests get no resume lookup, and the resume checks in the listener below are skipped
            // for them as well.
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
                                        // The resume response and onDurationChanged can arrive in
                                        // either order, so whichever of the two runs second
                                        // performs the seek; isIVSPrepared is reset to false
                                        // before each request so a flag left over from an earlier
                                        // item cannot trigger it.
                                        if(isIVSPrepared) {// just in case if seekEvent is fired before event getting hit on onDurationChange
                                            if (resumeDataModel.getId() != 0 && resumeDataModel.getResumed()) {
                                                // resume_duration is in seconds and seekTo takes
                                                // milliseconds, e.g. 90 becomes seekTo(90000).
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
            // playableUrl is preferred when set; otherwise the content URL is played.
            ivsPlayer.loadURL(newsFeedItem.playableUrl != null ? newsFeedItem.playableUrl : newsFeedItem.getContent().getUrl());
            ivsPlayer.addListener(new IVSPlayerEventListener() {
                @Override
                public void onDurationChanged(Long duration) {
                    ivsPlayer.setMaxDuration(duration);
                    // Integer division truncates, e.g. a duration of 125500 ms gives a max
                    // progress of 125 seconds.
                    Long durationInSeconds = duration/1000;
                    ivsPlayer.setMaxProgress(Integer.parseInt(String.valueOf(durationInSeconds)));

                    if(!AppSession.getInstance().getMainUser().isGuest()) {
                        isIVSPrepared = true;
                        // Seeks here only when the resume response has already filled in a
                        // non-zero id with resumed set.
                        if (resumeDataModel.getId() != 0 && resumeDataModel.getResumed()) {
                            seekTo(resumeDataModel.getResumeDuration() * 1000);
                        }
                    }
                }

                @Override
                public void onStateChanged(com.amazonaws.ivs.player.Player.State states) {
                    // On reaching the end, a resumed item reports a resume position of 0, so the
                    // next playback of this item starts from the beginning.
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

    private void checkIfVideoShoppingEnabled() {
        if (newsFeedItem != null) {
            // Both lists are cleared first, so a repeated call rebuilds them instead of adding
            // duplicates.
            startTimeMerchandiseList.clear();
            customTimeMerchandiseList.clear();
            // The shopping tab appears only when both the CMS setting and the item's own flag
            // enable it, and it is then selected by default.
            if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping()) {
                videoShoppingBtn.setVisibility(View.VISIBLE);
                isVideoShoppingTabSelected = true;
                updateVideoShoppingSelectedTab();
                if (newsFeedItem != null && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {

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
     * Gathers the content ids of every merchandise item, fetches their stock status on a
     * background thread and then rebuilds the shopping tab on the UI thread.
     */
    private void syncOutOfStockMerchandise() {
        outOfStockHashMap.clear();
        itemIds.clear();
        customTimeMerchandiseList.clear();
        startTimeMerchandiseList.clear();
        if (newsFeedItem != null) {
            if (newsFeedItem.getStart_to_end_video_merchandise() != null && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {
                for (int i = 0; i < newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList().size(); i++) {
                    // This local newsFeedItem shadows the field inside the loop; the list itself
                    // is read through this.newsFeedItem.
                    NewsFeedItem newsFeedItem = this.newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList().get(i);
                    try {
                        if (newsFeedItem.getContent() != null) {
                            itemIds.add(String.valueOf(newsFeedItem.getContent().getId()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Outside the loops newsFeedItem again refers to the field.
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
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OutOfStockResponse response = (OutOfStockResponse) RestContext.getOutOfStockInformation(itemIds);
                    if (response != null) {
                        if (response.isSuccess()) {
                            for (int i = 0; i < response.getWrap_array().size(); i++) {
                                OutOfStockItemStatus itemStatus = response.getWrap_array().get(i);
                                if (itemStatus.isOut_of_stock()) {
                                    // Only out-of-stock entries are stored, so containsKey alone
                                    // means out of stock.
                                    outOfStockHashMap.put(itemStatus.getProduct_id(), itemStatus.isOut_of_stock());

                                }
                            }
                            // checkIfVideoShoppingEnabled changes views, so it has to run on the
                            // UI thread; it runs only after a successful response, and otherwise
                            // the tab is left as it was.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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


}
