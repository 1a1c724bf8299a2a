/*
 * Shows confirmation and information dialogs plus an anchored tooltip, each from a single static
 * call. The AlertDialog helpers build, show, and then restyle the buttons. Button views only exist
 * once the dialog is shown, so getButton must come after show. Click handling stays with the
 * caller's listener, which receives the button ID and tells positive from negative itself. The
 * leave-group confirmation is delegated to ButtonDialogFragment instead of AlertDialog.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenchtose.tooltip.Tooltip;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;

public class DialogUtils {

    public static void showUnfollowAlert(Context context, String clientName, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.client_name);
        // The client name is substituted into the formatted message string.
        builder.setMessage(context.getString(R.string.unfollowing_alert_msg, clientName));

        final AlertDialog alert = builder.create();


        // One listener serves both buttons, so it must check the which argument against
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.unfollow_txt), onClickListener);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), onClickListener);

        alert.show();

        // getButton is null-checked because it can return null. Both buttons take the primary
        // color from AppUtils.
        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null)
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));

        button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null)
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
    }

    public static void showIgnoreUserDialog(Activity activity, String userName, DialogInterface.OnClickListener listener) {
        // The same listener is passed to both buttons. Labels keep their resource casing because
        // setAllCaps(false) is applied after show.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(activity.getString(R.string.ignore_user_confirmation_msg, userName))
                .setPositiveButton(activity.getString(R.string.menu_ignore_user), listener)
                .setNegativeButton(R.string.cancel, listener)
                .create();


        dialog.show();

        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
            button.setAllCaps(false);
        }
        button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
            button.setAllCaps(false);
        }
    }

    public static void showScheduleRemoveConfirmation(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(R.string.msg_delete_schedule);

        final AlertDialog alert = builder.create();


        // Same pattern as showUnfollowAlert: a shared listener and buttons recolored after show.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.remove_text), onClickListener);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), onClickListener);

        alert.show();

        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null)
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));

        button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null)
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
    }

    public static void showForumGroupLeaveConformation(AppCompatActivity appCompatActivity, IDialogListener listener) {

        // The title, message and the tag string are passed to the builder, and two buttons are
        // added with keys and labels. The listener is attached before the dialog is shown on the
        // given activity.
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(appCompatActivity.getString(R.string.client_name),
                appCompatActivity.getString(R.string.message_leave_group), "ButtonDialogFragment");

        builder.addButton("ok", appCompatActivity.getString(R.string.button_ok));
        builder.addButton("cancel", appCompatActivity.getString(R.string.cancel));

        builder.setListener(listener).showDialog(appCompatActivity);
    }

    public static void showDescriptionDialog(Context context, String description) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(description);

        // No buttons are set, so the back key is how the user closes this dialog.
        builder.setCancelable(true);

        AlertDialog alert = builder.create();

        alert.show();

    }

    public static void showToolTip(Activity context, View anchor, ViewGroup contentView, String description) {

        // The tooltip body is a standalone inflated layout, not attached to any parent, that
        // contains the description text.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_tooltip, null, false);

        TextView textView = (TextView) layout.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_description);

        textView.setText(description);

        int position;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;

        // The threshold is three quarters of the screen height. On a 2400 px display it is 1800,
        // so an anchor whose top is at y 2000 gets TOP.
        int average = (height * 3) / 4;

        // anchors in the lower quarter of the screen show the tooltip at TOP, others at BOTTOM
        if (location[1] > average) {
            position = Tooltip.TOP;
        } else
            position = Tooltip.BOTTOM;

        // The tooltip is added into the supplied contentView, and setting it cancelable lets the
        // user dismiss it.
        new Tooltip.Builder(context)
                .anchor(anchor, position)
                .content(layout)
                .into(contentView)
                .withTip(new Tooltip.Tip(60, 40, Color.WHITE))
                .cancelable(true)
                .show();

    }

    public static void showWebViewSslHandlerDialog(Context context, SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = "SSL Certificate error.";
        // Only four primary error codes get a specific message. Any other code keeps the generic
        // text set above.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
        }
        // Every message ends with the same question, whichever branch chose the first part.
        message += " Do you want to continue anyway?";

        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        builder.setPositiveButton("continue", (dialogInterface, i) -> handler.cancel());
        builder.setNegativeButton("cancel", (dialogInterface, i) -> handler.cancel());
        builder.setOnCancelListener(dialogInterface -> handler.cancel());
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showAlertDialog(Context context, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        // A plain Yes/No alert with a fixed "Alert" title and the caller's message.
        builder1.setTitle("Alert")
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });

     AlertDialog        alertDialog = builder1.create();


        alertDialog.show();

    }

  }
