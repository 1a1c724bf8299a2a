package com.obvomex.ObvoMex.ui.activity;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {


    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private VideoPlayer player;
    private NewsFeedItem tempItem;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private ListView avpVideoList, series_shopping_list;
    private boolean allCardLocked = true;
    private boolean askedUserAccessBeforeVideoPlay;
    private NewsFeedItem newsFeedItem;
    private int tempPosition;
    private DrawerLayout drawerLayout;
    private Ooyala mOoyala;
    private int stopPosition;
    private boolean isInLandscapeMode;
    public LikeAndCommentTracker tracker;
    public Configuration configuration;
    private boolean isPaused;
    private CustomMediaController controller;
    private boolean isPlayerReady;
    private boolean isMediaPlayerPrepared;
    private IVSPlayer ivsPlayer;
    private VideoPlayerType currentVideoPlayerType;
    private ProgressBar progressBar;
    private LinearLayout season_detail_parent_layout;
    private ImageView series_image_image_view;
    private String series_title;
    private int selectedPosition = 0;
    private Intent intent;
    private Thread updateThread;
    private long id = -1;
    private Fragment videodescriptionFragment;
    private NewsFeedItem directPlayVideo = null;
    private VideoShoppingAdapter videoShoppingAdapter;
    private boolean isSeasonTabSelected = true;
    private boolean isVideoShoppingTabSelected = false;
    private long seriesId = -1;
    private Integer scheduleBuilderItemId;
    private boolean isLoading = true;
    private boolean isRestarting = false;

    private boolean isFromExtras;
    private boolean isPausedButtonClick;
    private Handler orientationHandler;
    Runnable runnable;


    /**
     * Two modes come from the intent: a "seasonepisode" bundle selects direct play of one episode,
     * otherwise the series list is shown. If the intent has no extras, the exception is caught and
     * logged, and the fields keep their defaults (id and seriesId -1, selectedPosition 0).
     */
    private void getIntentDataSeries() {
        configuration = this.getResources().getConfiguration();
        intent = getIntent();
        if (intent != null) {
            try {
                directPlayVideo = (NewsFeedItem) ConversionHelper.objectFromBundle(intent.getExtras().getBundle("seasonepisode"));

                if (directPlayVideo != null)
                    scheduleBuilderItemId = directPlayVideo.getScheduleBuilderItemId();
                isFromExtras = intent.getExtras().getBoolean("is_from_extras", false);
                AndroidLogger.logMessage("is_from_extras : " + isFromExtras);
                if (directPlayVideo != null) {
                    scheduleBuilderItemId = directPlayVideo.getScheduleBuilderItemId();
                    id = intent.getLongExtra("series_id", -1);
                    // The season id is read only in direct-play mode; in list mode seriesId stays
                    // -1.
                    seriesId = intent.getLongExtra("season_id", -1);
                    setPlayerType(directPlayVideo);
                } else {
                    // Defaults to the first episode when "item_position" is absent.
                    selectedPosition = intent.getIntExtra("item_position", 0);
                    series_title = intent.getStringExtra("series_title");
                    id = intent.getLongExtra("series_id", -1);
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Position is in milliseconds. A nonzero start gets a transparent player background, and a
     * start from 0 gets a black one.
     */
    private void startVideo(int position) {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        if (position > 0) {
            simpleExoPlayerView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            simpleExoPlayerView.setBackgroundColor(Color.BLACK);
        }
        seekTo(position);
        start();
        updateBufferingStatus();
    }

    private Handler bufferingHandler = new Handler();

    private void updateBufferingStatus() {
        // Removing before posting keeps at most one pending buffering check, so repeated calls
        // restart the 1 s delay instead of stacking.
        bufferingHandler.removeCallbacks(bufferingRunnable);
        bufferingHandler.postDelayed(bufferingRunnable, 1000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        updateCartCount();
        // Until loading finishes, onResume only refreshes the cart count and the cast state below.
        if (!isLoading) {
            startUpdateThread();

            refreshView();

            // When playback finished while away, leave the shopping tab and return to the episode
            // list or the extras tab.
            if (ExoPlayerSingleton.getInstance().isVideoFinished()) {
                ExoPlayerSingleton.getInstance().setVideoFinished(false);
                if (isVideoShoppingTabSelected) {
                    avpVideoList.setVisibility(View.VISIBLE);
                    series_shopping_list.setVisibility(View.GONE);
                    isVideoShoppingTabSelected = false;
                    if (isSeasonTabSelected) {
                        setSeasonTabSelected();
                    } else {
                        updateExtraSelectedTab();
                    }
                }
                videoShoppingAdapter.setVideoShoppingTabSelected(false);
            }

            KeyBoard.hide(this);


            // If a player exists, the landscape lock set here is replaced straight away by
            // UNSPECIFIED below.
            if (isInLandscapeMode) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            if (isPlayerExist()) {
                updateLayout();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // Coming back from an access prompt: play the pending item if access is now granted or
            // playback was paused, otherwise try the next episode. The audio player is paused in
            // both cases so only one source plays.
            if (askedUserAccessBeforeVideoPlay) {
                askedUserAccessBeforeVideoPlay = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if ((tempItem != null && userHasAccess(tempItem, false)) || isPaused) {
                    allCardLocked = false;
                    newsFeedItem = tempItem;
                    startVideoPlayer(newsFeedItem, null);
                    AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                } else if (shouldPlayNext()) {
                    isPlayerReady = true;
                    onPlayNext();
                    AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                }
            }
            try {
                // A pause the user made with the pause button is never resumed here; only pauses
                // recorded by onPause are.
                if (!isPausedButtonClick) {
                    if (isPaused) {
                        isPaused = false;
                        if (isFromVizbee) {
                            play(directPlayVideo.getPositionOfVideoPlayedonVizbee(), false);
                        } else {
                            startVideo(stopPosition);
                        }
                        AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                    }
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        addVizbeeDeviceConnectionStateListener();
        resumeCastFromMinibar();
    }

    /**
     * With a Chromecast session that should be shown, local playback is stopped and rewound to 0
     * so only the cast device plays, and the season details are hidden.
     */
    public void resumeCastFromMinibar() {
        if (hasChromeCastSession()
                && CastDataProviderSingleton.getInstance().isShowCastSession()
                && !isRestarting) {
            stop();
            seekTo(0);
            setCastMediaIconState(true);
            checkNSetResumeSession();
            season_detail_parent_layout.setVisibility(View.GONE);
            if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE)
                series_image_image_view.setVisibility(View.GONE);
            CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivitySeries.this)
                    .manageUiForCasting(true, checkIsChromeCastPlaying());
        }
    }

    private void refreshView() {
        try {
            // Falls back to the adapter's current episode; nothing is refreshed when there is no
            // adapter either.
            if (newsFeedItem == null) {
                if (adapter == null) {
                    return;
                }
                newsFeedItem = adapter.getItem(adapter.getCurrentVideoPosition());
            }

            LikeAndCommentTracker.LikeAndComments comments = null;
            if (tracker != null) {
                comments = tracker.getItem(newsFeedItem.getId());
            }

            if (comments != null) {
                newsFeedItem.setTotalComments(comments.comments);

                // The like count is raised only when the tracker has a like by the main user and
                // the item does not already record it, so a like is not counted twice.
                if (comments.isLikedByMainUser && !newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    newsFeedItem.setLikes_count(newsFeedItem.getLikes_count() + 1);
                    newsFeedItem.setHas_liked(1);
                    newsFeedItem.setIs_favorite(comments.isFavorite);
                }
                populateDiscussionDetails(newsFeedItem);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        if (updateThread != null) {
            updateThread.interrupt();
        }
        // The position is read before pause() and kept in milliseconds as an int for onResume to
        // restart from.
        stopPosition = (int) getCurrentPosition();
        pause();
        if (newsFeedItem != null) {
            // Only non-Season items that are not waiting on an access prompt are marked paused,
            // and that flag is what makes onResume restart playback.
            if(newsFeedItem.getType().equalsIgnoreCase("Season")) {
                isPaused = false;
            }
            else if (askedUserAccessBeforeVideoPlay) {
                isPaused = false;
            }
            else{
                adapter.setCurrentVideoPosition(tempPosition);
                isPaused = true;
            }
        }
        super.onPause();
        if (runnable != null) {
            orientationHandler.removeCallbacks(runnable);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // If changeOrientation leaves the landscape flag set, it is reset to its value from
            // before the portrait switch.
            boolean tempLandscape = isInLandscapeMode;
            if (!isInLandscapeMode) {
                tempLandscape = false;
            }
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
            if (isInLandscapeMode) {
                isInLandscapeMode = tempLandscape;
            }
        }
    }

    @Override
    public void finish() {
        // The update thread is interrupted before the activity finishes.
        if (updateThread != null) updateThread.interrupt();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is stored only while playing, so a paused or ended video saves nothing.
        if (isPlaying()) {
            outState.putInt("videoPosition", (int) getCurrentPosition());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home (Up) button in the action bar closes this screen
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private Runnable showMetadataOverlay = new Runnable() {
        @Override
        public void run() {
            showMetaData(false);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AndroidLogger.logMessage("!!!onConfigurationChanged");
        updateLayout();
    }


    @SuppressLint("InlinedApi")
    private void updateLayout() {
        AndroidLogger.logMessage("!!!!updateLayout");
        try {
            configuration = this.getResources().getConfiguration();

            // Landscape means full screen: description hidden, fullscreen flag set, navigation
            // hidden, action bar hidden and drawer locked closed.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getFragmentManager().beginTransaction().hide(videodescriptionFragment).commit();

                //Bring FullScreen
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    View decorView = findViewById(android.R.id.content).getRootView();
                    hideNevigation(decorView);
                }

                ActionBarUtils.hide(AdvancedVideoPlayerActivitySeries.this);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);
                if (drawerLayout != null)
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                isInLandscapeMode = true;

            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getFragmentManager().beginTransaction().show(videodescriptionFragment).commit();

                View decorView = findViewById(android.R.id.content).getRootView();
                int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(uiOptions);


                //exit full screen
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                // The action bar is shown after 500 ms, and only if the orientation is still
                // portrait then, because a later updateLayout may have replaced the configuration.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            ActionBarUtils.show(AdvancedVideoPlayerActivitySeries.this);
                        }
                    }
                }, 500);

                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);
                isInLandscapeMode = false;
                if (drawerLayout != null)
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
            }
            // The metadata overlay is refreshed after every layout change in either orientation.
            runOnUiThread(showMetadataOverlay);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch down shows the controller when it is hidden and the media is prepared, or
            // always during a cast session. The event is consumed only in that case.
            if ((controller != null && !controller.isShowing() && isMediaPlayerPrepared)
                    || (controller != null && hasChromeCastSession())) {
                controller.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        AndroidLogger.logMessage("!!!onSaveInstanceState");
    }

    // Polls every 100 ms; in landscape, when the system UI becomes visible, shows the controller
    // and then restores full screen.
    @SuppressLint("InlinedApi")
    private void startUpdateThread() {
        // A new polling runnable is created only when none exists or the previous thread was
        // interrupted.
        if (updateThread == null || updateThread.isInterrupted()) {
            updateThread = new Thread(new Runnable() {
                // mHandler is created here, so it is bound to the looper of the thread that calls
                // startUpdateThread, not the new thread.
                private View main_layout = findViewById(android.R.id.content).getRootView();
                private Handler mHandler = new Handler();
                private boolean canShow = true;

                @Override
                public void run() {
                    // Each run reschedules itself 100 ms later through mHandler.
                    mHandler.postDelayed(this, 100);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        int uiOptions = main_layout.getSystemUiVisibility();

                        // In landscape, visible system UI means the user revealed the bars. The
                        // controller is shown once, and canShow blocks repeats until full screen
                        // is restored or the screen turns portrait.
                        if (uiOptions == View.SYSTEM_UI_FLAG_VISIBLE && controller != null && configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if (!controller.isShowing() && canShow) {
                                            controller.show();
                                            canShow = false;
                                        }
                                    } catch (WindowManager.BadTokenException e) {
                                        // the window is gone; full screen is restored below
                                    } finally {
                                        // Once the controller is hidden, or showing it failed,
                                        // full screen and hidden navigation are restored and the
                                        // controller may be shown again.
                                        if (!controller.isShowing()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                                    getWindow().setAttributes(attrs);
                                                    hideNevigation(main_layout);
                                                    canShow = true;
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        } else if (configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Portrait resets canShow so the next landscape reveal can show the
                            // controller.
                            canShow = true;
                        }
                    }
                }
            });
            updateThread.start();
        }
    }

    /**
     * With IMMERSIVE_STICKY, a swipe shows the bars only briefly and they hide again without
     * clearing these flags.
     */
    private void hideNevigation(View decorView) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public long getCurrentPosition() {
        // Delegates to the active player type; returns 0 when the Ooyala or ExoPlayer instance is
        // null.
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (mOoyala != null) {
                return mOoyala.getCurrentPosition();
            }
        } else if (currentVideoPlayerType == VideoPlayerType.IVS) {
            return ivsPlayer.getCurrentPosition();
        } else if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        // Same dispatch as getCurrentPosition; 0 when there is no Ooyala or ExoPlayer instance.
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (mOoyala != null) {
                return mOoyala.getDuration();
            }
        } else if (currentVideoPlayerType == VideoPlayerType.IVS) {
            return ivsPlayer.getDuration();
        } else if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        try {
            if (currentVideoPlayerType == VideoPlayerType.OOYALA && mOoyala != null) {
                return mOoyala.isPlaying();
            } else if (currentVideoPlayerType == VideoPlayerType.IVS) {
                return ivsPlayer.isPlaying();
            } else if (player != null) {
                // An ExoPlayer counts as playing whenever play is requested and the media has not
                // ended, so buffering also counts as playing.
                return player.getPlayWhenReady()
                        && player.getPlaybackState() != Player.STATE_ENDED;
            }
        } catch (Exception e) {
            // Any exception from a player is logged and reported as not playing.
            AndroidLogger.logException(e.getMessage());
        }
        return false;
    }

}
