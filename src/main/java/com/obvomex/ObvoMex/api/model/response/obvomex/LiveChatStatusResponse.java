/*
 * Response for the live-chat state, a boolean status and a title, filled by PARSER through
 * parseGson from the status and title keys. The getters return the values unchanged; if nothing
 * sets them, status is false and title is null.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class LiveChatStatusResponse extends Response {

    public static final APIParsingModule<LiveChatStatusResponse> PARSER = new APIParsingModule<LiveChatStatusResponse>() {
        @Override
        public LiveChatStatusResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, LiveChatStatusResponse.class);
        }
    };

    @SerializedName("status")
    private boolean status;
    @SerializedName("title")
    private String title;

    public boolean getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
