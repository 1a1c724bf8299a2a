package com.obvomex.ObvoMex.utils;

import android.view.View;
import android.widget.ImageView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;

/**
 * The audio player's minibar (music_bar_layout): shown while the app's audio player has started,
 * with a play/pause button that drives the player.
 */
public class AapMinibarManager {

    private static final AapMinibarManager instance = new AapMinibarManager();

    private View musicBar;
    private ImageView playPause;

    private AapMinibarManager() {
    }

    public static AapMinibarManager getInstance() {
        return instance;
    }

    public void initViews(View musicBar) {
        this.musicBar = musicBar;
        if (musicBar == null) return; // a screen that sets its content view without the minibar wrapper
        playPause = musicBar.findViewById(R.id.minibar_play_pause);
        final AudioPlayerInterface player = AudioPlayerInterface.getInstance(AppDelegate.getAppContext());
        showPlayState(player.isPlaying());
        playPause.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pauseAudio();
            } else {
                player.playAudio();
            }
            showPlayState(player.isPlaying());
        });
        musicBar.setVisibility(MiniBarManager.getInstance().isShowMiniBar() ? View.VISIBLE : View.GONE);
    }

    private void showPlayState(boolean playing) {
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void hideMusicBar() {
        if (musicBar != null) musicBar.setVisibility(View.GONE);
    }
}
