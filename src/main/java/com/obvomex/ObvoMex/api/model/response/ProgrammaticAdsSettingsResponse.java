/*
 * Parses the programmatic ads settings answer through PARSER and parseGson. With no fields
 * declared here, the result carries only base Response state, such as the request's error.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class ProgrammaticAdsSettingsResponse extends Response {

    public static final APIParsingModule<ProgrammaticAdsSettingsResponse> PARSER = new APIParsingModule<ProgrammaticAdsSettingsResponse>() {
        @Override
        public ProgrammaticAdsSettingsResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, ProgrammaticAdsSettingsResponse.class);
        }
    };
}
