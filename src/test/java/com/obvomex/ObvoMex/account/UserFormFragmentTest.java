package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Login from the home screen's status bar (a guest's Login button) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserFormFragmentTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * A fresh start: no user from an earlier test, and the Facebook SDK set up as its start-up
     * provider does on a device (Robolectric starts no providers).
     */
    @Before
    public void freshStart() {
        com.obvomex.ObvoMex.AppDelegate.getInstance().invalidateCurrentUser();
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The home screen of a guest, with the login form opened from its status bar, filled in and sent. */
    private static HomeActivity logIn(String username, String password) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> home.findViewById(R.id.button_login) != null, 20000);
        tap(home.findViewById(R.id.button_login));
        StandInServer.idleUntil(() -> home.findViewById(R.id.etLoginUserNameOrEmail) != null, 5000);
        ((EditText) home.findViewById(R.id.etLoginUserNameOrEmail)).setText(username);
        ((EditText) home.findViewById(R.id.etLoginPassword)).setText(password);
        home.findViewById(R.id.login).performClick();
        return home;
    }

    private static Fragment form(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        AccountTestSupport.register("lena");
        HomeActivity home = logIn("lena", "secret-lena");
        StandInServer.idleUntil(() -> AppSession.getInstance().getMainUser() != null
                && "lena".equals(AppSession.getInstance().getMainUser().getUsername()), 20000);
        StandInServer.idleUntil(() -> !(form(home) instanceof UserFormFragment), 5000);
        assertTrue(!AppSession.getInstance().getMainUser().isGuest());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        AccountTestSupport.register("milo");
        String serverMessage = com.google.gson.JsonParser.parseString(AccountTestSupport.call("POST", "api/v2/users/login", null,
                "{\"username\":\"milo\",\"password\":\"wrong\"}")).getAsJsonObject().get("status").getAsString();
        HomeActivity home = logIn("milo", "wrong");
        StandInServer.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null, 20000);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        assertTrue(AccountTestSupport.texts(dialog.getView()).contains(serverMessage));
        assertTrue(form(home) instanceof UserFormFragment);
        assertEquals(true, AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest());
    }
}
