package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The one countdown of a checkout: seats, a merchandise item or a cart's items are held on the
 * server for the community's lock time while the user goes through the buyer and payment screens.
 * Each screen hands it its timer views on resume. When the time runs out the hold is released on
 * the server and the user is told, unless a payment is running: then {@link #timerSelfStop} is
 * set and the payment's answer shows {@link #showTimeUpDialog()}.
 */
public class CountDownSingleton {

    private static CountDownSingleton instance;

    /** Set when the countdown ran out while a payment was running. */
    public boolean timerSelfStop;

    private final List<String> blockedIds = new ArrayList<>();
    private boolean isSeat;
    private boolean isFromCart;
    private boolean paymentRunning;
    private CountDownTimer timer;
    private TextView tvTime;
    private LinearLayout llTimer;

    private CountDownSingleton() {
    }

    public static synchronized CountDownSingleton getInstance() {
        if (instance == null) {
            instance = new CountDownSingleton();
        }
        return instance;
    }

    /** What is held: seat ids (isSeat), cart purchase ids (isFromCart), else merchandise ids. */
    public void init(List<String> ids, boolean isSeat, boolean isFromCart) {
        cancel();
        blockedIds.clear();
        if (ids != null) {
            blockedIds.addAll(ids);
        }
        this.isSeat = isSeat;
        this.isFromCart = isFromCart;
        timerSelfStop = false;
        paymentRunning = false;
    }

    public void setView(TextView tvTime, LinearLayout llTimer) {
        this.tvTime = tvTime;
        this.llTimer = llTimer;
        if (llTimer != null) {
            llTimer.setVisibility(timer != null ? View.VISIBLE : View.GONE);
        }
    }

    public void setPaymentRunning(boolean paymentRunning) {
        this.paymentRunning = paymentRunning;
    }

    /** Starts counting down the milliseconds the hold lasts. */
    public void startTimer(long millis) {
        cancel();
        timerSelfStop = false;
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                showTime(0);
                releaseHold();
                if (paymentRunning) {
                    timerSelfStop = true;
                } else {
                    showTimeUpDialog();
                }
            }
        };
        if (llTimer != null) {
            llTimer.setVisibility(View.VISIBLE);
        }
        timer.start();
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showTime(long millis) {
        if (tvTime != null) {
            long seconds = millis / 1000;
            tvTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    /** Gives the held seats or items back on the server, off the main thread. */
    private void releaseHold() {
        final List<String> ids = new ArrayList<>(blockedIds);
        final boolean seats = isSeat;
        final boolean cart = isFromCart;
        blockedIds.clear();
        if (ids.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cart) {
                    RestContext.unBlockCarMerchandiseCart(ids);
                } else {
                    for (String id : ids) {
                        if (seats) {
                            RestContext.unBlockSeats(id);
                        } else {
                            RestContext.unBlockMerchandise(id);
                        }
                    }
                }
            }
        }).start();
    }

    /** Tells the user the hold is over and takes them back to the feed. */
    public void showTimeUpDialog() {
        timerSelfStop = false;
        final Context context = tvTime != null ? tvTime.getContext() : null;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.msg_checkout_time_up)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    Intent intent = new Intent(context, FeedActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                })
                .show();
    }
}
