/*
 * Streams the audio of one feed card at a time and passes each playback event to every registered
 * listener. play either resumes the card already loaded or stops the old one and builds a fresh
 * MediaPlayer, whose prepared, completion and error callbacks update the shared prepared,
 * pauseRequested and playingItemId state. release clears all three and drops the player. A pause
 * asked for while the stream still prepares is remembered and honoured when preparation ends, and
 * a main-thread runnable reports the position every second while the player plays.
 */
package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the audio of one feed card at a time, in the card itself (the feed's play button), and
 * tells its listeners how the playback goes: prepared (with its length), playing, paused,
 * position each second, buffering, completed and errors.
 */
public class FeedAudioPlayer {

    public interface FeedAudioPlayerListener {
        void onPreparedAudio(int maxTime);

        void onCompletedAudio();

        void onPaused();

        void onPlaying();

        void onTimeChanged(long timeChanged);

        /** No network to stream the audio from. */
        default void onConnectionError() {
        }

        void onError(String audioUrl);

        void onBufferingStatusChanged(boolean isBuffering);
    }

    private static final long TIME_UPDATE_MS = 1000;

    private final Context context;
    /**
     * Listeners are only ever added. Each notification walks a copy, so a listener that registers
     * another during a callback does not break the loop.
     */
    private final List<FeedAudioPlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String playingItemId;
    private boolean prepared;
    private boolean pauseRequested;

    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            // isPlaying is checked as well, so the chain ends by itself once playback pauses or
            // finishes.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                long position = mediaPlayer.getCurrentPosition();
                for (FeedAudioPlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onTimeChanged(position);
                }
                handler.postDelayed(this, TIME_UPDATE_MS);
            }
        }
    };

    public FeedAudioPlayer(Context context, FeedAudioPlayerListener listener) {
        this.context = context;
        registerListener(listener);
    }

    public void registerListener(FeedAudioPlayerListener listener) {
        // Null and repeated registrations are ignored, so each listener hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Whether this card is the one loaded (playing or paused). */
    public boolean isPlayingItem(NewsFeedItem item) {
        // Compares ids, so a different NewsFeedItem object for the same card still matches.
        return item != null && playingItemId != null && playingItemId.equals(item.getId());
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** Resumes the card when it is the one loaded, else streams its audio from the start. */
    public void play(NewsFeedItem item) {
        // Only a prepared player for the same card is resumed. A second play while that card still
        // buffers falls through to stop and restarts its stream.
        if (isPlayingItem(item) && mediaPlayer != null && prepared) {
            mediaPlayer.start();
            notifyPlaying();
            return;
        }
        // Whatever was loaded is released first, so at most one player exists at a time.
        stop();
        final String url = item.getContent() != null ? item.getContent().getAudioFileUrl() : null;
        if (url == null || url.isEmpty()) {
            // Listeners get the null or empty URL itself as the error argument.
            notifyError(url);
            return;
        }
        if (!AppDelegate.getInstance().isOnline()) {
            for (FeedAudioPlayerListener listener : new ArrayList<>(listeners)) {
                listener.onConnectionError();
            }
            return;
        }
        // The id is set before preparation, so isPlayingItem already matches the card while it
        // buffers.
        playingItemId = item.getId();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            notifyBuffering(false);
            // The length is reported even when a pause was asked for, so the card can show it
            // while held.
            for (FeedAudioPlayerListener listener : new ArrayList<>(listeners)) {
                listener.onPreparedAudio(mp.getDuration());
            }
            // The player stays prepared but not started, and the next play on this card takes the
            // resume branch.
            if (pauseRequested) {
                pauseRequested = false;
                notifyPaused();
                return;
            }
            mp.start();
            notifyPlaying();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(timeUpdater);
            for (FeedAudioPlayerListener listener : new ArrayList<>(listeners)) {
                listener.onCompletedAudio();
            }
            // Releasing after completion forgets the card, so playing it again streams from the
            // start.
            release();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            notifyBuffering(false);
            notifyError(url);
            release();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, android.net.Uri.parse(url));
            notifyBuffering(true);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
            notifyBuffering(false);
            notifyError(url);
            release();
        }
    }

    public void pause() {
        // Nothing happens when a prepared player is already paused or when no card is loaded.
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(timeUpdater);
            notifyPaused();
        } else if (mediaPlayer != null && !prepared) {
            pauseRequested = true;
            // Listeners hear the pause at once, before the stream is ready.
            notifyPaused();
        }
    }

    /** Stops and forgets the card loaded, if any; listeners hear a pause when it was playing. */
    public void stop() {
        if (mediaPlayer == null) return;
        // Read before release, because release clears the prepared flag that isPlaying depends on.
        boolean wasPlaying = isPlaying();
        if (wasPlaying) mediaPlayer.stop();
        release();
        if (wasPlaying) {
            notifyPaused();
        }
    }

    private void release() {
        // Resets every piece of state, so no stale id, flag or scheduled update outlives the
        // player.
        handler.removeCallbacks(timeUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        pauseRequested = false;
        playingItemId = null;
    }

    private void notifyPlaying() {
        for (FeedAudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onPlaying();
        }
        // Removing before posting keeps a single update chain when play is called more than once.
        handler.removeCallbacks(timeUpdater);
        handler.post(timeUpdater);
    }

    private void notifyPaused() {
        for (FeedAudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onPaused();
        }
    }

    private void notifyBuffering(boolean buffering) {
        for (FeedAudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onBufferingStatusChanged(buffering);
        }
    }

    private void notifyError(String url) {
        for (FeedAudioPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onError(url);
        }
    }
}
