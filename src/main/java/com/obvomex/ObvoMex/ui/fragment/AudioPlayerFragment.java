package com.obvomex.ObvoMex.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioOrigin;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.GroupDownloader;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.AudioPlayerAdapter;
import com.obvomex.ObvoMex.ui.custom.DownloadOptionsDialog;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's audio player screen: the songs of one card, album, playlist or of the downloads, and
 * the player's controls (previous, play/pause, next, seek) for the song playing. Opened on albums
 * with none given, it lists the library's albums; a tap on one lists its songs. A tap on a song
 * makes the list the player's playlist and plays it; a locked song is refused with a warning.
 * Its more-options button offers the song's or the whole list's download.
 */
public class AudioPlayerFragment extends BaseFragment implements AudioPlayerInterface.AudioPlayerCallback,
        AudioPlayerAdapter.OnItemClickListener {

    public enum screen_type {CARD, ALBUM, PLAYLIST, DOWNLOADS}

    public enum user_action {ACTION_DEFAULT}

    /** The steps of downloading a whole album or playlist (AudioPlayerInterface.downloadCompleteList). */
    public interface DownloadListListener {
        void onDownloadingListFailed();

        void noSongAvailableAfterFilter();

        void onDownloadingListAllLocked();

        void onDownloadingLimitExceeded();

        void confirmDownloading(String size, AudioPlayerInterface.DownloadInitiatingWatcher watcher);

        void onDownloadingListStarted(ArrayList<NewsFeedItem> items);

        void onCloseProgressDialog();

        void onStartSingleDownload();
    }

    /** Told when the user asks to download a song. */
    public interface DownloadListener extends AppUtils.SongDownloadListener {
    }

    public static final String ARG_SCREEN_TYPE = "screen_type", ARG_ITEM = "item";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private screen_type screenType = screen_type.CARD;
    private NewsFeedItem collection;
    /** True while the list shows the library's albums (albums opened with none given). */
    private boolean albums;
    private AudioPlayerInterface player;
    private AudioPlayerAdapter adapter;
    private TextView tvTitle, tvNowPlaying, tvEmpty;
    private ImageView ivPlayPause;
    private SeekBar seekBar;
    private View progressBar;

    /** The arguments that open the screen on a card, album or playlist (its bundle), or the downloads. */
    public static Bundle args(screen_type type, Bundle item) {
        Bundle args = new Bundle();
        args.putString(ARG_SCREEN_TYPE, type.name());
        args.putBundle(ARG_ITEM, item);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_player, container, false);
        if (getArguments() != null) {
            screenType = screen_type.valueOf(getArguments().getString(ARG_SCREEN_TYPE, screen_type.CARD.name()));
            Bundle item = getArguments().getBundle(ARG_ITEM);
            if (item != null) collection = (NewsFeedItem) ConversionHelper.objectFromBundle(item);
        }
        player = AudioPlayerInterface.getInstance(requireContext().getApplicationContext());
        initDownloder();
        tvTitle = view.findViewById(R.id.tv_collection_title);
        tvNowPlaying = view.findViewById(R.id.tv_now_playing);
        tvEmpty = view.findViewById(R.id.tvEmptyList);
        progressBar = view.findViewById(R.id.progressBarCenter);
        ivPlayPause = view.findViewById(R.id.iv_play_pause);
        seekBar = view.findViewById(R.id.sb_song_progress);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        adapter = new AudioPlayerAdapter(getActivity(), true, true, true);
        adapter.setItemClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        ivPlayPause.setOnClickListener(v -> {
            if (player.isPlaying()) player.pause();
            else player.continueAudio();
        });
        view.findViewById(R.id.iv_next).setOnClickListener(v -> player.next(AudioPlayerInterface.NOT_SUGGESTING_SONG_POSITION));
        view.findViewById(R.id.iv_previous).setOnClickListener(v -> player.previous(AudioPlayerInterface.NOT_SUGGESTING_SONG_POSITION));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                player.seekPlayerTo(bar.getProgress());
            }
        });
        loadSongs();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        player.addAudioPlayerCallback(this);
        showPlayState();
    }

    @Override
    public void onStop() {
        player.removeAudioPlayerCallback(this);
        super.onStop();
    }

    /** The id the player knows this list by (a card's own id, an album's or playlist's content _id); with nothing given, the player's own list. */
    private String collectionId() {
        if (collection != null) return screenType == screen_type.CARD ? collection.getId() : String.valueOf(collection.getContent().get_id());
        return screenType == screen_type.CARD ? player.currentlyPlayingScreentypeId : screenType.name();
    }

    private void loadSongs() {
        albums = collection == null && screenType == screen_type.ALBUM;
        tvTitle.setText(collection != null && collection.getContent() != null
                ? collection.getContent().getName() : albums ? AppUtils.getAlbumPluralDynamicName(requireContext()) : getString(R.string.aap_downloads));
        if (screenType == screen_type.CARD) {
            List<NewsFeedItem> songs = new ArrayList<>();
            if (collection != null) songs.add(collection);
            else if (player.getOriginalPlaylist() != null) songs.addAll(player.getOriginalPlaylist());
            showSongs(songs);
            if (collection != null) play(0);
        } else if (screenType == screen_type.DOWNLOADS) {
            List<NewsFeedItem> songs = new ArrayList<>();
            for (Song song : AppDelegate.getDataContext().getSongList()) {
                if (Boolean.TRUE.equals(song.getDownloaded()) && song.getItem() != null) songs.add(song.getItem());
            }
            showSongs(songs);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            final String token = SharedPref.getInstance(getActivity()).getAccessToken();
            final boolean isPlaylist = screenType == screen_type.PLAYLIST;
            Location location = AppDelegate.getInstance().getCurrentLocation();
            final String lat = location != null ? "" + location.getLatitude() : null;
            final String lng = location != null ? "" + location.getLongitude() : null;
            final android.content.Context context = requireContext().getApplicationContext();
            final boolean albumList = albums;
            new Thread(() -> {
                final Response response = albumList
                        ? RestContext.getAapSearchResult(token, "1", Collections.singletonList("Album"), "", lat, lng, null, null, false, context)
                        : RestContext.getAudioCollection(collectionId(), token, "", lat, lng, null, null, isPlaylist, true, context);
                final List<NewsFeedItem> cards = !response.isSuccess() ? null : response instanceof NewsFeedResponse
                        ? ((NewsFeedResponse) response).getCards() : response instanceof AapSearchResponse
                        && ((AapSearchResponse) response).getAlbum() != null ? ((AapSearchResponse) response).getAlbum().getCards() : null;
                handler.post(() -> {
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    if (cards != null) {
                        showSongs(cards);
                    } else {
                        showSongs(new ArrayList<>());
                        if (response != null && getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).showResponseError(response);
                        }
                    }
                });
            }).start();
        }
    }

    private void showSongs(List<NewsFeedItem> songs) {
        adapter.getItems().clear(); // an album picked from the albums replaces them
        adapter.updateList(songs);
        tvEmpty.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        Audio playing = player.getPlayer() != null ? player.getPlayer().getCurrentAudio() : null;
        if (collectionId().equals(player.currentlyPlayingScreentypeId) && playing != null) {
            adapter.setPlayingPosition(playing.getPosition());
        }
    }

    /** A song the user must first unlock (coins, VIP, purchase or subscription), as the players judge it. */
    private static boolean isLocked(NewsFeedItem item) {
        switch (item.getUnlockType()) {
            case 1: case 2: case 3: case 4: case 6: case 7: case 8: case 9: case 10: case 11:
                return true;
            default:
                return false;
        }
    }

    /** Makes this screen's songs the player's playlist (when they aren't yet) and plays one. */
    void play(int position) {
        if (!collectionId().equals(player.currentlyPlayingScreentypeId) || player.getOriginalPlaylist() == null
                || player.getOriginalPlaylist().size() != adapter.getItems().size()) {
            player.clearPlayList(true);
            List<Audio> audios = new ArrayList<>();
            for (NewsFeedItem item : adapter.getItems()) {
                player.addOriginalPlaylist(item);
                Audio audio = Audio.from(item, isLocked(item));
                // a downloaded song plays from its file
                if (lockVerifier.checkExistingFile(item, false)) audio.updatePath(player.downloadFile(item.getId(), "mp3").getPath(), AudioOrigin.FILE_PATH);
                audios.add(audio);
            }
            player.initPlaylist(audios);
            player.currentScreentype = screenType;
            player.currentlyPlayingScreentypeId = collectionId();
            player.isLocalPlaylist = screenType == screen_type.DOWNLOADS;
        }
        player.playFromScratch(position);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (albums) {
            collection = adapter.getItem(position);
            loadSongs();
        } else if (view.getId() == R.id.iv_more_options) {
            showDownloadOptions(adapter.getItem(position));
        } else {
            play(position);
        }
    }

    private void showDownloadOptions(final NewsFeedItem item) {
        if (getActivity() == null) return;
        DownloadOptionsDialog dialog = new DownloadOptionsDialog(getActivity(), item, screenType, collectionId());
        dialog.setDownloadListener(actionType -> {
            if (actionType == DownloadOptionsDialog.ActionType.SINGLE_SONG) {
                downloadSong(item);
            } else if (actionType == DownloadOptionsDialog.ActionType.COMPLETE_LIST && getActivity() instanceof BaseActivity) {
                player.downloadCompleteList((BaseActivity) getActivity(), screenType, collectionId(),
                        collection != null && collection.getContent() != null ? collection.getContent().getName() : null,
                        collection != null && collection.getContent() != null ? collection.getContent().getCard_image() : null,
                        downloadListListener, lockVerifier);
            } else if (actionType == DownloadOptionsDialog.ActionType.STOP_COMPLETE_DOWNLOAING) {
                List<GroupDownloader.GroupDownloadingIem> groups = GroupDownloader.getInstance(getActivity()).getGroupDownloadingIems();
                for (int i = groups.size() - 1; i >= 0; i--) {
                    if (groups.get(i).groupItemId.equalsIgnoreCase(collectionId())) {
                        for (NewsFeedItem track : groups.get(i).audioTracks) cancelDownload(track);
                        groups.remove(i);
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void downloadSong(NewsFeedItem item) {
        if (isLocked(item)) {
            toast(getString(R.string.aap_song_locked));
            return;
        }
        player.addToDownloadQueue(item);
        player.prepareDownload(item, item.getContent().getAudioFileUrl(), "", "mp3", AudioPlayerInterface.downloadTypes.AUDIO);
        adapter.updateDownloading(item, 0, true);
    }

    @Override
    public void onDownloadProcess(long token, NewsFeedItem item, int percent, long downloadedBytes) {
        adapter.updateDownloading(item, percent, true);
    }

    @Override
    public void onDownloadFinished(long token, NewsFeedItem item) {
        super.onDownloadFinished(token, item);
        adapter.updateDownloading(item, 100, true);
    }

    private final AudioPlayerInterface.CardLockVerifier lockVerifier = new AudioPlayerInterface.CardLockVerifier() {
        @Override
        public boolean checkExistingFile(NewsFeedItem item, boolean isTemp) {
            return player.downloadFile(item.getId(), "mp3").exists();
        }

        @Override
        public boolean userHasAccess(NewsFeedItem item, boolean openLogin, boolean increaseHeader, user_action action) {
            return !isLocked(item);
        }
    };

    private final DownloadListListener downloadListListener = new DownloadListListener() {
        @Override
        public void onDownloadingListFailed() {
            toast(getString(R.string.aap_download_failed));
        }

        @Override
        public void noSongAvailableAfterFilter() {
            toast(getString(R.string.aap_nothing_to_download));
        }

        @Override
        public void onDownloadingListAllLocked() {
            toast(getString(R.string.aap_nothing_to_download));
        }

        @Override
        public void onDownloadingLimitExceeded() {
            toast(getString(R.string.aap_download_limit));
        }

        @Override
        public void confirmDownloading(String size, AudioPlayerInterface.DownloadInitiatingWatcher watcher) {
            handler.post(watcher::goAheadToDownloadProcedure);
        }

        @Override
        public void onDownloadingListStarted(ArrayList<NewsFeedItem> items) {
            handler.post(() -> {
                for (NewsFeedItem item : items) adapter.updateDownloading(item, 0, true);
            });
        }

        @Override
        public void onCloseProgressDialog() {
        }

        @Override
        public void onStartSingleDownload() {
        }
    };

    private void toast(final String message) {
        handler.post(() -> {
            if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        });
    }

    private void showPlayState() {
        ivPlayPause.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        Audio audio = player.getPlayer() != null ? player.getPlayer().getCurrentAudio() : null;
        tvNowPlaying.setText(audio != null ? audio.getTitle() : "");
    }

    //region AudioPlayerCallback

    @Override
    public void onShowProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDissmissProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String err) {
        toast(err);
        showPlayState();
    }

    @Override
    public void onPreparedAudio(Audio item, int duration) {
        seekBar.setMax(duration);
        showPlayState();
    }

    @Override
    public void resetPlayerInfo(int playedIndex) {
        seekBar.setProgress(0);
        showPlayState();
    }

    @Override
    public void onPlayingNextSong(int songIndex) {
        if (collectionId().equals(player.currentlyPlayingScreentypeId)) adapter.setPlayingPosition(songIndex);
        seekBar.setProgress(0);
        showPlayState();
    }

    @Override
    public void onSongPause() {
        showPlayState();
    }

    @Override
    public void onSongResume() {
        showPlayState();
    }

    @Override
    public void onTimeChange(long currentTime) {
        seekBar.setProgress((int) currentTime);
    }

    @Override
    public void onBufferingUpdate(int percentage) {
        seekBar.setSecondaryProgress(seekBar.getMax() * percentage / 100);
    }

    @Override
    public void onConectionError() {
        toast(getString(R.string.aap_connection_error));
    }

    @Override
    public void onAutoResume() {
        showPlayState();
    }

    /** A locked song is not played: the user is told, and the player stays on it, paused. */
    @Override
    public boolean doHandleLockAudio() {
        toast(getString(R.string.aap_song_locked));
        showPlayState();
        return true;
    }

    //endregion
}
