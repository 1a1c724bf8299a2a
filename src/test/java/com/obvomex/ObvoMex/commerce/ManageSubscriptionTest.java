package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.server.Store;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Manage subscription, opened from the profile: it shows the running subscription with its price;
 * cancelling it, after confirming, stops it renewing on the server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ManageSubscriptionTest {

    @Test
    public void cancellingFromTheProfileStopsTheSubscriptionRenewing() throws Exception {
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("gold_leaver", null);
        SubscriptionFlowTest.subscribeToGold(user, false);

        ProfileActivity profile = openSubscription();
        profile.findViewById(R.id.tvActionValue).performClick();
        StandInServer.idleUntil(() -> confirm(profile) != null, WAIT);
        confirm(profile).performClick();

        StandInServer.idleUntil(() -> Store.get().find("subscriptions",
                s -> user.getId().equals(s.get("user_id").getAsString()) && s.get("is_canceled").getAsBoolean()).size() == 1, WAIT);
        assertEquals(false, Store.get().find("subscriptions", s -> user.getId().equals(s.get("user_id").getAsString()))
                .get(0).get("auto_renew").getAsBoolean());
        // the screen reloads and shows the cancelled subscription with no cancel action left
        StandInServer.idleUntil(() -> "N/A".contentEquals(((TextView) profile.findViewById(R.id.tvActionValue)).getText()), WAIT);
    }

    @Test
    public void theSubscriptionShowsWhenTheServerHasNoCoupons() throws Exception {
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("gold_no_coupons", null);
        SubscriptionFlowTest.subscribeToGold(user, false);
        List<JsonObject> coupons = Store.get().list("coupons");
        for (JsonObject coupon : coupons) Store.get().delete("coupons", Store.idOf(coupon));
        try {
            // the session has loaded the client's package plans, as before a user opens the profile
            StandInServer.idleUntil(() -> AppDelegate.getInstance().getSubscriptionPlans() != null, WAIT);
            ProfileActivity profile = openSubscription();
            assertEquals(View.GONE, profile.findViewById(R.id.marchentdiseCoupon).getVisibility());
        } finally {
            for (JsonObject coupon : coupons) Store.get().put("coupons", coupon);
        }
    }

    /** A user with no subscription sees the empty message; subscribed meanwhile, coming back to the screen shows the plan instead. */
    @Test
    public void aSubscriptionMadeWhileAwayShowsOnReturn() throws Exception {
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("late_subscriber", null);
        // the session has loaded the client's package plans, as before a user opens the profile
        StandInServer.idleUntil(() -> AppDelegate.getInstance().getSubscriptionPlans() != null, WAIT);
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(ProfileActivity.ACTION_SHOW_SUBSCRIPTION)).setup();
        ProfileActivity profile = screen.get();
        StandInServer.idleUntil(() -> profile.findViewById(R.id.tvNoSubscriptionFound) != null
                && profile.findViewById(R.id.tvNoSubscriptionFound).getVisibility() == View.VISIBLE, WAIT);

        SubscriptionFlowTest.subscribeToGold(user, false);
        screen.pause().stop().restart().start().resume();
        StandInServer.idleUntil(() -> "Cancel".contentEquals(((TextView) profile.findViewById(R.id.tvActionValue)).getText()), WAIT);
        assertEquals(View.VISIBLE, ((ViewGroup) profile.findViewById(R.id.linearPackageView)).getChildAt(0).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tvNoSubscriptionFound).getVisibility());
    }

    /** A sport change the server refuses (the subscription is gone there) puts the dropdown back on the saved sport. */
    @Test
    public void aRefusedSportChangePutsTheSavedSportBack() throws Exception {
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("sport_picker", null);
        SubscriptionFlowTest.subscribeToGold(user, false);
        JsonObject subscription = Store.get().find("subscriptions", s -> user.getId().equals(s.get("user_id").getAsString())).get(0);
        subscription.addProperty("_id", subscription.get("id").getAsInt());
        subscription.add("stripe_metadata", JsonParser.parseString(
                "{\"label_pull_down_text\":\"Your sport\",\"value\":\"Football, Hockey\",\"selected_value\":\"Football\"}"));
        Store.get().put("subscriptions", subscription);

        ProfileActivity profile = openSubscription();
        Spinner sports = profile.findViewById(R.id.sport_droopdown);
        assertEquals("Football", sports.getSelectedItem());
        Store.get().delete("subscriptions", Store.idOf(subscription));
        sports.setSelection(2);
        StandInServer.idleUntil(() -> dialogButton(profile, "Yes") != null, WAIT);
        dialogButton(profile, "Yes").performClick();

        StandInServer.idleUntil(() -> !"Hockey".equals(sports.getSelectedItem()), WAIT);
        assertEquals("Football", sports.getSelectedItem());
    }

    /** The profile's subscription screen, once it shows the Gold plan's price and its cancel action. */
    private static ProfileActivity openSubscription() {
        // the session has loaded the client's package plans, as before a user opens the profile
        StandInServer.idleUntil(() -> AppDelegate.getInstance().getSubscriptionPlans() != null, WAIT);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(ProfileActivity.ACTION_SHOW_SUBSCRIPTION)).setup().get();
        StandInServer.idleUntil(() -> {
            TextView action = profile.findViewById(R.id.tvActionValue);
            return action != null && "Cancel".contentEquals(action.getText());
        }, WAIT);
        assertEquals("$9.99", ((TextView) profile.findViewById(R.id.tvPriceValue)).getText().toString());
        return profile;
    }

    /** The confirmation's "Cancel subscription" button, once shown. */
    private static View confirm(ProfileActivity profile) {
        return dialogButton(profile, "Cancel subscription");
    }

    /** The shown dialog's button with this label, or null. */
    private static View dialogButton(ProfileActivity profile, String label) {
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof ButtonDialogFragment && f.getView() != null) return withText(f.getView(), label);
        }
        return null;
    }
}
