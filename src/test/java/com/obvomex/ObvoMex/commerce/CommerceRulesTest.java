package com.obvomex.ObvoMex.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.donation.DonationViewModel;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The commerce rules the app's requests meet on the stand-in back end: a payment is declined and
 * leaves the user un-VIP, a user may hold no more tickets than the concert's limit, and Google Pay
 * is never ready. (The screens' own checks are in the .java.draft tests beside this one.)
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceRulesTest {
    static {
        StandInServer.start();
    }

    private static String signIn() {
        Store store = Store.get();
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId("users"));
        String id = Store.idOf(user);
        user.addProperty("_id", id);
        user.addProperty("username", "buyer" + id);
        store.create("users", user);
        JsonObject session = new JsonObject();
        session.addProperty("id", "token" + id);
        session.addProperty("user_id", id);
        store.create("sessions", session);
        user.addProperty("authentication_token", "token" + id);
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(user.toString(), MainUser.class));
        return id;
    }

    private static boolean isVip(String id) {
        RequestBuilder.AlternativeSubscriptionRequestBuilder status = RequestBuilder.getAlternativeSubscriptionRequestBuilder();
        status.setPathIds(id);
        Response answer = AppDelegate.getAPIClient().requestSync(RequestType.GetUserAlertnateSubscription, status.build());
        assertTrue(answer.isSuccess());
        return ((AlternateSubscritionObject) answer).is_obvomex_vip();
    }

    @Test
    public void aDeclinedPaymentLeavesTheUserUnVip() {
        String id = signIn();
        RequestBuilder.PaymentRequestBuilder payment = RequestBuilder.getPaymentRequestBuilder();
        payment.setPackageId(1);
        payment.setSubscriptionType("monthly");
        payment.setSavedCardId("card_1");
        payment.setAutoRenew(true);
        payment.setTrial(false);
        Response answer = AppDelegate.getAPIClient().requestSync(RequestType.SubscriptionPayment, payment.build());

        assertFalse(answer.isSuccess());
        assertEquals(402, answer.getRestError().getErrorCode());
        assertTrue(answer.getRestError().getErrorMsg().contains("declined"));
        assertFalse(isVip(id));
        assertTrue(Store.get().find("subscriptions", s -> id.equals(s.has("user_id") ? s.get("user_id").getAsString() : null)).isEmpty());
    }

    @Test
    public void ticketsAreHeldWithinTheUsersLimitOnly() {
        signIn();
        // concert 201 of the seed: on sale, at most 4 tickets a user
        Response tooMany = holdTickets("201", 5);
        assertFalse(tooMany.isSuccess());
        assertEquals(422, tooMany.getRestError().getErrorCode());

        assertTrue(holdTickets("201", 3).isSuccess());
        Response overTheRest = holdTickets("201", 2);
        assertFalse(overTheRest.isSuccess());
        assertTrue(overTheRest.getRestError().getErrorMsg().contains("at most 1"));

        // concert 202: not on sale yet
        assertNotEquals(true, holdTickets("202", 1).isSuccess());
    }

    private static Response holdTickets(String concertId, int count) {
        RequestBuilder.BlockTicketPurchaseBuilder hold = RequestBuilder.getBlockTicketPurchaseBuilder();
        hold.setConcertId(concertId);
        hold.setTicketCount(count);
        return AppDelegate.getAPIClient().requestSync(RequestType.BlockTicketPurchase, hold.build());
    }

    @Test
    public void googlePayIsNeverReadyAndDeclines() {
        DonationViewModel model = new DonationViewModel();
        StandInServer.idleUntil(() -> model.getCanUseGooglePay().getValue() != null, 5000);
        assertFalse(model.getCanUseGooglePay().getValue());

        Task<?> payment = model.getLoadPaymentDataTask(2500);
        StandInServer.idleUntil(payment::isComplete, 5000);
        assertFalse(payment.isSuccessful());
    }
}
