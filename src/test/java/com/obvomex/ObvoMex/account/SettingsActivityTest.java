/*
 * Opens the settings from the home screen's toolbar menu and turns push notifications off. The
 * menu item is fed to onOptionsItemSelected as a RoboMenuItem, the started intent is checked and
 * used to build SettingsActivity, and its switch is unchecked. The test then waits for the back
 * end's Store to hold the change on the user's device record.
 */
package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.SettingsActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The settings, from the home screen's toolbar menu: turning push notifications off is kept by the
 * back end as this device's setting.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsActivityTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void pushSwitchFromTheToolbarMenuIsKeptByTheBackEnd() throws Exception {
        // The activity object is kept so its menu handler can be called directly.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        JsonObject user = AccountTestSupport.register("sam");
        AccountTestSupport.signIn(user);
        // A RoboMenuItem with the settings id stands for a tap on the toolbar item.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Read at once, with no wait: the start must happen inside the menu handler.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The switch is looked up only once it exists.
        StandInServer.idleUntil(() -> settings.findViewById(R.id.switch_push_notifications) != null, 20000);
        ((SwitchCompat) settings.findViewById(R.id.switch_push_notifications)).setChecked(false);
        // Passes only when exactly one device record of this user holds push_notifications as
        // false; has() skips records without the field before it is read.
        StandInServer.idleUntil(() -> Store.get().find("devices", d -> d.has("push_notifications")
                && !d.get("push_notifications").getAsBoolean() && d.get("user_id").getAsString().equals(user.get("id").getAsString())).size() == 1, 20000);
    }
}
