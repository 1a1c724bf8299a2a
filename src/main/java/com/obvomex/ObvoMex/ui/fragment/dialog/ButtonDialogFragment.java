package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A dialog with a title, a message and a row of buttons, built by {@link Builder}. A button press
 * closes the dialog and tells the listener the dialog's tag and the button's tag. The buttons are
 * read from any Parcelable that holds a tag then a label, so the copy of this builder kept in
 * SendRequestToTAMMAlreadyPurchased shows the same dialog.
 */
public class ButtonDialogFragment extends DialogFragment {

    private IDialogListener mDialogListener;

    public void setDialogListener(IDialogListener listener) {
        mDialogListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable unless the builder said so: a back press or an outside tap would
        // otherwise close the dialog without telling the listener.
        setCancelable(getArguments() != null && getArguments().getBoolean("cancelable", false));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.utils_button_dialog, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        TextView title = view.findViewById(R.id.utils_dialog_title);
        String titleText = args.getString("title");
        title.setText(titleText);
        title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);

        // a server text holding "<p>" is HTML (see ParentBaseActivity.showMsgServerError)
        String msg = args.getString("msg");
        ((TextView) view.findViewById(R.id.utils_dialog_message)).setText(msg != null && (msg.contains("<p>") || msg.contains("<P>"))
                ? HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_COMPACT) : msg);

        LinearLayout buttons = view.findViewById(R.id.utils_dialog_buttons);
        ArrayList<Parcelable> dialogButtons = args.getParcelableArrayList("buttons");
        if (dialogButtons != null) {
            int color = AppUtils.getObvomexPrimaryColorCms(inflater.getContext());
            for (Parcelable dialogButton : dialogButtons) {
                final String[] tagAndText = readButton(dialogButton);
                Button button = new Button(inflater.getContext(), null, android.R.attr.borderlessButtonStyle);
                button.setText(tagAndText[1]);
                button.setTextColor(color);
                button.setAllCaps(false);
                button.setOnClickListener(v -> onButtonClicked(tagAndText[0]));
                buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        return view;
    }

    private void onButtonClicked(String buttonTag) {
        dismissAllowingStateLoss();
        if (mDialogListener != null) {
            mDialogListener.onDialogAction(getTag(), buttonTag);
        }
    }

    /**
     * A button as either builder stores it: a Parcelable holding its tag, then its text.
     */
    private static String[] readButton(Parcelable dialogButton) {
        Parcel parcel = Parcel.obtain();
        try {
            dialogButton.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            String tag = parcel.readString();
            String text = parcel.readString();
            return new String[]{tag, text};
        } finally {
            parcel.recycle();
        }
    }

    /**
     * One button: its tag (reported to the listener) and its label. Written tag first, then
     * label, like the buttons of the builder in SendRequestToTAMMAlreadyPurchased.
     */
    static class DialogButton implements Parcelable {
        final String tag;
        final String text;

        DialogButton(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }

        DialogButton(Parcel in) {
            tag = in.readString();
            text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
            dest.writeString(text);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DialogButton> CREATOR = new Creator<DialogButton>() {
            @Override
            public DialogButton createFromParcel(Parcel in) {
                return new DialogButton(in);
            }

            @Override
            public DialogButton[] newArray(int size) {
                return new DialogButton[size];
            }
        };
    }

    /**
     * Collects the dialog's arguments ("title", "msg", "tag", "cancelable", "buttons") and shows
     * it. The listener is held weakly until the dialog is shown, so the caller keeps it reachable.
     */
    public static class Builder {

        private final Bundle mArgs = new Bundle(4);
        private final ArrayList<DialogButton> mButtons = new ArrayList<>();
        private WeakReference<IDialogListener> mReferenceListener = new WeakReference<>(null);

        public Builder(String title, String msg) {
            mArgs.putString("title", title);
            mArgs.putString("msg", msg);
        }

        public Builder(String title, String msg, String tag) {
            this(title, msg);
            mArgs.putString("tag", tag);
        }

        /**
         * isCheckItOut is taken for the callers that pass it; no screen in the repo passes it, and
         * it changes nothing in the dialog.
         */
        public Builder(String title, String msg, String tag, boolean isCheckItOut) {
            this(title, msg, tag);
        }

        public Builder setCancelable(boolean cancelable) {
            mArgs.putBoolean("cancelable", cancelable);
            return this;
        }

        /**
         * Buttons keep the order they are added in; the tag is what the listener is told.
         */
        public Builder addButton(String tag, String text) {
            mButtons.add(new DialogButton(tag, text));
            return this;
        }

        public Builder setListener(IDialogListener listener) {
            mReferenceListener = new WeakReference<>(listener);
            return this;
        }

        /**
         * Shows nothing and returns null while a video screen is in front (AppDelegate.isVideoActivity).
         */
        public ButtonDialogFragment showDialog(FragmentActivity activity) {
            if (AppDelegate.isVideoActivity) {
                return null;
            }
            mArgs.putParcelableArrayList("buttons", new ArrayList<Parcelable>(mButtons));
            ButtonDialogFragment fragment = new ButtonDialogFragment();
            fragment.setArguments(mArgs);
            fragment.setDialogListener(mReferenceListener.get());
            fragment.show(activity.getSupportFragmentManager(), mArgs.getString("tag"));
            return fragment;
        }
    }
}
