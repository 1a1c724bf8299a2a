/*
 * Makes a user finish their profile: onCreate shows ProfileEditCompletionFragment, and the back
 * button is replaced by a prompt to delete the account. Confirming deletion calls the delete
 * endpoint and clears stored social login ids and session flags. It then either registers a fresh
 * guest account, when a guest user is configured, or logs out and restarts the app at
 * SplashActivity. A single progress dialog fragment spans the asynchronous delete and any
 * follow-up guest registration, and each path that ends dismisses it.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import android.util.Base64;

import java.security.SecureRandom;

import com.facebook.login.LoginManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.ProfileEditCompletionFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

public class ProfileCompletionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by showProgressDialog and dismissProgressDialog; null means no dialog is currently
     * tracked.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_completion_layout);
        AppUtils.changeStatusBarStuff(this);
        AppUtils.setProgressColor(this, this, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragmentContainerLayout, new ProfileEditCompletionFragment(), "ProfileEditFragment");
        ft.commit();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly, because super.onBackPressed is not called;
        // leaving requires confirming account deletion.
        deleteUserWithConfermationPopup();
    }

    public void deleteUserWithConfermationPopup() {
        AlertDialog d = new AlertDialog.Builder(ProfileCompletionActivity.this)
                .setMessage(getString(R.string.warning_delete_user))
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The progress dialog shown here stays up through a guest registration,
                        // and signInGuestUser's callback is what dismisses it on that path.
                        showProgressDialog(R.string.dialog_msg_wait);
                        RestContext.deleteUserAsync("", new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {
                                if (response.isSuccess()) {

                                    try {
                                        // The Facebook logout is wrapped so that a failure there
                                        // cannot stop the local cleanup that follows.
                                        LoginManager.getInstance().logOut();
                                    } catch (Exception e) {

                                    }
                                    ObvomexPrefs.getAppPrefs(ProfileCompletionActivity.this).removeValueByKey("fb_id");
                                    ObvomexPrefs.getAppPrefs(ProfileCompletionActivity.this).removeValueByKey("apple_id");
                                    SharedPref.getInstance(ProfileCompletionActivity.this).setReferrralProgramLaunched(false);
                                    AppDelegate.getInstance().setThisAsNewUser(false);
                                    AppDelegate.getInstance().invalidateCurrentUser();
                                    SharedPref.getInstance(ProfileCompletionActivity.this).setProfileUpdate(true);
                                    // With a configured guest user, a new guest account is
                                    // registered in place of the deleted one. Otherwise the full
                                    // logout runs, and SplashActivity starts in a cleared task so
                                    // nothing from the old session stays on the back stack.
                                    if (AppDelegate.guestUser != null) {
                                        signInGuestUser();
                                    } else {
                                        BaseActivity.logout();
                                        if (AppUtils.isStrongPasswordActive())
                                            ObvomexPrefs.getAppPrefs(ProfileCompletionActivity.this).setIsUserPasswordStrong(false);
                                        try {
                                            LoginManager.getInstance().logOut();
                                        } catch (Exception e) {

                                        }
                                        AppDelegate.getInstance().endSession(false);

                                        dismissProgressDialog();
                                        Intent intent = new Intent(ProfileCompletionActivity.this, SplashActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                } else {
                                    // On failure the account is kept, a generic error dialog is
                                    // shown, and the user stays on this screen.
                                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                                            getString(R.string.client_name),
                                            getString(R.string.warning_msg_undefined_error),
                                            "ButtonDialogFragment");
                                    builder.addButton("ok", getString(R.string.button_ok));
                                    builder.showDialog(ProfileCompletionActivity.this);
                                    dismissProgressDialog();

                                }

                            }
                        });
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    // Nothing to do here, since the dialog closes itself when either button is
                    // pressed.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();


        // getButton only returns the buttons once the dialog has been shown, so the recoloring
        // must come after show(); the null checks cover a button that is absent.
        d.show();
        Button defaultColor = d.getButton(AlertDialog.BUTTON_POSITIVE);
        if (defaultColor != null) {
            defaultColor.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            defaultColor.setAllCaps(false);
        }
        defaultColor = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (defaultColor != null) {
            defaultColor.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            defaultColor.setAllCaps(false);
        }
    }

    public final synchronized void showProgressDialog(int messageId) {
        // Repeated calls reuse one fragment and only change its message, so overlapping waits
        // never stack up several dialogs.
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, messageId);
        } else {
            mProgressDialogFragment.showUpdate(messageId);
        }
    }

    public final synchronized void dismissProgressDialog() {
        if (mProgressDialogFragment != null) {
            // The field is cleared only when attemptDismiss reports success, so a failed dismissal
            // keeps the reference for a later retry.
            if (mProgressDialogFragment.attemptDismiss()) {
                mProgressDialogFragment = null;
            }
        }
    }

    private void signInGuestUser() {
        RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
        String username = UserManager.generateGuestUsername(this);
        userBuilder.setUsername(ProfileCompletionActivity.this, username);
        // 24 random bytes encode to exactly 32 URL-safe Base64 characters (24 × 4 / 3), so no
        // padding would be produced anyway.
        byte[] passwordBytes = new byte[24];
        new SecureRandom().nextBytes(passwordBytes);
        userBuilder.setPassword(ProfileCompletionActivity.this,
                Base64.encodeToString(passwordBytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
        // The email is the generated username with a fixed domain suffix, so each guest email
        // follows from its username.
        userBuilder.setEmail(ProfileCompletionActivity.this, username + "@test.com");
        userBuilder.setISGuestUser();
        userBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
        userBuilder.setDeviceType("android");
        // The notification token is added only when isGCMEnabled returns true.
        if (AppDelegate.getInstance().isGCMEnabled()) {
            userBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
        }
        RestContext.registerUserAsync(ProfileCompletionActivity.this, userBuilder, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    // A successful registration response is cast to MainUser and stored in both
                    // the user manager and the session.
                    MainUser user = (MainUser) response;
                    AppDelegate.getUserManager().setUser(user);
                    AppSession.getInstance().setMainUser(user);
                    // When this is the task's only activity, AppLauncherActivity is started first
                    // so that finishing does not leave the task empty.
                    if (isTaskRoot()) {
                        Intent intent = new Intent(ProfileCompletionActivity.this, AppLauncherActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    // A failed guest registration falls back to the same logout and SplashActivity
                    // restart as the non-guest path, and also finishes this activity.
                    BaseActivity.logout();
                    if (AppUtils.isStrongPasswordActive())
                        ObvomexPrefs.getAppPrefs(ProfileCompletionActivity.this).setIsUserPasswordStrong(false);
                    try {
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {

                    }
                    AppDelegate.getInstance().endSession(false);
                    Intent intent = new Intent(ProfileCompletionActivity.this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
