/*
 * Holds the subscription settings the server sends: texts, icon and URL strings, start and end
 * date strings, and three flags, all filled by Gson through the key on each field. Nothing is
 * parsed or checked here. Dates stay raw strings, and every getter returns its field as read, with
 * null for an absent string key and false for an absent flag.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class SubscriptionControlBean extends Response {

    /**
     * Kept as the raw string from the server, so any date parsing falls to the code that reads it.
     */
    @SerializedName("fixed_price_start_date")
    private String fixed_price_start_date;
    @SerializedName("fixed_price_enabled")
    private boolean fixed_price_enabled;
    @SerializedName("subscription_program_name")
    private String subscription_program_name;
    @SerializedName("subscription_icon")
    private String subscription_icon;
    @SerializedName("subscription_small_icon")
    private String subscription_small_icon;
    @SerializedName("cancel_subscription_ios_popup_text")
    private String cancel_subscription_ios_popup_text;
    @SerializedName("subscription_auto_renew_popup_text")
    private String subscription_auto_renew_popup_text;
    @SerializedName("change_subscription_ios_popup_text")
    private String change_subscription_ios_popup_text;
    @SerializedName("subscription_info_android")
    private String subscription_info_android;
    @SerializedName("fixed_price_end_date")
    private String fixed_price_end_date;
    @SerializedName("avp_description")
    private String avp_description;
    @SerializedName("subscription_overlay_description")
    private String subscription_overlay_description;
    /**
     * Gson matches key strings exactly as written, so alt_puchase_url, open_internaly and
     * _alt_purchase_enabled must keep this spelling to keep matching the answer. The Java field
     * names can change without affecting the mapping.
     */
    @SerializedName("alt_puchase_url")
    private String alt_puchase_url;
    /**
     * The field name differs from its key; only the annotation value ties it to the JSON.
     */
    @SerializedName("open_internaly")
    private boolean openInternaly;
    @SerializedName("subscription_overlay_title")
    private String subscription_overlay_title;
    @SerializedName("subscription_url_text")
    private String subscription_url_text;
    @SerializedName("_alt_purchase_enabled")
    private boolean _alt_purchase_enabled;
    @SerializedName("alt_puchase_url_text")
    private String alt_puchase_url_text;

    public String getFixed_price_start_date() {
        return fixed_price_start_date;
    }

    public boolean isFixed_price_enabled() {
        return fixed_price_enabled;
    }

    public String getSubscription_program_name() {
        return subscription_program_name;
    }

    public String getSubscription_icon() {
        return subscription_icon;
    }

    public String getSubscription_small_icon() {
        return subscription_small_icon;
    }

    public String getCancel_subscription_ios_popup_text() {
        return cancel_subscription_ios_popup_text;
    }

    public String getSubscription_auto_renew_popup_text() {
        return subscription_auto_renew_popup_text;
    }

    public String getChange_subscription_ios_popup_text() {
        return change_subscription_ios_popup_text;
    }

    public String getSubscription_info_android() {
        return subscription_info_android;
    }

    public String getFixed_price_end_date() {
        return fixed_price_end_date;
    }

    public String getAvp_description() {
        return avp_description;
    }

    public String getSubscription_overlay_description() {
        return subscription_overlay_description;
    }

    public String getAlt_puchase_url() {
        return alt_puchase_url;
    }

    /**
     * Returns false when open_internaly is absent from the answer.
     */
    public boolean isopenInternaly() {
        return openInternaly;
    }

    public String getSubscription_overlay_title() {
        return subscription_overlay_title;
    }

    public String getSubscription_url_text() {
        return subscription_url_text;
    }

    /**
     * False unless the answer carries _alt_purchase_enabled as true; the leading underscore is
     * part of the key.
     */
    public boolean is_alt_purchase_enabled() {
        return _alt_purchase_enabled;
    }

    public String getAlt_puchase_url_text() {
        return alt_puchase_url_text;
    }
}
