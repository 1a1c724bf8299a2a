/*
 * Covers login, sign-up and Facebook sign-in from a guest's home screen. Each test begins as a
 * guest through freshStart, opens the form with tap or the loginForm and logIn helpers, and then
 * waits on AppSession's main user or on the dialogs the form shows. form returns whichever
 * fragment fills fragmentContainerLayout, so a test can tell whether the login form is still
 * there. Some tests change server records in the Store first: a policy requirement and cookie
 * notice, or an enabled referral program, which is set back afterwards.
 */
package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookActivity;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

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

    /** A fresh start: no user from an earlier test. */
    @Before
    public void freshStart() {
        // Dropping the current user makes each test start as a guest, whatever an earlier test
        // signed in.
        com.obvomex.ObvoMex.AppDelegate.getInstance().invalidateCurrentUser();
    }

    /**
     * Sends a down and an up event at the same time and point through dispatchTouchEvent, so the
     * view's touch handling runs as it would for a finger, unlike performClick.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The home screen of a guest, with the login form opened from its status bar. */
    private static HomeActivity loginForm() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The Login button appears only once the home screen has loaded its status bar.
        StandInServer.idleUntil(() -> home.findViewById(R.id.button_login) != null, 20000);
        tap(home.findViewById(R.id.button_login));
        // Tapping Login adds the form asynchronously; the username field appearing marks it shown.
        StandInServer.idleUntil(() -> home.findViewById(R.id.etLoginUserNameOrEmail) != null, 5000);
        return home;
    }

    /** The login form, filled in and sent. */
    private static HomeActivity logIn(String username, String password) {
        HomeActivity home = loginForm();
        ((EditText) home.findViewById(R.id.etLoginUserNameOrEmail)).setText(username);
        ((EditText) home.findViewById(R.id.etLoginPassword)).setText(password);
        home.findViewById(R.id.login).performClick();
        return home;
    }

    private static Fragment form(HomeActivity home) {
        // Whatever fragment fills the container; tests check whether it is still the login form.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        AccountTestSupport.register("lena");
        // The test relies on register("lena") leaving the password secret-lena.
        HomeActivity home = logIn("lena", "secret-lena");
        StandInServer.idleUntil(() -> AppSession.getInstance().getMainUser() != null
                && "lena".equals(AppSession.getInstance().getMainUser().getUsername()), 20000);
        // A successful login replaces the form in the container.
        StandInServer.idleUntil(() -> !(form(home) instanceof UserFormFragment), 5000);
        assertTrue(!AppSession.getInstance().getMainUser().isGuest());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        AccountTestSupport.register("milo");
        // The server is asked directly with the same wrong password, and its status text is taken
        // as the message the dialog must show, so the text is not written into the test.
        String serverMessage = com.google.gson.JsonParser.parseString(AccountTestSupport.call("POST", "api/v2/users/login", null,
                "{\"username\":\"milo\",\"password\":\"wrong\"}")).getAsJsonObject().get("status").getAsString();
        HomeActivity home = logIn("milo", "wrong");
        StandInServer.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null, 20000);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        assertTrue(AccountTestSupport.texts(dialog.getView()).contains(serverMessage));
        assertTrue(form(home) instanceof UserFormFragment);
        // A refused login leaves either no user or a guest.
        assertEquals(true, AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest());
    }

    /**
     * A community with a cookie notice (the server's HTML) that asks for its policy: the notice shows
     * formatted, and not again after OK; Register does nothing until the policy box is ticked, then signs up.
     */
    @Test
    public void requiredPolicyHoldsSignUpUntilTicked() {
        // Record 1 of static_pages made to require the policy and carry an HTML cookie notice.
        Store.get().update("static_pages", 1, JsonParser.parseString("{\"additional_policy_required\":true,"
                + "\"cookie_policy_popup_text\":\"<p>We keep cookies.</p>\"}").getAsJsonObject());
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> first.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null, 20000);
        View notice = first.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment").getView();
        // The paragraph markup is rendered away; trim drops whitespace the formatting leaves.
        assertEquals("We keep cookies.", ((TextView) notice.findViewById(R.id.utils_dialog_message)).getText().toString().trim());
        ((ViewGroup) notice.findViewById(R.id.utils_dialog_buttons)).getChildAt(0).performClick();
        // A second home screen after OK must not show the notice again.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> home.findViewById(R.id.button_register) != null, 20000);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment"));
        Store.get().update("static_pages", 1, JsonParser.parseString("{\"cookie_policy_popup_text\":\"\"}").getAsJsonObject());
        tap(home.findViewById(R.id.button_register));
        StandInServer.idleUntil(() -> home.findViewById(R.id.etRegisterUsername) != null, 5000);
        ((EditText) home.findViewById(R.id.etRegisterUsername)).setText("nora");
        ((EditText) home.findViewById(R.id.etRegisterEmail)).setText("nora@example.com");
        ((EditText) home.findViewById(R.id.etRegisterPassword)).setText("secret-nora");
        tap(home.findViewById(R.id.btnRegister));
        // One pass of the main looper lets any reaction to the tap run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // neither sent (the wait dialog) nor already answered (signed in)
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
        // No wait dialog and still a guest: the unticked form sent nothing.
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
        View policy = home.findViewById(R.id.additional_policy_checkbox);
        assertEquals(View.VISIBLE, policy.getVisibility());
        policy.performClick();
        tap(home.findViewById(R.id.btnRegister));
        // With the box ticked, the same tap signs nora up.
        StandInServer.idleUntil(() -> "nora".equals(AppSession.getInstance().getMainUser().getUsername()), 20000);
    }

    /** Continue with Facebook hands over to the SDK's sign-in screen, which ends unsigned here: the form stays. */
    @Test
    public void facebookSignInFailsWithoutACrash() {
        HomeActivity home = loginForm();
        home.findViewById(R.id.btnLoginFacebookConnectLayout).performClick();
        // The Facebook button starts the SDK's FacebookActivity at once; its intent is taken
        // without a wait.
        Intent sdk = shadowOf(home).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), sdk.getComponent().getClassName());
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, sdk).setup().get();
        StandInServer.idleUntil(facebook::isFinishing, 5000);
        // The SDK screen's result is handed back to home as the system would deliver it.
        shadowOf(home).receiveResult(sdk, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertTrue(form(home) instanceof UserFormFragment);
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
    }

    /** Facebook tried on the sign-up form and failed, then the form sent: a new user, offered the referral program. */
    @Test
    public void signUpAfterAFailedFacebookTryIsANewUser() {
        // Client record 1 gets the referral program enabled; the finally block turns it off again
        // for later tests.
        Store.get().update("clients", "1", JsonParser.parseString("{\"referral_program\":{\"enabled\":true}}").getAsJsonObject());
        // No policy box is needed, so Register sends at once.
        Store.get().update("static_pages", 1, JsonParser.parseString("{\"additional_policy_required\":false}").getAsJsonObject());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            StandInServer.idleUntil(() -> home.findViewById(R.id.button_register) != null, 20000);
            tap(home.findViewById(R.id.button_register));
            StandInServer.idleUntil(() -> home.findViewById(R.id.etRegisterUsername) != null, 5000);
            home.findViewById(R.id.btnFacebookConnectLayout).performClick();
            Intent sdk = shadowOf(home).getNextStartedActivity();
            Activity facebook = Robolectric.buildActivity(FacebookActivity.class, sdk).setup().get();
            StandInServer.idleUntil(facebook::isFinishing, 5000);
            shadowOf(home).receiveResult(sdk, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
            ((EditText) home.findViewById(R.id.etRegisterUsername)).setText("rita");
            ((EditText) home.findViewById(R.id.etRegisterEmail)).setText("rita@example.com");
            ((EditText) home.findViewById(R.id.etRegisterPassword)).setText("secret-rita");
            tap(home.findViewById(R.id.btnRegister));
            StandInServer.idleUntil(() -> "rita".equals(AppSession.getInstance().getMainUser().getUsername()), 20000);
            // The looper's clock moves on 2 seconds so a delayed popup can show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The popup is looked for in the platform fragment manager, not the support one the
            // other checks use.
            assertNotNull(home.getFragmentManager().findFragmentByTag("referral_program_popup"));
        } finally {
            Store.get().update("clients", "1", JsonParser.parseString("{\"referral_program\":{\"enabled\":false}}").getAsJsonObject());
        }
    }
}
