/*
 * A model with one string setting read from "ooyala_bg_color"; it has no parser of its own.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class OoyalaSetting extends Response {

    @SerializedName("ooyala_bg_color")
    private String ooyala_bg_color;

    public String getOoyala_bg_color() {
        return ooyala_bg_color;
    }
}
