/*
 * Holds the settings of one call-to-action button: three share-channel flags, a URL path, a
 * numeric id and a type string, all filled by Gson from the keys named on each field. It declares
 * no parser of its own.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ItineraryCtaButtons extends Response {

    @SerializedName("is_email_share_enabled")
    private boolean is_email_share_enabled;
    @SerializedName("is_fb_url_enabled")
    private boolean is_fb_url_enabled;
    @SerializedName("is_twitter_url_enabled")
    private boolean is_twitter_url_enabled;
    @SerializedName("url_path")
    private String url_path;
    /**
     * Numeric, unlike the string ids of the other responses here; an absent key leaves 0.
     */
    @SerializedName("_id")
    private int _id;
    @SerializedName("cta_button_type")
    private String cta_button_type;

    public boolean isIs_email_share_enabled() {
        return is_email_share_enabled;
    }

    public boolean isIs_fb_url_enabled() {
        return is_fb_url_enabled;
    }

    public boolean isIs_twitter_url_enabled() {
        return is_twitter_url_enabled;
    }

    public String getUrl_path() {
        return url_path;
    }

    public int get_id() {
        return _id;
    }

    public String getCta_button_type() {
        return cta_button_type;
    }
}
