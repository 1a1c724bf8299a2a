/*
 * Acts as a process-wide singleton that sits between the UI, the AudioPlayer engine and the
 * download machinery. Screens register AudioPlayerCallback listeners. Player events from
 * AudioPlayerService arrive here, update seek and pause state and gamification tracking, and are
 * then fanned out to every listener through updateAudioCallbackStatus. Two parallel lists must
 * stay index-aligned: originalPlaylist holds NewsFeedItem cards and the player's playlist holds
 * Audio entries, and several methods use one list's index to read the other. Downloads are tracked
 * in downloadingQueue for single items and in GroupDownloader for whole albums or playlists, which
 * downloadCompleteList filters and confirms on a background thread.
 */
package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.exceptions.AudioListNullPointerException;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.GamificationAwardType;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.AudioPlayerAdapter;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.gamification.GamificationHandler;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

@SuppressWarnings({"UnusedDeclaration", "ForLoopReplaceableByForEach"})
public class AudioPlayerInterface implements AudioPlayerService.AudioPlayerServiceListener, AudioPlayerService.OnInvalidPathListener,
        AudioPlayerAdapter.OnItemClickListener {

    //region Members

    public static final String PREFIX_LARGE_IMG = "_large",
                                       PREFIX_THUMB_IMG = "_thumb",
                                       PREFIX_WAVEFORM = "_waveform";
    // Cap on queued downloads checked in downloadCompleteList with >=: 50 queued plus 10 new gives
    // 60 and is refused, while 49 plus 10 is allowed.
    public static final int MAX_DOWNLOAD_LIMIT = 60;

    public String currentScreenName;
    public Album currentAlbum;
    // Starts as an empty string rather than null, and killSilentlty resets it to empty again.
    public String currentlyPlayingScreentypeId = "";
    public boolean isLocalPlaylist;
    // Set by setValueforSeek when a pause is broadcast, together with pausedSongCurrentDuration,
    // so a screen can restore the paused song and its position.
    public NewsFeedItem pausedSongItem;
    public String infoDescription;
    public AudioPlayerFragment.screen_type currentScreentype;
    private long pausedSongCurrentDuration, pausedSongTotalDuration;
    private AudioPlayer player;
    private static AudioPlayerInterface mInstance;
    // Id of the last song reported to the SSO analytics call; it suppresses duplicate reports when
    // the same song is prepared again.
    private String oldAudioId = "";
    // Shared group downloader for album and playlist downloads; kill clears it, but the reference
    // itself is never replaced.
    private final GroupDownloader groupDownloader;
    private Context applicationContext;
    // Registered observers, deduplicated on add; every notification iterates this list in
    // registration order.
    private ArrayList<AudioPlayerCallback> callbackListeners = new ArrayList<>();
    // originalPlaylist is null until the first addOriginalPlaylist call and must match the
    // player's playlist index for index. downloadingQueue holds single items being downloaded,
    // matched by id.
    private ArrayList<NewsFeedItem> originalPlaylist, downloadingQueue;
    private NewsFeedPagination pagination;
    private AudioDownloaderListener downloaderListener;
    // Guard flag for initDownloader, so repeated calls without reinitialize do nothing.
    private boolean isAlreadyInitiated;
    // Runs the download tasks, as many at once as initDownloader allows. Task tokens count up from
    // the clock's seconds, so a token is not one a song stored in an earlier run still carries.
    private ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    private int taskCount = (int) (System.currentTimeMillis() / 1000);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean hasNetwork;
    // A task reports its progress at most once per timeGap milliseconds.
    private long previousUpdatedTime = 0, timeGap = 1000;

    // Selects which listener method updateAudioCallbackStatus invokes. SHOW_ERROR, AUDIO_PREPARED
    // and BUFFER_PERCENT expect a payload in obj[0].
    private enum CallbackType {
        SHOW_PROGRESS_BAR, SHOW_ERROR,
        DISMISS_PROGRESS, AUDIO_PREPARED,
        RESET_PLAYER, AUDIO_PAUSED,
        AUDIO_RESUME, TIME_CHANGE,
        NEXT_SONG, ERROR_CONNECTION,
        BUFFER_PERCENT, AUTO_RESUME, LOCKED_AUDIO
    }
    //endregion

    //region Initialization

    private long currentSeekPosition;
    // Private so instances come only from getInstance. The player is not built here; it is created
    // lazily by initPlaylist or by addAudio through createJcAudioPlayer.
    private AudioPlayerInterface(Context context) {
        // Keeps the context returned by AppUtils.getApplicationContext, because the singleton
        // holds it for as long as the instance lives.
        this.applicationContext = AppUtils.getApplicationContext(context);
        downloadingQueue = new ArrayList<>();
        groupDownloader = GroupDownloader.getInstance(context);
    }

    // Supplied by the caller of downloadCompleteList; getFilteredList uses it to drop cards the
    // user cannot access or already has on disk.
    public interface CardLockVerifier {
        boolean checkExistingFile(NewsFeedItem item, boolean isTemp);

        boolean userHasAccess(final NewsFeedItem item, final boolean openLogin,
                              final boolean increaseHeader, AudioPlayerFragment.user_action user_action);
    }

    // Handed to the listener's confirmDownloading; the group is queued only when the listener
    // calls goAheadToDownloadProcedure.
    public interface DownloadInitiatingWatcher {
        void goAheadToDownloadProcedure();
    }

    // Observer contract for screens showing playback state; each method matches one CallbackType.
    // doHandleLockAudio returns true when the listener handles a locked song itself.
    public interface AudioPlayerCallback {
        void onShowProgress();

        void onError(String err);

        void onDissmissProgress();

        void onPreparedAudio(Audio item, int duration);

        void resetPlayerInfo(int playedIndex);

        void onPlayingNextSong(int songIndex);

        void onSongPause();

        void onSongResume();

        void onTimeChange(long currentTim);

        void onBufferingUpdate(int percentage);

        void onConectionError();

        void onAutoResume();

        boolean doHandleLockAudio();
    }

    // Listener for download progress keyed by the long tokens stored on NewsFeedItem (audioToken
    // and similar).
    public interface AudioDownloaderListener {
        void onDownloadCompleted(long token);

        void onDownloadProcess(long token, NewsFeedItem completedItem, int percent, long downloadedBytes);

        void onDownloadFinished(long token, NewsFeedItem completedItem);

        void onDownloadError(NewsFeedItem itemError);
    }

    // Synchronized lazy creation; the context passed is used only on the first call after creation
    // or after kill has nulled the instance.
    public static synchronized AudioPlayerInterface getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AudioPlayerInterface(context);
        }
        return mInstance;
    }

    // Replaces the singleton outright, without killing the player of the previous instance.
    public static void setmInstance(AudioPlayerInterface audioPlayerInterface) {
        mInstance = audioPlayerInterface;
    }

    public static AudioPlayerInterface init(Context context) {
        return getInstance(context);
    }

    // Ignores null and listeners already registered, so one screen registering twice is notified
    // once.
    public void addAudioPlayerCallback(AudioPlayerCallback audioPlayerCallback) {
        if (audioPlayerCallback != null && !callbackListeners.contains(audioPlayerCallback)) {
            callbackListeners.add(audioPlayerCallback);
        }
    }

    // The contains check makes removing an unregistered or null listener a no-op.
    public void removeAudioPlayerCallback(AudioPlayerCallback audioPlayerCallback) {
        if (audioPlayerCallback != null && callbackListeners.contains(audioPlayerCallback)) {
            callbackListeners.remove(audioPlayerCallback);
        }
    }

    // Creates an empty player first if needed. The new audio's position is set to the current size
    // before the duplicate check, so with 3 entries it gets position 3 and is inserted at index 3.
    // A duplicate is not added, but its position is still overwritten.
    public void addAudio(Audio audio) {
        createJcAudioPlayer();
        List<Audio> playlist = player.getPlaylist();
        int size = playlist.size();
        audio.setPosition(size);
        if (!playlist.contains(audio)) {
            playlist.add(size, audio);
        }
    }

    public void setDownloaderListener(AudioDownloaderListener listener) {
        downloaderListener = listener;
    }

    public ArrayList<NewsFeedItem> getOriginalPlaylist() {
        return originalPlaylist;
    }

    // Renumbers positions 0..n-1 and replaces any existing player with a new one bound to this
    // list, then re-registers the invalid path listener on it.
    public void initPlaylist(List<Audio> playList) {
        sortPlaylist(playList);
        player = new AudioPlayer(applicationContext, playList, this);
        player.registerInvalidPathListener(this);
    }
    //endregion

    //region Updating observers

    private void dismissProgressBar() {
        updateAudioCallbackStatus(CallbackType.DISMISS_PROGRESS);
    }

    // Calls the listener method for callbackType on every listener. An exception from one listener
    // is logged and does not stop the others. For LOCKED_AUDIO, the first listener whose
    // doHandleLockAudio returns true ends the loop early. If none does, playback skips to the
    // neighbouring song after the loop.
    private void updateAudioCallbackStatus(CallbackType callbackType, Object... obj) {
        // False only for LOCKED_AUDIO. Every other type starts true, which keeps the skip step
        // after the loop from running for ordinary notifications.
        boolean audioLocked = CallbackType.LOCKED_AUDIO != callbackType;
        for (int i = 0; i < callbackListeners.size(); i++) {
            AudioPlayerCallback playerCallback = callbackListeners.get(i);
            try {
                switch (callbackType) {
                    case DISMISS_PROGRESS:
                        playerCallback.onDissmissProgress();
                        break;
                    case SHOW_PROGRESS_BAR:
                        playerCallback.onShowProgress();
                        break;
                    case SHOW_ERROR:
                        playerCallback.onError((String) obj[0]);
                        break;
                    case AUDIO_PREPARED:
                        // The player state is read for each listener. pausedSongTotalDuration is
                        // stored inside the loop, so with no listeners registered it is not
                        // updated.
                        playerCallback.onPreparedAudio(player.getCurrentAudio(), (Integer) obj[0]);
                        setPausedSongTotalDuration((Integer) obj[0]);
                        break;
                    case RESET_PLAYER:
                        playerCallback.resetPlayerInfo(player.getCurrentPlayingIndex());
                        break;
                    case NEXT_SONG:
                        playerCallback.onPlayingNextSong(player.getCurrentPlayingIndex());
                        break;
                    case AUDIO_PAUSED:
                        playerCallback.onSongPause();
                        // Like the duration above, the paused item and position are recorded only
                        // when at least one listener exists.
                        setValueforSeek();
                        break;
                    case AUDIO_RESUME:
                        playerCallback.onSongResume();
                        break;
                    case TIME_CHANGE:
                        playerCallback.onTimeChange(currentSeekPosition);
                        break;
                    case BUFFER_PERCENT:
                        playerCallback.onBufferingUpdate((Integer) obj[0]);
                        break;
                    case ERROR_CONNECTION:
                        playerCallback.onConectionError();
                        break;
                    case LOCKED_AUDIO:
                        audioLocked = playerCallback.doHandleLockAudio();
                        if (audioLocked) {
                            return;
                        }
                        break;
                    case AUTO_RESUME:
                        playerCallback.onAutoResume();
                        break;
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }
        // No callback handled the locked audio, so skip to the neighbouring song
        if (!audioLocked) {
            // A locked song reached by going backwards keeps moving backwards. Otherwise playback
            // moves forward, e.g. a locked song at position 4 leads to next(5).
            if (player.isPreviousAudio()) {
                previous(player.getCurrentAudio().getPosition() - 1);
            } else {
                next(player.getCurrentAudio().getPosition() + 1);
            }
        }
    }

    private void setValueforSeek() {
        // Relies on originalPlaylist being aligned with the player's playlist; it throws if
        // originalPlaylist is null or shorter than the playing index.
        pausedSongItem = originalPlaylist.get(player.getCurrentPlayingIndex());
        pausedSongCurrentDuration = currentSeekPosition;
    }

    private void showProgressBar() {
        updateAudioCallbackStatus(CallbackType.SHOW_PROGRESS_BAR);
    }
    //endregion

    //region Playlist operations

    public static final int NOT_SUGGESTING_SONG_POSITION = -1;

    /**
     * Plays the next song in the playlist. However if a song index is passed as parameter it will play that song over the others.
     *
     * @param nextSongIndex Index of the song to play from the playlist
     */
    public void next(int nextSongIndex) {
        // Requesting the song that is already current and unlocked only resumes it if paused,
        // rather than restarting it. Any other index, including NOT_SUGGESTING_SONG_POSITION (-1),
        // moves the player.
        if (player != null
                && (nextSongIndex == player.getCurrentPlayingIndex()
                && player.getCurrentAudio() != null
                && !player.getCurrentAudio().isLocked())) {
            if (!isPlaying()) {
                continueAudio();
            }
        } else {
            showProgressBar();
            try {
                // Coin awarding is switched off before changing songs, so progress from the
                // previous song cannot earn an award for the new one.
                GamificationHandler.Companion.getInstance().setAwardingCoin(false);
                player.nextAudio(nextSongIndex);
                updateAudioCallbackStatus(CallbackType.NEXT_SONG);
            } catch (AudioListNullPointerException audioEx) {
                // An empty or missing audio list closes the spinner. Other exceptions are printed
                // and close the spinner as well.
                dismissProgressBar();
                audioEx.printStackTrace();
            } catch (Exception e) {
                dismissProgressBar();
                e.printStackTrace();
            }
        }
    }

    public void continueAudio() {
        // Playback resumes only when the IS_AAP_ENABLED build switch is on; otherwise the call
        // does nothing and no spinner appears.
        if (Constants.IS_AAP_ENABLED) {
            showProgressBar();
            try {
                player.continueAudio();
            } catch (Exception e) {
                // The spinner shown above is closed on failure, because no prepared or continue
                // event will arrive to close it.
                dismissProgressBar();
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    public void pause() {
        if (player != null && Constants.IS_AAP_ENABLED) {
            player.pauseAudio();
        }
    }

    // Mirrors next but always moves; passing NOT_SUGGESTING_SONG_POSITION lets the player choose
    // the previous song. Listeners receive NEXT_SONG for backward moves as well.
    public void previous(int suggestedIndex) {
        showProgressBar();
        try {
            player.previousAudio(suggestedIndex);
            updateAudioCallbackStatus(CallbackType.NEXT_SONG);
        } catch (AudioListNullPointerException audioEx) {
            dismissProgressBar();
            AndroidLogger.logException(audioEx.getMessage());
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    public boolean isPlaying() {
        // Reports true whenever a player exists and is not paused, including before anything has
        // been prepared.
        return player != null && !player.isPaused();
    }

    public int songDuration() {
        // Returns -100 as a sentinel when no player exists, so callers can tell "no player" from a
        // real duration of 0.
        return (player != null) ? player.getSongDuration() : -100;
    }

    public int songCurrentPosition() {
        return (player != null) ? player.getSongCurrentPosition() : -100;
    }

    // Returns null without a player. When nothing is current yet it falls back to the first
    // playlist entry, and get(0) throws on an empty playlist.
    public Audio getCurrentAudio() {
        if (player == null) {
            return null;
        }
        if (player.getCurrentAudio() == null) {
            return player.getPlaylist().get(0);
        }
        return player.getCurrentAudio();
    }

    //endregion

    //region Player and playlist manipulation

    private void createJcAudioPlayer() {
        // Creates a player over an empty list only if none exists, so audio can be added before a
        // playlist is set.
        if (player == null) {
            ArrayList<Audio> audioList = new ArrayList<>();
            player = new AudioPlayer(applicationContext, audioList, this);
            player.registerInvalidPathListener(this);
        }
    }

    // Writes each entry's index into its position, so that position and list index agree after
    // initPlaylist.
    private void sortPlaylist(List<Audio> playlist) {
        for (int i = 0; i < playlist.size(); i++) {
            Audio audio = playlist.get(i);
            audio.setPosition(i);
        }
    }

    //endregion

    //region Interface implementations

    @Override
    public void onPreparedAudio(int duration) {
        // Closes the spinner opened by next, previous or continueAudio before listeners receive
        // the prepared duration.
        dismissProgressBar();
        updateAudioCallbackStatus(CallbackType.AUDIO_PREPARED, duration);

        int gamification_award_type = AppSession.getInstance().getObvoMexClient().getGamification_award_type();
        // Song progress monitoring is reset and restarted for this song with the full duration
        // whenever the client's award type is not "as soon as played", coin settings are missing
        // or coins are disabled.
        if (gamification_award_type != GamificationAwardType.AS_SOON_AS_SONG_PLAYED.getValue()
                || AppSession.getInstance().getObvoMexClient().getCoin_earned() == null
                || AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            GamificationHandler.Companion.getInstance().clearData();
            GamificationHandler.Companion.getInstance().moniterSongProgress(getCurrentAudio().getId(), "AAP", duration);
        }

        // The SSO analytics report runs only when the client has the SSO flag enabled.
        if (AppSession.getInstance().getObvoMexClient() != null
                && AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso()) {
            // call MusicHub SSO api when song play
            callSSOAnyalaytics();
        }

    }

    // Reads the stored access token and posts an audio analytics event on a new thread, because a
    // network call cannot run on the calling thread. It is skipped without a token or when the
    // current audio id matches oldAudioId, ignoring case.
    private void callSSOAnyalaytics() {
        final String accessToken = SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken();
        Log.e("##oldAudioId = ", "" + oldAudioId);
        Log.e("##player.getCud() = ", "" + player.getCurrentAudio().getId());

        if (accessToken != null) {
            if (!(oldAudioId.equalsIgnoreCase(player.getCurrentAudio().getId()))) {

                // oldAudioId is updated before the thread starts, so a second prepare of the same
                // song arriving in the meantime is already filtered out.
                oldAudioId = player.getCurrentAudio().getId();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Response response = RestContext.createAudioAnalytics(accessToken, "",
                                "" + player.getCurrentAudio().getId() );

                        Log.e("###audio res", "" + response);
                    }
                });

                thread.start();
            }
        }
    }

    @Override
    public void onCompletedAudio() {
        // Reads the auto-play preference. When it is on, playback advances to the player's next
        // choice; otherwise listeners see a pause and the player is stopped.
        boolean isPlaying = SharedPref.getInstance(applicationContext).isAutoPlayOn();
        if (isPlaying) {
            next(NOT_SUGGESTING_SONG_POSITION);
        } else {
            updateAudioCallbackStatus(CallbackType.AUDIO_PAUSED);
            stopPlayer();
        }
    }

    // Awards the configured listen_to_song coins for signed-in, non-guest users when the client
    // has coin settings. Failures are logged only when they carry a message.
    private void rewardUserForListeningSong() {
        try {
            if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                AppDelegate.rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), 0,
                        "audiotrack", "", false, false,
                        8, applicationContext);
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    @Override
    public void onPaused() {
        updateAudioCallbackStatus(CallbackType.AUDIO_PAUSED);
    }

    @Override
    public void onContinueAudio() {
        // The spinner opened by continueAudio is closed here; no separate listener notification is
        // sent.
        dismissProgressBar();
    }

    @Override
    public void onPlaying() {
        updateAudioCallbackStatus(CallbackType.AUDIO_RESUME);
    }

    @Override
    public void onTimeChanged(long currentTime) {
        // Stored before notifying, because the TIME_CHANGE branch reads currentSeekPosition rather
        // than a payload.
        currentSeekPosition = currentTime;
        updateAudioCallbackStatus(CallbackType.TIME_CHANGE);
        int gamification_award_type = AppSession.getInstance().getObvoMexClient().getGamification_award_type();
        // In percent-of-song award mode, every time tick is forwarded to the gamification tracker
        // as an int.
        if (gamification_award_type == GamificationAwardType.ON_LISTENING_OF_X_PERCENT_OF_SONG.getValue()) {
            GamificationHandler.Companion.getInstance().onUpdateSong((int) currentTime);
        }
    }

    @Override
    public void onError(String error) {
        updateAudioCallbackStatus(CallbackType.SHOW_ERROR, error);
    }

    @Override
    public void updateTitle(String title) {
    }

    @Override
    public void onBufferingStatusChanged(boolean isBuffering) {
        // Buffering start and end map onto the shared progress bar notifications.
        if (isBuffering) {
            showProgressBar();
        } else {
            dismissProgressBar();
        }
    }

    @Override
    public void pauseAudio() {
        this.pause();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // A percentage of 0 means a fresh start, so tracking is cleared and restarted for the
        // current song using songDuration. Any other value feeds the tracker before listeners get
        // the percentage.
        if (percent == 0) {
            GamificationHandler.Companion.getInstance().clearData();
            GamificationHandler.Companion.getInstance().moniterSongProgress(getCurrentAudio().getId(), "AAP", songDuration());
        } else {
            int gamification_award_type = AppSession.getInstance().getObvoMexClient().getGamification_award_type();
            if (gamification_award_type == GamificationAwardType.ON_LISTENING_OF_X_PERCENT_OF_SONG.getValue()
                    && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                AppSession.getInstance().getObvoMexClient().isCoinsDisabled();
            }
            GamificationHandler.Companion.getInstance().onUpdateSong(percent);
        }
        updateAudioCallbackStatus(CallbackType.BUFFER_PERCENT, percent);
    }

    @Override
    public void playAudio() {
        this.continueAudio();
    }

    @Override
    public void onConnectionError() {
        updateAudioCallbackStatus(CallbackType.ERROR_CONNECTION);
    }

    @Override
    public void onLockedAudio() {
        // Pauses through pauseAudio and pause, which also requires IS_AAP_ENABLED. Listeners then
        // decide whether to handle the lock or let the song be skipped.
        if (player != null) {
            pauseAudio();
        }

        updateAudioCallbackStatus(CallbackType.LOCKED_AUDIO);
    }

    @Override
    public void onAutoResume() {
        updateAudioCallbackStatus(CallbackType.AUTO_RESUME);
    }

    @Override
    public void onKill() {
    }

    @Override
    public void playNextSong() {
        // Gamification state is cleared and awarding disabled before moving, so a skip from a
        // notification or remote control earns nothing for the song being left.
        GamificationHandler.Companion.getInstance().clearData();
        GamificationHandler.Companion.getInstance().setAwardingCoin(false);
        next(NOT_SUGGESTING_SONG_POSITION);
    }

    @Override
    public void playPreviousSong() {
        GamificationHandler.Companion.getInstance().clearData();
        GamificationHandler.Companion.getInstance().setAwardingCoin(false);
        previous(NOT_SUGGESTING_SONG_POSITION);
    }

    // Seeks only when a player exists. In percent-of-song award mode, tracking restarts after the
    // seek so listened progress is not counted across the jump.
    public void seekPlayerTo(int time) {
        if (player != null) {
            player.seekTo(time);
            int gamification_award_type = AppSession.getInstance().getObvoMexClient().getGamification_award_type();
            if (gamification_award_type == GamificationAwardType.ON_LISTENING_OF_X_PERCENT_OF_SONG.getValue()) {
                GamificationHandler.Companion.getInstance().clearData();
                GamificationHandler.Companion.getInstance().moniterSongProgress(getCurrentAudio().getId(), "AAP", songDuration());
            }

        }
    }
    //endregion

    //region Player control

    public void kill() {
        // Full teardown: stops the player, drops the singleton so the next getInstance builds a
        // fresh one, clears group downloads and removes the downloader listener and all observers.
        if (player != null) {
            player.kill();
        }
        mInstance = null;
        groupDownloader.clear();
        downloaderListener = null;
        if (callbackListeners != null) {
            callbackListeners.clear();
        }
    }

    @Override
    public void onPathError(Audio audio) {
        // An invalid path only closes the spinner; no error is sent to listeners.
        dismissProgressBar();
    }

    // Selects the first song with coin awarding reset, then resumes it through continueAudio,
    // which depends on IS_AAP_ENABLED.
    public void playFirstSong() {
        setFirstSongToPlay();
        continueAudio();
    }

    private void setFirstSongToPlay() {
        if (player != null) {
            GamificationHandler.Companion.getInstance().setAwardingCoin(false);
            player.setFirstSongToPlay();
        }
    }

    // Creates the list on first use and appends the item only if no entry has the same id
    // (case-sensitive), so each card appears once.
    public void addOriginalPlaylist(NewsFeedItem feedItem) {
        if (originalPlaylist == null) {
            originalPlaylist = new ArrayList<>();
        }
        for (int i = 0; i < originalPlaylist.size(); i++) {
            NewsFeedItem item = originalPlaylist.get(i);
            if (item.getId().equals(feedItem.getId())) {
                return;
            }
        }
        originalPlaylist.add(feedItem);
    }

    // Throws if the list is null or the index is out of range; there is no bounds check.
    public NewsFeedItem getNewsFeedItem(int postion) {
        return originalPlaylist.get(postion);
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    // Clears both parallel lists together to keep them aligned; isRemovePending is passed through
    // to the player unchanged.
    public void clearPlayList(boolean isRemovePending) {
        if (originalPlaylist != null) {
            originalPlaylist.clear();
        }
        if (player != null) {
            player.clearPlaylist(isRemovePending);
        }
    }

    public void skipForward(int forwardBy) {
        if (player != null) {
            player.skipForward(forwardBy);
        }
    }

    public void pauseSilently() {
        if (player != null) {
            player.pauseAudioSilently();
        }
    }

    // Clears the lock flag on the player's audio at audioIndex and resumes it if it is the
    // current, paused song. Any exception, such as a bad index or a missing player, is swallowed
    // silently.
    public void unlockAudio(int audioIndex) {
        try {
            Audio audio = player.getPlaylist().get(audioIndex);
            audio.setIsLocked(false);
            int index = getCurrentAudio().getPosition();
            if (audioIndex == index && !isPlaying()) {
                continueAudio();
            }
        } catch (Exception e) {
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.stopPlayer();
        }
    }

    // Chooses which token field on NewsFeedItem prepareDownload writes: audio, waveform, large
    // image or thumbnail.
    public enum downloadTypes {
        AUDIO, WAVEFORM, IMG_LARGE, IMG_THUMB
    }

    //endregion

    //region Downloading

    private synchronized NewsFeedItem getDownloadingItem(long token) {
        // Linear search of the single-download queue by audioToken; returns null when no item
        // carries that token.
        NewsFeedItem completedItem = null;
        for (int i = 0; i < downloadingQueue.size(); i++) {
            NewsFeedItem item = downloadingQueue.get(i);
            if (token == item.audioToken) {
                completedItem = item;
                break;
            }
        }
        return completedItem;
    }

    private void updateDownloadedSongDb(long token, String filePath) {
        // Does nothing when no song row exists for the token; otherwise records the downloaded
        // file on the row through updateSong.
        Song dbSong = AppDelegate.getDataContext().getSong(token);
        if (dbSong == null) {
            return;
        }
        dbSong.setFilePath(filePath);
        AppDelegate.getInstance();
        AppDelegate.getDataContext().updateSong(dbSong);
    }

    private void addInSongDb(int state, NewsFeedItem item) {
        if (item == null) {
            return;
        }
        Song song = AppDelegate.getDataContext().getSong(item.getId());
        if (song != null) {
            // A known song gets its count raised by one and its download data refreshed. A new
            // song is stored with a count of 1 and the item serialized to JSON by Gson.
            song.setCount(song.getCount() + 1);
            song.setDownloaded(true);
            song.setTaskId(item.audioToken);
            song.setDownloadedDate(BaseFragment.getDownloadedDate(applicationContext));
            song.setState(state);
            AppDelegate.getDataContext().updateSong(song);
        } else {
            Gson gson = new Gson();
            String newsfeedItem = gson.toJson(item);
            Song song1 = new Song(item.getId(), newsfeedItem, true, 1, BaseFragment.getDownloadedDate(applicationContext), state, item.audioToken,"");
            AppDelegate.getDataContext().insertSongs(song1);
        }
    }

    // The bounds check makes a stale or out-of-range position a no-op instead of an exception.
    private synchronized void removeDownloadingItem(int completedPosition) { // current downloading queue use
        if (completedPosition < downloadingQueue.size()) {
            downloadingQueue.remove(completedPosition);
        }
    }

    // Synchronized with the other queue mutators; null items and ids already queued are ignored.
    public synchronized void addToDownloadQueue(NewsFeedItem itemToDownload) {
        if (itemToDownload != null && !alreadyInDownloadingQueue(itemToDownload.getId())) {
            downloadingQueue.add(itemToDownload);
        }
    }

    private boolean alreadyInDownloadingQueue(String itemID) {

        for (int i = 0; i < downloadingQueue.size(); i++) {
            NewsFeedItem item = downloadingQueue.get(i);
            // Ids are compared ignoring case here, while downloadedQueueContains and
            // removeDownloadedQueueItem use exact equals.
            if (item.getId().equalsIgnoreCase(itemID)) {
                return true;
            }
        }

        return false;
    }

    // Sets how many downloads run at once; a call after the first one without reinitialize
    // returns immediately. Tasks already handed to the previous executor still finish.
    public void initDownloader(String locationToSave, int maxSimultaneousDownload, boolean reinitialize) {
        if (isAlreadyInitiated && !reinitialize) {
            return;
        }

        isAlreadyInitiated = true;
        downloadExecutor.shutdown();
        downloadExecutor = Executors.newFixedThreadPool(maxSimultaneousDownload);
    }

    // Runs on a download thread: writes url into file while the task's item is still queued (taking
    // it out of the queue stops the task), and reports progress and the end on the main thread. A
    // stopped or failed task leaves no file.
    private void download(final long token, String url, final File file) {
        boolean finished = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long total = connection.getContentLength(), done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; getDownloadingItem(token) != null && (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0 && System.currentTimeMillis() - previousUpdatedTime >= timeGap) {
                        previousUpdatedTime = System.currentTimeMillis();
                        final int percent = (int) (done * 100 / total);
                        final long bytes = done;
                        mainHandler.post(() -> onTaskProgress(token, percent, bytes));
                    }
                }
            }
            finished = getDownloadingItem(token) != null;
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        if (!finished) {
            file.delete();
        }
        final boolean ended = finished;
        mainHandler.post(() -> onTaskEnded(token, ended, file.getPath()));
    }

    private void onTaskProgress(long token, int percent, long downloadedBytes) {
        NewsFeedItem item = getDownloadingItem(token);
        if (item != null && downloaderListener != null) {
            downloaderListener.onDownloadProcess(token, item, percent, downloadedBytes);
        }
    }

    // A stopped task's item has already left the queue and is not reported. Otherwise the item
    // leaves the queue and its group (a group with no song left leaves the group downloader), a
    // finished song is kept as downloaded with its file, and the listener, if any, hears of the
    // failure or the finish.
    private void onTaskEnded(long token, boolean finished, String filePath) {
        NewsFeedItem item = getDownloadingItem(token);
        if (item == null) {
            return;
        }
        removeDownloadingItem(downloadingQueue.indexOf(item));
        for (GroupDownloader.GroupDownloadingIem group : new ArrayList<>(groupDownloader.getGroupDownloadingIems())) {
            if (group.audioTracks.remove(item) && group.audioTracks.isEmpty()) {
                groupDownloader.getGroupDownloadingIems().remove(group);
            }
        }
        if (finished) {
            addInSongDb(100, item);
            updateDownloadedSongDb(token, filePath);
        }
        if (downloaderListener == null) {
            return;
        }
        if (!finished) {
            downloaderListener.onDownloadError(item);
        } else {
            downloaderListener.onDownloadFinished(token, item);
            downloaderListener.onDownloadCompleted(token);
        }
    }

    //endregion

    //region Playlist manipulation

    public void playFromScratch(int songIndex) {
        showProgressBar();
        try {
            player.playFromScratch(songIndex);
            updateAudioCallbackStatus(CallbackType.NEXT_SONG);
        } catch (Exception e) {
            dismissProgressBar();
            AndroidLogger.logException(e.getMessage());
        }
    }

    // False when no player exists; otherwise the player's started state.
    public boolean isStarted() {
        if (player == null) {
            return false;
        } else {
            return player.isStarted();
        }
    }

    public void clearCurrentAudio() {
        if (player == null) {
            return;
        }

        player.clearCurrentAudio();
    }

    public void setCurrentAudio(int nextSongIndex) {
        if (player == null) {
            return;
        }

        player.setCurrentAudio(nextSongIndex);
    }
    //endregion

    //region Helper methods

    public NewsFeedItem getNewsFeedItem(String timelineItemId) {
        if (originalPlaylist == null) {
            return null;
        }
        for (int i = 0; i < originalPlaylist.size(); i++) {
            if (originalPlaylist.get(i).getId().equals(timelineItemId)) {
                return originalPlaylist.get(i);
            }
        }
        return null;
    }

    // Removes the same index from both lists so they stay aligned. A failure, such as a null
    // originalPlaylist or a bad index, is logged and may leave the lists out of step if the first
    // removal already succeeded.
    public void removeFromCurrentPlaylist(int index) {
        try {
            originalPlaylist.remove(index);
            player.removeFromCurrentPlaylist(index);
        } catch (Exception ae) {
            AndroidLogger.logException(ae.getMessage());
        }
    }

    // Moves the card with songId to position and passes the new then old index to the player. For
    // example, [a,b,c,d] with ("b",3) becomes [a,c,d,b]. An out-of-range position makes add throw,
    // so the card is appended instead, while the player still receives the requested position.
    public void reorderSong(String songId, int position) {
        for (int i = 0; i < originalPlaylist.size(); i++) {
            NewsFeedItem item = originalPlaylist.get(i);
            if (item.getId().equals(songId)) {
                originalPlaylist.remove(i);
                try {
                    originalPlaylist.add(position, item);
                } catch (Exception ae) {
                    originalPlaylist.add(item);
                }
                player.reorderSong(position, i);
                break;
            }
        }
    }

    public void updateCurrentPlayingIndex() {
        player.updateCurrentPlayingIndex();
    }

    // Entry point for downloading a whole album or playlist. A null activity fails at once, and
    // other screen types go to single download. For the two collection types, the card list is
    // fetched or built, filtered, checked against the queue limit and confirmed with the listener
    // on a background thread, so listener methods in that branch run off the calling thread.
    public void downloadCompleteList(final BaseActivity activity, final AudioPlayerFragment.screen_type currentScreenType,
                                     final String currentCollectionId,
                                     final String currentCollectionName, final String currentCollectionImageUrl,
                                     final AudioPlayerFragment.DownloadListListener listener, final CardLockVerifier cardLockVerifier) {
        if (activity == null) {
            listener.onDownloadingListFailed();
        } else if (currentScreenType == AudioPlayerFragment.screen_type.PLAYLIST || currentScreenType == AudioPlayerFragment.screen_type.ALBUM) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long totalSize = 0;
                    ArrayList<NewsFeedItem> filteredCards = new ArrayList<>();
                    // Albums and server playlists are fetched remotely with the OAuth token; only
                    // local playlists are rebuilt from the database.
                    if (currentScreenType == AudioPlayerFragment.screen_type.ALBUM || !isLocalPlaylist) {
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        if (accessToken == null) {
                            activity.showWarningDialog(applicationContext
                                    .getString(R.string.error_access_token_not_found));
                            return;
                        } else {
                            String userAge = null, gender = null;
                            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                                try {
                                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                        String birthday = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                        // The formatted birth date must match MM/dd/yyyy. The age
                                        // is counted in whole years from the full birth date, and
                                        // any parse failure is logged with age and gender left as
                                        // found.
                                        final DateTime birthDateTime = DateTime.parse(birthday, DateTimeFormat.forPattern("MM/dd/yyyy"));
                                        DateTime now = DateTime.now();
                                        userAge = Years.yearsBetween(birthDateTime, now).getYears() + "";
                                    }
                                    gender = AppSession.getInstance().getMainUser().getGender();
                                    if (gender != null) {
                                        gender = gender.toLowerCase();
                                    }
                                } catch (Exception ge) {
                                    AndroidLogger.logException(ge.getMessage());
                                }
                            }
                            AppDelegate appDelegate = AppDelegate.getInstance();
                            Location currentLocation = appDelegate.getCurrentLocation();
                            String lat = null, lng = null;
                            // Latitude and longitude stay null when no location is known; they are
                            // passed to the request either way.
                            if (currentLocation != null) {
                                lat = currentLocation.getLatitude() + "";
                                lng = currentLocation.getLongitude() + "";
                            }
                            Response response = RestContext.getAudioCollection(currentCollectionId, accessToken.getAccessToken(),
                                    "", lat, lng, userAge, gender, currentScreenType == AudioPlayerFragment.screen_type.PLAYLIST,
                                    true, applicationContext);
                            if (response == null) {
                                listener.onDownloadingListFailed();
                                return;
                            } else if (!response.isSuccess()) {
                                listener.onDownloadingListFailed();
                                return;
                            }
                            List<NewsFeedItem> cards = ((NewsFeedResponse) response).getCards();
                            // An empty card list is reported as nothing available after filtering,
                            // while a null list is treated as a failed download.
                            if (cards == null || cards.size() == 0) {
                                if (cards != null && cards.size() == 0) {
                                    listener.noSongAvailableAfterFilter();
                                    return;
                                }
                                listener.onDownloadingListFailed();
                                return;
                            }
                            totalSize = getFilteredList(cardLockVerifier, cards, filteredCards, groupDownloader);
                        }
                    } else {
                        // The collection id must parse as a long here, and the stored song ids are
                        // separated by single spaces after trimming.
                        String[] splitingIds = AppDelegate.getDataContext().getPlaylist(Long.parseLong(currentCollectionId)).getSongIdArray().trim().split(" ");
                        List<NewsFeedItem> cards = new ArrayList<>();
                        for (int i = 0; i < splitingIds.length; i++) {
                            String id = splitingIds[i];
                            Song song = AppDelegate.getDataContext().getSong(id);
                            // Each local song's stored JSON is converted back into a NewsFeedItem
                            // so both paths filter the same card type.
                            NewsFeedItem newsFeed = ConversionHelper.objectFromJson(song.getJson(), NewsFeedItem.class);
                            cards.add(newsFeed);
                        }
                        totalSize = getFilteredList(cardLockVerifier, cards, filteredCards, groupDownloader);
                    }
                    // Nothing passing the filter is reported as all locked, even when cards were
                    // dropped because they were already downloaded or queued.
                    if (filteredCards.size() == 0) {
                        listener.onDownloadingListAllLocked();
                    } else if (getDownlodingQueueSize() + filteredCards.size() >= MAX_DOWNLOAD_LIMIT) {
                        listener.onDownloadingLimitExceeded();
                    } else {
                        String formattedSize = AppUtils.convertToStringRepresentation(totalSize);
                        listener.confirmDownloading(formattedSize, new DownloadInitiatingWatcher() {
                            @Override
                            public void goAheadToDownloadProcedure() {
                                // Called only if the listener confirms; it queues the whole
                                // filtered set as one group.
                                addToDownloadQueue(filteredCards);
                            }
                        });
                    }
                }

                // Wraps the filtered cards in one group keyed by the collection id. A group
                // already present with that id, ignoring case, is not added again, and the
                // listener is told only to close its progress dialog.
                public void addToDownloadQueue(ArrayList<NewsFeedItem> filteredCards) {
                    GroupDownloader.GroupDownloadingIem groupItem = new GroupDownloader.GroupDownloadingIem(currentCollectionId,
                            filteredCards, (currentScreenType == AudioPlayerFragment.screen_type.ALBUM),
                            currentCollectionName, currentCollectionImageUrl);
                    if (!isAlreadyContainsItem(groupDownloader, groupItem)) {
                        groupDownloader.addGroup(groupItem);
                        // Each song is downloaded as a single one is.
                        for (NewsFeedItem track : filteredCards) {
                            AudioPlayerInterface.this.addToDownloadQueue(track);
                            prepareDownload(track, track.getContent().getAudioFileUrl(), "", "mp3", downloadTypes.AUDIO);
                        }
                        listener.onDownloadingListStarted(filteredCards);
                    } else {
                        listener.onCloseProgressDialog();
                    }
                }
            }).start();
        } else {
            listener.onStartSingleDownload();
        }
    }

    // The flag becomes true only when a true report follows a false state; any other report,
    // including a repeated true, sets it to false.
    public synchronized void onNetworkStateChange(final boolean hasNetwork) {
        try {
            if (hasNetwork && !this.hasNetwork) {
                this.hasNetwork = true;
            } else {
                this.hasNetwork = false;
            }
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    // Lighter teardown than kill: it resets the screen fields, kills and drops the player so the
    // next use creates a new one, and kills the music bar, but keeps the singleton, observers and
    // downloads.
    public void killSilentlty() {
        currentScreentype = null;
        currentlyPlayingScreentypeId = "";
        currentScreenName = null;
        if (player != null) {
            player.kill();
        }
        player = null;
        MusicBar musicBar = MusicBar.getMusicBarInstance(applicationContext);
        musicBar.kill();
    }

    // Compares group ids ignoring case across every group the downloader currently holds.
    private boolean isAlreadyContainsItem(GroupDownloader groupDownloader, GroupDownloader.GroupDownloadingIem groupItem) {
        for (int i = 0; i < groupDownloader.getGroupDownloadingIems().size(); i++) {
            GroupDownloader.GroupDownloadingIem workingItem = groupDownloader.getGroupDownloadingIems().get(i);
            if (workingItem.groupItemId.equalsIgnoreCase(groupItem.groupItemId)) {
                return true;
            }
        }
        return false;
    }

    // Adds a card to filteredCards only if the user has access, no file exists on disk and it is
    // not already in the single-download queue. It returns the summed size, using the premium size
    // for VIP users.
    private long getFilteredList(CardLockVerifier cardLockVerifier, List<NewsFeedItem> cards, ArrayList<NewsFeedItem> filteredCards, GroupDownloader groupDownloader) {
        long totalSize = 0;
        boolean isVipUser = isVipUser();
        for (int i = 0; i < cards.size(); i++) {
            NewsFeedItem item = cards.get(i);
            if (cardLockVerifier.userHasAccess(item, false, false, AudioPlayerFragment.user_action.ACTION_DEFAULT)) {
                if (!cardLockVerifier.checkExistingFile(item, false)) { // checks for existing file on desk
                    if (!downloadedQueueContains(item)) { // checks for already added in current downloading queue
                        filteredCards.add(item);
                        totalSize += isVipUser ? item.getContent().getPremium_size() : item.getContent().getSize();
                    }
                }
            }
        }
        return totalSize;
    }

    // Reads the VIP flag from AppDelegate's user first and falls back to AppSession's user if that
    // throws. It is false when both throw.
    private boolean isVipUser() {
        boolean isVipUser = false;

        try {
            isVipUser = AppDelegate.getInstance().getMainUser().isObvoMexVip();
        } catch (Exception e) {
            try {
                isVipUser = AppSession.getInstance().getMainUser().isObvoMexVip();
            } catch (Exception ex) {
            }
        }
        return isVipUser;
    }

    private synchronized boolean downloadedQueueContains(NewsFeedItem item) {
        for (int i = 0; i < downloadingQueue.size(); i++) {
            NewsFeedItem workingItem = downloadingQueue.get(i);
            if (workingItem.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    // Removes queue entries whose id exactly matches the given item's id.
    public synchronized void removeDownloadedQueueItem(NewsFeedItem newsItem) {
        for (int i = 0; i < downloadingQueue.size(); i++) {
            NewsFeedItem workingItem = downloadingQueue.get(i);
            if (workingItem.getId().equals(newsItem.getId())) {
                downloadingQueue.remove(i);
            }
        }
    }

    // Points the matching card and its Audio at the item's temporary URL so playback streams from
    // it. It returns without changes when the two playlists differ in size, because their indices
    // could then not be paired.
    public void updateSongUrlInPlayer(NewsFeedItem updateItem) {
        if (player == null) {
            return;
        }
        ArrayList<NewsFeedItem> originalPlaylist = getOriginalPlaylist();
        List<Audio> playlist = player.getPlaylist();
        if (updateItem != null && playlist != null) {
            if (originalPlaylist.size() != playlist.size()) {
                return;
            }
            String id = updateItem.getId();
            for (int i = 0; i < playlist.size(); i++) {
                NewsFeedItem newsFeedItem = originalPlaylist.get(i);
                if (newsFeedItem.getId().equals(id)) {
                    newsFeedItem.getContent().setAudioFileUrl(updateItem.getContent().getTempUrl());
                    Audio audio = playlist.get(i);
                    audio.updatePath(updateItem.getContent().getTempUrl(), AudioOrigin.URL);
                    break;
                }
            }
        }
    }
    //endregion

    //region downloader getters

    public String getTopCollectionId() {
        // Id of the first queued group, or null after logging when no group exists.
        String topGroupID = null;
        try {
            topGroupID = groupDownloader.getGroupDownloadingIems().get(0).groupItemId;
        } catch (Exception ae) {
            AndroidLogger.logException(ae.getMessage());
        }
        return topGroupID;
    }

    // Counts only single-item downloads, not songs inside queued groups.
    public int getDownlodingQueueSize() {
        return downloadingQueue.size();
    }
    //endregion

    //region Download image

    public void downloadImage(final String url, final String prefix, final NewsFeedItem currentItem) {
        // Blank URL or prefix, or a null item, means there is nothing to save.
        if (StringUtils.isBlank(url) || StringUtils.isBlank(prefix) || currentItem == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name is the app's download folder string, then the item id, the prefix
                // and ".png", under external storage.
                String imagePath = Environment.getExternalStorageDirectory() + "/" +
                        applicationContext.getString(R.string.file_name_for_audio_download)
                        + currentItem.getId() + prefix + ".png";
                String outputFile = Uri.parse(imagePath).getPath();

                Bitmap bitmap;
                try {
                    // Picasso's get() loads synchronously, which is why the whole save runs on its
                    // own thread.
                    bitmap = Picasso.with(applicationContext).load(url).get();
                    File saveFile = new File(outputFile);
                    // An existing file is deleted first, so the new image always replaces the old
                    // one.
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    try {
                        saveFile.createNewFile();
                        try (FileOutputStream fileOutputStream = new FileOutputStream(saveFile)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                            fileOutputStream.flush();
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                } catch (IOException e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).start();
    }

    //region Single song download

    public void prepareDownload(NewsFeedItem item, String link, String subFix, String extension, downloadTypes downloadTypes) {
        // A null link skips the download entirely.
        if (link == null) {
            return;
        }

        String id = item.getId();
        // The task title and file name combine the item id with subFix, so each asset of an item
        // maps to its own file.
        String title = id + subFix;

        int count = addTask(title, link, false, false, id, extension);

        // A count of -1 means no task was created, so neither the existing file nor the item's
        // tokens are touched.
        if (count == -1) {
            return;
        }
        // Delete the file if it already exists
        File currentFile = downloadFile(title, extension);
        if (currentFile.exists()) {
            currentFile.delete();
        }
        // The task count becomes the token for the chosen asset, and later progress callbacks are
        // matched against that token.
        switch (downloadTypes) {
            case AUDIO:
                item.audioToken = count;
                break;
            case WAVEFORM:
                item.waveformToken = count;
                break;
            case IMG_LARGE:
                item.largeImgToken = count;
                break;
            case IMG_THUMB:
                item.thumbImageToken = count;
                break;
        }
    }

    // The file that a download of title (an item's id and its asset's suffix) is saved in: the app's
    // download folder name, the title and the extension, under external storage.
    public File downloadFile(String title, String extension) {
        return new File(Environment.getExternalStorageDirectory(),
                applicationContext.getString(R.string.file_name_for_audio_download) + title + "." + extension);
    }

    // Queues a plain HTTP download of url into downloadFile(title, extension), the file that
    // prepareDownload clears, and returns the task's token. The task is handed to the
    // executor from the main thread's queue, so prepareDownload (called on the main thread) has
    // stored the token and deleted the old file before anything is written.
    public int addTask(String title, final String url, boolean isVisibleInUI, boolean isPublicDownload, String parentId, String extension) {
        final int token = ++taskCount;
        final File file = downloadFile(title, extension);
        mainHandler.post(() -> downloadExecutor.execute(() -> download(token, url, file)));
        return token;
    }
    //endregion

    public int getOriginalListPostion(NewsFeedItem item) {
        // Returns the index of the card with the same id, or -1 if absent. A null originalPlaylist
        // makes this throw.
        ArrayList<NewsFeedItem> originalPlaylist = getOriginalPlaylist();
        for (int i = 0; i < originalPlaylist.size(); i++) {
            NewsFeedItem newsFeedItem = originalPlaylist.get(i);
            if (newsFeedItem.getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    public AudioPlayer getPlayer() {
        return player;
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    public String getPlaylistLogoUrl() {
        return playlistLogoUrl;
    }

    public void setPlaylistLogoUrl(String playlistLogoUrl) {
        this.playlistLogoUrl = playlistLogoUrl;
    }

    private String playlistLogoUrl;

    // Playback position captured at the last broadcast pause, in the units reported by
    // onTimeChanged.
    public long getPausedSongCurrentDuration() {
        return pausedSongCurrentDuration;
    }

    public long getPausedSongTotalDuration() {
        return pausedSongTotalDuration;
    }

    // Also written on each AUDIO_PREPARED notification with the prepared duration.
    public void setPausedSongTotalDuration(long pausedSongTotalDuration) {
        this.pausedSongTotalDuration = pausedSongTotalDuration;
    }
    //endregion

}
