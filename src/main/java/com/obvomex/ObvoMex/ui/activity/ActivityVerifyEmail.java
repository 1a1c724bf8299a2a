/*
 * Shown after registration to ask the user to verify their e-mail, with a message taken from the
 * client configuration and the user's address filled in. The Continue button, or a broadcast
 * announcing verification that arrives while the screen is resumed, runs onContinueCalled to route
 * the user onward. The resend link shows a progress dialog and calls the REST layer, whose
 * callback dismisses the dialog and shows an alert. The receiver is registered in onResume and
 * unregistered in onPause, so verification is only handled while the screen is in the foreground.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;

import java.util.List;

/**
 * Asks the user to verify the e-mail address after registration and lets the verification link be resent.
 */
public class ActivityVerifyEmail extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by showProgressDialog and dismissProgressDialog. A null value means no dialog is
     * being tracked.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mail);

        ImageView logo = findViewById(R.id.logo);
        TextView textThankYou = findViewById(R.id.textthankyou);
        TextView textMessage = findViewById(R.id.text_verify_message);
        Button button = findViewById(R.id.button_countinue);
        TextView textResendVerificationLink = findViewById(R.id.link_resend_verify_link);

        textThankYou.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

        setPostRegistrationText(textMessage);

        textResendVerificationLink.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        textResendVerificationLink.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(this));

        AppUtils.setUnderline(textResendVerificationLink);

        textResendVerificationLink.setOnClickListener(this);
        button.setOnClickListener(this);

        setImage(logo);

        ThemeUtils.setviewBackgroundTheme(this, button, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter compileFilter = new IntentFilter("com.geekchat.intent.action.EMAIL_VERIFIED");
        // From API 26 the receiver is registered with the export flag supplied by AppUtils, since
        // the three-argument form exists only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(contentChangedReceiver, compileFilter, AppUtils.getReceiverNotExportedFlag());
        } else {
            registerReceiver(contentChangedReceiver, compileFilter);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is always registered when this
        // runs.
        unregisterReceiver(contentChangedReceiver);
    }

    private void setImage(ImageView logo) {
        String logoPath = "";
        ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();
        // The logo comes from the client's website login logo if it is non-blank, otherwise from
        // the community icon. If neither is available, logoPath stays as initialised.
        if (client != null && !StringUtils.isBlank(client.getWebsite_login_logo())) {
            logoPath = client.getWebsite_login_logo();
        } else {
            if (AppSession.getInstance().getCommunity() != null) {
                logoPath = AppSession.getInstance().getCommunity().getIconUrl();
            }
        }
        ImageHelper.displayDefaultImage(logoPath, logo);
    }

    private void setPostRegistrationText(TextView messageText) {

        MainUser user = AppSession.getInstance().getMainUser();
        String message = getString(R.string.verify_email_post_registration_message);
        ObvoMexClient clientConfig = AppDelegate.getInstance().getObvomexClient();
        if (clientConfig != null) {
            // Whenever a client configuration exists, its message replaces the default string
            // resource.
            message = clientConfig.getPostRegistrationMessage(this);
        }
        if (message.contains("####")) {
            String emailId = "";
            if (user != null && user.getEmail() != null) {
                emailId = user.getEmail();
            }
            message = message.replace("####", emailId);
        }
        messageText.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_countinue:
                onContinueCalled();
                break;
            case R.id.link_resend_verify_link:
                // The dialog is shown before the request starts, and the result callback dismisses
                // it.
                showProgressDialog(R.string.dialog_msg_wait);
                resendVerificationLink();
                break;
        }
    }

    private void onContinueCalled() {
        SharedPref.getInstance(this).setReferrralProgramLaunched(false);
        SharedPref.getInstance(this).setFromLogin(true);
        AppDelegate.getUserManager().setFacebookConnected(true);

        List<Community> subscribedCommunityList = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
        // In the umbrella app, a user with no subscriptions goes to browse communities. The task
        // is cleared, so there is nothing to return to, and this screen finishes.
        if (Constants.IS_UMBRELLA_APP && (subscribedCommunityList == null || subscribedCommunityList.size() == 0)) {
            Intent intent = new Intent(this, BrowseCommunitiesActivity.class);
            intent.putExtra("browse_community_show_done", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
        } else {
            // A next screen is started only when this activity is the task root; otherwise it just
            // finishes back to its caller. The order is topic selection first, then group
            // selection if default group selection, active groups and forum groups are all enabled
            // and the user is not a guest, and otherwise the launcher with the user marked as new.
            if (this.isTaskRoot()) {
                if (AppSession.getInstance().getObvoMexClient().isEnableNewUserFeedTopicSelection()) {
                    startActivity(new Intent(this, NewUserFeedTopicSelectActivity.class));
                } else {
                    if (AppSession.getInstance().getObvoMexClient().isEnableDefaultGroupSelection() && AppUtils.isGroupActive() && AppSession.getInstance().getObvoMexClient().isForumGroupsEnabled() && !AppUtils.isGuestUser()) {
                        startActivity(new Intent(this, NewUserGroupSelectActivity.class));
                    } else {
                        AppDelegate.getInstance().setThisAsNewUser(true);
                        startActivity(new Intent(this, AppLauncherActivity.class));
                    }
                }
            }
            // RESULT_OK is returned only when the app reports a new user, which the launcher
            // branch above sets.
            if (AppDelegate.getInstance().isNewUser()) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    private void resendVerificationLink() {
        RestContext.resendVerifyLinkAsynk(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                // Any unsuccessful response shows the failure alert, and a successful one shows
                // the confirmation.
                if (!response.isSuccess()) {
                    showAlertDialog(getString(R.string.message_reset_password_fail));
                } else {

                    showAlertDialog(getString(R.string.message_success_resend_verification_link));

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Reuses an existing dialog by updating its message instead of opening a second one.
     */
    public final synchronized void showProgressDialog(int msgId) {
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, msgId);
        } else {
            mProgressDialogFragment.showUpdate(msgId);
        }
    }

    public final synchronized void dismissProgressDialog() {
        // The field is cleared only when attemptDismiss succeeds, so a dialog that could not be
        // dismissed stays tracked and a later call can retry.
        if (mProgressDialogFragment != null && mProgressDialogFragment.attemptDismiss()) {
            mProgressDialogFragment = null;
        }
    }

    private void showAlertDialog(String message) {
        ButtonDialogFragment.Builder dialogFragmentBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment");
        dialogFragmentBuilder.addButton("ok", getString(R.string.button_ok));
        dialogFragmentBuilder.showDialog(this);
    }

    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // A null action or any other action is ignored. The verified action takes the same
                // route as pressing Continue.
                if (action.equals("com.geekchat.intent.action.EMAIL_VERIFIED")) {
                    onContinueCalled();
                }
            }
        }
    };

}
