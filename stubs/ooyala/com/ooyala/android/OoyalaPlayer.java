/*
 * Stand-in for the Ooyala Android SDK's OoyalaPlayer (com.ooyala.android), which no registry
 * serves. An Observable that holds the embed code it was given and keeps its state and position
 * on a clock; each state change is sent to its observers. No stream is fetched or decoded.
 */
package com.ooyala.android;

import android.os.SystemClock;

import java.util.Observable;

public class OoyalaPlayer extends Observable {

    public enum State {INIT, LOADING, READY, PLAYING, PAUSED, COMPLETED, SUSPENDED, ERROR}

    public static final String STATE_CHANGED_NOTIFICATION_NAME = "stateChanged";

    private State state = State.INIT;
    private String embedCode;
    private int position;
    private long playingSince;

    public boolean setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
        position = 0;
        setState(embedCode == null ? State.ERROR : State.READY);
        return embedCode != null;
    }

    public String getEmbedCode() {
        return embedCode;
    }

    public void play() {
        if (embedCode == null || state == State.PLAYING) return;
        playingSince = SystemClock.elapsedRealtime();
        setState(State.PLAYING);
    }

    public void pause() {
        if (state != State.PLAYING) return;
        position = getPlayheadTime();
        setState(State.PAUSED);
    }

    public void seek(int timeMs) {
        position = Math.max(0, timeMs);
        playingSince = SystemClock.elapsedRealtime();
    }

    public int getPlayheadTime() {
        return state == State.PLAYING ? (int) (position + SystemClock.elapsedRealtime() - playingSince) : position;
    }

    /** Unknown without the stream: 0. */
    public int getDuration() {
        return 0;
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public State getState() {
        return state;
    }

    public void suspend() {
        position = getPlayheadTime();
        setState(State.SUSPENDED);
    }

    public void release() {
        embedCode = null;
        setState(State.INIT);
    }

    private void setState(State newState) {
        state = newState;
        setChanged();
        notifyObservers(STATE_CHANGED_NOTIFICATION_NAME);
    }
}
