/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet), which no registry here
 * serves. No Google Pay service runs beside this build: the client is never ready to pay and a
 * payment is always declined. Written from the app's callers.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

/** A payment Google Pay made: its JSON (payment method and token), carried in a result Intent. */
public final class PaymentData {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.EXTRA_PAYMENT_DATA";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** The payment an activity result carries, or null when it carries none. */
    public static PaymentData getFromIntent(Intent intent) {
        String json = intent != null ? intent.getStringExtra(EXTRA_PAYMENT_DATA) : null;
        return json != null ? new PaymentData(json) : null;
    }

    public String toJson() {
        return json;
    }
}
