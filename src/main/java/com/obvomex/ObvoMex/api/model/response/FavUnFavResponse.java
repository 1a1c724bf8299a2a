/*
 * Parses the reply to a favourite or unfavourite request: PARSER passes the JSON object and the
 * request's RestError to parseGson, which builds this class from them.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class FavUnFavResponse extends Response {

    public static final APIParsingModule<FavUnFavResponse> PARSER = new APIParsingModule<FavUnFavResponse>() {
        @Override
        public FavUnFavResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, FavUnFavResponse.class);
        }
    };
}
