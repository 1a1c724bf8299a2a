package com.obvomex.ObvoMex.ecourse.ui.listener;

import com.amazonaws.ivs.player.Player;

/**
 * Events of an IVSPlayer: its state changes and the stream's duration once known. Both have empty
 * defaults, so a screen overrides only what it shows.
 */
public interface IVSPlayerEventListener {

    default void onStateChanged(Player.State state) {
    }

    default void onDurationChanged(Long duration) {
    }
}
