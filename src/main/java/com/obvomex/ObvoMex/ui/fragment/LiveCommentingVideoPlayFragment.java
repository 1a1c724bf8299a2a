/*
 * Plays the video of a news feed item taken from the host activity's intent, on either an
 * ExoPlayer-based VideoPlayer or an IVS player. onCreateView calls init, which reads the item and
 * its URL, picks the visible player view and wires pinch-zoom. It then picks the player type and
 * resolves the URL: Vimeo and YouTube links go through extractors first, and any other URL is
 * parsed directly. Every path ends in onShown, which starts playback on the chosen player.
 * Lifecycle callbacks pause, resume and release the players, and extraction errors show a dialog
 * whose button closes the activity.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.amazonaws.ivs.player.PlayerView;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.ecourse.ui.listener.IVSPlayerEventListener;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ObvomexScaleGestureListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class LiveCommentingVideoPlayFragment extends Fragment implements  Player.Listener, IDialogListener, ObvomexScaleGestureListener.ScaleListener {

    private static final String LOG_TAG = "LiveCommentingVideo";
    /**
     * Static, so every instance installs the same process-wide cookie handler, which accepts
     * cookies only from the server that set them.
     */
    private static final CookieManager defaultCookieManager;
    /**
     * Set in onPause and read in onResume. For IVS it is always set true; for ExoPlayer it copies
     * the play-when-ready state at pause time.
     */
    private boolean isVideoPlayingBeforeGoingToPause = false;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private NewsFeedItem newsFeedItem = null;

    com.google.android.exoplayer2.ui.PlayerView simpleExoplayerView;

    private VideoPlayer player;
    /**
     * Final playable URI, set by getAbsoluteURL or by an extractor callback; onShown does nothing
     * while it is null.
     */
    private Uri contentUri;
    private FrameLayout videoFrame;

    private Context context;

    private View shutterView;
    private PlayerView ivsPlayerView;
    /**
     * True after the VideoPlayer is created or after a playback error, so the next preparePlayer
     * call runs initializePlayer again with contentUri.
     */
    private boolean playerNeedsPrepare;

    private View progressBar;

    ScaleGestureDetector scaleGestureDetector;
    private float aspectRatio;
    /**
     * Tracks the current zoom state so that zoomIn only acts when the video is fitted and zoomOut
     * only acts when it is cropped.
     */
    private boolean scaleTypeWithCropping = false;
    private VideoZoomListertenerCallback videoZoomListertenerCallback;
    private boolean isBroadcastRegistered;
    private View topBar;
    private String streamingURL;
    /**
     * Compared with IVS_PLEYER in onShown, onPause and onResume to pick which player to drive; any
     * other value means ExoPlayer.
     */
    private int playerType = 0;

    private static final int EXO_PLAYER =0;
    private static final int BRIGHT_COVE_PLAYER =1;
    private int IVS_PLEYER =2;

    private IVSPlayer ivsPlayer;

    private float brightCovePlayerWidth = 0;
    private float brightCovePlayerHight = 0;
    private float renderHeight = 0;
    private float renderWidth = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so layout params on the root are not taken from the container.
        View view = inflater.inflate(R.layout.fragment_live_commenting_video_play, null);
        init(view);

        // A vr_player value of 8 selects the IVS player and anything else selects ExoPlayer. The
        // type must be set before getAbsoluteURL, because onShown may run synchronously from it.
        if (newsFeedItem != null && newsFeedItem.getContent().getVr_player()!=null && newsFeedItem.getContent().getVr_player()== 8){
            playerType = IVS_PLEYER;
            getAbsoluteURL();
        }
        else {
            playerType = EXO_PLAYER;
            getAbsoluteURL();
        }

        return view;
    }

    /**
     * function to get video absolute urls
     */
    private void getAbsoluteURL() {
        // No item was found and the activity is already finishing.
        if (streamingURL == null) {
            return;
        }

        // Matches by substring: a URL containing "vimeo" is extracted through Vimeo, one
        // containing "youtube" or "youtu.be" through YouTube, and any other URL is played as
        // given.
        if (streamingURL.contains("vimeo")) {
            extractVimeoVideo();
        }  else if (streamingURL.contains("youtube") || streamingURL.contains("youtu.be")) {
            extractYoutubeVideo();
        }  else {
            contentUri = Uri.parse(streamingURL);
            onShown();
        }
    }

    /**
     * function to play vimeo videos from string URLs.
     */
    private void extractVimeoVideo() {
        progressBar.setVisibility(View.VISIBLE);
        // The listener is wrapped in runOnUiThread so the views are touched on the main thread. If
        // the fragment is no longer attached, getActivity() is null and the result is dropped.
        VimeoExtractor.getInstance().fetchVideoWithURL(streamingURL, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(final VimeoVideo video) {
                if(getActivity()!=null)
                       getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // If no stream is returned, the spinner is hidden but nothing plays
                            // and no dialog appears.
                            String videoURL = video.getBestStream();
                            if (videoURL != null) {
                                 contentUri = Uri.parse(videoURL);
                                 onShown();
                            }
                        }
                    });
            }

            @Override
            public void onFailure(Throwable throwable) {

                // Failure is logged, the spinner is hidden and the same error dialog as for
                // YouTube is shown.
                AndroidLogger.logException(throwable.getMessage());
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            try {
                                showDialog(getString(R.string.error_stream_api_parse));
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                        }
                    });
            }
        });
    }

    public void extractYoutubeVideo(){
        progressBar.setVisibility(View.VISIBLE);
        // An extracted URL triggers onShown, and an empty one is routed to onFailed, so both
        // failure cases show the same error dialog.
        new YoutubeExtractor(getActivity(), streamingURL, new YouTubeExtractionCallback() {
            @Override
            public void onUrlExtracted(final String url) {
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(url)) {
                    contentUri = Uri.parse(url);
                    onShown();
                } else {
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(String reason) {
                progressBar.setVisibility(View.GONE);
                try {
                    showDialog(getString(R.string.error_stream_api_parse));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).extract();
    }

    private void init(View view) {
        context = getActivity();

        // The item is rebuilt from the "newsfeeditem" bundle in the activity intent's extras. If
        // it is null, the activity finishes and none of the views below are looked up.
        newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getActivity().getIntent().getExtras().getBundle("newsfeeditem"));
        if (newsFeedItem == null) {
            getActivity().finish();
            return;
        }else{

            streamingURL = newsFeedItem.getContent().getUrl();
        }

        shutterView = view.findViewById(R.id.shutter);
        simpleExoplayerView = (com.google.android.exoplayer2.ui.PlayerView) view.findViewById(R.id.player_view);
        simpleExoplayerView.setUseController(false);

        videoFrame = (FrameLayout) view.findViewById(R.id.video_frame);
        ivsPlayerView = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivsplayerView);
        ivsPlayer = new IVSPlayer(getActivity());
        initializeBrightCovePlayer(view);

        handlePlayerVisibility(newsFeedItem);

        progressBar = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        AppUtils.setProgressColor(getActivity(),view, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        progressBar.bringToFront();

        // Replaces the process-wide default only when a different handler is installed, so
        // repeated fragment creation reuses the same manager.
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width over height of the default display, for example 1080 / 1920 = 0.5625 on a portrait
        // screen.
        aspectRatio = (float) metrics.widthPixels / metrics.heightPixels;

        // The listener is constructed with this fragment as its ScaleListener, which this class
        // implements through zoomIn and zoomOut.
        scaleGestureDetector = new ScaleGestureDetector(getActivity(), new ObvomexScaleGestureListener(this));
        videoFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scaleGestureDetector.onTouchEvent(motionEvent);
                // Returning true consumes every touch on the video frame, so each event in a pinch
                // sequence reaches the detector.
                return true;
            }
        });
    }

    /**
     * A vr_player of 6 hides both player views, 8 shows only the IVS view, and any other value
     * (including null) shows only the ExoPlayer view. A null item changes nothing.
     */
    private void handlePlayerVisibility(NewsFeedItem newsFeedItem) {
        if (newsFeedItem != null) {
            if (newsFeedItem.getContent().getVr_player() != null
                    && newsFeedItem.getContent().getVr_player() == 6) {
                simpleExoplayerView.setVisibility(View.GONE);
                ivsPlayerView.setVisibility(View.GONE);
            } else if (newsFeedItem.getContent().getVr_player() != null
                    && newsFeedItem.getContent().getVr_player() == 8) {
                simpleExoplayerView.setVisibility(View.GONE);
                ivsPlayerView.setVisibility(View.VISIBLE);
            } else {
                simpleExoplayerView.setVisibility(View.VISIBLE);
                ivsPlayerView.setVisibility(View.GONE);
            }
        }
    }

    private void initializeBrightCovePlayer(View view) {
    }

    protected void onShowKeyboard() {
        topBar.bringToFront();
        topBar.setFocusable(true);
    }

    protected void onHideKeyboard() {
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (topBar.getRootView().getHeight() - topBar.getHeight() <= topBar.getTop()) {
                onHideKeyboard();
            } else {
                onShowKeyboard();
            }
        }
    };

    /**
     * Creates the VideoPlayer lazily, bound to simpleExoplayerView, and initializes it with
     * contentUri once per creation or after an error. The play-when-ready flag is applied on every
     * call.
     */
    @SuppressWarnings("deprecation")
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            player = new VideoPlayer(getActivity(), simpleExoplayerView);
            playerNeedsPrepare = true;
        }

        if (playerNeedsPrepare) {

            player.initializePlayer(contentUri, this);
            playerNeedsPrepare = false;
        }

        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling player here means a later preparePlayer call would build and initialize a new
        // VideoPlayer.
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        if(ivsPlayerView != null){
            ivsPlayer.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback only if onPause recorded that it was playing. ExoPlayer goes through
        // preparePlayer, which re-initializes it if an error occurred meanwhile.
        if (isVideoPlayingBeforeGoingToPause){
            if(playerType == IVS_PLEYER){
                ivsPlayer.play();
            }
            else
                preparePlayer(true);
        }

    }

    private void onShown() {
        // For IVS it binds the view, loads the URL and adds a state listener on each call. For
        // ExoPlayer it prepares only when no player exists yet, so a later URL does not replace a
        // running player.
        if (contentUri == null) {
            return;
        }
        if(playerType == IVS_PLEYER){
            ivsPlayer.setUpActionButtons(ivsPlayerView, null, null, null);
            ivsPlayer.loadURL(contentUri.toString());
            ivsPlayer.addListener(new IVSPlayerEventListener() {
                @Override
                public void onDurationChanged(Long aLong) {
                }

                @Override
                public void onStateChanged(com.amazonaws.ivs.player.Player.State state) {
                    // The spinner shows while buffering and when ready, and is hidden only once
                    // playback reaches PLAYING.
                    if (state == com.amazonaws.ivs.player.Player.State.BUFFERING) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (state == com.amazonaws.ivs.player.Player.State.READY) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (state == com.amazonaws.ivs.player.Player.State.PLAYING) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

        }else if (player == null) {
            preparePlayer(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // IVS is stopped outright, so onResume always calls play() on it. ExoPlayer is only
        // paused, after saving whether it was set to play.
        if(playerType == IVS_PLEYER){
            isVideoPlayingBeforeGoingToPause = true;
            ivsPlayer.stop();
        }else{
            if (player != null) {
                isVideoPlayingBeforeGoingToPause = player.getPlayWhenReady();
                player.setPlayWhenReady(false);
            }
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

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only READY acts, hiding the spinner shown during extraction; the other states leave the
        // UI unchanged.
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_ENDED:
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Marks the player for re-initialization, so the next preparePlayer call (for example from
        // onResume) loads contentUri again.
        playerNeedsPrepare = true;

    }

    private void showDialog(String msg) {
        try {

            // Single button with tag "cancel" and an OK label. Any failure, including context not
            // being a ParentBaseActivity, is caught and logged.
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment");
            builder.addButton("cancel", getString(R.string.button_ok));
            builder.setListener(this);
            builder.showDialog((ParentBaseActivity) context);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    @Override
    public void onDialogAction(String tag, String action) {
        // The dialog's only button sends "cancel", so dismissing the error dialog finishes the
        // hosting activity.
        if (action.equals("ok")) {

        } else if (action.equals("cancel")) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void zoomIn() {
        // Acts only when the video is currently fitted and the ExoPlayer exists. Requires a
        // callback set through setVideoCallback, because it is dereferenced.
        if (player == null) {
            return;
        }
        // Switches to cropped scaling, flips the flag to true and reports it to the callback; a
        // second zoomIn while cropped does nothing.
        if (scaleTypeWithCropping == false) {
            player.setScaleWithCropping();
            scaleTypeWithCropping = !scaleTypeWithCropping;
            videoZoomListertenerCallback.isVideoScaledWithCropping(scaleTypeWithCropping);
            // Playback is paused around the resize-mode change and then set to play again, even if
            // it was paused before.
            player.setPlayWhenReady(false);
            simpleExoplayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void zoomOut() {
        // Mirror of zoomIn: switches back to fitted scaling with RESIZE_MODE_FIT, flips the flag
        // to false and reports it.
        if (scaleTypeWithCropping == true) {
            player.setScaleWithoutCropping();
            scaleTypeWithCropping = !scaleTypeWithCropping;
            videoZoomListertenerCallback.isVideoScaledWithCropping(scaleTypeWithCropping);
            player.setPlayWhenReady(false);
            simpleExoplayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setPlayWhenReady(true);
        }
    }

    public void setVideoCallback(VideoZoomListertenerCallback videoZoomListertenerCallback) {
        this.videoZoomListertenerCallback = videoZoomListertenerCallback;
    }

    /**
     * Receives the new cropping state after each zoomIn or zoomOut toggle: true when cropped,
     * false when fitted.
     */
    public interface VideoZoomListertenerCallback {
        public void isVideoScaledWithCropping(boolean isVideoScaledWithCropping);

    }
}
