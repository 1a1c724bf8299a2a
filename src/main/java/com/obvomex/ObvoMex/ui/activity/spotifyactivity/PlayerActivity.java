package com.obvomex.ObvoMex.ui.activity.spotifyactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.spotifycomponents.TrackComponent;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;

import java.util.ArrayList;
import java.util.List;

/**
 * The Spotify player screen: the tracks of the playlists in the "playlists" extra, played by the
 * Spotify app through SpotifyService, with the playing track's progress bar and times
 * (TrackProgressBar, ticked by TrackProgressBarSeekRunnable). A track plays only once the Spotify
 * app is connected; until then the screen says so.
 */
public class PlayerActivity extends BaseActivity {

    /** Tracks as TrackComponent entries; playPosition is the one playing. */
    public final List<Object> trackList = new ArrayList<>();
    public int playPosition;

    private TrackProgressBar progressBar;

    /** The playing track's seek bar, moved every LOOP_DURATION ms while the track plays. */
    public class TrackProgressBar {
        public final int LOOP_DURATION = 500;
        public final SeekBar mSeekBar;
        public final PlayerActivity playerActivity = PlayerActivity.this;
        public Handler mHandler;
        private TrackProgressBarSeekRunnable runnable;

        TrackProgressBar(SeekBar seekBar) {
            mSeekBar = seekBar;
        }

        void start(long duration) {
            stop();
            mSeekBar.setMax((int) duration);
            mSeekBar.setProgress(0);
            mHandler = new Handler(Looper.getMainLooper());
            runnable = new TrackProgressBarSeekRunnable(this);
            mHandler.post(runnable);
        }

        void stop() {
            if (mHandler != null) mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotify_player);
        progressBar = new TrackProgressBar((SeekBar) findViewById(R.id.seekTrack));
        ArrayList<String> playlists = getIntent().getStringArrayListExtra("playlists");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.list_tracks);
        list.setAdapter(adapter);
        for (Object track : trackList) adapter.add(((TrackComponent) track).getName());
        list.setOnItemClickListener((parent, view, position, id) -> play(position));
        if (playlists != null) {
            SpotifyService.INSTANCE.init(getApplicationContext());
            SpotifyService.INSTANCE.authenticateSpotify(playlists.size() > 1 ? 1 : 0, playlists);
        }
        showStatus();
    }

    private void showStatus() {
        ((TextView) findViewById(R.id.tv_spotify_status)).setText(SpotifyService.INSTANCE.isConnected()
                ? "" : getString(R.string.spotify_not_connected));
    }

    private void play(int position) {
        if (!SpotifyService.INSTANCE.isConnected() || position >= trackList.size()) {
            showStatus();
            return;
        }
        playPosition = position;
        progressBar.start(((TrackComponent) trackList.get(position)).getDuration());
    }

    @Override
    protected void onDestroy() {
        progressBar.stop();
        super.onDestroy();
    }
}
