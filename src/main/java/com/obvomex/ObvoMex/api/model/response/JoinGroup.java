/*
 * Declares no fields of its own: PARSER hands the whole JSON object and the request's RestError to
 * parseGson, so the result carries only what the base Response type keeps.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class JoinGroup extends Response {

    public static final APIParsingModule<JoinGroup> PARSER = new APIParsingModule<JoinGroup>() {
        @Override
        public JoinGroup parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, JoinGroup.class);
        }
    };
}
