/*
 * Hosts one video at a time and routes every playback call to whichever engine matches
 * currentVideoPlayerType: mOoyala for OOYALA, ivsPlayer for IVS, and the exo-based player for any
 * other value. The player controls call start, pause, seekTo and the position and duration
 * queries, and these are forwarded to that engine. Orientation changes go through
 * changeOrientation and updateLayout. Those swap the description fragment, fullscreen flags and
 * action bar on posted runnables, and they set isInLandscapeMode, which toggleFullScreen then
 * reads. A self-reposting update loop keeps the controller and immersive mode in step while in
 * landscape.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.ivs.player.PlayerView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ResumeDataModel;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, AvpUnlockListener, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    /**
     * Prefix used on every log message from this screen so its entries can be told apart.
     */
    private String TAG = AdvancedVideoPlayerActivityMovies.class.getSimpleName();
    /**
     * Holds the delayed runnable that releases the orientation lock, so onPause can cancel it
     * before it fires.
     */
    private Handler orientationHandler;
    Runnable runnable;
    public Configuration configuration;
    private boolean isInLandscapeMode;
    private Thread updateThread;
    private CustomMediaController controller;
    private boolean isChromeConnected;
    private Ooyala mOoyala;
    private VideoPlayer player;
    private PlayerView ivsPlayerView;
    private Uri contentUri;
    private boolean isPaused;
    private boolean isMediaPlayerPrepared;
    private boolean playerNeedsPrepare;
    private boolean isBackPressedClick;
    private boolean isSingleVideo;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private Fragment videoDescriptionFragment;
    private NewsFeedItem newsFeedItem;
    /**
     * Playback position captured in onPause, taken from whichever engine is active at that moment.
     */
    private long stopPosition;
    private boolean isPausedButtonClick;
    private boolean pauseByCallback;
    /**
     * Last duration reported by setResumeDuration, so the same value is never sent twice in a row.
     */
    private long previousSendDuration = 0;
    /**
     * Resume state checked by setResumeDuration and setSeekDuration before anything is reported;
     * both calls read getResumed() on it without a null check.
     */
    private ResumeDataModel resumeDataModel = null;

    /**
     * Selects which engine handles each playback call; AVP and BRIGHTCOVE both end up on the
     * exo-based player field.
     */
    private enum PlayerType {OOYALA, AVP, BRIGHTCOVE, IVS}

    private PlayerType currentVideoPlayerType;
    private IVSPlayer ivsPlayer;

    public LikeAndCommentTracker tracker;

    private ImageView play_icon;
    private TextView learn_more;

    /**
     * Posted from updateLayout after every orientation pass so the metadata overlay is redrawn
     * with showMetaData(false).
     */
    private Runnable showMetadataOverlay = new Runnable() {
        @Override
        public void run() {
            showMetaData(false);
        }
    };


    /**
     * Merges cached like, comment and favorite state from tracker into the current item, then
     * redraws the discussion area. The item comes from adapter's current position when
     * newsFeedItem is still null. It returns early only when both are null. The like count is
     * bumped by one only when the tracker says the main user liked it and the item does not
     * already say so, which keeps the count from being counted twice.
     */
    private void refreshView() {
        boolean isSingleVideo = this.isSingleVideo;
        if (newsFeedItem == null) {
            if (adapter == null)
                return;
            newsFeedItem = adapter.getItem(adapter.getCurrentVideoPosition());
        }
        if (tracker != null) {
            final LikeAndCommentTracker.LikeAndComments likeAndComments = tracker.getItem(newsFeedItem.getId());
            if (likeAndComments != null) {
                newsFeedItem.setTotalComments(likeAndComments.comments);
                if (likeAndComments.isLikedByMainUser && !newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    newsFeedItem.setLikes_count(newsFeedItem.getLikes_count() + 1);
                    newsFeedItem.setHas_liked(1);
                }
                newsFeedItem.setIs_favorite(likeAndComments.isFavorite);
                populateDiscussionDetails(newsFeedItem);
            }
        }
    }


    /**
     * Redraws the discussion area for the current item, falling back to the adapter's current
     * position when no item is set yet.
     */
    private void refreshFavoriteView() {
        boolean isSingleVideo = this.isSingleVideo;
        if (newsFeedItem == null) {
            if (adapter == null)
                return;
            newsFeedItem = adapter.getItem(adapter.getCurrentVideoPosition());
        }
        final boolean isFavorite = newsFeedItem.is_favorite();

        populateDiscussionDetails(newsFeedItem);
    }


    @Override
    protected void onPause() {
        // The position is read before pausing so the saved value matches the frame that was on
        // screen; isPaused records that playback was stopped here rather than by the user.
        if (player != null || mOoyala != null) {
            // save video position
            if (updateThread != null) {
                updateThread.interrupt();
            }
            stopPosition = getCurrentPosition();
            if (isPlaying()) {
                pause();
                isPaused = true;
            }
        }
        super.onPause();

        // Cancels a pending orientation unlock so it cannot run after the activity has left the
        // foreground.
        if (runnable != null) {
            orientationHandler.removeCallbacks(runnable);
        }
    }

    @Override
    public void finish() {
        // Stops the controller update loop before the activity goes away.
        if (updateThread != null) {
            updateThread.interrupt();
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isInLandscapeMode", isInLandscapeMode);
        // Position is saved only while playing, narrowed from long to int; a paused video stores
        // no position.
        if (isPlaying()) {
            outState.putInt("videoPosition", (int) getCurrentPosition());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AndroidLogger.logMessage(TAG + "!!!onConfigurationChanged");
        updateLayout();
    }

    /**
     * Applies the layout for the current orientation. Landscape hides the description fragment and
     * goes fullscreen with immersive navigation and no action bar. Portrait reverses this. Each
     * branch runs only if the fragment is not already in the target state, and the work is posted
     * with delay 0 so it runs after the current message. isInLandscapeMode therefore changes only
     * once that runnable runs. Any exception, for example from a null fragment, is logged and the
     * layout is left as it was.
     */
    @SuppressLint("InlinedApi")
    private void updateLayout() {
        try {
            configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!videoDescriptionFragment.isHidden()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getFragmentManager()
                                    .beginTransaction()
                                    .hide(videoDescriptionFragment)
                                    .commit();


                            // setting fullscreen
                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            getWindow().setAttributes(attrs);
                            // hide nevigation bar
                            if (android.os.Build.VERSION.SDK_INT >= 14) {
                                View mainView = findViewById(android.R.id.content).getRootView();
                                hideNevigation(mainView);
                            }
                            ActionBarUtils.hide(AdvancedVideoPlayerActivityMovies.this);
                            AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);
                            isInLandscapeMode = true;
                        }
                    }, 0);
                }
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!videoDescriptionFragment.isVisible()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getFragmentManager()
                                    .beginTransaction()
                                    .show(videoDescriptionFragment)
                                    .commit();
                            if (android.os.Build.VERSION.SDK_INT >= 14) {
                                View mainView = findViewById(android.R.id.content).getRootView();
                                mainView.setSystemUiVisibility(0);
                            }
                            // disable full screen mode and restore statusbar
                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            getWindow().setAttributes(attrs);
                            // The action bar is shown 500 ms later, and only if the configuration
                            // is still portrait by then, so a quick turn back to landscape does
                            // not bring it back.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        ActionBarUtils.show(AdvancedVideoPlayerActivityMovies.this);
                                    }
                                }
                            }, 500);
                            AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);
                            isInLandscapeMode = false;
                        }
                    }, 0);
                }
            }

            runOnUiThread(showMetadataOverlay);
            // When system auto-rotate is on, the forced orientation is released after 500 ms so
            // the sensor can rotate the screen again.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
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


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // A tap shows the hidden controller only once media is prepared; with a cast session it is
        // shown anyway. The event is consumed only in those cases.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if ((!controller.isShowing() && isMediaPlayerPrepared) || (controller != null && hasChromeCastSession())) {
                controller.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a loop that runs once on a new thread and then reposts itself every 100 ms on
     * mHandler. mHandler is created with the runnable on the calling thread. The loop takes
     * visible system bars (visibility flags of 0) in landscape as a sign that the user brought
     * them back, and answers by showing the controller.
     */
    @SuppressLint("InlinedApi")
    private void startUpdateThread() {


        if (updateThread == null || updateThread.isInterrupted()) {
            updateThread = new Thread(new Runnable() {
                private View main_layout = findViewById(android.R.id.content).getRootView();
                private Handler mHandler = new Handler();
                // Lets the controller be shown once per time the bars appear; it is re-armed when
                // the controller hides or the screen is portrait.
                private boolean canShow = true;

                @Override
                public void run() {
                    mHandler.postDelayed(this, 100);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        if (main_layout.getSystemUiVisibility() == 0 && controller != null && configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!controller.isShowing() && canShow) {
                                            controller.show();
                                            canShow = false;
                                        }
                                    } catch (WindowManager.BadTokenException e) {
                                        if (controller.isShowing())
                                            return;
                                    } finally {
                                        // Once the controller is gone, fullscreen and immersive
                                        // navigation are applied again so the bars hide and the
                                        // next time they appear the controller can be shown.
                                        if (!controller.isShowing()) {
                                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                            getWindow().setAttributes(attrs);
                                            hideNevigation(main_layout);
                                            canShow = true;
                                        }
                                    }
                                }
                            });
                        } else if (configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            canShow = true;
                        }
                    }
                }
            });
            updateThread.start();
        }
    }

    /**
     * Sticky immersive mode lets a swipe show the bars briefly; the update loop watches for that
     * state.
     */
    private void hideNevigation(View mainView) {
        mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public long getCurrentPosition() {
        // Falls through to 0 when the Ooyala or exo engine is null, so the controller sees an
        // empty timeline instead of failing.
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                return mOoyala.getCurrentPosition();
            }
        } else if (currentVideoPlayerType == PlayerType.IVS) {
            return ivsPlayer.getCurrentPosition();
        } else {
            if (player != null) {
                return player.getCurrentPosition();
            }
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                return mOoyala.getDuration();
            }
        } else if (currentVideoPlayerType == PlayerType.IVS) {
            return ivsPlayer.getDuration();
        } else {
            if (player != null) {
                return player.getDuration();
            }
        }
        return 0;
    }

    /**
     * For the exo-based player, playing means play-when-ready is set and the state is not ENDED,
     * so a finished video reports false. Any exception is logged and reported as not playing.
     */
    @Override
    public boolean isPlaying() {
        try {
            if (currentVideoPlayerType == PlayerType.OOYALA && mOoyala != null) {
                return mOoyala.isPlaying();
            }
            if (currentVideoPlayerType == PlayerType.IVS) {
                return ivsPlayer.isPlaying();
            }
            if (player != null) {
                return player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
            }
            return false;
        }catch (Exception ex){
            AndroidLogger.logException(ex.getMessage());
            return false;
        }
    }

    /**
     * Reports progress for IVS items with resume enabled, but only at nonzero multiples of 180
     * that differ from the last value sent. For example 360 is sent and stored, a repeated 360 is
     * skipped, and 361 is ignored.
     */
    @Override
    public void setResumeDuration(long duration) {
        if (duration != 0 && currentVideoPlayerType == PlayerType.IVS && resumeDataModel.getResumed()) {
            if (previousSendDuration != duration) {
                if (duration % 180 == 0) {
                    previousSendDuration = duration;
                    RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(), newsFeedItem.getId(), newsFeedItem.getType(), duration, 1);
                }
            }
        }
    }

    /**
     * Unlike setResumeDuration, every seek on a resumable IVS item is reported right away, with no
     * 180 step or duplicate check.
     */
    @Override
    public void setSeekDuration(long duration) {
        if (currentVideoPlayerType == PlayerType.IVS && resumeDataModel.getResumed()) {
            RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(), newsFeedItem.getId(), newsFeedItem.getType(), duration, 1);
        }
    }

    /**
     * Returns false only when the engine for the current type is null; BRIGHTCOVE, an unset type
     * or a caught exception all count as existing.
     */
    public boolean isPlayerExist() {
        try {
            if (currentVideoPlayerType == PlayerType.OOYALA) {
                if (mOoyala == null) {
                    return false;
                }
            } else if (currentVideoPlayerType == PlayerType.AVP) {
                if (player == null) {
                    return false;
                }
            } else if (currentVideoPlayerType == PlayerType.IVS) {
                if (ivsPlayerView == null) {
                    return false;
                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        return true;
    }

    @Override
    public void pause() {
        // While isChromeConnected is set, local pause requests are ignored so the local engine
        // stays as the cast session left it.
        if (!isChromeConnected) {
            AndroidLogger.logMessage(TAG + "$$$ pause");
            pauseVideoMedia();
        }
    }

    private void pauseVideoMedia() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.pause();
            }
        } else if (currentVideoPlayerType == PlayerType.IVS) {
            ivsPlayer.pause();
        } else {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * For the exo-based player this only clears play-when-ready, so it behaves the same as pause;
     * the Ooyala and IVS engines get their own stop calls.
     */
    public void stop() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.stopOoyalaPlayer();
            }
        } else if (currentVideoPlayerType == PlayerType.IVS) {
            ivsPlayer.stop();
        } else {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void seekTo(long i) {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                // The Ooyala engine takes an int position, so the long is narrowed here.
                mOoyala.seekTo((int) i);
            }
        } else if (currentVideoPlayerType == PlayerType.IVS) {
            if (ivsPlayer != null) {
                ivsPlayer.seekTo(i);
            }
        } else {
            if (player != null) {
                player.seekTo(i);
            }
        }

    }

    @Override
    public void start() {
        // Local start requests are ignored while isChromeConnected is set.
        if (!isChromeConnected) {
            AndroidLogger.logMessage(TAG + "$$$ startWithResult");
            startVideoMedia();
        }
    }


    /**
     * Does nothing once back has been pressed, so a late start cannot resume a closing screen.
     * Non-Ooyala engines are prepared or have their controls set up before play. Afterwards the
     * play icon and learn-more label are hidden. If shouldAutoPlay() is false the video is paused
     * straight away and the list progress bar is hidden. Either way the pause-button flag is
     * cleared.
     */
    private void startVideoMedia() {
        if (isBackPressedClick) {
            return;
        }
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.start();
            }
        } else {
            playerNeedsPrepare = true;
            if (currentVideoPlayerType == PlayerType.IVS) {
                initiatePlayerControls();
                if (ivsPlayer != null) {
                    ivsPlayer.play();
                }

            } else {
                preparePlayer(contentUri, true);
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            }
        }
        if (play_icon != null) {
            play_icon.setVisibility(View.GONE);
        }
        if (learn_more != null) {
            learn_more.setVisibility(View.GONE);
        }
        if (!shouldAutoPlay()) {
            pause();
            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
        }
        isPausedButtonClick = false;
    }

    @Override
    public boolean isFullScreen() {
        // Reads the stored configuration, which changeOrientation writes before the real rotation
        // finishes.
        return this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    public void toggleFullScreen() {
        // Decides from isInLandscapeMode, which updateLayout's posted runnables set, so a toggle
        // made before they run acts on the previous state.
        if (isInLandscapeMode) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
        } else {
            changeOrientation(Configuration.ORIENTATION_LANDSCAPE, false);
        }
    }

    /**
     * Records a user pause; startVideoMedia clears it.
     */
    @Override
    public void onPauseButtonClicked() {
        isPausedButtonClick = true;
    }

    @Override
    public boolean isAapPausedOnCallback() {
        return pauseByCallback;
    }

    /**
     * After 2 s, and only if system auto-rotate is on, releases the forced orientation. The stored
     * runnable lets onPause cancel it.
     */
    private void changeToUnspecifiedOrientation() {
        runnable = new Runnable() {
            @Override
            public void run() {

                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        orientationHandler.postDelayed(runnable, 2000);
    }

    /**
     * Acts only when an engine exists or a cast session is active. It requests the orientation and
     * writes it into configuration so isFullScreen and the delayed portrait check see the request
     * at once. It then relays out the screen. Unless isLocked is true, the lock is released 2 s
     * later so auto-rotate can take over again.
     */
    protected void changeOrientation(int orientation, boolean isLocked) {
        if (isPlayerExist() || hasChromeCastSession()) {
            switch (orientation) {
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
            if (!isLocked) {
                changeToUnspecifiedOrientation();
            }
        }
    }

}
