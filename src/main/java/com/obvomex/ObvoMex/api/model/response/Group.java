/*
 * Models a forum post read from JSON by Gson, plus the counters and screen state that change after
 * it is loaded. Three parsers build it: PARSER for one object, and two list parsers that share
 * parseList and differ only in the key that holds the array. Like and comment counters are changed
 * in place; the decrease methods never take them below zero. Transient fields carry translation
 * and display state that Gson skips, and equality rests only on the server id.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency;
import com.obvomex.ObvoMex.dao.Uploads;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A discussion (forum post): its text, uploads, author, counts of likes and messages, the user's
 * reaction and favourite state, and the translation state the screens keep for it.
 */
public class Group extends Response {

    /**
     * Passes the whole JSON object and the RestError to parseGson to build one post.
     */
    public static final APIParsingModule<Group> PARSER = new APIParsingModule<Group>() {
        @Override
        public Group parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, Group.class);
        }
    };

    /**
     * The groups of "groups", or of a bare array (which the client hands over as "wrap_array").
     */
    public static final APIParsingModule<ResponseList<Group>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Group>>() {
        @Override
        public ResponseList<Group> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // Reads the posts under KEY_GROUPS through parseList, which falls back to "wrap_array"
            // when that key is absent.
            return parseList(jsonObject, restError, KEY_GROUPS);
        }
    };

    /**
     * The user's own groups, under "owngroups".
     */
    public static final APIParsingModule<ResponseList<Group>> PARSER_OF_ARRAY_OWNGROUP = new APIParsingModule<ResponseList<Group>>() {
        @Override
        public ResponseList<Group> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // Same steps as PARSER_OF_ARRAY, but the array is looked up under "owngroups" first.
            return parseList(jsonObject, restError, "owngroups");
        }
    };

    /**
     * Gson accepts the id under either "_id" or "id"; equals and hashCode use only this value.
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("alt_id")
    private String alt_id;
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;
    @SerializedName("actual_name")
    private String actual_name;
    @SerializedName("created_by")
    private GuestUser createdBy;
    @SerializedName("created_at")
    private String created_at;
    @SerializedName("last_update_time")
    private String lastUpdateTime;
    @SerializedName("img_thumb_url")
    private String imgThumbUrl;
    @SerializedName("img_full_url")
    private String imgFullUrl;
    @SerializedName("video_full_url")
    private String videoFullUrl;
    @SerializedName("has_photo")
    private boolean has_photo;
    @SerializedName("has_video")
    private boolean has_video;
    @SerializedName("uploads")
    private List<Uploads> uploads;
    @SerializedName("link_preview_data")
    private LinkPreviewData linkPreviewData;
    @SerializedName("language_code")
    private String languageCode;
    @SerializedName("messages_count")
    private int messages_count;
    @SerializedName("likes_count")
    private int likes_count;
    @SerializedName("liked_by_me")
    private boolean likedBy;
    @SerializedName("like_type")
    private LikeType likeType;
    @SerializedName("like_frequency")
    private LikeFrequency likeFrequency;
    @SerializedName("liked_by")
    private ArrayList<LikeUser> likedByUsers;
    @SerializedName("is_favorite")
    private boolean is_favorite;
    /**
     * Starts true when the object is constructed, so a post stays open to comments unless the
     * server sends false.
     */
    @SerializedName("commenting_on")
    private boolean commentingOn = true;
    @SerializedName("promotion")
    private boolean promotion;
    /**
     * An int, not a boolean; isPinned returns the raw value.
     */
    @SerializedName("pinned")
    private int pinned;
    @SerializedName("trending")
    private boolean trending;
    @SerializedName("forum_groups")
    private ArrayList<GroupItem> forum_groups;
    /**
     * This field and the transient fields below are skipped by Gson, so they never come from or go
     * back to the server and start as false, null or zero on each parsed post.
     */
    private transient boolean translated;
    private transient String translatedText;
    private transient boolean translationModelDownloading;
    private transient boolean translationAvailable;
    private transient String translationError;
    private transient int selectedImagePosition;
    private transient boolean lastMessageHasRead;

    /**
     * Shared by both list parsers. The RestError is set on the list first, so a null jsonObject
     * still yields an empty list that carries the error. When key is absent the array is read from
     * "wrap_array"; for example, key "owngroups" with a reply of only "wrap_array": [{...}, 5]
     * gives one Group, because optJSONObject returns null for the number.
     */
    private static ResponseList<Group> parseList(JSONObject jsonObject, RestError restError, String key) {
        ResponseList<Group> list = new ResponseList<>();
        list.setRestError(restError);
        if (jsonObject != null) {
            JSONArray array = APIParsingModule.optJSONArray(jsonObject, jsonObject.has(key) ? key : "wrap_array");
            for (int i = 0; i < array.length(); i++) {
                JSONObject group = array.optJSONObject(i);
                // Each element is parsed on its own with the same RestError; entries that are not
                // JSON objects are dropped rather than added as null.
                if (group != null) list.add(APIParsingModule.parseGson(group, restError, Group.class));
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getAlt_id() {
        return alt_id;
    }

    public String getType() {
        return type;
    }

    /**
     * The type as analytics names it.
     */
    public String getTypeGA() {
        // Fixed label, the same whatever the type field holds.
        return "Forum Post";
    }

    public String getName() {
        return name;
    }

    /**
     * The text as typed, with mentions not yet rendered.
     */
    public String getActual_name() {
        // Falls back to name when actual_name is missing: a post with name "Hi @Ana" and no
        // actual_name returns "Hi @Ana".
        return actual_name != null ? actual_name : name;
    }

    public GuestUser getCreatedBy() {
        return createdBy;
    }

    public void setCreated_by(GuestUser createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreateDate() {
        // Parses the created_at string on every call; the Date is not cached on the post.
        return ConversionHelper.parseObvomexDate(created_at);
    }

    /**
     * Set only when the post has been edited.
     */
    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getImgThumbUrl() {
        return imgThumbUrl;
    }

    public String getImgFullUrl() {
        return imgFullUrl;
    }

    public String getVideoFullUrl() {
        return videoFullUrl;
    }

    public boolean hasPhoto() {
        return has_photo;
    }

    public void setHas_photo(boolean has_photo) {
        this.has_photo = has_photo;
    }

    public boolean hasVideo() {
        return has_video;
    }

    public void setHas_video(boolean has_video) {
        this.has_video = has_video;
    }

    public List<Uploads> getUploads() {
        // Creates and stores an empty list on first use, so items a caller adds to the returned
        // list stay on the post.
        if (uploads == null) uploads = new ArrayList<>();
        return uploads;
    }

    public void setUploads(List<Uploads> uploads) {
        this.uploads = uploads;
    }

    public boolean hasLinkPreviewData() {
        // True only when the preview exists and its URL is neither null nor "".
        return linkPreviewData != null && !TextUtils.isEmpty(linkPreviewData.getUrl());
    }

    public LinkPreviewData getLinkPreviewData() {
        return linkPreviewData;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getMessagesCount() {
        return messages_count;
    }

    public void setMessages_count(int messages_count) {
        this.messages_count = messages_count;
    }

    public void increaseMessages_countByone() {
        // Has no upper check; it only adds one to the current int.
        messages_count++;
    }

    /**
     * Never below zero.
     */
    public void decreaseTotalComments(int count) {
        // Clamps at zero: with 5 messages, count 2 leaves 3, while count 7 leaves 0 instead of -2.
        messages_count = Math.max(0, messages_count - count);
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    /**
     * Returns the same field as getLikes_count.
     */
    public int getLikes() {
        return likes_count;
    }

    public void increaseLikeCount() {
        likes_count++;
    }

    public void decreaseLikeCount() {
        // Leaves a count of zero unchanged, so an extra unlike cannot make it negative.
        if (likes_count > 0) likes_count--;
    }

    /**
     * True when the signed-in user has liked the post.
     */
    public boolean isLikedBy() {
        return likedBy;
    }

    public void setLikedBy(boolean likedBy) {
        this.likedBy = likedBy;
    }

    /**
     * The user's reaction; a plain like when the server sent none.
     */
    public LikeType getLikeType() {
        // A missing like_type reads as LIKE, so callers never get null here.
        return likeType == null ? LikeType.LIKE : likeType;
    }

    public void setLikeType(LikeType likeType) {
        this.likeType = likeType;
    }

    public LikeFrequency getLikeFrequency() {
        // Creates and stores an empty LikeFrequency on first use, so later calls and changes see
        // the same object.
        if (likeFrequency == null) likeFrequency = new LikeFrequency();
        return likeFrequency;
    }

    public void setLikeFrequency(LikeFrequency likeFrequency) {
        this.likeFrequency = likeFrequency;
    }

    public ArrayList<LikeUser> getLikedByUsers() {
        // Created and stored on first use, so users added to the returned list stay on the post.
        if (likedByUsers == null) likedByUsers = new ArrayList<>();
        return likedByUsers;
    }

    public void setLikedByUsers(ArrayList<LikeUser> likedByUsers) {
        this.likedByUsers = likedByUsers;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isCommentingOn() {
        return commentingOn;
    }

    public boolean isPromotion() {
        return promotion;
    }

    /**
     * Non-zero for a pinned post.
     */
    public int isPinned() {
        return pinned;
    }

    public boolean isTrending() {
        return trending;
    }

    public ArrayList<GroupItem> getForum_groups() {
        return forum_groups;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public boolean isTranslationModelDownloading() {
        return translationModelDownloading;
    }

    public void setTranslationModelDownloading(boolean translationModelDownloading) {
        this.translationModelDownloading = translationModelDownloading;
    }

    public void setTranslationAvailable(boolean translationAvailable) {
        this.translationAvailable = translationAvailable;
    }

    public void setTranslationError(String translationError) {
        this.translationError = translationError;
    }

    public void setSelectedImagePosition(int selectedImagePosition) {
        this.selectedImagePosition = selectedImagePosition;
    }

    public void setLastMessageHasRead(boolean lastMessageHasRead) {
        this.lastMessageHasRead = lastMessageHasRead;
    }

    public Bundle toBundle() {
        // Converts the whole post through ConversionHelper.bundleFromObject.
        return ConversionHelper.bundleFromObject(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Group)) return false;
        // Compares only ids: two posts with id "a1" are equal even if their counts differ, and a
        // post whose id is null equals only itself.
        return id != null && id.equals(((Group) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every post with a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The page a link in the post points to.
     */
    public static class LinkPreviewData {
        /**
         * Filled by Gson; with getters only, it is read-only once parsed.
         */
        @SerializedName("url")
        private String url;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        @SerializedName("image_url")
        private String image_url;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage_url() {
            return image_url;
        }
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
