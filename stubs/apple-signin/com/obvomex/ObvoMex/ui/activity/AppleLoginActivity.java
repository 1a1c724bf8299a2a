/*
 * Stand-in for the app's Sign in with Apple screen (a web sign-in with Apple's service, which
 * can't be reached from this build). It signs no one in: it answers RESULT_CANCELED at once, so
 * the login form stays as it was.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class AppleLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
