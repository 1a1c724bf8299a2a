/*
 * Checks the subscription screens against state seeded straight into the server Store. The package
 * list must refuse the plan the user already holds, and a discounted card checkout that the server
 * declines must leave the user without VIP in both the app and the server. subscribeToGold is
 * static and package-visible, so other tests can reuse its active Gold record. Both tests wait on
 * views with StandInServer.idleUntil, then advance the paused main looper by fixed durations where
 * one idle is not enough.
 */
package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.CongratulationsActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.GiveGiftSubscriptionActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionCardActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/**
 * The subscription flow: the package list against the user's current plan, and the card step.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubscriptionFlowTest {

    /** A running monthly web subscription to the Gold plan (package 1). */
    static void subscribeToGold(MainUser user, boolean trial) {
        // The record is current, active, not canceled and auto-renewing; only the trial flag
        // varies. package_id 1 and the Monthly type are what the package screen compares with the
        // plan on offer.
        Store.get().create("subscriptions", JsonParser.parseString("{\"user_id\":\"" + user.getId() + "\",\"package_id\":1,"
                + "\"package_name\":\"Gold\",\"type\":\"Monthly\",\"package_type\":\"Active\",\"is_current_active\":true,"
                + "\"is_canceled\":false,\"is_in_trial\":" + trial + ",\"device_type\":\"web\",\"payment_mode\":\"2\",\"price\":9.99,"
                + "\"auto_renew\":true,\"created_by_admin\":false,\"start_date\":\"Jan 1, 2026\",\"end_date\":\"Feb 1, 2026\","
                + "\"package_rank\":1}").getAsJsonObject());
    }

    @Test
    public void theOwnedPlanCannotBeBoughtAgain() throws Exception {
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("gold_owner", null);
        subscribeToGold(user, false);

        SubscriptionPackagesActivity packages = Robolectric.buildActivity(SubscriptionPackagesActivity.class).setup().get();
        StandInServer.idleUntil(() -> {
            RecyclerView list = packages.findViewById(R.id.rv_available_packages);
            // Two items in the adapter means the server's package list has loaded.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        }, WAIT);
        // Advancing three more seconds lets work posted with a delay after loading run before the
        // buttons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View purchase = null;
        // The option buttons are shared across plans; the wanted one is visible and tagged with
        // Integer 3, and if several match, the last wins.
        for (int id : new int[]{R.id.btn_one, R.id.btn_two, R.id.btn_three}) {
            View button = packages.findViewById(id);
            // Integer.valueOf(3).equals returns false for a null or non-Integer tag instead of
            // throwing.
            if (button.getVisibility() == View.VISIBLE && Integer.valueOf(3).equals(button.getTag())) purchase = button;
        }
        assertNotNull("a purchase option", purchase);
        purchase.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView buyNow = packages.findViewById(R.id.btn_buy_now);
        assertEquals(View.VISIBLE, buyNow.getVisibility());
        // The buy button stays visible but disabled, so the choice shows while a second purchase
        // of the owned plan is blocked.
        assertFalse("the owned monthly Gold plan can't be bought again", buyNow.isEnabled());
    }

    @Test
    public void aDiscountedCheckoutIsDeclinedAndTheUserStaysUnVip() throws Exception {
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("card_payer", null);
        // Seeds one saved card for this user, so the card step has a saved card to show, which the
        // later wait checks.
        Store.get().create("cards", JsonParser.parseString("{\"user_id\":\"" + user.getId() + "\",\"id\":\"card_payer_1\","
                + "\"card_last4\":\"4242\",\"exp_month\":12,\"exp_year\":2030,\"card_type\":\"visa\",\"name_on_card\":\"Card Payer\"}").getAsJsonObject());
        // Reads package plan 1 from the store and converts it to the app's PackagePlan model.
        PackagePlan gold = ConversionHelper.objectFromJson(Store.get().get("package_plans", 1).toString(), PackagePlan.class);

        // The checkout with a discount code (20% off 9.99).
        com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.PackageInformation.getInstance().setPackagePlan(gold);
        // The checkout prices the plan that was just set on the PackageInformation singleton; the
        // extras select the purchase and subscription type.
        GiveGiftSubscriptionActivity checkout = Robolectric.buildActivity(GiveGiftSubscriptionActivity.class,
                new Intent().putExtra("purchase_type", 1).putExtra("subscription_type", 0)).setup().get();
        ((TextView) checkout.findViewById(R.id.et_discount_code)).setText("SAVE20");
        checkout.findViewById(R.id.tv_apply_code).performClick();
        // 20% off 9.99 is 7.992, so the expected "$7.99" means the screen shows the price rounded
        // to cents.
        StandInServer.idleUntil(() -> ((TextView) checkout.findViewById(R.id.tv_effective_price)).getText().toString().equals("$7.99"), WAIT);
        checkout.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_continue).performClick();
        Intent cardStep = shadowOf(checkout).getNextStartedActivity();
        assertEquals(SubscriptionCardActivity.class.getName(), cardStep.getComponent().getClassName());
        // The discount code is carried to the card step as the coupon_code extra.
        assertEquals("SAVE20", cardStep.getStringExtra("coupon_code"));

        SubscriptionCardActivity card = Robolectric.buildActivity(SubscriptionCardActivity.class, cardStep).setup().get();
        // Pay now is clicked only once the saved-card view is visible.
        StandInServer.idleUntil(() -> card.findViewById(R.id.rl_saved_card_view).getVisibility() == View.VISIBLE, WAIT);
        card.findViewById(R.id.tv_pay_now).performClick();
        // The declined payment surfaces as a ButtonDialogFragment on the card screen.
        StandInServer.idleUntil(() -> card.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment), WAIT);

        Intent next = shadowOf(card).getNextStartedActivity();
        // Either no screen started, or the one that did is not the congratulations screen.
        assertTrue(next == null || !CongratulationsActivity.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(AppSession.getInstance().getMainUser().isObvoMexVip());
        JsonObject onServer = serverUser(user);
        assertFalse(onServer.has("is_obvomex_vip") && onServer.get("is_obvomex_vip").getAsBoolean());
        // No subscription record was created for this user.
        assertTrue(Store.get().find("subscriptions", s -> user.getId().equals(s.get("user_id").getAsString())).isEmpty());
    }
}
