package com.obvomex.ObvoMex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Kinds of activity items. The server names a kind by its type string; the local store keeps its
 * code.
 */
public enum InteractionType {
    @SerializedName("unknown") UNKNOWN(0, "unknown"),
    @SerializedName("like") LIKE(1, "like"),
    @SerializedName("comment") COMMENT(2, "comment"),
    @SerializedName("reply") REPLY(3, "reply"),
    @SerializedName("follow") FOLLOW(4, "follow"),
    @SerializedName("swag") SWAG(5, "swag"),
    @SerializedName("milestone") MILESTONE(6, "milestone"),
    @SerializedName("purchase") PURCHASE(7, "purchase"),
    @SerializedName("referral") REFERRAL(8, "referral"),
    @SerializedName("messageboard") MESSAGEBOARD(9, "messageboard"),
    @SerializedName("reward") REWARD(19, "reward");

    private final int code;
    private final String typeString;

    InteractionType(int code, String typeString) {
        this.code = code;
        this.typeString = typeString;
    }

    public int toTypeCode() {
        return code;
    }

    public String getTypeString() {
        return typeString;
    }

    /**
     * The kind with this code, or UNKNOWN.
     */
    public static InteractionType fromCode(int code) {
        for (InteractionType type : values()) {
            if (type.code == code) return type;
        }
        return UNKNOWN;
    }
}
