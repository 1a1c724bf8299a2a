/*
 * Gives Gson-based parsing for an answer mapped onto a type with no fields of its own, so only
 * what Response declares gets filled from the JSON.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class OverlayResponse extends Response {

    /**
     * The request type is not consulted; the whole object goes to parseGson.
     */
    public static final APIParsingModule<OverlayResponse> PARSER = new APIParsingModule<OverlayResponse>() {
        @Override
        public OverlayResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, OverlayResponse.class);
        }
    };
}
