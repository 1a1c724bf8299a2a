package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * A modal spinner with a message, shown while a request runs. The screens keep the returned
 * instance, change its text with showUpdate and close it with attemptDismiss.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String TAG = "ProgressDialogFragment";

    private TextView mMessageView;

    public static ProgressDialogFragment show(FragmentActivity activity, int messageResId) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageResId);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.utils_progress_dialog, container, false);
        mMessageView = view.findViewById(R.id.utils_progress_message);
        ProgressBar progressBar = view.findViewById(R.id.utils_progress_bar);
        AppUtils.changeIndeterminateProgressColor(inflater.getContext(), progressBar);
        int message = getArguments() != null ? getArguments().getInt(ARG_MESSAGE) : 0;
        if (message != 0) {
            mMessageView.setText(message);
        }
        return view;
    }

    /**
     * Changes the message of the dialog already shown (or about to be shown).
     */
    public void showUpdate(int messageResId) {
        if (getArguments() != null && !isStateSaved()) {
            getArguments().putInt(ARG_MESSAGE, messageResId);
        }
        if (mMessageView != null) {
            mMessageView.setText(messageResId);
        }
    }

    /**
     * Closes the dialog unless its host has already saved its state (a dismiss would then throw).
     * Returns whether it was closed, so the caller can keep the reference and try again later.
     */
    public boolean attemptDismiss() {
        if (isStateSaved()) {
            return false;
        }
        if (getFragmentManager() != null) {
            dismiss();
        }
        return true;
    }
}
