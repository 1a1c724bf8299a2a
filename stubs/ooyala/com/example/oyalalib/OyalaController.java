/*
 * Stand-in for the maker's Ooyala wrapper library (com.example.oyalalib), which no registry
 * serves: the controls an Ooyala wrapper drives as its player changes state.
 */
package com.example.oyalalib;

public interface OyalaController {
    void updateProgressController();

    void updatePausePlay();

    boolean isShowing();

    void show();

    void canShowPause(boolean canShow);

    void startPlaying();
}
