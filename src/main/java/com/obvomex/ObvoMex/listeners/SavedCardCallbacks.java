package com.obvomex.ObvoMex.listeners;

/**
 * Taps on the saved-card screen.
 */
public interface SavedCardCallbacks {

    void onCardRemoved();

    void onPayNowClicked();

    void onUseAnotherCardClicked();
}
