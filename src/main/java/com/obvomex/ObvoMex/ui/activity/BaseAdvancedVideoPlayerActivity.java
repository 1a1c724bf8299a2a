package com.obvomex.ObvoMex.ui.activity;

import com.obvomex.ObvoMex.utils.SharedPref;

/**
 * Base of the app's video player screens: what a player reports about its media, where playback
 * resumes, whether it starts by itself, and the player's part in a cast session (a screen is told
 * when a cast device connects or goes).
 */
public abstract class BaseAdvancedVideoPlayerActivity extends BaseActivity {

    /** Position (ms) a cast session stopped at, to go on from locally; 0 when there was none. */
    private int resumePlaybackPosition;

    /** The media the screen plays (a URL, or its card). */
    public abstract Object getCurrentPlayingMedia();

    public abstract void onCastDeviceConnected();

    public abstract void onCastDeviceDisconnected();

    /** Where local playback starts: where the last cast session stopped, else 0. */
    protected int getResumePlaybackPosition() {
        int position = resumePlaybackPosition;
        resumePlaybackPosition = 0;
        return position;
    }

    protected void setResumePlaybackPosition(long positionMs) {
        resumePlaybackPosition = (int) positionMs;
    }

    /** The user's auto-play setting. */
    protected boolean shouldAutoPlay() {
        return SharedPref.getInstance(this).isAutoPlayOn();
    }
}
