/*
 * Turns each start setting away from its usual value through system properties, then runs the
 * launcher and the home under them, reusing AppStartTest.launch and texts. One test checks the
 * splash route to the feed, one the offline route to downloaded audio, and one the mosaic home's
 * rows and its sign-in button.
 */
package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.MosaicHomeFragment;
import com.obvomex.ObvoMex.utils.SplashVideoSingleton;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The start's routes under their settings (README "Start"), all turned from today's values: the
 * splash first, the feed as the first screen, the mosaic home, OpenID sign-in and the offline start.
 * Set before the app's Constants are read (this class runs in a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartSettingsTest {

    @BeforeClass
    public static void settings() {
        // The properties come before StandInServer.start in @BeforeClass, so every one is in place
        // before any test starts a screen.
        System.setProperty("obvomex.splash", "true");
        System.setProperty("obvomex.home", "false");
        System.setProperty("obvomex.mosaicHome", "true");
        System.setProperty("obvomex.openid", "true");
        System.setProperty("obvomex.offline", "true");
        StandInServer.start();
    }

    @Test
    public void startPlaysTheSplashThenOpensTheFeed() {
        Intent next = AppStartTest.launch(new Intent(RuntimeEnvironment.getApplication(), AppLauncherActivity.class));
        // The singleton must record the splash as shown, since launch played it before following
        // the route to the feed.
        assertTrue(SplashVideoSingleton.getInstance().isSplashVideoScreenShown());
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineStartOpensTheDownloadedAudio() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the launcher must take the offline route.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent next = AppStartTest.launch(new Intent(app, AppLauncherActivity.class));
        assertEquals(AdvanceAudioPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The audio player must receive is_offline set to true.
        assertTrue(next.getBooleanExtra("is_offline", false));
    }

    @Test
    public void mosaicHomeShowsTheServersRowsAndSignsInThroughOpenId() {
        List<String> rowButtons = new ArrayList<>();
        // The expected titles are each row's button_ids looked up in cta_buttons, in row order.
        for (JsonObject row : Store.get().list("cta_rows")) {
            for (JsonElement id : row.getAsJsonArray("button_ids")) rowButtons.add(Store.get().get("cta_buttons", id.getAsString()).get("title").getAsString());
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> AppStartTest.texts(home).containsAll(rowButtons), 20000);
        // The fragment in the home's container must be the mosaic one.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout) instanceof MosaicHomeFragment);

        View login = home.findViewById(R.id.button_login);
        // A touch down and up at (1, 1) with the same timestamps is dispatched to the view, so its
        // touch handling runs as on a real tap.
        long t = SystemClock.uptimeMillis();
        login.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        login.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The started screen is read without idling, so the touch itself must start the OpenID
        // sign-in.
        assertEquals(OpenIdLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
