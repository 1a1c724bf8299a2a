/*
 * Covers a digital purchase's discount code and the donation screen's steps against StandInServer,
 * with the main looper paused and advanced only while the test idles it. Each test starts the app
 * and signs in its own user first. The discount test builds DigitalDiscountActivity from an inline
 * card and checks the request it passes on to the card step. The donation tests build
 * DonationDetailsActivity from feed 91, serialized with Gson. They pick an amount by finding the
 * view that shows "$25.00", then walk the steps through recreation, a saved Bundle, a
 * comma-decimal locale and Google Pay. Tests that change global state, the default locale or the
 * session client's flags, put it back in finally blocks so later tests in the same JVM do not see
 * the change.
 */
package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.donation.DonationDetailsActivity;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.DigitalDiscountActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

/**
 * A digital purchase's discount code, which lowers the price the card step charges; and a
 * donation's amount, which its summary shows, with Google Pay not offered here, and declined
 * where it is offered.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DiscountAndDonationTest {

    @Test
    public void aDigitalDiscountCodeLowersThePriceTheCardStepCharges() throws Exception {
        CommerceTestSupport.startApp();
        CommerceTestSupport.signIn("replay_buyer", null);
        // An inline card whose access_control holds a digital_purchase costing 5.0 with its own
        // web product id; no server feed record is needed.
        NewsFeedItem card = ConversionHelper.objectFromJson("{\"id\":\"replay\",\"unlock_type\":8,\"access_control\":{\"digital_purchase\":"
                + "{\"purchase_name\":\"Concert replay\",\"cost\":5.0,\"web_product_id\":\"digital-concert-replay\"}}}", NewsFeedItem.class);
        // The activity reads the card from the "access_control_bean_obj" extra, built by
        // AccessControlBean.from.
        DigitalDiscountActivity discount = Robolectric.buildActivity(DigitalDiscountActivity.class,
                new Intent().putExtra("access_control_bean_obj", AccessControlBean.from(card))).setup().get();
        ((TextView) discount.findViewById(R.id.et_coupon)).setText("REPLAY50");
        discount.findViewById(R.id.btn_apply).performClick();
        // The code REPLAY50 is expected to take the 5.0 cost down to 2.5, shown as "$2.5" with no
        // trailing zero; the wait ends only on that exact text.
        StandInServer.idleUntil(() -> ((TextView) discount.findViewById(R.id.tv_discounted_price)).getText().toString().equals("$2.5"), WAIT);

        discount.findViewById(R.id.btn_continue).performClick();
        Intent payment = shadowOf(discount).getNextStartedActivity();
        assertEquals(AddCreditCardActivity.class.getName(), payment.getComponent().getClassName());
        // The card step receives the discounted purchase as a parcelable under
        // "purchase_ticket_req".
        TicketPurchaseRequest request = payment.getParcelableExtra("purchase_ticket_req");
        // The cost is a float, so it is compared within 0.001.
        assertEquals(2.5f, request.getDigitalPurchase().getCost(), 0.001f);
        assertEquals("REPLAY50", request.getDigitalPurchase().getDiscount_code());
    }

    @Test
    public void aChosenDonationAmountReachesTheSummary() throws Exception {
        CommerceTestSupport.startApp();
        CommerceTestSupport.signIn("donor", null);
        String cause = Store.get().get("feeds", 91).toString();
        DonationDetailsActivity donation = Robolectric.buildActivity(DonationDetailsActivity.class,
                new Intent().putExtra(DonationDetailsActivity.DONATION_DETAIL, new Gson().toJson(
                        ConversionHelper.objectFromJson(cause, NewsFeedItem.class)))).setup().get();
        // The amount choices appear only after the server's data has loaded, so the test waits for
        // the "$25.00" option to exist before clicking it.
        StandInServer.idleUntil(() -> withText(donation.getWindow().getDecorView(), "$25.00") != null, WAIT);

        withText(donation.getWindow().getDecorView(), "$25.00").performClick();
        donation.findViewById(R.id.btn_save).performClick();
        // donation_total is null until the summary step is in the layout; startsWith "$25" accepts
        // the total in any formatting that begins with that.
        StandInServer.idleUntil(() -> donation.findViewById(R.id.donation_total) != null
                && ((TextView) donation.findViewById(R.id.donation_total)).getText().toString().startsWith("$25"), WAIT);
        View googlePay = donation.findViewById(R.id.googlePayButton);
        assertNotNull(googlePay);
        // The client has not enabled Google Pay in this test, so the button exists in the layout
        // but must be GONE.
        assertEquals(View.GONE, googlePay.getVisibility());
    }

    /** On a device whose locale writes decimals with a comma, the amounts still show and a chosen one reaches the summary. */
    @Test
    public void aDonationAmountIsChosenInACommaDecimalLocale() throws Exception {
        // The default locale is saved, then set to Germany, which writes decimals with a comma;
        // the amount labels are still expected to read "$25.00".
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            CommerceTestSupport.startApp();
            CommerceTestSupport.signIn("komma_donor", null);
            DonationDetailsActivity donation = Robolectric.buildActivity(DonationDetailsActivity.class,
                    new Intent().putExtra(DonationDetailsActivity.DONATION_DETAIL, new Gson().toJson(
                            ConversionHelper.objectFromJson(Store.get().get("feeds", 91).toString(), NewsFeedItem.class)))).setup().get();
            StandInServer.idleUntil(() -> withText(donation.getWindow().getDecorView(), "$25.00") != null, WAIT);

            withText(donation.getWindow().getDecorView(), "$25.00").performClick();
            donation.findViewById(R.id.btn_save).performClick();
            StandInServer.idleUntil(() -> donation.findViewById(R.id.donation_total) != null
                    && ((TextView) donation.findViewById(R.id.donation_total)).getText().toString().startsWith("$25"), WAIT);
        } finally {
            // Restoring in finally keeps the German locale from leaking into later tests even when
            // an assertion fails.
            Locale.setDefault(locale);
        }
    }

    /** With Google Pay offered, a typed amount is asked of it in full, cents too, and paying is declined: the donation stays on its summary. */
    @Test
    public void aGooglePayDonationIsDeclined() throws Exception {
        CommerceTestSupport.startApp();
        CommerceTestSupport.signIn("gpay_donor", null);
        // The client is the session's shared object, changed in place, which is why the finally
        // block below turns both flags back off.
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        client.setEnable_google_pay(true);
        client.setGoogle_pay_merchant_id("obvomex-merchant");
        try {
            DonationDetailsActivity donation = Robolectric.buildActivity(DonationDetailsActivity.class,
                    new Intent().putExtra(DonationDetailsActivity.DONATION_DETAIL, new Gson().toJson(
                            ConversionHelper.objectFromJson(Store.get().get("feeds", 91).toString(), NewsFeedItem.class)))).setup().get();
            StandInServer.idleUntil(() -> withText(donation.getWindow().getDecorView(), "$25.00") != null, WAIT);
            ((TextView) donation.findViewById(R.id.et_donation_custom_amt)).setText("12.75");
            // Idling lets the typed amount be processed before save is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            donation.findViewById(R.id.btn_save).performClick();
            // The Google Pay button shows on the summary only because the client flags were set
            // above.
            StandInServer.idleUntil(() -> donation.findViewById(R.id.googlePayButton) != null
                    && donation.findViewById(R.id.googlePayButton).getVisibility() == View.VISIBLE, WAIT);
            // The typed 12.75 must come through exactly, cents included, as "$12.75".
            assertEquals("$12.75", ((TextView) donation.findViewById(R.id.donation_total)).getText().toString());

            donation.findViewById(R.id.googlePayButton).performClick();
            // No Google Pay service answers under Robolectric; the test waits for a log under the
            // tag "loadPaymentData failed" and treats that as the decline.
            StandInServer.idleUntil(() -> !ShadowLog.getLogsForTag("loadPaymentData failed").isEmpty(), WAIT);
            // The payment request the app logs under "GooglePlayEnable" must carry totalPrice as
            // the string "12.75", so a rounded or cents-less amount fails.
            assertTrue(ShadowLog.getLogsForTag("GooglePlayEnable").stream()
                    .anyMatch(log -> log.msg.contains("paymentdatarequest") && log.msg.contains("\"totalPrice\":\"12.75\"")));
            // After the decline the activity stays open and still shows its summary.
            assertFalse(donation.isFinishing());
            assertNotNull(donation.findViewById(R.id.donation_total));
        } finally {
            client.setEnable_google_pay(false);
            client.setGoogle_pay_merchant_id(null);
        }
    }

    /** Turning the device on each donation step brings the same step back, with what was chosen and entered. */
    @Test
    public void eachDonationStepComesBackWhenTheDeviceTurns() throws Exception {
        // The controller is kept because recreate replaces the activity; every lookup goes through
        // controller.get() to reach the current instance rather than the destroyed one.
        CommerceTestSupport.startApp();
        CommerceTestSupport.signIn("turning_donor", null);
        ActivityController<DonationDetailsActivity> controller = Robolectric.buildActivity(DonationDetailsActivity.class,
                new Intent().putExtra(DonationDetailsActivity.DONATION_DETAIL, new Gson().toJson(
                        ConversionHelper.objectFromJson(Store.get().get("feeds", 91).toString(), NewsFeedItem.class)))).setup();
        StandInServer.idleUntil(() -> withText(controller.get().getWindow().getDecorView(), "$25.00") != null, WAIT);
        // recreate destroys the activity and builds a new one with saved state, as a device
        // rotation does; the amount choices must load again.
        controller.recreate();
        StandInServer.idleUntil(() -> withText(controller.get().getWindow().getDecorView(), "$25.00") != null, WAIT);

        withText(controller.get().getWindow().getDecorView(), "$25.00").performClick();
        // Idling lets the chosen amount be applied before save moves on to the summary.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.btn_save).performClick();
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.donation_total) != null, WAIT);
        controller.recreate();
        // After recreation the summary must still show exactly "$25.00", so the chosen amount
        // survived.
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.donation_total) != null
                && ((TextView) controller.get().findViewById(R.id.donation_total)).getText().toString().equals("$25.00"), WAIT);

        // Save on the summary opens the contact step, recognised by its phone field.
        controller.get().findViewById(R.id.btn_save).performClick();
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.etPhoneNumber) != null, WAIT);
        controller.recreate();
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.etPhoneNumber) != null, WAIT);
        ((TextView) controller.get().findViewById(R.id.user_firstname)).setText("Turning");
        ((TextView) controller.get().findViewById(R.id.user_lastname)).setText("Donor");
        ((TextView) controller.get().findViewById(R.id.etRegisterEmail)).setText("turning@obvomex.test");
        ((TextView) controller.get().findViewById(R.id.etPhoneNumber)).setText("2025550123");
        // With name, email and phone filled, save leads to the summary with its payment buttons
        // shown.
        controller.get().findViewById(R.id.btn_save).performClick();
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.donatewithcard) != null
                && controller.get().findViewById(R.id.paymentbuttons).getVisibility() == View.VISIBLE, WAIT);

        controller.get().findViewById(R.id.donatewithcard).performClick();
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.et_card_number) != null, WAIT);
        // The card form must come back after recreation, too.
        controller.recreate();
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.et_card_number) != null, WAIT);
        // Back from the card form returns to the summary with the same total and the payment
        // buttons still visible, not to the first step.
        controller.get().findViewById(R.id.back_iv).performClick();
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.donation_total) != null
                && ((TextView) controller.get().findViewById(R.id.donation_total)).getText().toString().equals("$25.00")
                && controller.get().findViewById(R.id.paymentbuttons).getVisibility() == View.VISIBLE, WAIT);
    }

    /** The system ends the app's process on the donation's summary: started again from what it saved, the summary shows the chosen amount. */
    @Test
    public void theDonationSummaryKeepsItsAmountWhenTheProcessEnds() throws Exception {
        CommerceTestSupport.startApp();
        CommerceTestSupport.signIn("restarted_donor", null);
        Intent intent = new Intent().putExtra(DonationDetailsActivity.DONATION_DETAIL, new Gson().toJson(
                ConversionHelper.objectFromJson(Store.get().get("feeds", 91).toString(), NewsFeedItem.class)));
        ActivityController<DonationDetailsActivity> controller = Robolectric.buildActivity(DonationDetailsActivity.class, intent).setup();
        StandInServer.idleUntil(() -> withText(controller.get().getWindow().getDecorView(), "$25.00") != null, WAIT);
        withText(controller.get().getWindow().getDecorView(), "$25.00").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.btn_save).performClick();
        StandInServer.idleUntil(() -> controller.get().findViewById(R.id.donation_total) != null, WAIT);
        Bundle saved = new Bundle();
        // pause, stop and saveInstanceState copy what the activity saves into the Bundle, as the
        // system does before ending the process.
        controller.pause().stop().saveInstanceState(saved);

        // A new instance built from the same intent and only the saved Bundle; the session and
        // server stay as they are in this JVM, so the Bundle is all that carries the screen's
        // state.
        DonationDetailsActivity restarted = Robolectric.buildActivity(DonationDetailsActivity.class, intent).setup(saved).get();
        StandInServer.idleUntil(() -> restarted.findViewById(R.id.donation_total) != null, WAIT);
        assertEquals("$25.00", ((TextView) restarted.findViewById(R.id.donation_total)).getText().toString());
    }
}
