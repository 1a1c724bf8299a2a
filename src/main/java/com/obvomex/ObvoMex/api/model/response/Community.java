/*
 * Describes a community's settings as read by Gson through PARSER: its name, images, comment
 * ordering and voting type, lock time, daily-digest options and profile-editing flag. The voting
 * type is an enum matched by its JSON string. toBundle converts the whole object into an Android
 * Bundle through ConversionHelper, for passing it on.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.os.Bundle;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class Community extends Response {

    public static final APIParsingModule<Community> PARSER = new APIParsingModule<Community>() {
        @Override
        public Community parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, Community.class);
        }
    };

    @SerializedName("name")
    private String name;
    @SerializedName("icon_url")
    private String iconUrl;
    /**
     * Kept as the raw string from the answer; no enum restricts its values.
     */
    @SerializedName("comment_ordering")
    private String comment_ordering;
    @SerializedName("hero_image_url")
    private String heroImageUrl;
    /**
     * Gson maps "none", "up_voting" and "like" to the constants below; an absent key, or a string
     * not in that set, leaves null, which the getter turns into NONE.
     */
    @SerializedName("comment_upvoting_type")
    private CommentUpvotingType commentUpvotingType;
    /**
     * Boxed, so an answer without "item_lock_time" gives null rather than 0; callers must check
     * before unboxing.
     */
    @SerializedName("item_lock_time")
    private Integer item_lock_time;
    /**
     * The boolean flags are primitives and default to false when their keys are missing.
     */
    @SerializedName("daily_digest_enabled")
    private boolean daily_digest_enabled;
    @SerializedName("daily_digest_option_label")
    private String daily_digest_option_label;
    @SerializedName("show_daily_digest_option_on_reg")
    private boolean show_daily_digest_option_on_reg;
    @SerializedName("non_editable_profile_feature")
    private boolean non_editable_profile_feature;
    /**
     * Boxed Long, null when the answer has no "id".
     */
    @SerializedName("id")
    private Long id;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getComment_ordering() {
        return comment_ordering;
    }

    public String getHeroImageUrl() {
        return heroImageUrl;
    }

    /**
     * How comments are voted on; NONE when the community names no (known) type.
     */
    public CommentUpvotingType getCommentUpvotingType() {
        return commentUpvotingType != null ? commentUpvotingType : CommentUpvotingType.NONE;
    }

    public Integer getItem_lock_time() {
        return item_lock_time;
    }

    public boolean isDaily_digest_enabled() {
        return daily_digest_enabled;
    }

    public String getDaily_digest_option_label() {
        return daily_digest_option_label;
    }

    public boolean isShow_daily_digest_option_on_reg() {
        return show_daily_digest_option_on_reg;
    }

    public boolean isNon_editable_profile_feature() {
        return non_editable_profile_feature;
    }

    public Long getId() {
        return id;
    }

    public Bundle toBundle() {
        // Every field that ConversionHelper can map travels in the Bundle.
        return ConversionHelper.bundleFromObject(this);
    }

    public enum CommentUpvotingType {
        @SerializedName("none") NONE,
        @SerializedName("up_voting") UP_VOTING,
        @SerializedName("like") LIKE
    }
}
