package com.obvomex.ObvoMex.listeners;

/**
 * Told when the auto-renew check box changes.
 */
public interface CheckBoxListener {

    void onCheckChanged(boolean isChecked);
}
