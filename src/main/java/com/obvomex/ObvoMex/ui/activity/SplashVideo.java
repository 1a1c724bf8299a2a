package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.R;

/**
 * The splash animation that AppLauncherActivity starts for a result when ENABLE_SPLASH_ANIMATION
 * is "true". When the animation has run it answers RESULT_OK, which the launcher takes as "the
 * splash was shown"; Back cancels it.
 */
public class SplashVideo extends AppCompatActivity {

    /** How long the splash animation runs, in ms. */
    static final long SPLASH_DURATION = 2000;

    private final Handler handler = new Handler();
    private final Runnable done = new Runnable() {
        @Override
        public void run() {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_video);
        handler.postDelayed(done, SPLASH_DURATION);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(done);
        super.onDestroy();
    }
}
