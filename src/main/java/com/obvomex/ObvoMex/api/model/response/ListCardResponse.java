/*
 * Unwraps a card answer: PARSER maps the JSON object through parseGson, and the object nested
 * under "card" becomes the AddCardResponse that getCard returns. The card is null when that key is
 * absent.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class ListCardResponse extends Response {

    public static final APIParsingModule<ListCardResponse> PARSER = new APIParsingModule<ListCardResponse>() {
        @Override
        public ListCardResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, ListCardResponse.class);
        }
    };

    @SerializedName("card")
    private AddCardResponse card;

    public AddCardResponse getCard() {
        return card;
    }
}
