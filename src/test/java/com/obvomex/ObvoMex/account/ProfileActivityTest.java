/*
 * Robolectric tests, with the main looper paused, of ProfileActivity against StandInServer. Each
 * test builds HomeActivity and waits for it to be ready, registers users on the server and signs
 * one in. It then opens a profile and checks either the Store or the texts in the window. A
 * profile is opened from a user's bundle, from a username extra, or from the intent HomeActivity
 * starts for the profile tab. Permission and dialog steps are driven through Robolectric shadows,
 * and every wait polls with a 20 s timeout.
 */
package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.SectionListActivity;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile: another user's profile (as the profile tab and the cards open it), following that
 * user, and the followers list its count opens (app action 119); one's own avatar picker.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfileActivityTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void followFromTheProfileThenItsFollowersListShowsTheFollower() throws Exception {
        // HomeActivity is set up so the session loads; users are registered only after
        // isSessionReady.
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        JsonObject pia = AccountTestSupport.register("pia");
        MainUser ray = AccountTestSupport.signIn(AccountTestSupport.register("ray"));
        // The raw registration JSON is parsed into a MainUser so its bundle can open the profile;
        // the parser's other arguments are null here.
        MainUser piaUser = MainUser.PARSER.parse(null, new org.json.JSONObject(pia.toString()), null);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtras(piaUser.toBundle())).setup().get();
        StandInServer.idleUntil(() -> profile.findViewById(R.id.profile_button_follow) != null, 20000);
        profile.findViewById(R.id.profile_button_follow).performClick();
        // Follow records are keyed as follower id, underscore, followed id; for example, user ids
        // 4 and 3 give "4_3".
        String follow = ray.getId() + "_" + pia.get("id").getAsString();
        StandInServer.idleUntil(() -> Store.get().get("follows", follow) != null, 20000);
        // The server record alone is not enough: the page must also show the following text once
        // it refreshes.
        StandInServer.idleUntil(() -> AccountTestSupport.texts(profile.getWindow().getDecorView()).contains("You are following pia"), 20000);

        // Tapping the followers count places a FollowersFragment in fragmentContainerLayout; the
        // wait holds until that fragment's list has exactly one row.
        profile.findViewById(R.id.profile_followers_layout).performClick();
        StandInServer.idleUntil(() -> {
            Fragment shown = profile.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
            return shown instanceof FollowersFragment && ((ListView) shown.getView().findViewById(R.id.lv_profile_list)).getCount() == 1;
        }, 20000);
        Fragment followers = profile.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
        // That single row must show the follower's display name.
        assertTrue(AccountTestSupport.texts(followers.getView()).contains(ray.getDisplayName()));
    }

    /** Another user's profile opened by username (as a mention opens it) shows that user. */
    @Test
    public void aProfileOpenedByUsernameShowsThatUser() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        AccountTestSupport.register("una");
        AccountTestSupport.signIn(AccountTestSupport.register("vic"));

        // Only a username extra is given, so the profile must look the user up itself.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("username", "una")).setup().get();
        // Waits for the follow button to be present and shown before checking that the window
        // texts contain the username.
        StandInServer.idleUntil(() -> profile.findViewById(R.id.profile_button_follow) != null
                && profile.findViewById(R.id.profile_button_follow).isShown(), 20000);
        assertTrue(AccountTestSupport.texts(profile.getWindow().getDecorView()).contains("una"));
    }

    /** One's own avatar: one tap and an allow of the photo access offer the picker (its gallery opens). */
    @Test
    public void avatarTapThenAllowOpensThePicker() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Here readiness means the bottom navigation is shown, not isSessionReady.
        StandInServer.idleUntil(() -> home.getBottomNavigation() != null && home.getBottomNavigation().isShown(), 20000);
        MainUser ava = AccountTestSupport.signIn(AccountTestSupport.register("ava"));
        // Selecting the profile tab makes HomeActivity start an intent, which is replayed into a
        // fresh ProfileActivity build.
        home.getBottomNavigation().setSelectedItemId(R.id.menu_profile);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StandInServer.idleUntil(() -> AccountTestSupport.texts(profile.getWindow().getDecorView()).contains(ava.getDisplayName()), 20000);
        profile.findViewById(R.id.profile_image_thumb).performClick();
        // the user allows: the system grants and answers the activity that asked (0 = granted)
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // Grants the requested permissions at the application level before the callback, so any
        // check inside the activity sees them as granted.
        shadowOf(profile.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array holds all zeros, meaning every permission granted, with the same length
        // as the request.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Idling the paused looper lets the picker dialog that follows the grant appear.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The picker's item at index 1 must launch ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(profile).getNextStartedActivity().getAction());
    }

    /** One's own avatar: a photo access request the system interrupts (empty answer) is not taken as allowed, so it is not asked again at once. */
    @Test
    public void avatarTapThenInterruptedRequestAsksNoMore() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> home.getBottomNavigation() != null && home.getBottomNavigation().isShown(), 20000);
        MainUser ivo = AccountTestSupport.signIn(AccountTestSupport.register("ivo"));
        home.getBottomNavigation().setSelectedItemId(R.id.menu_profile);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StandInServer.idleUntil(() -> AccountTestSupport.texts(profile.getWindow().getDecorView()).contains(ivo.getDisplayName()), 20000);
        profile.findViewById(R.id.profile_image_thumb).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // Empty permission and result arrays, as the system gives when a request is interrupted.
        profile.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The last request is still the same object, proving no new permission request was made.
        assertSame(asked, shadowOf(profile).getLastRequestedPermission());
    }

    /** A store owner's profile shows the store icon, whose tap opens the owner's place on the places screen, under its title. */
    @Test
    public void storeIconOpensTheOwnersPlace() throws Exception {
        // The store is switched on for client 1 before HomeActivity loads, so the profile can show
        // the store icon.
        Store.get().update("clients", "1", JsonParser.parseString("{\"store_enabled\":true}").getAsJsonObject());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> home.getBottomNavigation() != null && home.getBottomNavigation().isShown(), 20000);
        MainUser sten = AccountTestSupport.signIn(AccountTestSupport.register("sten"));
        // startSession runs after sign-in and before the place data is created.
        StandInServer.startSession();
        // City 71 and its entry 72 are linked by list_section_id, and the entry is linked to the
        // user by user_id; the entry's name is what the places dialog must show.
        Store.get().create("list_sections", JsonParser.parseString("{\"_id\":71,\"name\":\"Springfield\"}").getAsJsonObject());
        Store.get().create("list_section_entries", JsonParser.parseString("{\"_id\":72,\"list_section_id\":71,\"name\":\"Sten's boots\","
                + "\"description\":\"Boots mended\",\"user_id\":" + sten.getId() + "}").getAsJsonObject());

        home.getBottomNavigation().setSelectedItemId(R.id.menu_profile);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The icon must be present and shown before it is tapped.
        StandInServer.idleUntil(() -> profile.findViewById(R.id.ivStore) != null && profile.findViewById(R.id.ivStore).isShown(), 20000);
        profile.findViewById(R.id.ivStore).performClick();
        // The intent the icon started is replayed into SectionListActivity, which must open the
        // owner's place on its own.
        SectionListActivity places = Robolectric.buildActivity(SectionListActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // Waits until the latest dialog is showing and its texts contain the entry's name.
        StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AccountTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sten's boots"), 20000);
        // The action bar must be showing, with the places title the screen sets.
        assertTrue(places.getSupportActionBar().isShowing());
        assertEquals(places.getString(R.string.hub_places), places.getSupportActionBar().getTitle());
    }
}
