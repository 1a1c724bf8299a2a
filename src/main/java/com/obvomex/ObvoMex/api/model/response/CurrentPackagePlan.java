/*
 * Mixes values Gson reads from the API (payment mode, package id, type, rank and trial flag) with
 * sku_Id and canceled, which carry no @SerializedName. Every field has a setter, so code can build
 * or amend a plan locally after parsing. The numeric fields are primitives and read 0 when their
 * keys are missing.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The package plan the user is subscribed to: its id, rank, subscription type, store SKU, payment mode and trial and cancel state.
 */
public class CurrentPackagePlan extends Response {

    @SerializedName("payment_mode")
    private String payment_mode;
    /**
     * 0 when the key is absent, the same value as an unset plan.
     */
    @SerializedName("package_id")
    private int package_id;
    @SerializedName("type")
    private int type;
    /**
     * A primitive int, 0 when absent, which callers cannot tell apart from a real rank of 0.
     */
    @SerializedName("package_rank")
    private int package_rank;
    @SerializedName("is_in_trial")
    private boolean is_in_trial;
    /**
     * These two are not annotated and are filled through their setters.
     */
    private String sku_Id;
    private boolean canceled;

    public String getPayment_mode() {
        return payment_mode;
    }

    public int getPackage_id() {
        return package_id;
    }

    public int getType() {
        return type;
    }

    public int getPackage_rank() {
        return package_rank;
    }

    public boolean isIs_in_trial() {
        return is_in_trial;
    }

    /**
     * Setters overwrite the parsed values in place; the object is shared by whoever holds it.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public void setPackage_rank(int package_rank) {
        this.package_rank = package_rank;
    }

    public void setSku_Id(String sku_Id) {
        this.sku_Id = sku_Id;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public void setIs_in_trial(boolean is_in_trial) {
        this.is_in_trial = is_in_trial;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
