package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Date;
import java.util.Locale;

/**
 * The countdown clock over the home carousel: counts down, second by second, to the date the
 * server gives as the countdown clock info, and hides itself when there is none or it has passed.
 */
public class CountDownTimerView extends TextView {

    private Date end;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public CountDownTimerView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    /** Adds a clock along the bottom of the layout and returns it. */
    public static CountDownTimerView attachToView(RelativeLayout parent) {
        CountDownTimerView view = new CountDownTimerView(parent.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(view, params);
        return view;
    }

    /** The date to count down to, as the server writes dates; blank hides the clock. */
    public void updateCountDownClockInfo(String info) {
        removeCallbacks(tick);
        end = StringUtils.isBlank(info) ? null : ConversionHelper.parseAffinityDate(info);
        show();
    }

    private void show() {
        long left = end == null ? 0 : (end.getTime() - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setText(String.format(Locale.US, "%dd %02dh %02dm %02ds", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60));
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
