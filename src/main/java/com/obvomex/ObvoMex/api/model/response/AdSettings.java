/*
 * Reads an API answer into an AdSettings object by passing the whole JSON object and any REST
 * error to parseGson; the class declares no fields of its own.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class AdSettings extends Response {

    public static final APIParsingModule<AdSettings> PARSER = new APIParsingModule<AdSettings>() {
        @Override
        public AdSettings parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, AdSettings.class);
        }
    };
}
