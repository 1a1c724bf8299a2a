/*
 * A dialog that cannot be cancelled, showing a title and a message above a continue button. The
 * constructor fills both texts from string resources, and the setters may replace them. onCreate
 * copies the texts into the views, so the setters only take effect when called before the dialog
 * is first shown.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

/**
 * The thank-you popup after a paid event registration: a title, a message (both with defaults the
 * caller may replace) and a continue button that closes it and runs the caller's listener.
 */
public class EventRegistrationDialog extends Dialog {

    private CharSequence title, message;
    private View.OnClickListener onContinueClickListener;

    public EventRegistrationDialog(Context context) {
        super(context);
        title = context.getString(R.string.text_thank_you);
        message = context.getString(R.string.event_registration_message);
    }

    public void setDialogTitle(CharSequence title) {
        this.title = title;
    }

    public void setDialogMessage(CharSequence message) {
        this.message = message;
    }

    public void setOnContinueClickListener(View.OnClickListener listener) {
        this.onContinueClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_event_registration);
        // Back and taps outside the dialog do not close it; the continue button is the only way
        // out.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_event_registration_title)).setText(title);
        ((TextView) findViewById(R.id.tv_event_registration_message)).setText(message);
        findViewById(R.id.btn_event_registration_continue).setOnClickListener(v -> {
            // The dialog closes before the listener runs, so the listener can open the next screen
            // or dialog. With no listener, a tap only closes it.
            dismiss();
            if (onContinueClickListener != null) onContinueClickListener.onClick(v);
        });
    }
}
