/*
 * Drives profile completion end to end under Robolectric, with a paused main looper, against the
 * StandInServer. A home screen is built and its session awaited, then a user is registered and
 * signed in and the shared-preference profile flag is cleared, so the launcher must route to
 * ProfileCompletionActivity. That screen is started from the launcher's own intent, given a first
 * and last name and saved. The test then checks both the local flag and the first name kept in the
 * server's Store.
 */
package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Profile completion: where the profile flag is unset (an outside sign-up), the launcher sends the
 * user here; the saved profile sets the flag and starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfileCompletionActivityTest {

    /**
     * Started once for the class, before any activity here talks to it.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void launcherSendsAnIncompleteProfileHereAndSavingCompletesIt() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Registering and signing in wait for HomeActivity to report its session ready, with a
        // limit of 20000.
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        JsonObject user = AccountTestSupport.register("cora");
        AccountTestSupport.signIn(user);
        // Cleared after sign-in, so the launcher sees the state of a user whose profile flag is
        // unset.
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setProfileUpdate(false);

        AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class).setup().get();
        // The launcher picks its next screen asynchronously; peek waits without consuming, and the
        // next line takes the intent.
        StandInServer.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ProfileCompletionActivity.class.getName(), next.getComponent().getClassName());

        // Built from the launcher's intent so whatever extras it carries reach the completion
        // screen.
        ProfileCompletionActivity completion = Robolectric.buildActivity(ProfileCompletionActivity.class, next).setup().get();
        ((EditText) completion.findViewById(R.id.et_profile_first_name)).setText("Cora");
        ((EditText) completion.findViewById(R.id.et_profile_last_name)).setText("Lind");
        completion.findViewById(R.id.btn_profile_save).performClick();
        // The screen finishing is the sign that the save has been answered.
        StandInServer.idleUntil(completion::isFinishing, 20000);

        assertTrue(SharedPref.getInstance(completion).getProfileUpdate());
        // The server's copy must hold the typed first name, not just the local flag.
        assertEquals("Cora", Store.get().get("users", user.get("id").getAsString()).get("first_name").getAsString());
    }
}
