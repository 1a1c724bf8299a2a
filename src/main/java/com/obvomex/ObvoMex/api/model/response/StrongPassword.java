/*
 * Declares no fields of its own. PARSER hands the JSON object, the request's error and this class
 * to parseGson, so only fields inherited from Response can be filled.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class StrongPassword extends Response {

    public static final APIParsingModule<StrongPassword> PARSER = new APIParsingModule<StrongPassword>() {
        @Override
        public StrongPassword parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, StrongPassword.class);
        }
    };
}
