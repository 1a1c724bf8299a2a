/*
 * Builds a Wallet payments client and the JSON request objects of the Google Pay API version 2 for
 * card payments. baseRequest and baseCardPaymentMethod are shared by both public requests. The
 * ready-to-pay check lists cards without tokenization, while the payment request adds Stripe
 * gateway tokenization, the transaction total and the merchant info. Both public requests return
 * null instead of throwing when a JSONException occurs.
 */
package com.obvomex.ObvoMex.donation;

import android.content.Context;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * The Google Pay requests of a donation (Google Pay API version 2): cards tokenized for the
 * Stripe gateway, and the client's merchant id.
 */
public class PaymentsUtil {

    private static final String GATEWAY = "stripe";

    public static PaymentsClient createPaymentsClient(Context context) {
        // The options are built fresh on each call, so each call yields a new client.
        Wallet.WalletOptions options = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        return Wallet.getPaymentsClient(context, options);
    }

    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * A full billing address is requested for every card payment built from this base.
     */
    private static JSONObject baseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("JCB").put("MASTERCARD").put("VISA"))
                .put("billingAddressRequired", true)
                .put("billingAddressParameters", new JSONObject().put("format", "FULL"));
        return new JSONObject().put("type", "CARD").put("parameters", parameters);
    }

    private static JSONObject cardPaymentMethod() throws JSONException {
        // The publishable key is read from string resources through AppDelegate's app context each
        // time a payment request is built.
        JSONObject tokenization = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", GATEWAY)
                        .put("stripe:version", "2018-10-31")
                        .put("stripe:publishableKey", AppDelegate.getAppContext().getString(R.string.STRIPE_PUBLISHABLE_KEY)));
        // baseCardPaymentMethod builds a new object on each call, so the tokenization is added to
        // a fresh copy and the ready-to-pay request never carries it.
        return baseCardPaymentMethod().put("tokenizationSpecification", tokenization);
    }

    /** Whether cards can be paid with here; null if the request can't be built. */
    public static JSONObject isReadyToPayRequest() {
        try {
            return baseRequest().put("allowedPaymentMethods", new JSONArray().put(baseCardPaymentMethod()));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The payment of the given amount in cents, in US dollars, to the client's merchant. */
    public static JSONObject getPaymentDataRequest(long priceCents) {
        try {
            // The session may have no client; the merchant id then becomes null.
            ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
            // Turns cents into a decimal string with no exponent: 1250 becomes "12.50", and 5
            // becomes "0.05".
            String price = BigDecimal.valueOf(priceCents).movePointLeft(2).toPlainString();
            JSONObject transaction = new JSONObject()
                    .put("totalPrice", price)
                    .put("totalPriceStatus", "FINAL")
                    .put("currencyCode", "USD");
            // org.json removes a key that is put with a null value, so with no client or no
            // merchant id, merchantInfo is sent as an empty object.
            JSONObject merchant = new JSONObject().put("merchantId", client != null ? client.getGoogle_pay_merchant_id() : null);
            return baseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod()))
                    .put("transactionInfo", transaction)
                    .put("merchantInfo", merchant);
        } catch (JSONException e) {
            return null;
        }
    }
}
