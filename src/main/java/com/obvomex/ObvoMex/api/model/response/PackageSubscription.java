/*
 * Describes one package subscription: whether it is active, canceled or in trial, its price,
 * dates, renewal and payment details, and its Stripe metadata. Gson fills the fields from the keys
 * shown. Dates, price and period stay plain strings, so any parsing or formatting is left to
 * callers. There is no parser in this class, and package_type is the only field with a setter.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class PackageSubscription extends Response {

    /**
     * Booleans missing from the JSON read as false, so an absent "is_current_active" looks the
     * same as an inactive subscription.
     */
    @SerializedName("is_current_active")
    private boolean is_current_active;
    @SerializedName("package_type")
    private String package_type;
    /**
     * packageID is read from "package_id", while _id below comes from a separate "_id" key.
     */
    @SerializedName("package_id")
    private int packageID;
    @SerializedName("product_sku_id")
    private String product_sku_id;
    @SerializedName("is_canceled")
    private boolean is_canceled;
    @SerializedName("is_in_trial")
    private boolean is_in_trial;
    @SerializedName("package_rank")
    private int package_rank;
    @SerializedName("payment_mode")
    private String payment_mode;
    @SerializedName("type")
    private String type;
    @SerializedName("end_date")
    private String end_date;
    @SerializedName("package_name")
    private String package_name;
    @SerializedName("price")
    private String price;
    /**
     * A missing key reads as 0 days.
     */
    @SerializedName("trial_remaining_days")
    private int trial_remaining_days;
    @SerializedName("time_period")
    private String time_period;
    @SerializedName("start_date")
    private String start_date;
    @SerializedName("auto_renew")
    private boolean auto_renew;
    @SerializedName("device_type")
    private String device_type;
    @SerializedName("created_by_admin")
    private boolean created_by_admin;
    @SerializedName("auto_renewal_prompt_message")
    private String auto_renewal_prompt_message;
    @SerializedName("_id")
    private int _id;
    /**
     * A nested object mapped to Stripe_Metadatas; null when the answer has none.
     */
    @SerializedName("stripe_metadata")
    private Stripe_Metadatas stripeMetadata;

    public boolean isIs_current_active() {
        return is_current_active;
    }

    public String getPackage_type() {
        return package_type;
    }

    public int getPackageID() {
        return packageID;
    }

    public String getProduct_sku_id() {
        return product_sku_id;
    }

    public boolean isIs_canceled() {
        return is_canceled;
    }

    public boolean isIs_in_trial() {
        return is_in_trial;
    }

    public int getPackage_rank() {
        return package_rank;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getType() {
        return type;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPrice() {
        return price;
    }

    public int getTrial_remaining_days() {
        return trial_remaining_days;
    }

    public String getTime_period() {
        return time_period;
    }

    public String getStart_date() {
        return start_date;
    }

    public boolean isAuto_renew() {
        return auto_renew;
    }

    public String getDevice_type() {
        return device_type;
    }

    public boolean isCreated_by_admin() {
        return created_by_admin;
    }

    public String getAuto_renewal_prompt_message() {
        return auto_renewal_prompt_message;
    }

    public int get_id() {
        return _id;
    }

    /**
     * The only setter, so package_type is the one field that can change after parsing; later
     * getPackage_type() calls return the new value.
     */
    public void setPackage_type(String package_type) {
        this.package_type = package_type;
    }

    public Stripe_Metadatas getStripeMetadata() {
        return stripeMetadata;
    }
}
