/*
 * A response type with no fields of its own: PARSER maps the JSON into this class through
 * parseGson with the error object and ignores the request type, so the result carries only what
 * the Response base class holds.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class LiveAnimation extends Response {

    public static final APIParsingModule<LiveAnimation> PARSER = new APIParsingModule<LiveAnimation>() {
        @Override
        public LiveAnimation parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, LiveAnimation.class);
        }
    };
}
