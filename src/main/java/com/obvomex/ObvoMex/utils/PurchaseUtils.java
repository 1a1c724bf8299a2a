/*
 * Registers with the activity's billing manager as a BillingStateListener, keyed by a token. It
 * answers purchase queries by calling the supplied callback at once with null.
 */
package com.obvomex.ObvoMex.utils;

import android.util.Log;

import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.listeners.GetPurchasesCallback;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

/**
 * Provides the place holder for the purchase manager.
 */
public class PurchaseUtils implements BillingStateListener {

    private GetPurchasesCallback purchasesCallback;

    private BaseActivity baseActivity;

    /**
     * Derived from this object's hashCode, so each instance registers under its own key.
     */
    private int billingManagerRequestToken = hashCode();

    public PurchaseUtils(BaseActivity baseActivity){
        this.baseActivity = baseActivity;
        this.baseActivity.getBilling().addListener(billingManagerRequestToken, this);
    }

    public void getUserPurchases(GetPurchasesCallback _callback){
        try {
            // The callback is stored before the request, and any exception it throws is caught and
            // printed here.
            purchasesCallback = _callback;
            requestPurchase();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestPurchase() {
        Log.e("PurchaseUtils", "test");
        purchasesCallback.gotPurchasesInformationCallback(null);
    }
}
