/*
 * Reads one flag from the answer, under the key _obvomex_vip, through a parser that passes the
 * whole JSON object and the request's error to parseGson.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class AlternateSubscritionObject extends Response {

    /**
     * The request type is ignored, so every request builds the same kind of object.
     */
    public static final APIParsingModule<AlternateSubscritionObject> PARSER = new APIParsingModule<AlternateSubscritionObject>() {
        @Override
        public AlternateSubscritionObject parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, AlternateSubscritionObject.class);
        }
    };

    /**
     * False when the key is missing, because Gson leaves a primitive at its default.
     */
    @SerializedName("_obvomex_vip")
    private boolean _obvomex_vip;

    public boolean is_obvomex_vip() {
        return _obvomex_vip;
    }
}
