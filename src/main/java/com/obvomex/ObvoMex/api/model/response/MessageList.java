/*
 * Holds one page of a discussion as parsed by PARSER: the messages under "messages" and the count
 * under "messages_count".
 */
package com.obvomex.ObvoMex.api.model.response;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * One page of a discussion's messages.
 */
public class MessageList extends Response {

    /**
     * Null when the answer has no "messages" key.
     */
    @SerializedName("messages")
    private List<Message> messages;

    /** The group's message count, replies included. */
    @SerializedName("messages_count")
    private int messagesCount;

    public static final APIParsingModule<MessageList> PARSER = new APIParsingModule<MessageList>() {
        @Override
        public MessageList parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, MessageList.class);
        }
    };

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Taken from the answer rather than counted from the list, so it can differ from
     * getMessages().size().
     */
    public int getMessagesCount() {
        return messagesCount;
    }
}
