/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet), which no registry here
 * serves. No Google Pay service runs beside this build: the client is never ready to pay and a
 * payment is always declined. Written from the app's callers.
 */
package com.google.android.gms.wallet;

/** Asks whether the given payment methods can be used: the request's JSON. */
public final class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
