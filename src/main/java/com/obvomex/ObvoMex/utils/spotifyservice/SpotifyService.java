package com.obvomex.ObvoMex.utils.spotifyservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.spotify.android.appremote.api.SpotifyAppRemote;

import java.util.ArrayList;

/**
 * The link to the Spotify app: Spotify CTA buttons ask it to play one playlist (mode 0) or several
 * (mode 1); the screens show the Spotify minibar while it is connected.
 */
public final class SpotifyService {

    public static final SpotifyService INSTANCE = new SpotifyService();

    private Context context;
    private SpotifyAppRemote spotifyAppRemote;
    private int playMode;
    private final ArrayList<String> playlistIds = new ArrayList<>();

    private SpotifyService() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isConnected() {
        return spotifyAppRemote != null && spotifyAppRemote.isConnected();
    }

    public SpotifyAppRemote getSpotifyAppRemote() {
        return spotifyAppRemote;
    }

    /** Connects to the Spotify app to play the playlists: mode 0 one playlist, mode 1 several. */
    public void authenticateSpotify(int mode, ArrayList<String> playlists) {
        playMode = mode;
        playlistIds.clear();
        playlistIds.addAll(playlists);
        SpotifyAppRemote.connect(context, null, new SpotifyAppRemote.ConnectionListener() {
            @Override
            public void onConnected(SpotifyAppRemote remote) {
                spotifyAppRemote = remote;
            }

            @Override
            public void onFailure(Throwable error) {
                spotifyAppRemote = null;
                AndroidLogger.logException(error.getMessage());
            }
        });
    }

    public boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
