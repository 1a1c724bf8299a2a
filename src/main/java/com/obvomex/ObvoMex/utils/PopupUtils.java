/*
 * Shows an alert with the client name as its title, the given message and a single OK button
 * coloured with the app's primary colour.
 */
package com.obvomex.ObvoMex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.obvomex.ObvoMex.R;

/**
 * A short notice (e.g. "user reported") under the client name, closed with OK.
 */
public class PopupUtils {

    private PopupUtils() {
    }

    public static void showPopup(Context context, int messageResId) {
        // A null context shows nothing and throws no error.
        if (context == null) return;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.client_name)
                .setMessage(messageResId)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        dialog.show();
        // The button is read only after show(), because before that the dialog has not built its
        // buttons; the null check guards against a missing button.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
        }
    }
}
