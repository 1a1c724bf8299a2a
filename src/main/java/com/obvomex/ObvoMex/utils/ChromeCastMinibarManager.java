/*
 * Keeps one shared reference to the minibar view. initViews wires the stop button and sets the
 * bar's starting visibility from MiniBarManager.
 */
package com.obvomex.ObvoMex.utils;

import android.view.View;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;

/**
 * The cast minibar (chromecast_minibar_layout): shown while a cast session runs, with a button
 * that stops casting.
 */
public class ChromeCastMinibarManager {

    private static final ChromeCastMinibarManager instance = new ChromeCastMinibarManager();

    private View castBar;

    private ChromeCastMinibarManager() {
    }

    public static ChromeCastMinibarManager getInstance() {
        return instance;
    }

    public void initViews(View castBar) {
        this.castBar = castBar;
        castBar.findViewById(R.id.minibar_stop).setOnClickListener(v -> {
            CastDataProviderSingleton.getInstance().stopCasting();
            // Hides the bar right after stopping, without checking MiniBarManager again.
            castBar.setVisibility(View.GONE);
        });
        // Visibility follows MiniBarManager's flag at the time of the call, so calling initViews
        // again picks up the current state.
        castBar.setVisibility(MiniBarManager.getInstance().isShowMiniBar() ? View.VISIBLE : View.GONE);
    }
}
