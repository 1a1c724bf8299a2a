/*
 * Carries one session id nested a level down under "data", read by Gson through PARSER and reached
 * through getData().getTass_id().
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class TammSessionResponse extends Response {

    public static final APIParsingModule<TammSessionResponse> PARSER = new APIParsingModule<TammSessionResponse>() {
        @Override
        public TammSessionResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, TammSessionResponse.class);
        }
    };

    /**
     * When "data" is absent, getData returns null, so guard before calling getTass_id.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The analytics session the host started. */
    public static class Data {
        @SerializedName("tass_id")
        private String tass_id;

        public String getTass_id() {
            return tass_id;
        }
    }
}
