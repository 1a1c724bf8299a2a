/*
 * Holds referral settings: an on/off flag, a call-to-action text and a coin amount as a double.
 * Missing keys give false, null and 0.0.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class ReferralData extends Response {

    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("cta_text")
    private String cta_text;
    /** what the referring user is given */
    @SerializedName("coins")
    private double coins;

    public boolean isEnabled() {
        return enabled;
    }

    public String getCta_text() {
        return cta_text;
    }

    public double getCoins() {
        return coins;
    }
}
