package com.obvomex.ObvoMex.listeners;

/**
 * Pays for the chosen subscription with a card.
 */
public interface SubscriptionPurchaseListener {

    void makeSubscriptionPayment(String cardId, boolean isAutoRenew);
}
