/*
 * Shows a field for the username of whoever invited the user, titled with the referral program's
 * call-to-action text from the app client singleton. Redeem sends that username and the program's
 * coin amount to RestContext.addReferralPoint. Success shows a toast and closes the dialog;
 * failure shows a not-found error. Both buttons share one onClick and are told apart by view id.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ReferralData;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The referral program's popup for a newly registered user: who invited you? The username given
 * is sent to the back end, which gives that user the program's coins. Skip closes it.
 */
public class ReferralProgramRedeemDialog extends DialogFragment implements View.OnClickListener {

    private EditText etReferrer;
    private TextView tvError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_referral_program, container, false);
        // The program must be non-null when the dialog opens, because its CTA text is read without
        // a check.
        ReferralData program = AppDelegate.getInstance().getObvomexClient().getReferral_program();
        TextView title = view.findViewById(R.id.tv_referral_title);
        // An empty CTA keeps the layout's default title.
        if (!TextUtils.isEmpty(program.getCta_text())) {
            title.setText(program.getCta_text());
        }
        etReferrer = view.findViewById(R.id.et_referral_username);
        tvError = view.findViewById(R.id.tv_referral_error);
        Button redeem = view.findViewById(R.id.btn_referral_redeem);
        redeem.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        redeem.setOnClickListener(this);
        view.findViewById(R.id.btn_referral_skip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_referral_skip) {
            // dismissAllowingStateLoss closes the dialog even after the host saved its state,
            // where a plain dismiss would throw.
            dismissAllowingStateLoss();
            return;
        }
        String username = etReferrer.getText().toString().trim();
        if (username.isEmpty()) {
            tvError.setText(R.string.error_message_fill_all_mendatory_fields);
            tvError.setVisibility(View.VISIBLE);
            return;
        }
        // The coin amount is read at click time, so it reflects the client data current then.
        double coins = AppDelegate.getInstance().getObvomexClient().getReferral_program().getCoins();
        RestContext.addReferralPoint(username, coins, response -> {
            // A null activity means the fragment was detached before the reply came, so the views
            // are left alone.
            if (getActivity() == null) {
                return;
            }
            if (response.isSuccess()) {
                Toast.makeText(getActivity(), R.string.message_referral_redeemed, Toast.LENGTH_SHORT).show();
                dismissAllowingStateLoss();
            } else {
                tvError.setText(R.string.error_referral_user_not_found);
                tvError.setVisibility(View.VISIBLE);
            }
        });
    }
}
