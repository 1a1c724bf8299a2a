package com.obvomex.ObvoMex.ui.fragment.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;

/**
 * The message of a DialogActivity after a purchase: its "title" and "msg" arguments and an OK
 * button that closes the dialog (a thank-you, or when a fixed-price subscription begins).
 */
public class ContentNotAccessDialougeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.utils_button_dialog, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView title = view.findViewById(R.id.utils_dialog_title);
        title.setText(args.getString("title"));
        title.setVisibility(TextUtils.isEmpty(args.getString("title")) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.utils_dialog_message)).setText(args.getString("msg"));
        Button ok = new Button(getContext());
        ok.setText(R.string.button_ok);
        ok.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        ((LinearLayout) view.findViewById(R.id.utils_dialog_buttons)).addView(ok);
        return view;
    }
}
