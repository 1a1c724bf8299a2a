/*
 * Wraps one NewsFeedItem under the card key, together with the server's current_time string.
 * PARSER passes the JSON and any RestError to parseGson, which builds the whole object, including
 * the nested card.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class SingleCard extends Response {

    public static final APIParsingModule<SingleCard> PARSER = new APIParsingModule<SingleCard>() {
        @Override
        public SingleCard parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, SingleCard.class);
        }
    };

    @SerializedName("card")
    private NewsFeedItem card;
    @SerializedName("current_time")
    private String current_time;

    public NewsFeedItem getCard() {
        return card;
    }

    public String getCurrent_time() {
        return current_time;
    }

    /**
     * Lets a caller put another card in place after parsing; current_time keeps its parsed value.
     */
    public void setCard(NewsFeedItem card) {
        this.card = card;
    }
}
