package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormNavigation;

/**
 * The guest sign-in: screens that a guest may not use start it for a result with the extra
 * "SplashContainerFragmentGuestSignIn". It shows the login form (UserFormFragment, which finishes
 * the activity once the user has signed in or registered) and answers RESULT_OK when the user
 * is no longer a guest.
 */
public class TransparentActivity extends BaseActivity implements UserFormFragment.UserFormDelegate {

    public static final String EXTRA_GUEST_SIGN_IN = "SplashContainerFragmentGuestSignIn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        setBottomNavigationVisibility(false);
        setDrawerCloseState();
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt(UserFormFragment.EXTRA_STATE, getIntent().getBooleanExtra(EXTRA_GUEST_SIGN_IN, false)
                    ? UserFormFragment.STATE_LOGIN_FORM : UserFormFragment.STATE_REGISTER_FORM);
            getSegueBuilderTo(UserFormFragment.class).withArgs(args).segueTo();
        }
    }

    @Override
    public void finish() {
        boolean signedIn = AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest();
        setResult(signedIn ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    /** Signed in or registered: the screen that asked gets its answer. */
    @Override
    public void onRetriveNewUser(MainUser user) {
        finish();
    }

    @Override
    public void onRegisterRequested() {
        UserFormNavigation.showForm(this, UserFormFragment.STATE_REGISTER_FORM);
    }

    @Override
    public void onLoginRequested() {
        UserFormNavigation.showForm(this, UserFormFragment.STATE_LOGIN_FORM);
    }

    @Override
    public void onForgotPaswordRequested() {
        UserFormNavigation.showForgotPassword(this);
    }
}
