package com.obvomex.ObvoMex.dao;

/**
 * A store purchase of the user, as handed to GetPurchasesCallback: its token, subscription type and
 * subscription name.
 */
public class PurchaseDetails {

    private String purchaseToken;
    private int subscriptionType;
    private String subs_name;

    public PurchaseDetails(String purchaseToken, int subscriptionType, String subs_name) {
        this.purchaseToken = purchaseToken;
        this.subscriptionType = subscriptionType;
        this.subs_name = subs_name;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public String getSubs_name() {
        return subs_name;
    }
}
