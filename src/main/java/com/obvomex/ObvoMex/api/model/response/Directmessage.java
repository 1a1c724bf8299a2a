/*
 * Models one direct message, with its sender and recipient as nested GuestUser objects. It is read
 * by Gson either one at a time through PARSER or as a list through PARSER_OF_ARRAY. The list
 * parser picks its source array by key presence, parses each object element on its own, and
 * attaches the request's RestError to the list.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A direct message between two users. The local store keeps it as a DirectMessage.
 */
public class Directmessage extends Response {

    public static final APIParsingModule<Directmessage> PARSER = new APIParsingModule<Directmessage>() {
        @Override
        public Directmessage parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, Directmessage.class);
        }
    };

    /**
     * The messages of "directmessages", or of a bare array (which the client hands over as
     * "wrap_array").
     */
    public static final APIParsingModule<ResponseList<Directmessage>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Directmessage>>() {
        @Override
        public ResponseList<Directmessage> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<Directmessage> list = new ResponseList<>();
            // Set before reading so the error is kept even when no messages are parsed.
            list.setRestError(restError);
            if (jsonObject != null) {
                // "directmessages" wins whenever it is present; for example,
                // {"directmessages":[…]} is read from that key, and only otherwise is "wrap_array"
                // used.
                JSONArray array = optJSONArray(jsonObject, jsonObject.has("directmessages") ? "directmessages" : "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Non-object elements are skipped, so the list may hold fewer messages than
                    // the array.
                    if (item != null) list.add(parseGson(item, restError, Directmessage.class));
                }
            }
            return list;
        }
    };

    /**
     * Accepts the id under either "_id" or "id"; if both appear, Gson keeps the one it reads last.
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("conversation_id")
    private String conversationId;
    @SerializedName("text")
    private String text;
    @SerializedName("photo_url")
    private String photoUrl;
    /**
     * Kept as the raw string from the answer; it is not parsed into a date here.
     */
    @SerializedName("created_at")
    private String createdDate;
    /**
     * A primitive boolean, so a message without "has_read" counts as unread.
     */
    @SerializedName("has_read")
    private boolean hasRead;
    @SerializedName("deleted")
    private boolean deleted;
    /**
     * Parsed as a nested object; null when the key is absent.
     */
    @SerializedName("created_by")
    private GuestUser createdBy;
    @SerializedName("recipient")
    private GuestUser recipient;

    public String getId() {
        return id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getText() {
        return text;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public GuestUser getCreatedBy() {
        return createdBy;
    }

    public GuestUser getRecipient() {
        return recipient;
    }
}
