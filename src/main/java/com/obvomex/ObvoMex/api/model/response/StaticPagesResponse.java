/*
 * Legal and consent content read by Gson through PARSER: a cookie popup text, privacy policy and
 * terms texts, and two optional checkboxes, one for an additional policy and one for an email
 * opt-in. Each checkbox is described by a show flag, a required flag, its text and whether the box
 * starts ticked. Every flag defaults to false and every text to null when its key is absent.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class StaticPagesResponse extends Response {

    public static final APIParsingModule<StaticPagesResponse> PARSER = new APIParsingModule<StaticPagesResponse>() {
        @Override
        public StaticPagesResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, StaticPagesResponse.class);
        }
    };

    @SerializedName("cookie_policy_popup_text")
    private String cookie_policy_popup_text;
    /**
     * The additional-policy checkbox is spread over four independent keys (required, show, text,
     * checked by default), so nothing here stops required from being true while show is false.
     */
    @SerializedName("additional_policy_required")
    private boolean additional_policy_required;
    /**
     * The opt-in checkbox is made up of this required flag, optin_text_show, email_optin_text and
     * email_box_checked_by_default.
     */
    @SerializedName("optin_text_required")
    private boolean optin_text_required;
    @SerializedName("additional_policy_show")
    private boolean additional_policy_show;
    @SerializedName("additional_policy_text")
    private String additional_policy_text;
    @SerializedName("optin_text_show")
    private boolean optin_text_show;
    @SerializedName("email_optin_text")
    private String email_optin_text;
    @SerializedName("email_box_checked_by_default")
    private boolean email_box_checked_by_default;
    @SerializedName("additional_policy_box_checked_by_default")
    private boolean additional_policy_box_checked_by_default;
    /**
     * Stored exactly as given in the JSON, with no check of content or format.
     */
    @SerializedName("privacy_policy")
    private String privacy_policy;
    @SerializedName("terms_of_service")
    private String terms_of_service;

    public String getCookie_policy_popup_text() {
        return cookie_policy_popup_text;
    }

    public boolean isAdditional_policy_required() {
        return additional_policy_required;
    }

    public boolean isOptin_text_required() {
        return optin_text_required;
    }

    public boolean isAdditional_policy_show() {
        return additional_policy_show;
    }

    public String getAdditional_policy_text() {
        return additional_policy_text;
    }

    public boolean isOptin_text_show() {
        return optin_text_show;
    }

    public String getEmail_optin_text() {
        return email_optin_text;
    }

    public boolean isEmail_box_checked_by_default() {
        return email_box_checked_by_default;
    }

    public boolean isAdditional_policy_box_checked_by_default() {
        return additional_policy_box_checked_by_default;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public String getTerms_of_service() {
        return terms_of_service;
    }
}
