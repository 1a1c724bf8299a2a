/*
 * Parses a bare array answer, found under "wrap_array", into a list of OutOfStockItemStatus
 * entries through PARSER and parseGson.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.model.response.obvomex.OutOfStockItemStatus;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

public class OutOfStockResponse extends Response {

    public static final APIParsingModule<OutOfStockResponse> PARSER = new APIParsingModule<OutOfStockResponse>() {
        @Override
        public OutOfStockResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, OutOfStockResponse.class);
        }
    };

    /**
     * Gson maps the whole array in one step. The list is null when the key is missing, and
     * non-object entries are not filtered out first, unlike in the hand-written list parsers.
     */
    @SerializedName("wrap_array")
    private List<OutOfStockItemStatus> wrap_array;

    public List<OutOfStockItemStatus> getWrap_array() {
        return wrap_array;
    }
}
