/*
 * Holds a cover photo's fields, read by Gson, along with local counters for comments and likes
 * that callers change as the user acts. isLikedBy combines the server's has_liked value with the
 * liked_by list. getLikeType and getLikeFrequency fill in defaults when the server sent nothing.
 * toBundle hands the whole object to ConversionHelper.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;

/**
 * A cover photo of a feed topic, shown like a card: its picture, its gallery theme, and its like,
 * comment and favourite state.
 */
public class CoverPhotoBean extends Response {

    /**
     * The type cover photos are reported under.
     */
    public static final String TYPE = "coverphoto";

    @SerializedName("_id")
    private int _id;
    @SerializedName("thumbnail_url")
    private String thumbnail_url;
    @SerializedName("large_url")
    private String large_url;
    @SerializedName("image_caption")
    private String image_caption;
    @SerializedName("theme")
    private GalleryDetailTheme theme;
    @SerializedName("afty_discussion_id")
    private String aftyDiscussionId;
    @SerializedName("total_comments")
    private int totalComments;
    @SerializedName("likes_count")
    private int likes_count;
    /**
     * An int from the server. isLikedBy treats only 1 as liked, so 0 or any other value falls
     * through to the list check.
     */
    @SerializedName("has_liked")
    private int has_liked;
    @SerializedName("is_favorite")
    private boolean is_favorite;
    @SerializedName("like_type")
    private LikeType likeType;
    @SerializedName("like_frequency")
    private LikeFrequency likeFrequency;
    @SerializedName("liked_by")
    private ArrayList<LikeUser> likedByUser;
    /**
     * Starts true, so commenting stays on when the key is missing. An explicit false in the answer
     * turns it off.
     */
    @SerializedName("commenting_on")
    private boolean commentingOn = true;
    @SerializedName("forum_groups")
    private ArrayList<GroupItem> forum_groups;

    public int get_id() {
        return _id;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getLarge_url() {
        return large_url;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public GalleryDetailTheme getTheme() {
        return theme;
    }

    public void setTheme(GalleryDetailTheme theme) {
        this.theme = theme;
    }

    public String getAftyDiscussionId() {
        return aftyDiscussionId;
    }

    public void setAftyDiscussionId(String aftyDiscussionId) {
        this.aftyDiscussionId = aftyDiscussionId;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    /**
     * Adds one with no upper bound. Only the decrease side clamps.
     */
    public void increasemessageCountbyOne() {
        totalComments++;
    }

    /**
     * Never below zero.
     */
    public void decreaseTotalComments(int count) {
        // Clamps at zero. With 3 comments, decreaseTotalComments(5) gives max(0, -2) = 0. A
        // negative count raises the total instead.
        totalComments = Math.max(0, totalComments - count);
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public void increaseLikeCount() {
        // Adds one with no check against has_liked. Keeping the two in step is up to the caller.
        likes_count++;
    }

    public void decreaseLikeCount() {
        // Stops at zero, so unliking at 0 leaves 0.
        if (likes_count > 0) likes_count--;
    }

    public int getHas_liked() {
        return has_liked;
    }

    public void setHas_liked(int has_liked) {
        this.has_liked = has_liked;
    }

    /**
     * True when this user has liked the photo.
     */
    public boolean isLikedBy(String userId) {
        // The server value wins. With has_liked at 1 the list is not looked at.
        if (has_liked == 1) return true;
        // A null userId or a missing list means no match. Calling equals on userId means a
        // LikeUser whose id is null simply does not match.
        if (userId != null && likedByUser != null) {
            for (LikeUser user : likedByUser) {
                if (userId.equals(user.getId())) return true;
            }
        }
        return false;
    }

    public ArrayList<LikeUser> getLikedByUser() {
        return likedByUser;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    /**
     * The user's reaction; a plain like when the server sent none.
     */
    public LikeType getLikeType() {
        // Only the getter gives a default. The field itself stays null until setLikeType is
        // called.
        return likeType == null ? LikeType.LIKE : likeType;
    }

    public void setLikeType(LikeType likeType) {
        this.likeType = likeType;
    }

    public LikeFrequency getLikeFrequency() {
        // Creates and keeps an empty LikeFrequency on the first call, so later calls return the
        // same instance and changes made to it stick.
        if (likeFrequency == null) likeFrequency = new LikeFrequency();
        return likeFrequency;
    }

    public boolean isCommentingOn() {
        return commentingOn;
    }

    public ArrayList<GroupItem> getForum_groups() {
        return forum_groups;
    }

    public Bundle toBundle() {
        // Hands the whole object to ConversionHelper.bundleFromObject. Which fields end up in the
        // Bundle follows that helper.
        return ConversionHelper.bundleFromObject(this);
    }
}
