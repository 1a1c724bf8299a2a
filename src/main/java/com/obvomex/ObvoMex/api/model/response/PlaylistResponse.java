/*
 * Parses a playlist answer. The class declares no fields, so the model PARSER gets from parseGson
 * holds only base Response data.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class PlaylistResponse extends Response {

    public static final APIParsingModule<PlaylistResponse> PARSER = new APIParsingModule<PlaylistResponse>() {
        @Override
        public PlaylistResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, PlaylistResponse.class);
        }
    };
}
