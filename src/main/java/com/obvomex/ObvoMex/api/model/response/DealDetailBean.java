/*
 * Holds the sold-out state of a deal, read by Gson through PARSER: a flag and the text to show.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class DealDetailBean extends Response {

    public static final APIParsingModule<DealDetailBean> PARSER = new APIParsingModule<DealDetailBean>() {
        @Override
        public DealDetailBean parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, DealDetailBean.class);
        }
    };

    /**
     * Defaults to false when the key is missing, so the deal reads as available.
     */
    @SerializedName("is_sold_out")
    private boolean is_sold_out;
    /**
     * Null when the server sends no text.
     */
    @SerializedName("sold_out_text")
    private String sold_out_text;

    public boolean isIs_sold_out() {
        return is_sold_out;
    }

    public String getSold_out_text() {
        return sold_out_text;
    }
}
