/*
 * A plain Gson model with no parser of its own and no setters, so its values come only from Gson
 * reading JSON with the keys shown. Serializing it writes the same keys back, and the transient
 * base fields are left out.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The package the user picked on the package list, with the chosen plan and its texts, handed to the purchase screen in a bundle.
 */
public class PackagePlans extends Response {

    @SerializedName("title")
    private String title;
    /**
     * The key keeps the spelling "Lable" to match the JSON; changing it would stop Gson from
     * filling this field.
     */
    @SerializedName("selected_plan_Lable")
    private String selected_plan_Lable;
    @SerializedName("selected_sku_type")
    private int selected_sku_type;
    @SerializedName("selected_plan_type")
    private int selected_plan_type;
    @SerializedName("trial_title")
    private String trialTitle;
    @SerializedName("trial_description_text")
    private String trialDescriptionText;
    @SerializedName("paid_description")
    private String paid_description;
    /**
     * A nested object mapped to PlanSKUInfoData; null when the answer lacks it.
     */
    @SerializedName("selected_plan_sku")
    private PlanSKUInfoData selectedPlanSKU;
    @SerializedName("fixed_period_start_date")
    private String fixed_period_start_date;

    public String getTitle() {
        return title;
    }

    public String getSelected_plan_Lable() {
        return selected_plan_Lable;
    }

    public int getSelected_sku_type() {
        return selected_sku_type;
    }

    public int getSelected_plan_type() {
        return selected_plan_type;
    }

    public String getTrialTitle() {
        return trialTitle;
    }

    public String getTrialDescriptionText() {
        return trialDescriptionText;
    }

    public String getPaid_description() {
        return paid_description;
    }

    public PlanSKUInfoData getSelectedPlanSKU() {
        return selectedPlanSKU;
    }

    public String getFixed_period_start_date() {
        return fixed_period_start_date;
    }
}
