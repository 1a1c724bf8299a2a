/*
 * Parses a reply that lists call-to-action buttons for a feed filter: PARSER hands the JSON object
 * and RestError to parseGson, which fills ctaButtons from the "cta_buttons" array.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class FeedFilterCtaResponse extends Response {

    public static final APIParsingModule<FeedFilterCtaResponse> PARSER = new APIParsingModule<FeedFilterCtaResponse>() {
        @Override
        public FeedFilterCtaResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, FeedFilterCtaResponse.class);
        }
    };

    @SerializedName("cta_buttons")
    private List<CTAButtonBean> ctaButtons;

    /**
     * Returns the parsed list itself, not a copy; null when the reply carried no "cta_buttons"
     * key, since the field has no initializer.
     */
    public List<CTAButtonBean> getCtaButtons() {
        return ctaButtons;
    }
}
