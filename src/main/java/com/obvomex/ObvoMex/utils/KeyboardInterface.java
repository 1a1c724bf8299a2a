package com.obvomex.ObvoMex.utils;

/**
 * Told when the soft keyboard opens or closes; see AppUtils.getGlobalLayoutListener.
 */
public interface KeyboardInterface {
    void onShowKeyboard(int keyboardHeight);

    void onHideKeyboard();
}
