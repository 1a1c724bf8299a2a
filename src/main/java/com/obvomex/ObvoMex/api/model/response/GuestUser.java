/*
 * Models a user's public profile, filled from JSON by Gson or copied from a locally stored User by
 * from. PARSER reads one object, and PARSER_OF_LIST reads an array by running PARSER on each
 * element. Several getters expose the same field under more than one name, and verified and
 * is_validated arrive as strings that isVarifieduser and isValidatedUser turn into booleans.
 * Equality and hashing rest only on the id.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.dao.User;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's public profile, as other users see it. MainUser adds what only the signed-in user has.
 */
public class GuestUser extends Response {

    public static final APIParsingModule<GuestUser> PARSER = new APIParsingModule<GuestUser>() {
        @Override
        public GuestUser parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // Passes the whole JSON object and the RestError to parseGson to build one profile.
            return parseGson(jsonObject, restError, GuestUser.class);
        }
    };

    /**
     * The users of "users", or of a bare array (which the client wraps as "wrap_array").
     */
    public static final APIParsingModule<ResponseList<GuestUser>> PARSER_OF_LIST = new APIParsingModule<ResponseList<GuestUser>>() {
        @Override
        public ResponseList<GuestUser> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<GuestUser> list = new ResponseList<>();
            // Set before parsing, so a null jsonObject still yields an empty list that carries the
            // error.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = jsonObject.has(KEY_USERS) ? optJSONArray(jsonObject, KEY_USERS) : optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject user = array.optJSONObject(i);
                    // Only JSON objects are parsed, each through PARSER with the same request type
                    // and RestError, so a change to single-user parsing applies to lists too.
                    if (user != null) list.add(PARSER.parse(requestType, user, restError));
                }
            }
            return list;
        }
    };

    /**
     * How the signed-in user and this user follow each other.
     */
    public enum FriendStatus {
        /**
         * Gson maps these strings to the constants; getFriendStatus turns a missing value into
         * FriendStatusNone.
         */
        @SerializedName("none") FriendStatusNone,
        @SerializedName("i_follow") FriendStatusIFollow,
        @SerializedName("they_follow") FriendStatusTheyFollow,
        @SerializedName("friends") FriendStatusFriends
    }

    /**
     * Gson accepts the id under either "_id" or "id"; equals and hashCode use only this value.
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("username")
    private String username;
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    @SerializedName("gender")
    private String gender;
    @SerializedName("bio")
    private String bio;
    @SerializedName("location")
    private String location;
    @SerializedName("avatar_thumb")
    private String avatar_thumb;
    @SerializedName("avatar_org")
    private String avatar_org;
    @SerializedName("level")
    private String level;
    @SerializedName("display_level")
    private String displayLevel;
    @SerializedName("score")
    private double score;
    @SerializedName("coin_balance")
    private double coinBalance;
    @SerializedName("followers_count")
    private int followersCount;
    @SerializedName("following_count")
    private int following_count;
    @SerializedName("friend_status")
    private FriendStatus friendStatus;
    /**
     * Kept as a string; isVarifieduser decides what counts as verified.
     */
    @SerializedName("verified")
    private String verified;
    @SerializedName("verified_user_label")
    private String verified_user_label;
    @SerializedName("verified_user_icon")
    private String verified_user_icon;
    @SerializedName("is_validated")
    private String is_validated;
    @SerializedName("is_tagged")
    private boolean is_tagged;
    @SerializedName("is_obvomex_vip")
    private boolean is_obvomex_vip;
    /**
     * This flag and the topic id below are also copied over by from.
     */
    @SerializedName("navigate_to_feed_topic")
    private boolean navigateToFeedTopic;
    @SerializedName("navigation_feed_topic_id")
    private int navigationFeedTopicId;
    @SerializedName("ignored_users")
    private List<String> ignoredUsers;
    @SerializedName("forum_groups")
    private ArrayList<GroupItem> forum_groups;

    /**
     * Keys and values are kept as the server sent them; the map is null when the reply had no
     * "dynamic_fields".
     */
    @SerializedName("dynamic_fields")
    private java.util.Map<String, String> dynamicFields;

    public String getId() {
        return id;
    }

    /**
     * Reads the same field as getId, so set_id changes what both return.
     */
    public String get_id() {
        return id;
    }

    public void set_id(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * First and last name when the user has one, else the username.
     */
    public String getDisplayName() {
        // Joins the names with a space and trims, so first "Ana" with no last name gives "Ana",
        // and two null names give "".
        String name = ((first_name != null ? first_name : "") + " " + (last_name != null ? last_name : "")).trim();
        // An empty result falls back to the username, or to "" when that is null too, so this
        // never returns null.
        return TextUtils.isEmpty(name) ? (username != null ? username : "") : name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBio() {
        return bio;
    }

    public String getLocation() {
        return location;
    }

    /**
     * getImgUrl, getThumbImgUrl and getAvatar_thumb all return avatar_thumb; the full-size avatar
     * comes from getImgFullUrl or getAvatar_org.
     */
    public String getImgUrl() {
        return avatar_thumb;
    }

    public String getThumbImgUrl() {
        return avatar_thumb;
    }

    public String getImgFullUrl() {
        return avatar_org;
    }

    public String getAvatar_thumb() {
        return avatar_thumb;
    }

    public String getAvatar_org() {
        return avatar_org;
    }

    public void setAvatar_thumb(String avatar_thumb) {
        this.avatar_thumb = avatar_thumb;
    }

    public void setAvatar_org(String avatar_org) {
        this.avatar_org = avatar_org;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDisplayLevel() {
        return displayLevel;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getCoinBalance() {
        return coinBalance;
    }

    public void setCoinBalance(double coinBalance) {
        this.coinBalance = coinBalance;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public FriendStatus getFriendStatus() {
        // A missing friend_status reads as FriendStatusNone, so callers never get null here.
        return friendStatus == null ? FriendStatus.FriendStatusNone : friendStatus;
    }

    public void setFriendStatus(FriendStatus friendStatus) {
        this.friendStatus = friendStatus;
    }

    /**
     * "true" or "1" for a verified user.
     */
    public String getVerified() {
        return verified;
    }

    public boolean isVarifieduser() {
        // Only "true" in any case or exactly "1" count: "TRUE" and "1" give true, while "yes", "0"
        // or null give false.
        return verified != null && (verified.equalsIgnoreCase("true") || verified.equals("1"));
    }

    public String getVerified_user_label() {
        return verified_user_label;
    }

    /** The label shown beside a verified user's name; the app's own when the server gives none. */
    public String getVerified_user_label(android.content.Context context) {
        // The context is used only when the label is null or "", to load the string resource.
        return TextUtils.isEmpty(verified_user_label) ? context.getString(com.obvomex.ObvoMex.R.string.label_verified_user) : verified_user_label;
    }

    public String getVerified_user_icon() {
        return verified_user_icon;
    }

    public String getIsValidated() {
        return is_validated;
    }

    public boolean isValidatedUser() {
        // Uses the same rule as isVarifieduser: "true" in any case or exactly "1".
        return is_validated != null && (is_validated.equalsIgnoreCase("true") || is_validated.equals("1"));
    }

    public boolean isTaggedUser() {
        return is_tagged;
    }

    public boolean isObvoMexVip() {
        return is_obvomex_vip;
    }

    public void setIs_obvomex_vip(boolean is_obvomex_vip) {
        this.is_obvomex_vip = is_obvomex_vip;
    }

    public boolean isNavigateToFeedTopic() {
        return navigateToFeedTopic;
    }

    public int getNavigationFeedTopicId() {
        return navigationFeedTopicId;
    }

    /**
     * Ids of the users this user ignores; callers add to it.
     */
    public List<String> getIgnoredUsers() {
        // Creates and stores an empty list on first use, so additions made through the returned
        // list stay on the profile.
        if (ignoredUsers == null) ignoredUsers = new ArrayList<>();
        return ignoredUsers;
    }

    public ArrayList<GroupItem> getForum_groups() {
        return forum_groups;
    }

    public Bundle toBundle() {
        // Converts the whole profile through ConversionHelper.bundleFromObject.
        return ConversionHelper.bundleFromObject(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GuestUser)) return false;
        // Compares only ids, so a profile from JSON and one built by from with the same id are
        // equal; a null id equals only itself.
        return id != null && id.equals(((GuestUser) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every profile with a null id hashes to
        // 0.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The profile of a user kept in the local store; null for a null user.
     */
    /** the user's values of the client's own profile fields, by key */

    public java.util.Map<String, String> getDynamicFields() {
        // Returns the map itself, not a copy; null when the reply had none and for profiles built
        // by from.
        return dynamicFields;
    }

    /**
     * Copies only the listed fields; the rest keep their defaults, so the result has score and
     * counts of 0, getFriendStatus gives FriendStatusNone, getForum_groups and getDynamicFields
     * give null, and getIgnoredUsers starts empty.
     */
    public static GuestUser from(User user) {
        if (user == null) return null;
        GuestUser guestUser = new GuestUser();
        guestUser.id = user.getObjectId();
        guestUser.username = user.getUsername();
        guestUser.first_name = user.getFirstName();
        guestUser.last_name = user.getLastName();
        guestUser.verified = user.getIsVerified();
        guestUser.is_validated = user.getIsValidated();
        guestUser.avatar_org = user.getPhotoUrl();
        guestUser.avatar_thumb = user.getPhotoThumbUrl();
        guestUser.verified_user_label = user.getVerified_user_label();
        guestUser.verified_user_icon = user.getVerified_user_icon();
        guestUser.gender = user.getGender();
        guestUser.is_tagged = user.getTagged();
        guestUser.navigateToFeedTopic = user.isNavigateToFeedTopic();
        guestUser.navigationFeedTopicId = user.getNavigationFeedTopicId();
        return guestUser;
    }
}
