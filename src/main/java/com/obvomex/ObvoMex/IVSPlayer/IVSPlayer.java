/*
 * Wraps the player taken from a PlayerView; setUpActionButtons must run first, since it stores the
 * player that every other method reaches, and each playback call does nothing while that player is
 * null. The player's state changes repaint the play button and, like duration changes, go on to
 * the registered listeners. getDuration prefers a duration set by the caller over the player's
 * own.
 */
package com.obvomex.ObvoMex.IVSPlayer;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.amazonaws.ivs.player.Player;
import com.amazonaws.ivs.player.PlayerView;
import com.obvomex.ObvoMex.ecourse.ui.listener.IVSPlayerEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's wrapper of the IVS player: binds to a screen's PlayerView and its optional controls
 * (full-screen button, seek bar in seconds, play button), loads a URL and passes the player's
 * state and duration on to IVSPlayerEventListeners.
 */
public class IVSPlayer {

    private Player player;
    private SeekBar seekBar;
    private ImageView playButton;
    private long maxDuration;
    private final List<IVSPlayerEventListener> listeners = new ArrayList<>();

    /**
     * The context is not kept; nothing is bound until setUpActionButtons runs.
     */
    public IVSPlayer(Context context) {
    }

    public void setUpActionButtons(PlayerView playerView, View fullscreenButton, SeekBar seekBar, ImageView playButton) {
        this.seekBar = seekBar;
        this.playButton = playButton;
        player = playerView.getPlayer();
        // Each call adds one more listener to the player it reads from the view.
        player.addListener(new Player.Listener() {
            @Override
            public void onStateChanged(Player.State state) {
                if (IVSPlayer.this.playButton != null) {
                    IVSPlayer.this.playButton.setImageResource(state == Player.State.PLAYING
                            ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                }
                // Iterates over a copy, so a listener may call addListener while being notified
                // without a ConcurrentModificationException.
                for (IVSPlayerEventListener l : new ArrayList<>(listeners)) l.onStateChanged(state);
            }

            @Override
            public void onDurationChanged(long duration) {
                for (IVSPlayerEventListener l : new ArrayList<>(listeners)) l.onDurationChanged(duration);
            }
        });
        if (playButton != null) {
            // Reads the live state on every click, so the button toggles correctly even after
            // playback changed elsewhere.
            playButton.setOnClickListener(v -> {
                if (isPlaying()) pause();
                else play();
            });
        }
    }

    public void addListener(IVSPlayerEventListener listener) {
        listeners.add(listener);
    }

    /** Loads the stream and starts it. */
    public void loadURL(String url) {
        if (player == null || url == null) return;
        player.load(Uri.parse(url));
        player.play();
    }

    public void play() {
        if (player != null) player.play();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void stop() {
        // Releases the player rather than only halting playback.
        if (player != null) player.release();
    }

    public void seekTo(long positionMs) {
        if (player != null) player.seekTo(positionMs);
    }

    public void seekTo(int positionMs) {
        seekTo((long) positionMs);
    }

    public boolean isPlaying() {
        return player != null && player.getState() == Player.State.PLAYING;
    }

    public boolean getPlayerStatus() {
        return isPlaying();
    }

    public long getCurrentPosition() {
        return player != null ? player.getPosition() : 0;
    }

    public long getDuration() {
        // With maxDuration 90000 this returns 90000 whatever the player reports; with 0 it falls
        // back to the player's duration, or 0 when no player is bound.
        return maxDuration > 0 ? maxDuration : (player != null ? player.getDuration() : 0);
    }

    public void setMaxDuration(Long duration) {
        // Null becomes 0, which makes getDuration use the player's duration.
        maxDuration = duration != null ? duration : 0;
    }

    /** The seek bar runs in seconds. */
    public void setMaxProgress(int seconds) {
        // A negative count clamps to 0, so -5 sets a maximum of 0; with no seek bar bound nothing
        // changes.
        if (seekBar != null) seekBar.setMax(Math.max(seconds, 0));
    }
}
