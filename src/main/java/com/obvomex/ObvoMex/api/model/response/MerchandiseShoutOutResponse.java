/*
 * Reads the answer to saving a shout-out into one model holding its id; PARSER passes the JSON and
 * the request's error to parseGson.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class MerchandiseShoutOutResponse extends Response {

    public static final APIParsingModule<MerchandiseShoutOutResponse> PARSER = new APIParsingModule<MerchandiseShoutOutResponse>() {
        @Override
        public MerchandiseShoutOutResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, MerchandiseShoutOutResponse.class);
        }
    };

    /** The saved shout-out details, sent again with the payment. */
    @SerializedName("id")
    private int id;

    /**
     * id is an int, so a missing "id" key reads as 0.
     */
    public int getId() {
        return id;
    }
}
