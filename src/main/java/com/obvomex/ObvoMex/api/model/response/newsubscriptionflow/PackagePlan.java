/*
 * Gson builds a package from the server's JSON, including the nested Platform, Plan and Trial
 * objects. The flat per-period enabled, amount, label and merchandise flags sit beside them.
 * getPackagePrice picks a period's amount by the same 0 to 3 index that Plan.getSelectedPlan uses
 * for SKUs, so the price and the SKUs of one period are looked up with one number. Passing a
 * package between Android components turns the whole object into one JSON string and back. That is
 * why the nested classes need no Parcelable code of their own.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Stripe_Metadatas;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.List;

/**
 * A subscription package: its plans by period (monthly, annually, season pass, fixed period, or a
 * number of custom days) with their prices and store SKUs, its trial, the platforms it is sold
 * on, and the texts of its purchase screens.
 */
public class PackagePlan extends Response implements Parcelable {

    /**
     * Rebuilds the package from the single JSON string that writeToParcel wrote. When
     * objectFromJson returns null, the result is an empty PackagePlan with every field at its
     * default, never null.
     */
    public static final Creator<PackagePlan> CREATOR = new Creator<PackagePlan>() {
        @Override
        public PackagePlan createFromParcel(Parcel in) {
            PackagePlan plan = ConversionHelper.objectFromJson(in.readString(), PackagePlan.class);
            return plan != null ? plan : new PackagePlan();
        }

        @Override
        public PackagePlan[] newArray(int size) {
            return new PackagePlan[size];
        }
    };

    /**
     * Gson accepts either "id" or "_id" from the server but always writes "id", so the JSON put
     * into a parcel is read back through the main name.
     */
    @SerializedName(value = "id", alternate = {"_id"})
    private long _id;
    @SerializedName("title")
    private String title;
    @SerializedName("short_description")
    private String shortDescription;
    /**
     * Kept as the server's string, not a boolean; nothing in this class interprets it.
     */
    @SerializedName("is_active")
    private String is_active;
    @SerializedName("package_rank")
    private int package_rank;
    @SerializedName("membership_type")
    private String membership_type;
    @SerializedName("platform")
    private Platform platform;
    /**
     * Holds the SKUs per period, indexed by the same 0 to 3 subscription type as getPackagePrice.
     * It is null when the JSON has no plan object.
     */
    @SerializedName("plan")
    private Plan plan;
    /**
     * The nested Trial.enabled and the top-level trial_enabled are parsed from separate keys, so
     * they can differ; nothing here reconciles them.
     */
    @SerializedName("trial")
    private Trial trial;
    @SerializedName("trial_enabled")
    private boolean trial_enabled;
    @SerializedName("monthly_enabled")
    private boolean monthly_enabled;
    /**
     * Each period's amount is kept as the server's text, for example "9.99", and is never parsed
     * to a number in this class.
     */
    @SerializedName("monthly_amount")
    private String monthly_amount;
    @SerializedName("monthly_merchandise_fulfillment")
    private boolean monthly_merchandise_fulfillment;
    @SerializedName("annually_enabled")
    private boolean annually_enabled;
    @SerializedName("annually_amount")
    private String annually_amount;
    @SerializedName("annually_merchandise_fulfillment")
    private boolean annually_merchandise_fulfillment;
    @SerializedName("season_pass_enabled")
    private boolean season_pass_enabled;
    @SerializedName("season_pass_amount")
    private String season_pass_amount;
    @SerializedName("season_pass_label")
    private String season_pass_label;
    @SerializedName("season_pass_merchandise_fulfillment")
    private boolean season_pass_merchandise_fulfillment;
    @SerializedName("fixed_period_enabled")
    private boolean fixed_period_enabled;
    @SerializedName("fixed_period_amount")
    private String fixed_period_amount;
    @SerializedName("fixed_period_label")
    private String fixed_period_label;
    /**
     * The end date is kept as sent and unparsed, so its format is whatever the server uses.
     */
    @SerializedName("fixed_period_end_date")
    private String fixed_period_end_date;
    @SerializedName("fixed_period_merchandise_fulfillment")
    private boolean fixed_period_merchandise_fulfillment;
    /**
     * Stays 0 when the key is missing, like any absent int in this class.
     */
    @SerializedName("custom_days")
    private int custom_days;
    @SerializedName("android_description")
    private String android_description;
    @SerializedName("description_after_purchase")
    private String description_after_purchase;
    @SerializedName("android_tnc")
    private String android_tnc;
    @SerializedName("android_paid_tnc")
    private String android_paid_tnc;
    @SerializedName("buy_now")
    private String buy_now;
    @SerializedName("give_gift")
    private String give_gift;
    @SerializedName("enable_give_gift")
    private boolean enable_give_gift;
    /**
     * Null, not an empty list, when the key is absent.
     */
    @SerializedName("stripe_metadatas")
    private List<Stripe_Metadatas> stripeMetadatas;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * "Enable" for a package on sale.
     */
    public String getIs_active() {
        return is_active;
    }

    public int getPackage_rank() {
        return package_rank;
    }

    public String getMembership_type() {
        return membership_type;
    }

    public Platform getPlatform() {
        return platform;
    }

    public Plan getPlan() {
        return plan;
    }

    public Trial getTrial() {
        return trial;
    }

    public boolean isTrial_enabled() {
        return trial_enabled;
    }

    public boolean isMonthly_enabled() {
        return monthly_enabled;
    }

    public String getMonthly_amount() {
        return monthly_amount;
    }

    public boolean isMonthly_merchandise_fulfillment() {
        return monthly_merchandise_fulfillment;
    }

    public boolean isAnnually_enabled() {
        return annually_enabled;
    }

    public String getAnnually_amount() {
        return annually_amount;
    }

    /**
     * Returns the same field as getAnnually_amount; both names read annually_amount.
     */
    public String getAnnualAmount() {
        return annually_amount;
    }

    public boolean isAnnually_merchandise_fulfillment() {
        return annually_merchandise_fulfillment;
    }

    public boolean isSeason_pass_enabled() {
        return season_pass_enabled;
    }

    public String getSeason_pass_amount() {
        return season_pass_amount;
    }

    public String getSeason_pass_label() {
        return season_pass_label;
    }

    public boolean isSeason_pass_merchandise_fulfillment() {
        return season_pass_merchandise_fulfillment;
    }

    public boolean isFixed_period_enabled() {
        return fixed_period_enabled;
    }

    public String getFixed_period_amount() {
        return fixed_period_amount;
    }

    public String getFixed_period_label() {
        return fixed_period_label;
    }

    public String getFixed_period_end_date() {
        return fixed_period_end_date;
    }

    public boolean isFixed_period_merchandise_fulfillment() {
        return fixed_period_merchandise_fulfillment;
    }

    public int getCustom_days() {
        return custom_days;
    }

    /**
     * The price of a subscription type (Constants.SubscriptionTypeOrderedValue: 0 monthly,
     * 1 annually, 2 season pass, 3 fixed period).
     */
    public String getPackagePrice(int subscriptionType) {
        // For example, subscriptionType 2 returns season_pass_amount. Type 4 or -1 falls to the
        // default branch and returns null, and so does a known type whose amount was missing from
        // the JSON.
        switch (subscriptionType) {
            case 0:
                return monthly_amount;
            case 1:
                return annually_amount;
            case 2:
                return season_pass_amount;
            case 3:
                return fixed_period_amount;
            default:
                return null;
        }
    }

    public String getAndroid_description() {
        return android_description;
    }

    public String getDescription_after_purchase() {
        return description_after_purchase;
    }

    public String getAndroid_tnc() {
        return android_tnc;
    }

    public String getAndroid_paid_tnc() {
        return android_paid_tnc;
    }

    public String getBuy_now() {
        return buy_now;
    }

    public String getGive_gift() {
        return give_gift;
    }

    public boolean getEnable_give_gift() {
        return enable_give_gift;
    }

    public List<Stripe_Metadatas> getStripeMetadatas() {
        return stripeMetadatas;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a string goes into the parcel, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole package, nested objects included, becomes one string; flags is not used
        // because nothing else is written.
        dest.writeString(ConversionHelper.objectToJson(this));
    }

    /**
     * The platforms a package is sold on.
     */
    public static class Platform {
        @SerializedName("android")
        private boolean android;
        @SerializedName("hide_on_android")
        private boolean hide_on_android;
        /**
         * The three platform flags are read as sent, and this class sets no precedence between
         * android, hide_on_android and is_for_all.
         */
        @SerializedName("is_for_all")
        private boolean is_for_all;

        public boolean isAndroid() {
            return android;
        }

        public boolean isHide_on_android() {
            return hide_on_android;
        }

        public boolean isIs_for_all() {
            return is_for_all;
        }
    }

    /**
     * A package's free trial.
     */
    public static class Trial {
        @SerializedName("enabled")
        private boolean enabled;
        @SerializedName("title")
        private String title;
        /**
         * Holds the trial terms text, or null when the key is absent; unlike getTitle, its getter
         * passes null through.
         */
        @SerializedName("android_trial_tnc")
        private String android_trial_tnc;

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Never null.
         */
        public String getTitle() {
            // Gson leaves title null when the key is missing, and "" is returned in that case so
            // callers need no null check.
            return title != null ? title : "";
        }

        public String getAndroid_trial_tnc() {
            return android_trial_tnc;
        }
    }
}
