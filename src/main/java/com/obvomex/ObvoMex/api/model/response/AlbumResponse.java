/*
 * Parses an album answer into this type by handing the JSON object and any REST error to
 * parseGson; no fields are declared here.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class AlbumResponse extends Response {

    public static final APIParsingModule<AlbumResponse> PARSER = new APIParsingModule<AlbumResponse>() {
        @Override
        public AlbumResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, AlbumResponse.class);
        }
    };
}
