package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.google.gson.annotations.SerializedName;

/**
 * The Play Store SKUs of one subscription type: the paid one and the one with a trial.
 */
public class PlanSkus {

    @SerializedName("android_sku")
    private String android_sku;
    @SerializedName("android_trial_sku")
    private String android_trial_sku;

    public String getAndroid_sku() {
        return android_sku;
    }

    public String getAndroid_trial_sku() {
        return android_trial_sku;
    }
}
