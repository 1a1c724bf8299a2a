/*
 * Drives one reusable MediaPlayer through the life of an Audio: play checks the audio, resets or
 * builds the player and prepares it asynchronously, and the player's callbacks on this object pass
 * each result on to the AudioPlayerServiceListener. The prepared and paused flags are the state
 * every method reads: prepared turns true only in onPrepared, and pause, stop, completion, error
 * and a failed play each set paused. While both flags allow it, a main-thread tick reports the
 * position every second. stop keeps the player for the next play, while release drops both the
 * player and the current audio.
 */
package com.obvomex.ObvoMex.audioplayer;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * The playback engine under AudioPlayer: one MediaPlayer that plays an Audio from its URL or file,
 * and reports each step (prepared, playing, paused, a tick of time each second, buffering,
 * completion, errors) to its AudioPlayerServiceListener. A locked audio is not played: the listener
 * hears onLockedAudio. A file that is missing goes to the OnInvalidPathListener.
 */
public class AudioPlayerService implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    public interface AudioPlayerServiceListener {
        void onPreparedAudio(int duration);

        void onCompletedAudio();

        void onPaused();

        void onContinueAudio();

        void onPlaying();

        void onTimeChanged(long currentTime);

        void onError(String error);

        void updateTitle(String title);

        void onBufferingStatusChanged(boolean isBuffering);

        void pauseAudio();

        void onBufferingUpdate(int percent);

        void playAudio();

        void onConnectionError();

        void onLockedAudio();

        void onAutoResume();

        void onKill();

        void playNextSong();

        void playPreviousSong();
    }

    public interface OnInvalidPathListener {
        void onPathError(Audio audio);
    }

    /**
     * Gap between position reports, in ms.
     */
    private static final int TICK_MS = 1000;

    private final AudioPlayerServiceListener listener;
    /**
     * Bound to the main looper, so the tick and the listener calls it makes run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnInvalidPathListener invalidPathListener;
    private MediaPlayer mediaPlayer;
    private Audio currentAudio;
    /**
     * Before any play nothing is prepared and the service counts as paused, so pause does nothing
     * and the tick does not run.
     */
    private boolean prepared, paused = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The tick reposts itself only while playing; once the service is paused, stopped or
            // errored, the chain ends without anything having to remove it.
            if (mediaPlayer != null && prepared && !paused) {
                listener.onTimeChanged(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    AudioPlayerService(AudioPlayerServiceListener listener) {
        this.listener = listener;
    }

    void setInvalidPathListener(OnInvalidPathListener invalidPathListener) {
        this.invalidPathListener = invalidPathListener;
    }

    Audio getCurrentAudio() {
        return currentAudio;
    }

    /** Starts the audio from its beginning. */
    void play(Audio audio) {
        // Set first, so even a locked or missing audio is the one getCurrentAudio returns.
        currentAudio = audio;
        if (audio.isLocked()) {
            stop();
            listener.onLockedAudio();
            return;
        }
        // Only a FILE_PATH audio is checked on disk; an audio of any other origin with a non-null
        // path goes to the player as it is.
        if (audio.getPath() == null || (audio.getOrigin() == AudioOrigin.FILE_PATH && !new File(audio.getPath()).exists())) {
            stop();
            if (invalidPathListener != null) invalidPathListener.onPathError(audio);
            return;
        }
        listener.updateTitle(audio.getTitle());
        try {
            // The player and its four listeners are made once. Later plays only reset the player,
            // which returns it to the idle state where setDataSource is allowed.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
            } else {
                mediaPlayer.reset();
            }
            prepared = false;
            // Cleared before preparing so onPrepared starts playback; a pause that arrives while
            // preparing sets it again, and onPrepared then holds.
            paused = false;
            mediaPlayer.setDataSource(audio.getPath());
            listener.onBufferingStatusChanged(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            paused = true;
            // Set back to true so the tick and the pause path treat the failed play as not
            // playing.
            listener.onError(e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        listener.onBufferingStatusChanged(false);
        // A pause during preparation leaves the audio prepared but not started, so a later resume
        // can still start it.
        if (paused) return;
        mp.start();
        listener.onPreparedAudio(mp.getDuration());
        listener.onPlaying();
        // Removing before posting keeps a single tick chain, even when resume and onPrepared both
        // start one.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true, so resume can still start the finished audio.
        paused = true;
        handler.removeCallbacks(tick);
        listener.onCompletedAudio();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        paused = true;
        prepared = false;
        handler.removeCallbacks(tick);
        // IO and timeout extras count as a lost connection. Any other pair of codes becomes a
        // message: what 1 and extra 0 for an audio titled "Intro" give "Can't play Intro (1/0)".
        if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            listener.onConnectionError();
        } else {
            listener.onError("Can't play " + (currentAudio != null ? currentAudio.getTitle() : "") + " (" + what + "/" + extra + ")");
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onBufferingUpdate(percent);
    }

    /** Resumes a paused audio; true when there was one to resume. */
    boolean resume() {
        // paused is not checked, so a call made while already playing sends onContinueAudio and
        // onPlaying again.
        if (mediaPlayer == null || !prepared || currentAudio == null || currentAudio.isLocked()) return false;
        paused = false;
        mediaPlayer.start();
        listener.onContinueAudio();
        listener.onPlaying();
        handler.removeCallbacks(tick);
        handler.post(tick);
        return true;
    }

    void pause(boolean notify) {
        // When already paused there is nothing to do, so a repeated pause sends no second
        // onPaused.
        if (paused) return;
        paused = true;
        handler.removeCallbacks(tick);
        // MediaPlayer.pause is only called on a prepared player that is playing; while it
        // prepares, setting paused is enough to keep onPrepared from starting it.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
        if (notify) listener.onPaused();
    }

    boolean isPaused() {
        return paused;
    }

    boolean isPrepared() {
        return prepared;
    }

    int getDuration() {
        // Both this getter and getCurrentPosition report 0 until the player is prepared.
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    void seekTo(int positionMs) {
        if (mediaPlayer != null && prepared) {
            // Clamped to the range 0 to duration: for a 180000 ms audio, 200000 becomes 180000 and
            // -500 becomes 0.
            mediaPlayer.seekTo(Math.max(0, Math.min(positionMs, getDuration())));
            // The new position is reported at once rather than on the next tick, which does not
            // run while paused.
            listener.onTimeChanged(mediaPlayer.getCurrentPosition());
        }
    }

    void stop() {
        paused = true;
        prepared = false;
        handler.removeCallbacks(tick);
        // reset rather than release keeps the object so that play can reuse it.
        if (mediaPlayer != null) mediaPlayer.reset();
    }

    void release() {
        stop();
        if (mediaPlayer != null) mediaPlayer.release();
        // Nulling the player makes the next play build a new one and register its listeners again.
        mediaPlayer = null;
        currentAudio = null;
        listener.onKill();
    }
}
