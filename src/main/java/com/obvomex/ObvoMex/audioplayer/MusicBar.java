package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;
import android.view.View;

import com.obvomex.ObvoMex.utils.AapMinibarManager;
import com.obvomex.ObvoMex.utils.MiniBarManager;

/**
 * The audio player's bar over the screens: a screen marks it available or not (a video player
 * takes it away while it plays), and it shows only while available and while the audio player has
 * a song started. The bar's view itself is the shell's AapMinibarManager.
 */
public class MusicBar {

    private static MusicBar instance;

    private final Context context;
    private boolean isAvailable = true;

    private MusicBar(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MusicBar getMusicBarInstance(Context context) {
        if (instance == null) {
            instance = new MusicBar(context);
        }
        return instance;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void showMusicBar() {
        if (!isAvailable || !AudioPlayerInterface.getInstance(context).isStarted()) {
            hideMusicBar();
            return;
        }
        View content = MiniBarManager.getInstance().getMinibarView();
        MiniBarManager.getInstance().setShowMiniBar(true);
        MiniBarManager.getInstance().setMinibarEnumType(MiniBarManager.Minibar_Enum.AAP);
        if (content != null) {
            View playPause = content.findViewById(com.obvomex.ObvoMex.R.id.minibar_play_pause);
            if (playPause != null) AapMinibarManager.getInstance().initViews((View) playPause.getParent());
        }
    }

    public void hideMusicBar() {
        if (MiniBarManager.getInstance().getMinibarEnumType() == MiniBarManager.Minibar_Enum.AAP) {
            MiniBarManager.getInstance().setShowMiniBar(false);
        }
        AapMinibarManager.getInstance().hideMusicBar();
    }

    /** The player is gone: the bar hides, and the next player gets a fresh one. */
    public void kill() {
        hideMusicBar();
        instance = null;
    }
}
