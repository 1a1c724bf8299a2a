package com.obvomex.ObvoMex.utils;

import android.view.View;

/**
 * Which minibar the current screen shows over its content: the audio player's, the Spotify
 * player's or the cast one. ParentBaseActivity sets it on every resume.
 */
public class MiniBarManager {

    public enum Minibar_Enum {
        AAP, CHROME_CAST, SPOTIFY_PLAYER
    }

    private static final MiniBarManager instance = new MiniBarManager();

    private View minibarView;
    private boolean showMiniBar;
    private Minibar_Enum minibarEnumType;

    private MiniBarManager() {
    }

    public static MiniBarManager getInstance() {
        return instance;
    }

    /** The content view of the screen in front, which holds the minibars. */
    public void setMinibarView(View minibarView) {
        this.minibarView = minibarView;
    }

    public View getMinibarView() {
        return minibarView;
    }

    public void setShowMiniBar(boolean showMiniBar) {
        this.showMiniBar = showMiniBar;
    }

    public boolean isShowMiniBar() {
        return showMiniBar;
    }

    public void setMinibarEnumType(Minibar_Enum minibarEnumType) {
        this.minibarEnumType = minibarEnumType;
    }

    public Minibar_Enum getMinibarEnumType() {
        return minibarEnumType;
    }
}
