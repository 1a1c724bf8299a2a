/*
 * Holds the string Gson reads from the "code" key of one coupon entry.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One coupon code.
 */
public class Codes {

    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
