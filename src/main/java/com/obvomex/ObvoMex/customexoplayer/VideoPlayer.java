/*
 * Keeps one ExoPlayer per screen, created on demand by initializePlayer and reused by later calls
 * until releasePlayer frees it. The seek position and play-when-ready also live in fields, so
 * releasePlayer can save them and the next initializePlayer resumes from the same point. While no
 * player exists, the getters fall back to those saved fields or to idle values. Calling
 * initializePlayer again after releasePlayer builds a new player and publishes it again.
 */
package com.obvomex.ObvoMex.customexoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * One ExoPlayer bound to a screen's PlayerView. A seek or play-when-ready set before
 * initializePlayer is kept and applied when the media is prepared. The player is published in
 * ExoPlayerSingleton while it lives, and marks the video finished there when it ends.
 */
public class VideoPlayer {

    private final Context context;
    private final PlayerView playerView;
    /**
     * Null before initializePlayer and after releasePlayer; every method checks it before use.
     */
    private ExoPlayer player;
    /**
     * Milliseconds and never negative after seekTo; releasePlayer overwrites it with the position
     * the player reached.
     */
    private long startPosition;
    private boolean playWhenReady;

    public VideoPlayer(Context context, PlayerView playerView) {
        this.context = context;
        this.playerView = playerView;
    }

    public void initializePlayer(Uri uri, Player.Listener listener) {
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
            // Registered once per player; this class only ever sets the shared finished flag to
            // true, never back to false.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED) ExoPlayerSingleton.getInstance().setVideoFinished(true);
                }
            });
            if (playerView != null) playerView.setPlayer(player);
            ExoPlayerSingleton.getInstance().setPlayer(player);
        }
        // Added on every call and never removed here, so each call adds the given listener to the
        // same player.
        if (listener != null) player.addListener(listener);
        // Passing startPosition applies a seek made before the player existed, or the position
        // saved by releasePlayer.
        player.setMediaItem(MediaItem.fromUri(uri), startPosition);
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player != null) player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player != null ? player.getPlayWhenReady() : playWhenReady;
    }

    public void seekTo(long positionMs) {
        // Negative input clamps, so seekTo(-500) stores and seeks to 0.
        startPosition = Math.max(0, positionMs);
        if (player != null) player.seekTo(startPosition);
    }

    /** Read on the player's thread: a caller on another thread waits for it there (a second at most). */
    public long getCurrentPosition() {
        ExoPlayer player = this.player;
        // ExoPlayer is read on its application looper. From another thread this same method is
        // posted there, where it takes the direct branch; a timeout, interruption or failure
        // returns startPosition instead.
        if (player != null && Looper.myLooper() != player.getApplicationLooper()) {
            FutureTask<Long> read = new FutureTask<>(this::getCurrentPosition);
            new Handler(player.getApplicationLooper()).post(read);
            try {
                return read.get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                return startPosition;
            }
        }
        return player != null ? player.getCurrentPosition() : startPosition;
    }

    public long getDuration() {
        if (player == null) return 0;
        long duration = player.getDuration();
        // Duration is TIME_UNSET until the media reports it; mapping that to 0 spares callers a
        // negative sentinel in progress maths.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public int getPlaybackState() {
        return player != null ? player.getPlaybackState() : Player.STATE_IDLE;
    }

    /** Fills the view, cropping the video where its shape differs. */
    public void setScaleWithCropping() {
        if (playerView != null) playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
    }

    /** Shows the whole video inside the view. */
    public void setScaleWithoutCropping() {
        if (playerView != null) playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    public void releasePlayer() {
        if (player == null) return;
        // Saved before release so the next initializePlayer resumes at this position and play
        // state.
        startPosition = player.getCurrentPosition();
        playWhenReady = player.getPlayWhenReady();
        // Clears the shared player only if it is still this one, so a player published later by
        // another VideoPlayer stays in place.
        if (ExoPlayerSingleton.getInstance().getPlayer() == player) {
            ExoPlayerSingleton.getInstance().setPlayer(null);
        }
        if (playerView != null) playerView.setPlayer(null);
        player.release();
        player = null;
    }
}
