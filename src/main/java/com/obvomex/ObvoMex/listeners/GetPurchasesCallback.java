package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.dao.PurchaseDetails;

/**
 * Answers a request for the user's store purchases (null when there are none).
 */
public interface GetPurchasesCallback {

    void gotPurchasesInformationCallback(PurchaseDetails purchaseDetails);
}
