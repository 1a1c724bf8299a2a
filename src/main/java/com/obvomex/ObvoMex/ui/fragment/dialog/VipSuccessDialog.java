/*
 * A non-cancelable success dialog whose title and description are string resource ids set before
 * it is shown; an id of 0 keeps the layout's text. Done runs the given listener instead of
 * closing; with no listener set, Done just dismisses. The check icon and the button take the
 * primary colour from AppUtils.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Tells the buyer a subscription purchase (or a gift) went through; Done runs the given action.
 */
public class VipSuccessDialog extends Dialog {

    private int titleRes, descriptionRes;
    private View.OnClickListener doneListener;

    public VipSuccessDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setDescription(int descriptionRes) {
        this.descriptionRes = descriptionRes;
    }

    public void setOnDoneButtonClickListener(View.OnClickListener doneListener) {
        this.doneListener = doneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pupup_vip_success);
        setCancelable(false);
        // Resource id 0 is never valid, so it stands for "not set".
        if (titleRes != 0) ((TextView) findViewById(R.id.d_confirm_title)).setText(titleRes);
        if (descriptionRes != 0) ((TextView) findViewById(R.id.d_confirm_desc)).setText(descriptionRes);
        ((android.widget.ImageView) findViewById(R.id.vip_ckecked_logo)).setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        TextView done = findViewById(R.id.d_ok_button);
        done.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        done.setOnClickListener(v -> {
            // A listener that is set must dismiss the dialog itself; otherwise the non-cancelable
            // dialog stays on screen.
            if (doneListener != null) doneListener.onClick(v);
            else dismiss();
        });
    }
}
