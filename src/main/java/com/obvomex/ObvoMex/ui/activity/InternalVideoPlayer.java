/*
 * Plays one video URL from the launching intent in a full-screen activity, with
 * CustomMediaController as the only visible control surface and this activity as its
 * MediaPlayerControl. onCreate reads the extras, builds the views, creates a VideoPlayer on the
 * PlayerView, then seeks to a saved or resume position and starts playback. A self-reposting
 * runnable brings the controller back whenever the system bars are revealed, and re-hides the bars
 * once the controller hides. Player state callbacks drive the spinner and close the activity at
 * the end of the video. Audio-player callbacks pause the video while app audio plays and restart
 * it afterwards, and the lifecycle methods save the position, restart playback and hide or restore
 * the music bar.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * @description The player activity is shown in full screen mode.
 */
public class InternalVideoPlayer extends BaseAdvancedVideoPlayerActivity implements Player.Listener, AudioPlayerInterface.AudioPlayerCallback, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener {
    /**
     * Intent extra keys read by getIntentData. The URL under EXTRA_URL is parsed in
     * startVideoPlayer without a null check, so callers must supply it.
     */
    public static final String EXTRA_URL = "url";
    public static final String LABEL_TEXT = "labelText";
    public static final String IS_LIVE_VIDEO = "islivevideo";
    public static final String SB_ITEM_ID = "schedule_builder_item_id";
    public static final String IS_AD_CARD = "isAdCard";
    public static final String CARD_ID = "card_content_id";

    private CustomMediaController controller;
    /**
     * Position captured in onPause and handed to startVideo by onResume.
     */
    private long stopPosition;
    private String url;
    private ProgressBar progressBar;
    private PlayerView simpleExoPlayerView;
    /**
     * Set by onPauseButtonClicked and cleared by startVideo; while true, onResume leaves the video
     * paused.
     */
    private boolean isPausedButtonClick;
    private Thread updateThread;
    /**
     * Created during construction, so it posts to the main looper; the update runnable reposts
     * itself through it, and onPause and finish remove it from there.
     */
    private Handler updateHandler = new Handler();
    private boolean isLiveVideo;
    /**
     * Holds 0 when the extra is absent; onDestroy reports the join time only for a non-zero id.
     */
    private Integer scheduleItemId;
    /**
     * Orientation last requested through toggleFullScreen; it starts false, so the first toggle
     * requests landscape.
     */
    private boolean isInLandscapeMode = false;
    //Set to true when the video is paused in onPause and
    //set back to false when it is restarted in onResume.
    private boolean isPaused;
    private boolean isAdCard;
    private String card_content_id;
    private String labelText;
    /**
     * True only while the video is paused because app audio resumed; onSongPause restarts the
     * video only in that case.
     */
    private boolean pauseByCallback;
    private Uri contentUri;
    private VideoPlayer player;
    /**
     * playerNeedsPrepare makes preparePlayer call initializePlayer once per VideoPlayer instance
     * and once per new intent;
     * playerPosition keeps the position from releasePlayer so the next instance seeks there.
     */
    private boolean playerNeedsPrepare;
    private long playerPosition;

    /**
     * Created during construction, so it posts to the main looper.
     */
    private Handler bufferingHandler = new Handler();
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the spinner once play-when-ready is set; otherwise re-posts itself through
            // updateBufferingStatus, polling every second. Since startVideo sets play-when-ready
            // first, the spinner goes after one second, and STATE_BUFFERING in
            // onPlayerStateChanged shows it again.
            if (player != null && player.getPlayWhenReady()) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                updateBufferingStatus();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: extras come first because initViews passes isLiveVideo to the controller,
        // and the views come before startVideoPlayer because the player binds to
        // simpleExoPlayerView and startVideo uses progressBar.
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_internal_videoplayer);
        initViews();
        startVideoPlayer(savedInstanceState);
        makeScreenFullScreen();
        // The music bar stays hidden and unavailable while this activity runs; onStop reverses
        // both.
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restarts with a null bundle, so playback begins at getResumePlaybackPosition(). The new
        // intent replaces the old one for getIntentData, and the existing player is reused, with
        // playerNeedsPrepare set so initializePlayer loads the new URL.
        setIntent(intent);
        playerNeedsPrepare = true;
        getIntentData();
        startVideoPlayer(null);
    }

    private void makeScreenFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // ORs the flag into the current window flags so other flags stay set.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hideNevigation(findViewById(android.R.id.content).getRootView());
        }
        ActionBarUtils.hide(this);
    }

    @Override
    public Object getCurrentPlayingMedia() {
        return url;
    }

    private void initViews() {
        try {
            // If this view is missing or of another type, the exception is printed and setup
            // continues.
            FrameLayout frame = (FrameLayout) findViewById(R.id.forGroundToHidePreLoad);
            frame.setForeground(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar_video);
        AppUtils.changeIndeterminateProgressColor(this, progressBar);
        controller = findViewById(R.id.controller);
        controller.bringToFront();
        // Configures the controller for a single video; its back button closes the activity.
        controller.setIsSingleVideo(true);
        controller.setInMoviesSeries(true);
        controller.setLiveVideo(isLiveVideo);

        controller.enableContorllerBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InternalVideoPlayer.this.finish();
            }
        });
        simpleExoPlayerView = findViewById(R.id.player_view);
        // Turns off PlayerView's built-in controls so only CustomMediaController appears.
        simpleExoPlayerView.setUseController(false);
        findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(View.GONE);
    }

    private void startVideoPlayer(Bundle savedInstanceState) {
        // Being offline only shows a warning; playback is still attempted.
        if (!AppDelegate.getInstance().isOnline()) {
            showWarning(R.string.warning_msg_undefined_error);
        }
        contentUri = Uri.parse(url);
        preparePlayer(contentUri, true);
        // The bundle value overrides the resume position. For example, a rotation at 42000 ms
        // stores 42000 and startVideo seeks there, also when the video was paused.
        long videoPosition = getResumePlaybackPosition();
        if (savedInstanceState != null) {
            videoPosition = savedInstanceState.getLong("videoPosition");
        } else {
            // On a fresh start the controller is hidden so the spinner shows over a bare video.
            progressBar.setVisibility(View.VISIBLE);

            if (controller.isShowing()) {
                controller.hide();
            }
        }
        startVideo(videoPosition);
        startUpdateThread();
    }

    /**
     * Ends the controller update loop: the thread is interrupted and its polling removed, and
     * clearing updateThread lets startUpdateThread begin it again.
     */
    private void stopUpdateThread() {
        if (updateThread != null) {
            updateThread.interrupt();
            updateHandler.removeCallbacksAndMessages(null);
            updateThread = null;
        }
    }

    @SuppressLint("InlinedApi")
    private void startUpdateThread() {
        // The thread's first run only posts the runnable to mHandler. mHandler is updateHandler,
        // created on the main thread, so later runs happen there every 100 ms.
        if (updateThread == null || updateThread.isInterrupted()) {
            updateThread = new Thread(new Runnable() {
                private View main_layout = findViewById(android.R.id.content).getRootView();
                private Handler mHandler = updateHandler;
                // canShow limits show() to once per reveal of the system bars, and it is rearmed
                // only after the controller hides again.
                private boolean canShow = true;
                @Override
                public void run() {
                    mHandler.postDelayed(this, 100);
                    // A value of 0 means none of the hide flags set by hideNevigation remain,
                    // which happens once the bars are brought back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && main_layout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!controller.isShowing() && canShow) {
                                        controller.show();
                                        canShow = false;
                                    }
                                } catch (WindowManager.BadTokenException e) {
                                    // Thrown if the window is gone when show() runs; it is logged
                                    // and the finally block still runs.
                                    AndroidLogger.logException(e.getMessage());
                                } finally {
                                    // Whenever the controller is hidden, this reapplies the
                                    // fullscreen flag and hides the navigation. The cycle is: bars
                                    // revealed, controller shown, controller hides, bars hidden
                                    // again.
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
                    }
                }
            });
            updateThread.start();
        }

    }

    private void hideNevigation(View view) {
        // With sticky immersive mode a swipe reveals the bars only temporarily.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void getIntentData() {
        // Missing booleans default to false and the schedule id to 0; the int is autoboxed, so
        // scheduleItemId is never null after this.
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        card_content_id = intent.getStringExtra(CARD_ID);
        labelText = intent.getStringExtra(LABEL_TEXT);
        isLiveVideo = intent.getBooleanExtra(IS_LIVE_VIDEO, false);
        isAdCard = intent.getBooleanExtra(IS_AD_CARD, false);
        scheduleItemId = intent.getIntExtra(SB_ITEM_ID, 0);
    }

    private void startVideo(long videoPositionTime) {
        // show spinner until video is loaded.
        progressBar.setVisibility(View.VISIBLE);
        // Clearing isPausedButtonClick lets the next onResume restart playback automatically.
        player.seekTo(videoPositionTime);
        player.setPlayWhenReady(true);
        updateBufferingStatus();
        isPausedButtonClick = false;
    }

    private void updateBufferingStatus() {
        // Removing before posting leaves at most one pending check, and each call pushes that
        // check 1000 ms further out.
        bufferingHandler.removeCallbacks(bufferingRunnable);
        bufferingHandler.postDelayed(bufferingRunnable, 1000);
    }

    @Override
    protected void onPause() {
        stopUpdateThread();
        // Remember where playback stopped
        stopPosition = getCurrentPosition();
        pause();
        isPaused = true;
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 this requests a portrait lock driven by the sensor, which overrides any
            // landscape request from toggleFullScreen, while isInLandscapeMode keeps its value.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    @Override
    public void finish() {
        stopUpdateThread();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved whether or not play-when-ready is set, as onPause has already cleared it (see
        // startVideoPlayer).
        if (player != null)
            outState.putLong("videoPosition", player.getCurrentPosition());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes a down touch only to reveal a hidden controller; every other touch returns
        // false.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !controller.isShowing()) {
            controller.show();
            return true;
        }
        return false;
    }

    @Override
    public void setSeekDuration(long seekDurationInSecond) {
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 before a player exists or after releasePlayer.
        if (player != null)
            return player.getCurrentPosition();
        return 0;
    }

    @Override
    public long getDuration() {
        if (player != null)
            return player.getDuration();
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // Reflects the intent to play rather than actual output, so this is true while buffering.
        return (player != null && player.getPlayWhenReady());
    }

    @Override
    public void pause() {
        // Only clears play-when-ready; the player stays prepared at its position.
        pauseVideoMedia();
    }

    private void pauseVideoMedia() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long pos) {
        // No null check here or in startVideoMedia; callers must not use them after releasePlayer
        // has cleared player.
        player.seekTo(pos);
    }

    @Override
    public void start() {
        startVideoMedia();
    }

    private void startVideoMedia() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void toggleFullScreen() {
        // Alternates portrait and landscape according to the last request.
        if (isInLandscapeMode) {
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    private void changeOrientation(int orientation) {
        // Any other value is ignored and leaves the flag unchanged.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isInLandscapeMode = false;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isInLandscapeMode = true;
                break;
        }
    }

    @Override
    public void onPauseButtonClicked() {
        // Marks a user pause so onResume will not restart the video; the next startVideo clears
        // it.
        isPausedButtonClick = true;

    }

    @Override
    public boolean isFullScreen() {
        // This screen always reports full screen and a one-item list; getBufferPercentage reports
        // 0.
        return true;
    }

    @Override
    public int getListCount() {
        return 1;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean isAapPausedOnCallback() {
        // Lets the controller tell an audio-triggered pause from a user pause.
        return pauseByCallback;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        KeyBoard.hide(this);
        startUpdateThread();
        // Restarts only when onPause paused the video and the user had not. For example, if the
        // user pauses at 30 s and leaves, isPausedButtonClick is true and the video stays paused
        // on return. App audio is paused after the video restarts.
        if (!isPausedButtonClick && isPaused) {
            isPaused = false;
            startVideo(stopPosition);
            AudioPlayerInterface.getInstance(getApplicationContext()).pause();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onReplay() {
        // Runs the full start path again; if the player was released, preparePlayer builds a new
        // one seeked to playerPosition.
        startVideoPlayer(null);
    }

    @Override
    public void fireAnalyticEvent(int position) {
        // Only non-ad cards with a card id send events, and only at 25, 50, 75 and 100. The label
        // joins the prefix, id and labelText, so id "12" with label "Intro" gives "V_12Intro", and
        // a null labelText appends the text "null".
        if (!StringUtils.isBlank(card_content_id) && !isAdCard) {
            if (position == 25)
                AppDelegate.getInstance().getGoogleAnalyticsProvider()
                        .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
                                GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_TWENTY_FIVE_PERCENT,
                                "V_" + card_content_id + labelText);
            else if (position == 50)
                AppDelegate.getInstance().getGoogleAnalyticsProvider()
                        .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
                                GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_FIFTY_PERCENT,
                                "V_" + card_content_id + labelText);
            else if (position == 75)
                AppDelegate.getInstance().getGoogleAnalyticsProvider()
                        .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
                                GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_SEVENTY_FIVE_PERCENT,
                                "V_" + card_content_id + labelText);
            else if (position == 100)
                AppDelegate.getInstance().getGoogleAnalyticsProvider()
                        .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
                                GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_HUNDRED_PERCENT,
                                "V_" + card_content_id + labelText);
        }
    }

    protected void showErrorPlayingDialog(String title, String msg, String btnText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // The dialog can't be cancelled: the neutral button opens the URL with an external
        // ACTION_VIEW handler, and the negative one closes the activity.
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNeutralButton(btnText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        //Tint the dialog buttons with the app's primary color.
        Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutral != null) {
            neutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
    }

    @Override
    public void onAutoResume() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restores the music bar and unregisters the audio callback that onStart added.
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(true);
        MusicBar.getMusicBarInstance(getApplicationContext()).showMusicBar();
        AudioPlayerInterface.getInstance(getApplicationContext()).removeAudioPlayerCallback(this);
    }

    /**
     * Initialize ExoPlayer.
     */
    private void preparePlayer(Uri videoUri, boolean playWhenReady) {
        // The player is created lazily; a new instance first seeks to playerPosition (0
        // initially). Controls are wired only when initializePlayer runs, and play-when-ready is
        // applied on every call.
        if (player == null) {
            player = new VideoPlayer(this, simpleExoPlayerView);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            player.initializePlayer(videoUri, this);
            playerNeedsPrepare = false;
            initiatePlayerControls();
        }
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Release ExoPlayer.
     */
    private void releasePlayer() {
        if (player != null) {
            // The position is kept and the field cleared, so the next preparePlayer builds a fresh
            // instance.
            playerPosition = player.getCurrentPosition();
            player.releasePlayer();
            player = null;
        }
    }

    /**
     * The empty overrides from here on satisfy the casting, audio-player and player-listener
     * interfaces. This activity ignores those events and always reports no casting.
     */
    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void seekToChromeCastingPos(long pos) {

    }

    @Override
    public boolean isChromeCastingPause() {
        return false;
    }

    @Override
    public boolean isChromeCastPlaying() {
        return false;
    }

    @Override
    public void playCasting() {

    }

    @Override
    public void pauseCasting() {

    }

    @Override
    public void onCastDeviceConnected() {

    }

    @Override
    public void onCastDeviceDisconnected() {

    }

    @Override
    public void onNextBtnClickedForCasting() {

    }

    @Override
    public void onPrevBtnClikedForCasting() {

    }

    @Override
    public long chromeCastApproximateDuration() {
        return 0;
    }

    @Override
    public long chromeGetStreamDuration() {
        return 0;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onProgress(long currentPosition, long bufferedPosition) {

    }

    @Override
    public boolean isChromeCastConnected() {
        return false;
    }

    @Override
    public void resetPlayerInfo(int time) {

    }

    @Override
    public void onPreparedAudio(Audio audio, int duration) {

    }

    @Override
    public void onPlayPrevious() {

    }

    @Override
    public void onPlayNext() {

    }

    @Override
    public void setResumeDuration(long seekToValue) {

    }

    @Override
    public void onTimeChange(long currentTime) {

    }

    @Override
    public void onPlayingNextSong(int nextIndex) {

    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the spinner and ready hides it. At the end, the player is released and
        // the activity closes; other states are ignored.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                releasePlayer();
                finish();
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                break;
            default:
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Any playback error offers to open the URL in another app or to close.
        showErrorPlayingDialog(getString(R.string.error_title), getString(R.string.error_playing_simple_player), getString(R.string.button_ok));
    }

    @Override
    public void onReplayAnimationStart() {

    }

    @Override
    public void onReplayAnimationEnd() {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onDissmissProgress() {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onError(String error) {

    }

    private void initiatePlayerControls() {
        // The controller then calls this activity's MediaPlayerControl methods for play, pause,
        // seek and position.
        controller.setMediaPlayer(this);
    }

    @Override
    public void onSongResume() {
        // App audio started: a playing video is paused and flagged, and the app-playing flag is
        // set either way.
        if (isPlaying()) {
            pauseVideoMedia();
            pauseByCallback = true;
        }
        AppDelegate.getInstance().setAapPlaying(true);
    }

    @Override
    public void onSongPause() {
        // App audio paused: the video resumes only if the callback paused it; a video the user
        // paused stays paused.
        if (pauseByCallback) {
            startVideoMedia();
            pauseByCallback = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Audio callbacks arrive only between onStart and onStop.
        AudioPlayerInterface.getInstance(getApplicationContext()).addAudioPlayerCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the join time only when a schedule item id was supplied.
        if (scheduleItemId != null && scheduleItemId != 0) {
            RestContext.updateScheduleEventJoinTime(scheduleItemId, false);
        }
        bufferingHandler.removeCallbacks(bufferingRunnable);
        releasePlayer();
    }
}
