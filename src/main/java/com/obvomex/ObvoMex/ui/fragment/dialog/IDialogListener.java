package com.obvomex.ObvoMex.ui.fragment.dialog;

/**
 * Told which button of a dialog was pressed: the dialog's tag and the button's tag (the first
 * argument given to ButtonDialogFragment.Builder.addButton, not its label).
 */
public interface IDialogListener {
    void onDialogAction(String dialogTag, String buttonTag);
}
