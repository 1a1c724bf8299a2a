/*
 * Lays out the reminder, a field for a new address and three actions, then dispatches each click
 * in onClick. Resend calls RestContext.resendVerifyLinkAsynk, update checks the typed address and
 * calls RestContext.updateEmailAsynk, and the later link just closes the screen. Both requests
 * share one progress dialog, held in mProgressDialogFragment, and report their outcome in a
 * one-button alert. After a successful address change, the session user's e-mail is updated and
 * showMessage runs again, so the reminder names the new address.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Shown instead of an action that needs a verified e-mail address (publishing, liking, commenting;
 * the back end answers 451 to an unverified user): it reminds the user to follow the link sent to
 * the address, can send the link again, and can change the address, which sends a new link.
 */
public class ReminderVerifyEmailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null while no dialog is shown. Holding it stops a second tap during a request from stacking
     * another dialog.
     */
    private ProgressDialogFragment mProgressDialogFragment;
    private TextView textMessage;
    private EditText editEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_verify_email);
        textMessage = findViewById(R.id.text_verify_message);
        editEmail = findViewById(R.id.edit_verify_email);
        Button resend = findViewById(R.id.button_resend_verify_link);
        Button update = findViewById(R.id.button_update_email);
        TextView close = findViewById(R.id.link_verify_later);
        // One colour from the client's settings is used for both buttons and the link text.
        int primary = AppUtils.getObvomexPrimaryColorCms(this);
        resend.setBackgroundColor(primary);
        update.setBackgroundColor(primary);
        close.setTextColor(primary);
        resend.setOnClickListener(this);
        update.setOnClickListener(this);
        close.setOnClickListener(this);
        showMessage();
    }

    /** The client's reminder (or the bundled one), with the user's address in place of "####". */
    private void showMessage() {
        MainUser user = AppSession.getInstance().getMainUser();
        // With no user or no e-mail the placeholder is replaced by nothing, so a template "sent to
        // ####." would read "sent to .".
        String email = user != null && user.getEmail() != null ? user.getEmail() : "";
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        // Without a client the bundled string is used. replace swaps every occurrence of the
        // placeholder, not just the first.
        String message = client != null ? client.getEmailReminderMessage(this) : getString(R.string.verify_email_reminder_message);
        textMessage.setText(message.replace("####", email));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_resend_verify_link) {
            showProgressDialog();
            RestContext.resendVerifyLinkAsynk(new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    // A failed resend shows the reset-password failure string, and both outcomes
                    // use the same alert.
                    showAlert(getString(response.isSuccess() ? R.string.message_success_resend_verification_link : R.string.message_reset_password_fail));
                }
            });
        } else if (id == R.id.button_update_email) {
            // Trimmed so spaces around the typed address do not fail the pattern check.
            final String email = editEmail.getText().toString().trim();
            // Checked before any request. A blank address, or one that does not match the
            // platform's e-mail pattern, shows an alert and sends nothing.
            if (StringUtils.isBlank(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                showAlert(getString(R.string.error_message_invalid_email_api));
                return;
            }
            showProgressDialog();
            RestContext.updateEmailAsynk(email, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        // The session copy is changed only after the server accepts the new
                        // address, so the showMessage call below prints that address.
                        if (AppSession.getInstance().getMainUser() != null) {
                            AppSession.getInstance().getMainUser().setEmail(email);
                        }
                        editEmail.setText("");
                        showMessage();
                        showAlert(getString(R.string.message_success_resend_verification_link));
                    } else {
                        // On failure the alert text is taken from the server response through
                        // ChangePasswordActivity's helper.
                        showAlert(ChangePasswordActivity.serverMessage(ReminderVerifyEmailActivity.this, response));
                    }
                }
            });
        } else if (id == R.id.link_verify_later) {
            finish();
        }
    }

    private void showProgressDialog() {
        // Shows a dialog only when none is held, so overlapping requests share one.
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, R.string.dialog_msg_wait);
        }
    }

    private void dismissProgressDialog() {
        // The field is cleared only when attemptDismiss reports success. A dialog that could not
        // be dismissed yet stays held, and a later call tries again.
        if (mProgressDialogFragment != null && mProgressDialogFragment.attemptDismiss()) {
            mProgressDialogFragment = null;
        }
    }

    private void showAlert(String message) {
        // The client name is the title. The same tag is used for every alert.
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment")
                .addButton("ok", getString(R.string.button_ok))
                .showDialog(this);
    }
}
