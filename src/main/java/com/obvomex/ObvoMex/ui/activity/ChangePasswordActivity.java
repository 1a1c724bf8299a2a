/*
 * Checks the three password fields on the device, then sends the change asynchronously behind a
 * progress dialog and reports the outcome in a one-button dialog. On success it records in
 * ObvomexPrefs that the password is strong and closes when that dialog's button is pressed; on
 * refusal it stays open and shows the back end's own message, which serverMessage pulls from the
 * response and other screens can also use.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import org.json.JSONObject;

/**
 * Asks the signed-in user for a new password: opened where the client requires strong passwords
 * and the back end found the user's password too weak, and from the settings. The new password is
 * sent with the current one (RestContext.resetPasswordAsync); once the back end takes it, the
 * password counts as strong and the screen closes. The back end's refusal is shown as it gives it.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etCurrentPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        etCurrentPassword = findViewById(R.id.et_current_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        TextView policy = findViewById(R.id.tv_password_policy);
        // The policy text shows only when strong passwords are active; the fields and checks are
        // the same either way.
        policy.setVisibility(AppUtils.isStrongPasswordActive() ? View.VISIBLE : View.GONE);
        Button save = findViewById(R.id.btn_change_password);
        save.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String current = etCurrentPassword.getText().toString();
        String password = etNewPassword.getText().toString();
        String confirmation = etConfirmPassword.getText().toString();
        // The empty-field check runs before the match check, so three blank fields give the
        // fill-all message, not the mismatch one. No length or strength rule is checked here; that
        // is left to the back end.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmation)) {
            showMessage(getString(R.string.error_message_fill_all_mendatory_fields), false);
            return;
        }
        if (!password.equals(confirmation)) {
            showMessage(getString(R.string.error_message_password_not_match), false);
            return;
        }
        RequestBuilder.ResetPasswordBuilder builder = RequestBuilder.getResetPasswordBuilder();
        builder.setCurrentPassword(current);
        builder.setPassword(password);
        builder.setPasswordConfirmation(confirmation);
        KeyBoard.hide(this);
        mProgressDialogFragment = ProgressDialogFragment.show(this, R.string.dialog_msg_wait);
        RestContext.resetPasswordAsync(this, builder, response -> {
            // The field is cleared only when attemptDismiss reports that the dialog was dismissed.
            if (mProgressDialogFragment != null && mProgressDialogFragment.attemptDismiss()) {
                mProgressDialogFragment = null;
            }
            if (response.isSuccess()) {
                // Marked strong only after the back end accepts the change, so a failed attempt
                // leaves the stored flag as it was.
                ObvomexPrefs.getAppPrefs(this).setIsUserPasswordStrong(true);
                showMessage(getString(R.string.message_password_changed), true);
            } else {
                showMessage(serverMessage(this, response), false);
            }
        });
    }

    /** The back end's "status" (or errors.error) message, else the general one. */
    public static String serverMessage(Context context, Response response) {
        try {
            // The response's status message is parsed as a JSON body: "status" is preferred, else
            // errors.error; for example {"errors":{"error":"Too short"}} gives "Too short". Text
            // that isn't JSON, or with both keys empty, gives warning_msg_undefined_error.
            JSONObject body = new JSONObject(response.getHttpStatusMsg());
            String message = body.optString("status", "");
            if (message.isEmpty() && body.optJSONObject("errors") != null) {
                message = body.optJSONObject("errors").optString("error", "");
            }
            if (!message.isEmpty()) {
                return message;
            }
        } catch (Exception e) {
            // not JSON: the general message
        }
        return context.getString(R.string.warning_msg_undefined_error);
    }

    private void showMessage(String message, boolean closeAfter) {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment")
                .addButton("ok", getString(R.string.button_ok))
                .setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {
                        // Only the success dialog closes the screen; after an error the user
                        // stays, with the fields as typed, to try again.
                        if (closeAfter) {
                            finish();
                        }
                    }
                })
                .showDialog(this);
    }
}
