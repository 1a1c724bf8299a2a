/*
 * Gson fills the purchase-form flags from JSON through PARSER. The current-plan fields are
 * transient, so Gson neither reads nor writes them, and they stay at 0 or null until
 * setCurrentPlan is called. Callers must therefore parse first and record the plan afterwards,
 * because each parse produces a new object without a plan.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The client's package plans for this platform, the purchase form's settings, and the plan the user is on.
 */
public class SubscriptionPackageData extends Response {

    public static final APIParsingModule<SubscriptionPackageData> PARSER = new APIParsingModule<SubscriptionPackageData>() {
        @Override
        public SubscriptionPackageData parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, SubscriptionPackageData.class);
        }
    };

    @SerializedName("gender_required")
    private boolean gender_required;
    @SerializedName("location_required")
    private boolean location_required;
    /**
     * Show and required are separate keys, so a field can be shown but optional, and nothing here
     * checks required against show.
     */
    @SerializedName("gender_show")
    private boolean gender_show;
    @SerializedName("location_show")
    private boolean location_show;
    @SerializedName("show_change_subscription_level")
    private boolean show_change_subscription_level;
    private transient int currentPackageId;
    private transient String currentSkuId;
    private transient String currentPackageType;
    private transient CurrentPackagePlan currentPackagePlan;

    public boolean isGender_required() {
        return gender_required;
    }

    public boolean isLocation_required() {
        return location_required;
    }

    public boolean isGender_show() {
        return gender_show;
    }

    public boolean isLocation_show() {
        return location_show;
    }

    public boolean showChangeSubscriptionLevel() {
        return show_change_subscription_level;
    }

    /**
     * Records the plan the user is subscribed to.
     */
    public void setCurrentPlan(int packageId, String skuId, String packageType, CurrentPackagePlan currentPackagePlan) {
        // All four values are overwritten together with no checks, so a null argument clears that
        // part of the plan, and a later call replaces an earlier one entirely.
        this.currentPackageId = packageId;
        this.currentSkuId = skuId;
        this.currentPackageType = packageType;
        this.currentPackagePlan = currentPackagePlan;
    }
}
