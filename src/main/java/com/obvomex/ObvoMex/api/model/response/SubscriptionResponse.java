/*
 * The user's subscriptions as read by Gson through PARSER: the package subscriptions, coupons, an
 * auto-renew flag, the device type, and a change-plan link with a flag for opening it embedded. It
 * also holds flags and texts for hiding presales and merchandise from trial users.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

public class SubscriptionResponse extends Response {

    public static final APIParsingModule<SubscriptionResponse> PARSER = new APIParsingModule<SubscriptionResponse>() {
        @Override
        public SubscriptionResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, SubscriptionResponse.class);
        }
    };

    /**
     * Both lists come from JSON arrays; a missing key leaves them null rather than empty, so check
     * before iterating.
     */
    @SerializedName("subscriptions")
    private List<PackageSubscription> subscriptions;
    @SerializedName("auto_renew")
    private boolean auto_renew;
    @SerializedName("coupons")
    private List<Coupons> coupons;
    /**
     * Each hide flag pairs with a text: presales_hide_for_trial_users with presales_hide_text, and
     * merchandise_hide_for_trial_users with merchandise_hide_text. The two pairs are independent
     * of each other.
     */
    @SerializedName("presales_hide_text")
    private String presales_hide_text;
    @SerializedName("presales_hide_for_trial_users")
    private boolean presales_hide_for_trial_users;
    @SerializedName("merchandise_hide_for_trial_users")
    private boolean merchandise_hide_for_trial_users;
    @SerializedName("merchandise_hide_text")
    private String merchandise_hide_text;
    @SerializedName("devicetype")
    private String devicetype;
    @SerializedName("change_my_plan_url")
    private String change_my_plan_url;
    /**
     * Read together with change_my_plan_url; false when the key is absent.
     */
    @SerializedName("change_my_plan_url_embedded")
    private boolean change_my_plan_url_embedded;

    public List<PackageSubscription> getSubscriptions() {
        return subscriptions;
    }

    public boolean getAuto_renew() {
        return auto_renew;
    }

    public List<Coupons> getCoupons() {
        return coupons;
    }

    public String getPresales_hide_text() {
        return presales_hide_text;
    }

    public boolean isPresales_hide_for_trial_users() {
        return presales_hide_for_trial_users;
    }

    public boolean isMerchandise_hide_for_trial_users() {
        return merchandise_hide_for_trial_users;
    }

    public String getMerchandise_hide_text() {
        return merchandise_hide_text;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getChange_my_plan_url() {
        return change_my_plan_url;
    }

    public boolean getChange_my_plan_url_embedded() {
        return change_my_plan_url_embedded;
    }
}
