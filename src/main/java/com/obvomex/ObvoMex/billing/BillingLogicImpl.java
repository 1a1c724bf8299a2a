package com.obvomex.ObvoMex.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

import org.json.JSONObject;

/**
 * The store-billing side of a plan: turns a purchase's (or a free plan's) details into the
 * session's subscription through the store's billing client. This build has no store billing
 * (Billing binds no store service), so like every payment stand-in here it answers unpaid: it
 * records no subscription.
 */
public class BillingLogicImpl {

    private final Billing iabClient;

    public BillingLogicImpl(Billing iabClient, ObvoMexClient client) {
        this.iabClient = iabClient;
    }

    public void processSubscriptionDetails(Object purchase, Context context, JSONObject details, Object listener,
                                           boolean freePlan, Activity activity, Activity hostActivity) {
        Log.i("BillingLogicImpl", "no store billing" + (iabClient == null ? " client" : "") + ": plan " + details + " not recorded");
    }
}
