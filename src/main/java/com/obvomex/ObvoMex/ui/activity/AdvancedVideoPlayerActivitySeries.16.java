package com.obvomex.ObvoMex.ui.activity;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.CardDetailsForMinibar;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries
        extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private int castPos;
    private VideoPlayerType currentVideoPlayerType;
    private String endPointMethodName;
    private boolean isBackPressedClick;
    private boolean isChromeConnected;
    private MovieThemeInfo movieThemeInfo;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private String series_title;
    private int tempPosition;
    private Runnable timerOnAlertRunnable;
    private int selectedPosition = 0;
    private long id = -1L;
    private NewsFeedItem directPlayVideo = null;
    private int cCastPage = 1;
    private long seriesId = -1L;
    private String EMBED = null;
    private boolean isNextAvail = true;
    final Handler timerHandler = new Handler();
    private String TAG = AdvancedVideoPlayerActivitySeries.class.getSimpleName();

    private TextView videoShoppingSeries;
    private Ooyala mOoyala;

    /**
     * Maps the item's vr_player code to a player type: 3 is OOYALA, 6 BRIGHTCOVE, 8 IVS, and any
     * other code is AVP. A null item or a null code also gives AVP.
     */
    private void setPlayerType(NewsFeedItem newsFeedItem) {
        if (newsFeedItem != null && newsFeedItem.getContent().getVr_player() != null) {
            switch (newsFeedItem.getContent().getVr_player()) {
                case 3:
                    currentVideoPlayerType = VideoPlayerType.OOYALA;
                    // The embed code is stored even when mOoyala does not exist yet. It is pushed
                    // to mOoyala only if mOoyala is already there.
                    EMBED = newsFeedItem.getContent().getEmbed_code();
                    if (mOoyala != null)
                        mOoyala.setEmbedCode(EMBED);
                    break;
                case 6:
                    currentVideoPlayerType = VideoPlayerType.BRIGHTCOVE;
                    break;

                case 8:
                    currentVideoPlayerType = VideoPlayerType.IVS;
                    break;

                default:
                    currentVideoPlayerType = VideoPlayerType.AVP;
                    break;
            }

        } else {
            currentVideoPlayerType = VideoPlayerType.AVP;
        }
    }


    /**
     * Request view video content
     */
    private void requestViewGroup(final NewsFeedItem item) {
        Thread viewVideoThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!RestContext.viewMovieItem(
                            AdvancedVideoPlayerActivitySeries.this, item).isSuccess()) {
                        return;
                    }
                } catch (Exception e) {
                }
            }

        });

        viewVideoThread.start();
    }

    public void setNextAvail(boolean isNextAvail) {
        this.isNextAvail = isNextAvail;
    }

    /**
     * Local playback stops first; the UI then switches to the static series view.
     */
    @Override
    public void onCastDeviceConnected() {
        stop();
        updateUiOnStop();

    }

    private void updateUiOnStop() {
        if (series_image_image_view != null) {
            series_image_image_view.setVisibility(View.VISIBLE);
        }
        if (learn_more != null) {
            learn_more.setVisibility(newsFeedItem.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);
        }
        // Season details are shown only while no cast device is connected.
        if (season_detail_parent_layout != null) {
            if (!CastDataProviderSingleton.getInstance().isCastConnected())
                season_detail_parent_layout.setVisibility(View.VISIBLE);
            else
                season_detail_parent_layout.setVisibility(View.GONE);
        }
        if (ooyalaPlayerLayout != null) {
            ooyalaPlayerLayout.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCastDeviceDisconnected() {
        if (ooyalaPlayerLayout != null) {

            ooyalaPlayerLayout.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private VideoPlayer player;
    private NewsFeedResponse seasionBean;
    private CustomMediaController controller;
    private ProgressBar progressBar;
    private ImageView series_image_image_view;
    private LinearLayout season_detail_parent_layout;

    private TextView learn_more;

    private boolean playerNeedsPrepare;

    private long playerPosition;

    private boolean isMediaPlayerPrepared;

    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private NewsFeedItem newsFeedItem;


    @Override
    public Object getCurrentPlayingMedia() {
        return newsFeedItem;
    }

    /**
     * Returns without touching the player once back has been pressed, so a late call cannot start
     * playback while the screen is closing.
     */
    private void preparePlayer(Uri videoUri, boolean playWhenReady) {
        //Condition to stop video player on back pressed
        if (isBackPressedClick) {
            return;
        }

        // A new player first seeks to the position saved by releasePlayer, so playback resumes
        // where it stopped. It is then marked as needing preparation.
        if (player == null) {
            player = new VideoPlayer(this, simpleExoPlayerView);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
        }

        // initializePlayer runs only once per player instance, or again after onPlayerError sets
        // the flag. Repeated calls with a prepared player only change playWhenReady.
        if (playerNeedsPrepare) {

            player.initializePlayer(videoUri, this);
            playerNeedsPrepare = false;
            initiatePlayerControls();
        }
        player.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        if (player != null) {
            // The position must be read before releasing, because preparePlayer seeks the next
            // player to it. Clearing the field makes the next preparePlayer build a fresh player.
            playerPosition = player.getCurrentPosition();
            player.releasePlayer();
            player = null;
        }
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // End of playback is handed to the controller's completion listener with a null
            // argument, so whatever the controller does on completion also runs here.
            case Player.STATE_ENDED:
                controller.onCompleteListener.onCompletion(null);


                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);

                break;
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The toast appears only when the error carries a cause.
        if (error.getCause() != null && error.getCause().toString() != null) {
            Toast.makeText(this, getString(R.string.warning_msg_undefined_error), Toast.LENGTH_LONG).show();
        }
        // Always set, even when no toast is shown, so the next preparePlayer call initializes the
        // same player again instead of only toggling playWhenReady.
        playerNeedsPrepare = true;
    }

    /**
     * Binds the controller to this activity as its media player control once the player has been
     * prepared.
     */
    private void initiatePlayerControls() {
        isMediaPlayerPrepared = true;

        changeVisiblityWithAnimation(false);
        controller.setMediaPlayer(this);
    }

    /**
     * The listener and audio callback registered here are removed in onStop. Both methods must
     * keep this pairing so the shared player never calls a stopped activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (ExoPlayerSingleton.getInstance().getPlayer() != null)
            ExoPlayerSingleton.getInstance().getPlayer().addListener(this);
        AudioPlayerInterface.getInstance(getApplicationContext()).addAudioPlayerCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending alert timer so it cannot fire after the activity is stopped.
        if (timerOnAlertRunnable != null) {
            timerHandler.removeCallbacks(timerOnAlertRunnable);
        }

        if (ExoPlayerSingleton.getInstance().getPlayer() != null)
            ExoPlayerSingleton.getInstance().getPlayer().removeListener(this);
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
    public void seekToChromeCastingPos(long playingPosition) {
        CastDataProviderSingleton.getInstance().seekToPosition(playingPosition);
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
    public void onNextBtnClickedForCasting() {

        // The seek bar is reset to zero before switching episodes. Afterwards the highlighted
        // episode is synced to what the cast device reports.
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

    @Override
    public boolean isChromeCastConnected() {

        return hasChromeCastSession();
    }


    @Override
    public void startChromeCastConnecting() {
        // Rewinds before stopping so local playback restarts from the beginning after casting.
        seekTo(0);
        stop();
        CastDataProviderSingleton.getInstance().setShowCastSession(true);

    }

    @Override
    public void startConnectingToChromeCast(boolean isConnected) {
        // Local playback is stopped and rewound on connect so it does not play alongside the cast
        // device.
        isChromeConnected = isConnected;
        if (isChromeConnected) {
            stop();
            seekTo(0);
        }
        saveCardDetailsDataForMinibarNNoti(newsFeedItem, isChromeConnected);
    }


    /**
     * On connect, the current card and its surroundings are saved for the minibar; a null item
     * saves nothing. This also sets the item as the card on seasionBean itself.
     */
    private void saveCardDetailsDataForMinibarNNoti(NewsFeedItem newsFeedItem, boolean isConnected) {

        if (isConnected) {
            if (newsFeedItem != null) {

                AndroidLogger.logMessage(TAG + " video type ::" + newsFeedItem.getType());

                CardDetailsForMinibar cardDetailsForMinibar = new CardDetailsForMinibar();
                cardDetailsForMinibar.setSeries_title(series_title);
                cardDetailsForMinibar.setId(id);
                cardDetailsForMinibar.setPosition(selectedPosition);
                cardDetailsForMinibar.setMovieThemeInfo(movieThemeInfo);
                seasionBean.setCard(newsFeedItem);
                cardDetailsForMinibar.setNewsFeedResponse(seasionBean);
                cardDetailsForMinibar.setNewsFeedItem(newsFeedItem);
                cardDetailsForMinibar.setPlayingPosition(tempPosition);
                cardDetailsForMinibar.setEndPointType(getEndPointMethodName());
                CastDataProviderSingleton.getInstance(this).saveCardItem(cardDetailsForMinibar);
            }

        } else {
            if (CastDataProviderSingleton.getInstance(this).getCardItem() != null) {
                seekTo(0);
                play(CastDataProviderSingleton.getInstance(this).getCardItem().getPlayPosition(), false);
            }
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
    public void seekBarCastingCurrentStatus(long mSeekTime) {
        if (controller != null)
            controller.setChromeProgress(mSeekTime, false);
    }

    @Override
    public void setSelectedCastPosition() {
        setSelectedCastPos();
    }

    @Override
    public String getEndPointMethodName() {
        return endPointMethodName;
    }

    /**
     * Returns "-1" while no series id has been set.
     */
    @Override
    public String getMethodId() {
        return "" + seriesId;
    }

    /**
     * Does nothing unless the cast session is being shown. The first episode whose content id
     * equals the casting id becomes the current one. If no episode matches, position, item and
     * shopping view stay unchanged.
     */
    private void setSelectedCastPos() {

        if (!CastDataProviderSingleton.getInstance().isShowCastSession())
            return;
        long playingID = CastDataProviderSingleton.getInstance().getCastingID();
        for (int counter = 0; counter < adapter.getAllItems().size(); counter++) {
            if (((NewsFeedItem) adapter.getAllItems().get(counter)).getContent().getId() == playingID) {
                adapter.setCurrentVideoPosition(counter);
                castPos = counter;
                newsFeedItem = adapter.getItem(counter);
                // The shopping view is shown only when the client setting and the item both enable
                // it.
                if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping()) {
                    videoShoppingSeries.setVisibility(View.VISIBLE);
                    syncOutOfStockMerchandise();
                } else {
                    videoShoppingSeries.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    private boolean isRestarting = false;

    /**
     * Runs only when a direct-play item is set. It reloads cast data only if a cast device is
     * connected but its session is not yet shown, so a session already on screen is not loaded
     * twice.
     */
    private void restartCasting() {
        if (directPlayVideo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CastDataProviderSingleton.getInstance().isCastConnected() && !CastDataProviderSingleton.getInstance().isShowCastSession()) {

                        stop();
                        seekTo(0);
                        isRestarting = true;
                        season_detail_parent_layout.setVisibility(View.GONE);
                        setCastMediaIconState(true);
                        CastDataProviderSingleton.getInstance().setShowCastSession(true);
                        CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
                        CastDataProviderSingleton.getInstance().loadChromeData();

                    }
                }
            });

        }
    }

    /**
     * False whenever the client or its shopping settings are missing.
     */
    private boolean isVideoShoppingEnabledFromCMS(){
        return AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping();
    }

    @Override
    public void onConectionError() {

    }


    @Override
    public void onShowProgress() {

    }

    @Override
    public void onDissmissProgress() {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }


    @Override
    public void onError(String e) {

    }


    @Override
    public void onPreparedAudio(Audio audio, int playerPosition) {

    }

    @Override
    public void onTimeChange(long timeInSec) {

    }

    @Override
    public void resetPlayerInfo(int playerPosition) {

    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onClickOk() {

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
    public void onAutoResume() {

    }

    @Override
    public void fireAnalyticEvent(int eventId) {

    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public NewsFeedItem getFirstCardItem() {
        return null;
    }

}
