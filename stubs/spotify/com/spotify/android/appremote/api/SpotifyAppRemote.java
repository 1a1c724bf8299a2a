/*
 * Stand-in for the Spotify App Remote SDK's SpotifyAppRemote (the link to the Spotify app on the
 * device), which no registry serves. No Spotify app runs beside this build, so a remote is never
 * connected: connect() answers the listener with a failure.
 */
package com.spotify.android.appremote.api;

public class SpotifyAppRemote {

    public interface ConnectionListener {
        void onConnected(SpotifyAppRemote remote);

        void onFailure(Throwable error);
    }

    private SpotifyAppRemote() {
    }

    /** The Spotify app is not installed: the listener is told so. */
    public static void connect(Object context, Object params, ConnectionListener listener) {
        listener.onFailure(new IllegalStateException("The Spotify app is not installed"));
    }

    public boolean isConnected() {
        return false;
    }
}
