/*
 * Routes the user from app start to the first real screen. onCreate reads a deep-link URI into
 * type, id, season and episode, saves the display density, and requests the current location only
 * if both location permissions are already granted. For a signed-in user it also saves a card id
 * taken from the link. It then either starts the splash video and continues in onActivityResult,
 * or goes straight to changeScreen. changeScreen picks offline handling, profile completion, or
 * the home or feed screen with the deep-link extras.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SplashVideoSingleton;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import java.util.List;

public class AppLauncherActivity extends AppCompatActivity {
    private Uri uri;
    private String Link_Type = null;
    private String Link_Season = null;
    private String Link_Episode = null;
    private String Link_Id = null;
    /**
     * Posted with a delay before each changeScreen call. When it runs, it clears unfinished
     * downloads on an AsyncTask background thread, but only if the AAP feature flag is on.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (Constants.IS_AAP_ENABLED) {
                        AppDelegate.clearUnfinishedDownloads();
                    }
                }
            });
        }
    };
    int LAUNCH_SPLASH_ACTIVITY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        uri = getIntent().getData();
        if(uri!=null) {
            // A link such as /series/42/season/3/episode/7 gives type "series", id "42", season
            // "3" (segment 3) and episode "7" (segment 5). A link with a single segment throws at
            // get(1), leaving Link_Id null.
            List<String> params = uri.getPathSegments();
            try {
                Link_Type = params.get(0);
                Link_Id = params.get(1);
                if (Link_Type.equalsIgnoreCase("series")) {
                    try {
                        Link_Season = params.get(3);
                        Link_Episode = params.get(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A series link without season and episode segments loses its id, so
                        // changeScreen sends no deep-link extras.
                        Link_Id = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppDelegate.getInstance().setDisplayMatrics(metrics.densityDpi);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

            && ActivityCompat.checkSelfPermission(this,   Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
        }
        if (AppSession.getInstance().getMainUser() != null) {
            String check = "";


            if (getIntent() != null && getIntent().getData() != null) {
                if (getIntent().getData().toString().contains("card_id")) {
                    // The -1 limit keeps a trailing empty part. substring(1) drops the one
                    // character after "card_id", so "...card_id=55" saves "55". A link without
                    // "card_id" saves an empty string.
                    String[] cardParts = getIntent().getData().toString().split("card_id", -1);
                    check = cardParts[1].isEmpty() ? "" : cardParts[1].substring(1);
                }
                ObvomexPrefs.getAppPrefs(this).setCardIDgetfromClevertappn(check);
            }
        }
        // The singleton records whether the splash video already ran in this process; if so, the
        // splash is skipped and the delay is 500 ms instead of 3000 ms.
        if (SplashVideoSingleton.getInstance().isSplashVideoScreenShown()) {
            Handler handler = new Handler();
            handler.postDelayed(runnable, 500);
            changeScreen(handler);

        } else {
            // The flag is compared as the string "true"; any other value skips the splash video.
            if (Constants.ENABLE_SPLASH_ANIMATION.equals("true")) {
                    Intent homeIntent = new Intent(AppLauncherActivity.this, SplashVideo.class);
                    startActivityForResult(homeIntent, LAUNCH_SPLASH_ACTIVITY);
            } else {
                Handler handler = new Handler();
                handler.postDelayed(runnable, 3000);
                changeScreen(handler);
            }
        }
    }

    private void changeScreen(Handler handler) {
        // Offline mode applies only when AAP and offline support are both enabled and the device
        // is not online.
        if (Constants.IS_AAP_ENABLED && Constants.IS_OFFLINE_ENABLED && !AppDelegate.getInstance().isOnline()) {
            AppDelegate.getInstance().handleOfflineSupport(this);
            handler.removeCallbacks(runnable);
            finish();
        }
        else {
            if(!SharedPref.getInstance(getApplicationContext()).getProfileUpdate())
            {
                startActivity(new Intent(AppLauncherActivity.this, ProfileCompletionActivity.class));
            }
            else {
                Intent mIntent;
                if (Constants.IS_HOME_ENABLED) {
                     mIntent = new Intent(AppLauncherActivity.this, HomeActivity.class);
                }else{
                     mIntent = new Intent(AppLauncherActivity.this, FeedActivity.class);
                }
                if (Link_Id != null) {
                    mIntent.putExtra("LinkId", Link_Id);
                    mIntent.putExtra("LinkType", Link_Type);
                    // Receivers must read the extras under these exact keys, including
                    // "LinkEdpisode" as spelled.
                    if(Link_Type.equalsIgnoreCase("series")){
                        mIntent.putExtra("LinkSeason", Link_Season);
                        mIntent.putExtra("LinkEdpisode", Link_Episode);
                    }
                }
                startActivity(mIntent);
            }
            handler.removeCallbacks(runnable);
            // finishAffinity also closes the other activities in this task below this one, not
            // just the launcher.
            finishAffinity();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("Test1", "onDestroy: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LAUNCH_SPLASH_ACTIVITY) {
            // Only RESULT_OK from the splash continues to the next screen; any other result, such
            // as leaving the splash with Back, finishes without navigating.
            if (resultCode == RESULT_OK) {
                SplashVideoSingleton.getInstance().setIsSplashVideoScreenShown(true);

                Handler handler = new Handler();
                handler.postDelayed(runnable, 3000);
                changeScreen(handler);
            } else {
                finish();
            }
        }
    }
}
