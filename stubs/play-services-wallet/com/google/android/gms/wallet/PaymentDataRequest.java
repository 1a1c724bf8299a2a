/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet), which no registry here
 * serves. No Google Pay service runs beside this build: the client is never ready to pay and a
 * payment is always declined. Written from the app's callers.
 */
package com.google.android.gms.wallet;

/** A payment to ask for: the request's JSON. */
public final class PaymentDataRequest {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
