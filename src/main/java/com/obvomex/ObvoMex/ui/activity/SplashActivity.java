package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.SessionStarter;

/**
 * The screen a sign-out or a blocked account relaunches in a cleared task: it starts a new session
 * (a guest one, the signed-in user being gone) and then opens the home screen, or the feed when
 * the home screen is off.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomNavigationVisibility(false);
        setDrawerCloseState();
        SessionStarter.start(this, started -> {
            if (isFinishing() || isDestroyed()) return;
            if (started) {
                startActivity(new Intent(this, Constants.IS_HOME_ENABLED ? HomeActivity.class : FeedActivity.class));
                finish();
            } else {
                showDialogWithOneButton(getString(R.string.warning_msg_no_reception));
            }
        });
    }

    @Override
    protected boolean requiresSession() {
        return false;
    }
}
