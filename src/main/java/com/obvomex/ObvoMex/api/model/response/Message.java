/*
 * Maps one discussion message, or lists of them, from JSON into Message models. PARSER reads a
 * single object. Both list parsers go through parseList and differ only in the key they try first,
 * and every item is parsed with parseGson under the same request error. Replies nest as Message
 * objects of their own, so one parse builds a message together with its replies. The class has no
 * setters of its own, so its fields change only through parsing.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message of a discussion (a comment or a reply): its text and photo, its author, its votes and
 * its replies. The local store keeps it as a DiscussionMessage.
 */
public class Message extends Response {

    public static final APIParsingModule<Message> PARSER = new APIParsingModule<Message>() {
        @Override
        public Message parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, Message.class);
        }
    };

    /**
     * The messages of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<Message>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Message>>() {
        @Override
        public ResponseList<Message> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseList(jsonObject, restError, "wrap_array");
        }
    };

    /**
     * The comments of v1/comments, under "messages".
     */
    public static final APIParsingModule<ResponseList<Message>> PARSER_OF_MESSAGES = new APIParsingModule<ResponseList<Message>>() {
        @Override
        public ResponseList<Message> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseList(jsonObject, restError, "messages");
        }
    };

    /**
     * Builds the list for the given key. When the body lacks that key it falls back to
     * "wrap_array", so PARSER_OF_MESSAGES still yields the items of a bare array answer. The error
     * is set on the list before the loop, so a failed request with a null body returns an empty
     * list that still reports the error.
     */
    static ResponseList<Message> parseList(JSONObject jsonObject, RestError restError, String key) {
        ResponseList<Message> list = new ResponseList<>();
        list.setRestError(restError);
        if (jsonObject != null) {
            JSONArray array = APIParsingModule.optJSONArray(jsonObject, jsonObject.has(key) ? key : "wrap_array");
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects give null from optJSONObject and are dropped, so
                // for [{…}, 5, {…}] the list holds two messages.
                JSONObject item = array.optJSONObject(i);
                if (item != null) list.add(APIParsingModule.parseGson(item, restError, Message.class));
            }
        }
        return list;
    }

    /**
     * The id is read from either "_id" or "id"; when Gson writes the model it uses "_id".
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("text")
    private String text;
    @SerializedName("actual_text")
    private String actualText;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("parent_id")
    private String parentId;
    @SerializedName("created_at")
    private String createdDate;
    @SerializedName("last_update_time")
    private String lastUpdateTime;
    @SerializedName("created_by")
    private GuestUser createdBy;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("liked")
    private boolean liked;
    @SerializedName("likes_count")
    private int likesCount;
    @SerializedName("disliked")
    private boolean disliked;
    @SerializedName("dislikes_count")
    private int disLikesCount;
    /**
     * Gson builds Message through its no-argument constructor, so this initializer runs and a
     * message without "is_approved" counts as approved; isApproved() is false only when the answer
     * sends false.
     */
    @SerializedName("is_approved")
    private boolean approved = true;
    /**
     * Boxed, so a missing score stays null and can be told apart from a real score of 0.
     */
    @SerializedName("cached_votes_score")
    private Integer cachedVotesScore;
    @SerializedName("total_reply_messages")
    private int totalReplyMessages;
    /**
     * Null rather than an empty list when the answer has no "replies".
     */
    @SerializedName("replies")
    private List<Message> replies;
    @SerializedName("tagged")
    private boolean tagged;
    @SerializedName("language_code")
    private String languageCode;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * The text as typed, with mentions not yet rendered.
     */
    public String getActualText() {
        // Falls back to the rendered text when "actual_text" is absent, so such a message returns
        // the same value as getText().
        return actualText != null ? actualText : text;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public GuestUser getCreatedBy() {
        return createdBy;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public boolean isDisliked() {
        return disliked;
    }

    public int getDisLikesCount() {
        return disLikesCount;
    }

    public boolean isApproved() {
        return approved;
    }

    public Integer getCachedVotesScore() {
        return cachedVotesScore;
    }

    public int getTotalReplyMessages() {
        return totalReplyMessages;
    }

    public List<Message> getReplies() {
        return replies;
    }

    public boolean isTagged() {
        return tagged;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
