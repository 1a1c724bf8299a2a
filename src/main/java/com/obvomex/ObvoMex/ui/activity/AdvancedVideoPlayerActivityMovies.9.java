/*
 * Plays a main movie item and its list of extras through one of several player types, and shows
 * video-shopping cards while each video plays. Vimeo and YouTube links are resolved into the
 * item's playableUrl or urlNotFound fields, and other links are used as they are. The next,
 * previous and replay callbacks move the adapter's current position and call play(). For Ooyala
 * they do nothing until update() has marked the player ready. A failed video shows an error dialog
 * that closes itself after 15 seconds and then plays the next video or restarts the main item.
 * Progress callbacks rebuild the shopping list from cards whose time window contains the given
 * time.
 */
package com.obvomex.ObvoMex.ui.activity;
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
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.ooyala.android.OoyalaPlayer;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Receives callbacks from the Ooyala layout, ExoPlayer, billing, cast, the media controller,
 * popups and an Observable, all on the same shared fields below.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener
        , Player.EventListener, AudioPlayerInterface.AudioPlayerCallback
        , BillingStateListener, CastInterface, AvpUnlockListener, ClosedCaptioningClick
        , CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener
        , ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    /**
     * Holds the extras list and the current video position that next, previous and replay read and
     * move.
     */
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    /**
     * When this is OOYALA, onPlayNext and onPlayPrevious return early until isPlayerReady is true.
     */
    private PlayerType currentVideoPlayerType;
    private Ooyala mOoyala;
    private VideoPlayer player;
    /**
     * Set only in update(), from the Ooyala player's state.
     */
    private boolean isPlayerReady;
    private NewsFeedItem newsFeedItem;
    /**
     * Chooses the branch in onPlayNext: true restarts the main item once playback has finished,
     * false moves on through the unlocked extras.
     */
    private boolean isParentVideo = true;
    private ImageView play_icon;
    private FrameLayout forGroundToHidePreLoad;
    private boolean isBackPressedClick;
    /**
     * flag to check if next is available.
     */
    private boolean isNextAvail = true;


    /**
     * Handler that runs the auto-dismiss timer of the error dialog.
     */
    final Handler timerHandler = new Handler();
    private Timer timer;
    /**
     * Compared by reference in the YouTube failure callback, so only the item last stored here can
     * raise the error dialog.
     */
    private NewsFeedItem tempItem;
    private boolean isReplayAnimationOnGoing;
    /**
     * flag to check if we are playing single video.
     */
    private boolean isSingleVideo;
    /**
     * Keyed by card id. A LinkedHashMap keeps insertion order, which is the order the shopping
     * adapter shows.
     */
    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>();
    /**
     * Holds the custom-time cards whose window contains the latest progress time, newest first.
     */
    private LinkedHashMap<String, NewsFeedItem> customTimeMerchandiseList = new LinkedHashMap<>();
    private ProgressBar progressBar;

    private SaleTimerTask customRunnable = null;
    private boolean hasProduct = false;
    /**
     * Keyed by content id. A card whose content id is in this map is never added to the
     * custom-time list.
     */
    private HashMap<Long, Boolean> outOfStockHashMap = new HashMap<>();
    private VideoShoppingAdapter videoShoppingAdapter;
    /**
     * Fixed when the instance is created, so onDestroy removes the same billing listener token
     * that was registered with it.
     */
    private int billingManagerRequestToken = hashCode();
    private boolean askedUserAccessBeforeVideoPlay;
    private CustomMediaController controller;
    public Configuration configuration;
    private Integer scheduleBuilderItemId;
    /**
     * Kept as a field so removeRunningRunnable and the dismiss listener can cancel the pending
     * auto-dismiss.
     */
    private Runnable timerOnAlertRunnable;
    private Filters.CardFilters cardFilters = null;

    private enum PlayerType {OOYALA, AVP, BRIGHTCOVE, IVS}


    /**
     * Fills in item.playableUrl, or sets item.urlNotFound. For Vimeo and YouTube links the fields
     * are set inside extractor callbacks, not directly in this method, while any other URL is
     * copied straight across.
     */
    private void setUrl(final NewsFeedItem item) {
        String url = item.getContent().getUrl();
        // Plain substring tests. Any URL containing "vimeo" takes this branch, even one that also
        // contains "youtube".
        if (url.contains("vimeo")) {
            VimeoExtractor vimeoExtractor = VimeoExtractor.getInstance();
            vimeoExtractor.fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
                @Override
                public void onSuccess(VimeoVideo video) {
                    // A null best stream marks the item as not found instead of storing a null
                    // URL.
                    String downloadUrl = video.getBestStream();
                    if (downloadUrl != null) {
                        item.playableUrl = downloadUrl;
                    } else {
                        item.urlNotFound = true;
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        } else if (url.contains("youtube") || url.contains("youtu.be")) {
            new YoutubeExtractor(this, url, new YouTubeExtractionCallback() {
                @Override
                public void onUrlExtracted(String url) {
                    // An empty or null extracted URL is treated as a failure and goes through
                    // onFailed(null).
                    if (!TextUtils.isEmpty(url)) {
                        item.playableUrl = url;
                    } else
                        onFailed(null);
                }

                @Override
                public void onFailed(String why) {
                    item.urlNotFound = true;
                    if (tempItem == item) {
                        // If userHasAccess passes, the error dialog is shown. Otherwise only
                        // askedUserAccessBeforeVideoPlay is recorded and no dialog appears.
                        if (userHasAccess(tempItem, true)) {
                            showErrorPlayingDialog(item.getContent().getTitle(),
                                    getString(R.string.video_not_available),
                                    getString(R.string.button_ok));
                        } else {
                            askedUserAccessBeforeVideoPlay = true;
                        }
                    }

                    // Runs for every failure, including those for items other than tempItem.
                    dismissProgressDialog();
                }
            }).extract();
        } else {
            item.playableUrl = url;
        }
    }


    @Override
    public void onPlayNext() {

        if (currentVideoPlayerType == AdvancedVideoPlayerActivityMovies.PlayerType.OOYALA) {
            if (!isPlayerReady)
                return;
        }


        if (isSingleVideo) {
            return;
        }

        if (currentVideoPlayerType == PlayerType.BRIGHTCOVE) {
            if (forGroundToHidePreLoad != null) {

                // Puts the black_carousal drawable over the player frame before the next video is
                // chosen.
                forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(AdvancedVideoPlayerActivityMovies.this.getResources(), R.drawable.black_carousal, null));
            }
        }

        // Resets the shopping adapter's start-to-end flag before any video change.
        videoShoppingAdapter.setStartToEndTimeAdded(false);


        //if the video which is currently playing is the child video of main parent video then playUnlockedVideos(),else send the parent video to the startVideoPlayer()
        if (!isParentVideo) {
            // Pauses a playing Ooyala video before moving to the next extra.
            if (currentVideoPlayerType == PlayerType.OOYALA && isPlaying()) {
                pause();
            }

            play_icon.setVisibility(View.GONE);
            playUnlockedVideos();
        } else if (ExoPlayerSingleton.getInstance().isVideoFinished()) {
            ExoPlayerSingleton.getInstance().setVideoFinished(false);

            play_icon.setVisibility(View.GONE);

            if (isParentVideo) {
                startVideoPlayer(newsFeedItem, null);
            }
        }
    }

    /**
     * Moves to the next video in the list whose unlock type is 0 and plays it.
     */
    private void playUnlockedVideos() {
        // Becomes true only when a later item with unlock type 0 is found.
        boolean shouldPlayNext = false;
        List<NewsFeedItem> newsFeedItems = adapter.getAllItems();

        //getting next position of current video position
        int newPosition = adapter.getCurrentVideoPosition() + 1;

        //if last is being played or is the only one in list than the next should be the first one
        if (adapter.getCurrentVideoPosition() == adapter.getAllItems().size() - 1)
            newPosition = 0;
        for (int i = newPosition; i < newsFeedItems.size(); i++) {
            if (adapter.getItem(i).getUnlockType() == 0) {
                adapter.setCurrentVideoPosition(i);
                shouldPlayNext = true;
                break;
            }
        }

        // If nothing from newPosition onward has unlock type 0, the position still moves forward
        // by one whatever that item's unlock type is. Example: 5 items, current 2, items 3 and 4
        // locked, so position 3 plays.
        if (!shouldPlayNext)
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() + 1);

        // false marks a normal move, while onReplay passes true for the same position.
        play(adapter.getCurrentVideoPosition(), false);
    }

    /**
     * Replay the selected video.
     */
    @Override
    public void onReplay() {
        play(adapter.getCurrentVideoPosition(), true);
    }

    @Override
    public void onPlayPrevious() {


        if (currentVideoPlayerType == AdvancedVideoPlayerActivityMovies.PlayerType.OOYALA) {
            if (!isPlayerReady)
                return;
        }


        videoShoppingAdapter.setStartToEndTimeAdded(false);

        if (currentVideoPlayerType == PlayerType.BRIGHTCOVE) {

            if (forGroundToHidePreLoad != null) {

                forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(AdvancedVideoPlayerActivityMovies.this.getResources(), R.drawable.black_carousal, null));
            }
        }

        // Wraps around. From the first item, previous jumps to the last index, getCount() - 1.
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
     * Returns 0 while the adapter has not been created yet.
     */
    @Override
    public int getListCount() {
        if (adapter != null)
            return adapter.getCount();

        return 0;
    }

    /**
     * Show error dialog.
     *
     * @param val dialog title.
     * @param msg message txt.
     */
    private void showErrorPlayingDialog(String val,
                                        String msg, String positiveButtonTxt) {

        // Forces portrait while the dialog is up. The button restores an unspecified orientation.
        changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(val);
        builder.setCancelable(false);
        builder.setMessage(msg);

        builder.setNeutralButton(positiveButtonTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                // Moves on only when there is more than one video and shouldPlayNext() agrees.
                // Otherwise the dialog just closes.
                if (adapter != null && adapter.getCount() > 1) {
                    if (shouldPlayNext()) {
                        onPlayNext();

                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        // A failure to show is only logged. The button colouring and the 15-second timer below
        // still run.
        try {
            dialog.show();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        Button exitButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (exitButton != null)
            exitButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (neutralButton != null)
            neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

        // The timer is armed with play-next enabled, so a dialog nobody answers still moves
        // playback on.
        setTimerOnAlert(dialog, true);
    }

    /**
     * Run a timer so that when Alert is showing on screen for a certain amount of time than
     * directly play next video.
     */
    private void setTimerOnAlert(final AlertDialog alert, boolean shouldPlayNext) {


        //if timer is already running then cancel it
        removeRunningRunnable();

        // Copied into a final local so the anonymous Runnable can read it.
        final boolean shouldPlayNextVideo = shouldPlayNext;
        timerOnAlertRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only if the dialog is still open. It then dismisses it and plays the next
                // video if allowed, or else restarts the main item.
                if (alert.isShowing()) {
                    alert.dismiss();
                    if (shouldPlayNextVideo) {
                        if (shouldPlayNext()) {
                            onPlayNext();
                            return;
                        }
                    }

                    startVideoPlayer(newsFeedItem, null);
                }
            }
        };

        // Closing the dialog by hand cancels the pending runnable, so the timeout action never
        // follows a manual close.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            }
        });
        // 15000 ms is 15 seconds. The Handler was built with no Looper argument, so it runs on the
        // looper of the thread that created the activity.
        timerHandler.postDelayed(timerOnAlertRunnable, 15000);
    }

    /**
     * Cancels any earlier alert timer so that at most one is pending.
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


    @Override
    public void onBackPressed() {

        // In landscape, back only switches to portrait and is used up here, so no player is
        // released.
        if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
            return;
        } else if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.stopOoyalaPlayer();
                try {
                    // Suspends and then releases the Ooyala player. It is set to null so update()
                    // stops forwarding events to it.
                    mOoyala.getPlayer().suspend();
                    mOoyala.getPlayer().release();
                    mOoyala = null;
                    if (player != null) {
                        player.releasePlayer();
                        player = null;
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }

        } else if (currentVideoPlayerType == PlayerType.AVP) {
            if (player != null) {
                player.releasePlayer();
            }
            // Cleared even when it was already null, so later code sees no AVP player.
            player = null;


        }

        if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
            return;
        }

        // Set before super.onBackPressed(), which may finish the activity.
        isBackPressedClick = true;
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends false for the schedule item joined by this screen.
        if (scheduleBuilderItemId != null)
            RestContext.updateScheduleEventJoinTime(scheduleBuilderItemId, false);

        // One IllegalArgumentException catch covers the whole block, so an exception from an early
        // call skips the steps after it, including unregisterReceiver.
        try {
            getBilling().removeListener(billingManagerRequestToken);
            try {
                ExoPlayerSingleton.getInstance().setFromVideoShopping(false);
                ExoPlayerSingleton.getInstance().setVideoItem(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The Timer is cancelled and purged only when a SaleTimerTask exists.
            if (customRunnable != null) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                customRunnable.finishTask();
            }

            unregisterReceiver(contentChangedReceiver);
        } catch (IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }


    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();

        // Keeps the music bar unavailable and hidden while this player is shown.
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        AppDelegate.getInstance().setVideoPlayerVisible(true);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (mOoyala != null) {
            mOoyala.update(o, arg, oyalaController, progressBar);

            // Ready means PLAYING, ERROR, PAUSED, SUSPENDED or COMPLETED. Any other state blocks
            // Ooyala next and previous.
            if (mOoyala.getPlayer().getState() == OoyalaPlayer.State.PLAYING ||
                    mOoyala.getPlayer().getState() == OoyalaPlayer.State.ERROR ||
                    mOoyala.getPlayer().getState() == OoyalaPlayer.State.PAUSED ||
                    mOoyala.getPlayer().getState() == OoyalaPlayer.State.SUSPENDED ||
                    mOoyala.getPlayer().getState() == OoyalaPlayer.State.COMPLETED)
                isPlayerReady = true;
            else isPlayerReady = false;

        }
        // During a cast session the local progress bar is always hidden.
        if (hasChromeCastSession()) {
            progressBar.setVisibility(View.GONE);
        }
        AppUtils.changeStatusBarStuff(this);

    }


    @Override
    public void playerTouched() {
        // Shows the controller only if it is hidden, so repeated touches don't re-show it.
        if (!controller.isShowing()) {
            controller.show();
        }
    }


    @Override
    public void onProgress(long duration, long currentTime) {

        // Its first argument is the time checked against each card's window.
        updateCustomAvailableMerchandiseAt(duration);

        // When both values are equal, the shopping list is emptied. The custom and start-time maps
        // are left as they are.
        if (currentTime == duration) {
            videoShoppingAdapter.getAllItems().clear();
            videoShoppingAdapter.notifyDataSetChanged();

        }


    }

    /**
     * Windows are exclusive at both ends. Example: start 1:30 (90000 ms) and end 2:00 (120000 ms)
     * show the card for times 90001 to 119999 only.
     */
    private void updateCustomAvailableMerchandiseAt(long time) {
        if (newsFeedItem == null)
            return;

        if (newsFeedItem.isVideo_shopping() && newsFeedItem.getCustom_time_video_merchandise() != null
                && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {

            for (NewsFeedItem card : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {

                if (card != null) {
                    long startTotalDurationVS = getStartTotalDurationVS(card);
                    long endTotalDurationVS = getEndTotalDurationVS(card);
                    // Cards with an empty id are never added, but the else branch can still remove
                    // one by its id.
                    if (time > startTotalDurationVS && time < endTotalDurationVS && !TextUtils.isEmpty(card.getId())) {

                        if (!customTimeMerchandiseList.containsKey(card.getId()) && !outOfStockHashMap.containsKey(card.getContent().getId())) {
                            // cardFilters starts as null, so it must be assigned before any card
                            // reaches this check.
                            if (cardFilters.shouldAddThisCard(card, CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
                                // Overwritten by each newly added card, so it reflects only the
                                // most recent one.
                                hasProduct = isHasProduct(card);
                                // Rebuilding the map puts the new card at the front and the older
                                // cards after it in their old order.
                                if (customTimeMerchandiseList.size() > 0) {
                                    LinkedHashMap<String, NewsFeedItem> customTimeMerchandiseListTEMP = new LinkedHashMap<>();
                                    customTimeMerchandiseListTEMP.putAll(customTimeMerchandiseList);
                                    customTimeMerchandiseList.clear();
                                    customTimeMerchandiseList.put(card.getId(), card);
                                    customTimeMerchandiseList.putAll(customTimeMerchandiseListTEMP);
                                } else {
                                    customTimeMerchandiseList.put(card.getId(), card);
                                }
                                updateMerchandiseAdapter();
                            }
                        }
                    } else {
                        // A card that leaves its window is removed and the adapter is rebuilt at
                        // once.
                        if (customTimeMerchandiseList.containsKey(card.getId())) {
                            customTimeMerchandiseList.remove(card.getId());
                            updateMerchandiseAdapter();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the adapter and refills it with custom-time cards first, then start-time cards.
     */
    private void updateMerchandiseAdapter() {
        List<NewsFeedItem> items = new ArrayList<>();
        videoShoppingAdapter.getAllItems().clear();
        items.addAll(customTimeMerchandiseList.values());
        items.addAll(startTimeMerchandiseList.values());

        videoShoppingAdapter.addAll(items);
        videoShoppingAdapter.notifyDataSetChanged();
    }

    private long getStartTotalDurationVS(NewsFeedItem cards) {
        int minStartTime = cards.getStart_time_min();
        int secondStartTime = cards.getStart_time_sec();

        // Example: 2 minutes and 5 seconds gives 120000 + 5000 = 125000 ms.
        long totalTime = TimeUnit.MINUTES.toMillis(minStartTime) + TimeUnit.SECONDS.toMillis(secondStartTime);
        return totalTime;
    }

    private long getEndTotalDurationVS(NewsFeedItem cards) {
        int minEndTime = cards.getEnd_time_min();
        int secondEndTime = cards.getEnd_time_sec();

        // Computed the same way as the start time, from the end minute and second fields.
        long totalTime = TimeUnit.MINUTES.toMillis(minEndTime) + TimeUnit.SECONDS.toMillis(secondEndTime);
        return totalTime;
    }

    /**
     * Only stores the flag. Nothing shown here reads isNextAvail.
     */
    public void setNextAvail(boolean nextAvail) {
        isNextAvail = nextAvail;
    }

}
