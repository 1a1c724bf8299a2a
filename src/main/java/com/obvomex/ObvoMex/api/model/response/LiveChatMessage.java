package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message of a live chat: a discussion message sent while a live event runs.
 */
public class LiveChatMessage extends Message {

    public static final APIParsingModule<LiveChatMessage> PARSER = new APIParsingModule<LiveChatMessage>() {
        @Override
        public LiveChatMessage parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, LiveChatMessage.class);
        }
    };

    /**
     * The messages of "messages", or of a bare array (which the client hands over as
     * "wrap_array").
     */
    public static final APIParsingModule<ResponseList<LiveChatMessage>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<LiveChatMessage>>() {
        @Override
        public ResponseList<LiveChatMessage> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<LiveChatMessage> list = new ResponseList<>();
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, jsonObject.has("messages") ? "messages" : "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, LiveChatMessage.class));
                }
            }
            return list;
        }
    };
}
