/*
 * A non-cancelable confirmation dialog. OK closes it and then runs the listener set through
 * setOnOkButtonClickListener, if there is one.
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
 * Tells the subscriber the shipping details for the subscription's merchandise were saved; OK
 * runs the given action.
 */
public class SubscriptionClaimedDialog extends Dialog {

    private View.OnClickListener okListener;

    public SubscriptionClaimedDialog(Context context) {
        super(context);
    }

    public void setOnOkButtonClickListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_subscription_claimed);
        // Back and outside taps do not close it, so the OK button is the only way out from the UI.
        setCancelable(false);
        TextView ok = findViewById(R.id.tvClaimedOk);
        ok.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        ok.setOnClickListener(v -> {
            // Dismissing before calling the listener lets the listener open another screen or
            // dialog without this one still on top.
            dismiss();
            if (okListener != null) okListener.onClick(v);
        });
    }
}
