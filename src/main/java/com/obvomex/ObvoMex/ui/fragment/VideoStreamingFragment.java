/*
 * Plays one live video for a feed item that the host activity passes in its intent extras,
 * choosing between a Brightcove player and an ExoPlayer-based path by the item's broadcast type.
 * On the ExoPlayer path, getAbsoluteURL turns the item's URL into contentUri: through Vimeo
 * extraction, as a YouTube iframe in a WebView, or as a direct URI. onShown and preparePlayer then
 * build the player on the main thread. Lifecycle calls share player, contentUri,
 * playerNeedsPrepare and playerPosition: onResume restarts playback and registers a local
 * "liveVideoChatEnd" receiver, while onPause and onStop unregister it and release the player,
 * saving its position.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brightcove.player.edge.CatalogError;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.BrightCoveVideoPlayer;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.enums.BroadcastTypeEnum;
import com.obvomex.ObvoMex.listeners.BrightCoveUpdates;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.PlayerMergedView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

/**
 * Receives ExoPlayer state callbacks as Player.Listener, Brightcove size changes as
 * BrightCoveUpdates, and error-dialog button presses as IDialogListener.
 */
public class VideoStreamingFragment extends Fragment implements Player.Listener, BrightCoveUpdates, IDialogListener {

    private static final String LOG_TAG = "LiveVideoChat";

    /**
     * Created lazily inside preparePlayer and set back to null by releasePlayer, so null means no
     * live player exists.
     */
    private VideoPlayer player;
    PlayerView simpleExoplayerView;
    private PlayerMergedView fr_PlayerMergedView;
    private String streamingURL;
    /**
     * Saved by releasePlayer and passed to seekTo when preparePlayer builds the next player, so
     * playback resumes near where it stopped; it starts at 0.
     */
    private long playerPosition;

    /**
     * Set only by getAbsoluteURL; while it is null, onShown returns without starting anything.
     */
    private Uri contentUri;
    /**
     * Set true for a newly built player and by onPlayerError; preparePlayer then runs
     * initializePlayer and clears it.
     */
    private boolean playerNeedsPrepare;
    private View progressBar, topBar;
    private FrameLayout videoFrame;
    private View shutterView;
    private float aspectRatio;
    /**
     * Keeps registration and unregistration of the local receiver paired across onResume and
     * onPause.
     */
    private boolean isBroadcastRegistered;
    private CookieManager defaultCookieManager = new CookieManager();
    private Context context;
    private NewsFeedItem newsFeedItem = null;
    private WebView webView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Accepts cookies only from the server that set them; this manager becomes the
        // process-wide cookie handler further down.
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

        View rootView = inflater.inflate(R.layout.fragment_live_video_streaming, null);
        fr_PlayerMergedView = rootView.findViewById(R.id.fr_PlayerMergedView);

        // The item comes from the host activity's intent, under the bundle key "newsfeeditem", not
        // from fragment arguments.
        newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getActivity().getIntent().getExtras().getBundle("newsfeeditem"));

        // Without an item the activity is finished and none of the later setup runs, so context
        // stays null and finishScreen will do nothing.
        if (newsFeedItem == null) {
            getActivity().finish();
            return rootView;
        }

        context = getActivity();
        // This fragment is the listener handed to initializePlayer, so player state changes arrive
        // in onPlayerStateChanged and onPlayerError.
        listener = this;
        progressBar = rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        webView = rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.youtubewebview);
        // The progress bar stays visible until playback reaches STATE_READY or the YouTube page
        // has been handed to the WebView.
        progressBar.setVisibility(View.VISIBLE);
        AppUtils.setProgressColor(getActivity(), rootView, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);

        progressBar.bringToFront();
        shutterView = rootView.findViewById(R.id.shutter);
        topBar = rootView.findViewById(R.id.topbar);
        topBar.bringToFront();

        rootView.findViewById(R.id.toolbar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });
        // Watches every layout pass of the window to tell whether the keyboard is open.
        topBar.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        setVideoFrameSize(rootView);

        // CookieHandler.getDefault is JVM-wide, so the replacement also applies to other java.net
        // HTTP traffic in the process; it is installed only if not already in place.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager)
            CookieHandler.setDefault(defaultCookieManager);

        // A null broadcast type fails the first test and goes to the ExoPlayer path along with
        // every non-BrightCove type.
        if (newsFeedItem.getContent().getBroadcastType() != null && newsFeedItem.getContent().getBroadcastType() == BroadcastTypeEnum.BrightCove) {
            // Hidden here because only the ExoPlayer path ever hides the shutter, in
            // onPlayerStateChanged on STATE_READY.
            rootView.findViewById(R.id.shutter).setVisibility(View.GONE);
            BrightCoveVideoPlayer brightCoveVideoPlayer = fr_PlayerMergedView.initializeBrightCovePlayer();
            brightCoveVideoPlayer.setBrightCoveUpdates(this);

            brightCoveVideoPlayer.hideBrightCoveControls();
            brightCoveVideoPlayer.setmProgressBar((ProgressBar) progressBar);
            // The catalog must exist before getCatalog is called on the next line.
            brightCoveVideoPlayer.creteCatalog();

            // Look up the video in the catalog and start playback once it is loaded
            brightCoveVideoPlayer.getCatalog().findVideoByID(newsFeedItem.getContent().getBrightCoveAssetId(), new VideoListener() {
                @Override
                public void onVideo(Video video) {
                    // Empties the player's list, then sets and adds the one found video before
                    // starting it, so only this video plays.
                    brightCoveVideoPlayer.clear();
                    brightCoveVideoPlayer.setVideo(video);
                    brightCoveVideoPlayer.add(video);
                    brightCoveVideoPlayer.start();
                    brightCoveVideoPlayer.didSetVideo();
                    brightCoveVideoPlayer.emitProgressEvent();
                }

                @Override
                public void onError(List<CatalogError> list) {
                    super.onError(list);
                }
            });
        } else {
            // init must run before getAbsoluteURL because init is what sets streamingURL.
            fr_PlayerMergedView.initializeExoplayer();
            init(rootView, newsFeedItem);
            getAbsoluteURL();
        }

        return rootView;
    }

    /**
     * This method handle brightcove player size to full screen.
     *
     * @param brightCoveVideoPlayer brightcove video player instance.
     */
    @Override
    public void onVideoSizeChanged(BrightCoveVideoPlayer brightCoveVideoPlayer, float width, float height) {
        // Ignores the reported width and height and always resizes to the screen area below the
        // top bar.
        makeBrightCoveVideoFullScreen(brightCoveVideoPlayer);
    }

    /**
     * Method which makes the bright cove video full screen.
     *
     * @param brightCoveVideoPlayer Instance variable of the BrightCoveVideoPlayer
     */
    private void makeBrightCoveVideoFullScreen(BrightCoveVideoPlayer brightCoveVideoPlayer) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // For example, a 1920-pixel-high display with a 168-pixel top bar gives a video height of
        // 1752.
        height = height - topBar.getHeight();

        // Edits the player's existing layout params object in place rather than creating a new
        // one.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) brightCoveVideoPlayer.getLayoutParams();
        params.width = width;
        params.height = height;
        if (brightCoveVideoPlayer.getRenderView() != null)
            brightCoveVideoPlayer.getRenderView().setVideoSize(width, height);
    }

    private void getAbsoluteURL() {
        // A null or empty URL shows the error dialog, whose only button finishes the activity.
        if (TextUtils.isEmpty(streamingURL)) {
            showDialog(getString(R.string.error_stream_api_parse));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Matching is by substring and in this order, so a URL containing "vimeo" is extracted
        // even if it also contains "youtube.com", and a youtu.be link falls through to the
        // direct-URI branch.
        if (streamingURL.contains("vimeo")) {
            // Extraction is asynchronous; on success with a non-null best stream it sets
            // contentUri and calls onShown, otherwise nothing else happens.
            VimeoExtractor.getInstance().fetchVideoWithURL(streamingURL, null, new OnVimeoExtractionListener() {
                @Override
                public void onSuccess(VimeoVideo video) {
                    String url = video.getBestStream();
                    if (url != null) {
                        contentUri = Uri.parse(url);
                        onShown();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                }
            });
        } else if (streamingURL.contains("youtube.com")) {
            // The YouTube case plays in the WebView, so the player view is hidden.
            fr_PlayerMergedView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            try {
                // Builds a black page holding a 1280x720 YouTube embed iframe for the video ID
                // taken from streamingURL.
                String data = "<html><body style=\"margin:0;background-color:#000;\"><iframe width=\"1280\" height=\"720\" src=\"https://www.youtube.com/embed/" + AppUtils.getVideoId(streamingURL) + "\" title=\"YouTube video player\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe></body></html>";
                // Base64 encoding keeps characters such as the '#' in the page's colour from being
                // read as URL syntax when loadData is given the "base64" encoding.
                String encodedData = Base64.encodeToString(data.getBytes(), Base64.NO_PADDING);
                webView.loadData(encodedData, "text/html", "base64");
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                // Hidden at once, without waiting for the page to finish loading.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other URL is handed to the player unchanged.
            contentUri = Uri.parse(streamingURL);
            onShown();
        }
    }

    private void init(View rootView, NewsFeedItem newsFeedItem) {
        // The stream URL comes from the item's live_video_chat_url.
        streamingURL = newsFeedItem.getContent().getLive_video_chat_url();

        simpleExoplayerView = rootView.findViewById(R.id.player_view);
        // No on-screen controls; ZOOM mode fills the view and crops whatever does not fit the
        // video's ratio.
        simpleExoplayerView.setUseController(false);
        simpleExoplayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        aspectRatio = (float) width / height;
    }

    /**
     * Sizes the video frame to the full display in pixels, in both dimensions.
     */
    private void setVideoFrameSize(View rootView) {
        videoFrame = rootView.findViewById(R.id.video_frame);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        videoFrame.setLayoutParams(params);
    }

    private void finishScreen() {
        // context is set only after a non-null item was found, so before that this does nothing.
        if (context != null)
            ((Activity) context).finish();
    }

    /**
     * Brings the top bar to the front while the keyboard is shown.
     */
    protected void onShowKeyboard() {
        topBar.bringToFront();
        topBar.setFocusable(true);
    }

    /**
     * Called when the keyboard is hidden; nothing to do here.
     */
    protected void onHideKeyboard() {
    }

    //---------------------------------------- Exo player view code ---------------------------------------------

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The keyboard is treated as shown whenever the window's height minus the content's
            // exceeds the content's top: a keyboard of 800 over a window of 1920 leaves the
            // content 1120, and 800 > 0 runs onShowKeyboard.
            View content = topBar.getRootView().findViewById(android.R.id.content);
            // The root view's height minus the content view's height, compared below with the
            // content's top offset.
            int heightDifference = topBar.getRootView().getHeight() - content.getHeight();
            if (heightDifference <= content.getTop()) {
                onHideKeyboard();
            } else {
                onShowKeyboard();
            }
        }
    };

    Player.Listener listener = null;

    /**
     * Posting to the main looper lets this be called from any thread, such as the extraction
     * callback. With a direct URL, onCreateView and onResume both post; the first run builds and
     * prepares the player, and the second finds it non-null and only sets playWhenReady.
     */
    private void preparePlayer(final boolean playWhenReady) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    player = new VideoPlayer(getActivity(), simpleExoplayerView);
                    // Seeks before initializePlayer so the saved position is applied to the new
                    // player.
                    player.seekTo(playerPosition);
                    player.setScaleWithoutCropping();
                    playerNeedsPrepare = true;
                }
                if (playerNeedsPrepare) {
                    player.initializePlayer(contentUri, listener);
                    playerNeedsPrepare = false;
                }
                player.setPlayWhenReady(playWhenReady);
            }
        });
    }

    private void releasePlayer() {
        if (player != null) {
            // The position is read before release, since the player is discarded right after.
            playerPosition = player.getCurrentPosition();
            player.releasePlayer();
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the ExoPlayer path restarts on resume; until contentUri is resolved, onShown
        // returns early.
        if(fr_PlayerMergedView.getCurrentPlayerType() == PlayerMergedView.AvailablePlayerType.SIMPLE_EXO_PLAYER_VIEW)
            onShown();

        if (!isBroadcastRegistered) {
            IntentFilter filter = new IntentFilter();
            // A local broadcast with this action ends the screen, through finishScreen in the
            // receiver.
            filter.addAction("liveVideoChatEnd");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brodcastReceiver, filter);
            isBroadcastRegistered = true;
        }
    }

    private BroadcastReceiver brodcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "liveVideoChatEnd":
                    finishScreen();
                    break;

                default:
                    break;
            }
        }
    };
    private void onShown() {
        if (contentUri == null) {
            return;
        }
        // The null check stops a second player from being built while one already exists.
        if (player == null && fr_PlayerMergedView.getCurrentPlayerType() == PlayerMergedView.AvailablePlayerType.SIMPLE_EXO_PLAYER_VIEW) {
            preparePlayer(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is reset so the next onResume registers the receiver again; a failed unregister
        // is only logged.
        if (isBroadcastRegistered) {
            try{
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brodcastReceiver);
            } catch (Exception e){
                AndroidLogger.logException(e.getMessage());
            }
            isBroadcastRegistered = false;
        }
        // Releasing here means the onHidden and releasePlayer calls in onStop find player null and
        // do nothing more.
        onHidden();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fr_PlayerMergedView.getCurrentPlayerType() == PlayerMergedView.AvailablePlayerType.SIMPLE_EXO_PLAYER_VIEW) {
            onHidden();
            releasePlayer();
        }
    }

    private void onHidden() {
        if (fr_PlayerMergedView.getCurrentPlayerType() == PlayerMergedView.AvailablePlayerType.SIMPLE_EXO_PLAYER_VIEW) {
            releasePlayer();
            if (shutterView != null) {
                // The shutter covers the view until the next player reports STATE_READY.
                shutterView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                shutterView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // The next preparePlayer call that finds an existing player will run initializePlayer on
        // it again.
        playerNeedsPrepare = true;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    //-----------------------------------------------------------------------------------------------------


    private void showDialog(String message) {
        try {
            ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment
                    .Builder(getString(R.string.client_name), message, "ButtonDialogFragment");
            // The single button has id "cancel" though its label is the OK string, so pressing it
            // finishes the activity in onDialogAction.
            dialogBuilder.addButton("cancel", getString(R.string.button_ok));
            dialogBuilder.setListener(this);
            // context is cast to ParentBaseActivity; any exception while building or showing the
            // dialog is only logged.
            dialogBuilder.showDialog(((ParentBaseActivity) context));
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    public void onDialogAction(String tag, String buttonId) {
        // An "ok" button does nothing; only "cancel" finishes the activity.
        if (buttonId.equals("ok")) {
        } else if (buttonId.equals("cancel")) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView liveBroadcastButton = view.findViewById(R.id.live_broadcast_bt_broadcast);
        // Loads the client's live-streaming icon into the button with Glide, caching the
        // transformed result on disk.
        Glide.with(getActivity()).load(AppDelegate.getInstance().getObvomexClient().getLive_streaming_icon()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(liveBroadcastButton);
        // Hidden when the item's status is false; the null check covers the early return in
        // onCreateView when no item was found.
        if (newsFeedItem != null && !newsFeedItem.getContent().isStatus())
            liveBroadcastButton.setVisibility(View.GONE);
    }


}
