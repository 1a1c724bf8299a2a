/*
 * Tests the card step of a digital purchase in Robolectric with a paused looper.
 * AddCreditCardActivity is started with a purchase request, the card form is filled and saved, and
 * the test waits for a toast. It then checks that no card is stored for the user and that the
 * purchase's content is still locked.
 */
package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.fragment.activity.AddCreditCardFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The card step of a digital purchase: with no saved card the card form shows; the card can't be
 * turned into a payment token here (no payment service), so nothing is saved or unlocked.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CardPaymentTest {

    @Test
    public void aNewCardIsDeclinedAndTheContentStaysLocked() throws Exception {
        // The app is started before signIn, which returns the signed-in MainUser.
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("card_newbie", null);
        TicketPurchaseRequest request = new TicketPurchaseRequest();
        // The purchase is built from JSON, and web_product_id is the key checked for unlocking at
        // the end.
        request.setDigitalPurchase(ConversionHelper.objectFromJson(
                "{\"purchase_name\":\"Concert replay\",\"cost\":5.0,\"web_product_id\":\"digital-concert-replay\"}", DigitalPurchase.class));
        // The extras mark this as a digital purchase and carry the request and the title.
        AddCreditCardActivity payment = Robolectric.buildActivity(AddCreditCardActivity.class, new Intent()
                .putExtra("purchase_ticket_req", request).putExtra("is_from_digital_purchase", true)
                .putExtra("news_feed_title", "Concert replay")).setup().get();
        // The form fragment is attached after setup, so the wait needs both the fragment and its
        // view.
        StandInServer.idleUntil(() -> form(payment) != null && form(payment).getView() != null, WAIT);

        Fragment form = form(payment);
        ((TextView) form.getView().findViewById(R.id.etCardNumber)).setText("4242424242424242");
        ((TextView) form.getView().findViewById(R.id.etExpirationDate)).setText("12/2030");
        ((TextView) form.getView().findViewById(R.id.etCVV)).setText("123");
        ((TextView) form.getView().findViewById(R.id.etNameOnCard)).setText("Card Newbie");
        form.getView().findViewById(R.id.btnSaveCreditCard).performClick();

        StandInServer.idleUntil(() -> ShadowToast.getLatestToast() != null, WAIT);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // No card record may exist for this user.
        assertTrue(Store.get().find("cards", c -> user.getId().equals(c.get("user_id").getAsString())).isEmpty());
        assertFalse(AppSession.getInstance().getMainUser().hasUnlockedContent("digital-concert-replay"));
    }

    /**
     * Returns the first AddCreditCardFragment attached, or null while none is attached yet, which
     * is why callers check for null.
     */
    private static Fragment form(AddCreditCardActivity payment) {
        for (Fragment f : payment.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddCreditCardFragment) return f;
        }
        return null;
    }
}
