package com.obvomex.ObvoMex.listeners;

import androidx.fragment.app.DialogFragment;

/**
 * Told when a dialog fragment is dismissed.
 */
public interface OnDismissListener {

    void onDismiss(DialogFragment dialogFragment);
}
