/*
 * A dialog fragment that lists a single option. Choosing it sends an asynchronous request to
 * create a text live chat card, with default access-control and promotion beans, and then shows a
 * toast with the outcome. The host's dismiss listener is told each time the dialog closes.
 */
package com.obvomex.ObvoMex.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.SocialPromotionOptionsBean;
import com.obvomex.ObvoMex.api.model.response.SelfPublishAccessControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnDismissListener;

/**
 * What the self-publish button offers a verified user: to open a chat of their own, a text live
 * chat card in the feed (open to everyone, not promoted). The feed shows it once it reloads.
 */
public class SelfPublishTypeDialog extends DialogFragment {

    public static final String TAG = "SelfPublishTypeDialog";

    private final Activity activity;
    private OnDismissListener onDismissListener;

    /**
     * With this constructor activity is null, so the attached activity is used instead.
     */
    public SelfPublishTypeDialog() {
        this(null);
    }

    public SelfPublishTypeDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, so the activity passed in is
        // preferred when there is one.
        return new AlertDialog.Builder(activity != null ? activity : requireActivity())
                .setTitle(R.string.feeds_publish)
                .setItems(new CharSequence[]{getString(R.string.feeds_start_text_chat)}, (dialog, which) -> startTextChat())
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }

    private void startTextChat() {
        // The host is captured before the request starts, because the callback may run after the
        // fragment has been detached.
        final Activity host = activity != null ? activity : getActivity();
        RestContext.createTextLiveChatCardAsync(new SelfPublishAccessControlBean(), new SocialPromotionOptionsBean(), response -> {
            // No toast appears without a live activity. A successful response shows the
            // chat-started text; anything else shows the generic error.
            if (host != null && !host.isFinishing()) {
                Toast.makeText(host, response.isSuccess() ? R.string.feeds_chat_started : R.string.warning_msg_undefined_error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs after DialogFragment's own dismiss handling, and the listener receives this
        // fragment.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
