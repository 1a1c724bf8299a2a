package com.obvomex.ObvoMex.utils;

import android.view.View;

/**
 * The Spotify player's minibar (spotify_music_bar_layout): shown while the Spotify service is
 * connected to the Spotify app; hidden otherwise.
 */
public class SpotifyMinibarManager {

    private static final SpotifyMinibarManager instance = new SpotifyMinibarManager();

    private View musicBar;

    private SpotifyMinibarManager() {
    }

    public static SpotifyMinibarManager getInstance() {
        return instance;
    }

    public void initViews(View musicBar) {
        this.musicBar = musicBar;
        if (musicBar == null) return; // a screen that sets its content view without the minibar wrapper
        musicBar.setVisibility(MiniBarManager.getInstance().isShowMiniBar() ? View.VISIBLE : View.GONE);
    }

    public void hideMusicBar() {
        if (musicBar != null) musicBar.setVisibility(View.GONE);
    }
}
