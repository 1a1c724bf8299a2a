/*
 * Stand-in for the AWS IVS player SDK's Player (com.amazonaws.ivs.player), which no registry
 * serves. It holds the loaded URL and keeps the playback state and position on a clock: load makes
 * it READY (reported later, on the main thread, with the duration, as a real player reports once the
 * stream is loaded), play PLAYING, pause READY, and the position grows with the time spent playing.
 * No stream is decoded.
 */
package com.amazonaws.ivs.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class Player {

    public enum State {IDLE, READY, BUFFERING, PLAYING, ENDED}

    /** Told of every state change and of the duration once a URL is loaded. */
    public abstract static class Listener {
        public void onStateChanged(State state) {
        }

        public void onDurationChanged(long duration) {
        }
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private Uri uri;
    private long position, playingSince;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void load(Uri uri) {
        this.uri = uri;
        position = 0;
        main.post(() -> {
            if (this.uri != uri) return; // released or loaded again since
            if (state == State.IDLE) setState(State.READY);
            for (Listener l : new ArrayList<>(listeners)) l.onDurationChanged(getDuration());
        });
    }

    public Uri getUri() {
        return uri;
    }

    public void play() {
        if (uri == null || state == State.PLAYING) return;
        playingSince = SystemClock.elapsedRealtime();
        setState(State.PLAYING);
    }

    public void pause() {
        if (state != State.PLAYING) return;
        position = getPosition();
        setState(State.READY);
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, positionMs);
        playingSince = SystemClock.elapsedRealtime();
    }

    public long getPosition() {
        return state == State.PLAYING ? position + SystemClock.elapsedRealtime() - playingSince : position;
    }

    /** A stream's length is not known without decoding it: reported as -1 (live). */
    public long getDuration() {
        return -1;
    }

    public State getState() {
        return state;
    }

    public void release() {
        position = getPosition();
        uri = null;
        setState(State.IDLE);
    }

    private void setState(State newState) {
        state = newState;
        for (Listener l : new ArrayList<>(listeners)) l.onStateChanged(newState);
    }
}
