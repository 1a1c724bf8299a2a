/*
 * Maps one activity record from the server's JSON through Gson's @SerializedName keys, and offers
 * two parsers. PARSER turns a single JSON object into one Interaction. PARSER_OF_ARRAY walks a
 * list of them into a ResponseList that carries the request's RestError. The getters return the
 * fields as stored, with three exceptions: the kind falls back to UNKNOWN, the creation date is
 * parsed from its raw string on each call, and group presence is tested on the group id.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of the user's activity: who did what (a like, comment, follow, swag, reward, ...) to
 * whom and where.
 */
public class Interaction extends Response {

    /**
     * Kinds of coin award, sent as their ordinal.
     */
    public enum coinInteractionType {
        /**
         * Order is part of the wire format: QuizPlay is ordinal 0 and PollVote is 1, so inserting
         * or reordering constants changes the numbers sent.
         */
        CoinInteractionTypeQuizPlay, CoinInteractionTypePollVote
    }

    /**
     * Hands the whole object to parseGson with the request's RestError; no key is unwrapped first.
     */
    public static final APIParsingModule<Interaction> PARSER = new APIParsingModule<Interaction>() {
        @Override
        public Interaction parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, Interaction.class);
        }
    };

    /**
     * The items of "interactions", or of a bare array (which the client hands over as
     * "wrap_array").
     */
    public static final APIParsingModule<ResponseList<Interaction>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Interaction>>() {
        @Override
        public ResponseList<Interaction> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<Interaction> list = new ResponseList<>();
            // The error is attached before any parsing, so a null body still yields an empty list
            // that carries it.
            list.setRestError(restError);
            if (jsonObject != null) {
                // Only the presence of "interactions" is tested: when that key exists it is read,
                // even if "wrap_array" is also there.
                JSONArray array = optJSONArray(jsonObject, jsonObject.has("interactions") ? "interactions" : "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, so such
                    // elements are skipped and the list can be shorter than the array; for
                    // example, [{..}, 5, {..}] yields two items.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, Interaction.class));
                }
            }
            return list;
        }
    };

    /**
     * Either "_id" or "id" in the JSON fills this field.
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    /**
     * Null when the key is missing or its value matches no InteractionType constant, as Gson does
     * for unknown enum names; read it through getType.
     */
    @SerializedName("type")
    private InteractionType type;
    /**
     * Primitive fields like this one keep 0 or false when the JSON omits their key, so a missing
     * value cannot be told apart from a real zero.
     */
    @SerializedName("action")
    private int action;
    /**
     * Kept as the raw server string; getCreateDate converts it on each call.
     */
    @SerializedName("created_at")
    private String created_at;
    @SerializedName("unread")
    private boolean unread;
    @SerializedName("created_by")
    private GuestUser createdBy;
    @SerializedName("interacted_with")
    private GuestUser interactedWith;
    @SerializedName("comment")
    private String comment;
    @SerializedName("text")
    private String text;
    @SerializedName("milestone")
    private int milestone;
    @SerializedName("quantity")
    private double quantity;
    @SerializedName("user_points")
    private double userPoints;
    @SerializedName("purchase_amount")
    private double purchaseAmount;
    @SerializedName("liked_user_count")
    private int liked_user_count;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("group_alt_id")
    private String groupAltId;
    @SerializedName("forum_group_name")
    private String forumGroupName;
    @SerializedName("comment_message_id")
    private String commentMessageId;
    @SerializedName("reply_message_id")
    private String replyMessageId;
    @SerializedName("thread_title")
    private String threadTitle;
    @SerializedName("thread_slug")
    private String threadSlug;
    @SerializedName("referer")
    private String referer;
    @SerializedName("swag")
    private SwagContent swag;

    public String getId() {
        return id;
    }

    /**
     * Never null: an unknown kind is UNKNOWN.
     */
    public InteractionType getType() {
        return type == null ? InteractionType.UNKNOWN : type;
    }

    public int getAction() {
        return action;
    }

    /**
     * Converts created_at anew on every call through ConversionHelper; nothing is cached, so
     * repeated calls repeat the parsing.
     */
    public Date getCreateDate() {
        return ConversionHelper.parseObvomexDate(created_at);
    }

    public boolean isUnread() {
        return unread;
    }

    public GuestUser getCreatedBy() {
        return createdBy;
    }

    public GuestUser getInteractedWith() {
        return interactedWith;
    }

    public String getComment() {
        return comment;
    }

    public String getText() {
        return text;
    }

    public int getMilestone() {
        return milestone;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getUserPoints() {
        return userPoints;
    }

    public double getPurchaseAmount() {
        return purchaseAmount;
    }

    public int getLiked_user_count() {
        return liked_user_count;
    }

    /**
     * True when the interaction happened in a discussion.
     */
    public boolean hasGroup() {
        // An empty id counts the same as a missing one, so "" gives false.
        return groupId != null && !groupId.isEmpty();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupAltId() {
        return groupAltId;
    }

    public String getForumGroupName() {
        return forumGroupName;
    }

    public String getCommentMessageId() {
        return commentMessageId;
    }

    public String getReplyMessageId() {
        return replyMessageId;
    }

    public String getThreadTitle() {
        return threadTitle;
    }

    public String getThreadSlug() {
        return threadSlug;
    }

    public String getReferer() {
        return referer;
    }

    public SwagContent getSwag() {
        return swag;
    }
}
