/*
 * Parses the reply to a genre lookup by id: PARSER passes the JSON object and RestError to
 * parseGson, which builds this class from them.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class GenreFromIdResponse extends Response {

    public static final APIParsingModule<GenreFromIdResponse> PARSER = new APIParsingModule<GenreFromIdResponse>() {
        @Override
        public GenreFromIdResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, GenreFromIdResponse.class);
        }
    };
}
