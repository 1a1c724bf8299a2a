/*
 * Holds one row of USER and moves users between other forms: fromGuestUser copies an API GuestUser
 * into a new User, toBundle and formBundle round-trip a User through an Android Bundle, and
 * getDisplayName builds the name to show. id is the table's row key and stays null until UserDao
 * inserts the row. objectId takes the GuestUser's id and is unique in the table.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * Entity mapped to table USER: a user as the chat screens show one (the author of a message, the
 * partner of a conversation, the local user).
 */
public class User {

    /**
     * Null until the row is inserted, when UserDao sets it to the new rowid.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private String username;
    private String first_name;
    private String last_name;
    private String isVerified;
    private String is_validated;
    private String photoUrl;
    private String photoThumbUrl;
    private String verified_user_label;
    private String verified_user_icon;
    private String gender;
    /**
     * The two booleans and the int below are primitives, so UserDao always writes them and their
     * columns are NOT NULL; a new User has them false and 0.
     */
    private boolean tagged;
    private boolean navigateToFeedTopic;
    private int navigationFeedTopicId;

    public User() {
    }

    public User(Long id, String objectId, String username, String first_name, String last_name, String isVerified,
                String is_validated, String photoUrl, String photoThumbUrl, String verified_user_label,
                String verified_user_icon, String gender, boolean tagged, boolean navigateToFeedTopic,
                int navigationFeedTopicId) {
        this.id = id;
        this.objectId = objectId;
        this.username = username;
        this.first_name = first_name;
        this.last_name = last_name;
        this.isVerified = isVerified;
        this.is_validated = is_validated;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumbUrl;
        this.verified_user_label = verified_user_label;
        this.verified_user_icon = verified_user_icon;
        this.gender = gender;
        this.tagged = tagged;
        this.navigateToFeedTopic = navigateToFeedTopic;
        this.navigationFeedTopicId = navigationFeedTopicId;
    }

    /** Null for a null user. */
    public static User fromGuestUser(GuestUser guestUser) {
        if (guestUser == null) {
            return null;
        }
        // id is passed as null so UserDao's insert lets SQLite choose the rowid. The GuestUser's
        // id becomes objectId, and its full and thumbnail image URLs go to photoUrl and
        // photoThumbUrl.
        return new User(null, guestUser.getId(), guestUser.getUsername(), guestUser.getFirstName(),
                guestUser.getLastName(), guestUser.getVerified(), guestUser.getIsValidated(),
                guestUser.getImgFullUrl(), guestUser.getThumbImgUrl(), guestUser.getVerified_user_label(),
                guestUser.getVerified_user_icon(), guestUser.getGender(), guestUser.isTaggedUser(),
                guestUser.isNavigateToFeedTopic(), guestUser.getNavigationFeedTopicId());
    }

    /** Null when the bundle holds no User. */
    public static User formBundle(Bundle bundle) {
        // A null bundle skips the conversion, and anything the bundle yields that is not a User,
        // null included, gives null, because instanceof is false for null.
        Object object = bundle == null ? null : ConversionHelper.objectFromBundle(bundle);
        return object instanceof User ? (User) object : null;
    }

    public Bundle toBundle() {
        // Gives the form that formBundle reads back.
        return ConversionHelper.bundleFromObject(this);
    }

    /** First and last name, or the username when there is no name. */
    public String getDisplayName() {
        // For example, first_name "A" with last_name null gives the full name "A". With both names
        // null or blank the full name is empty, so the username is used, or the empty string when
        // it is null too.
        String name = getFullName();
        return TextUtils.isEmpty(name) ? (username != null ? username : "") : name;
    }

    public String getFullName() {
        // Missing parts count as empty and trim drops the joining space: first_name null with
        // last_name "B" builds " B" and returns "B", and both null returns "".
        return ((first_name != null ? first_name : "") + " " + (last_name != null ? last_name : "")).trim();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return first_name;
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

    public String getIsVerified() {
        return isVerified;
    }

    /**
     * Returns the same field as getIsVerified.
     */
    public String getVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public String getIs_validated() {
        return is_validated;
    }

    /**
     * Returns the same field as getIs_validated.
     */
    public String getIsValidated() {
        return is_validated;
    }

    public void setIs_validated(String is_validated) {
        this.is_validated = is_validated;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public String getVerified_user_label() {
        return verified_user_label;
    }

    public void setVerified_user_label(String verified_user_label) {
        this.verified_user_label = verified_user_label;
    }

    public String getVerified_user_icon() {
        return verified_user_icon;
    }

    public void setVerified_user_icon(String verified_user_icon) {
        this.verified_user_icon = verified_user_icon;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean getTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public boolean isNavigateToFeedTopic() {
        return navigateToFeedTopic;
    }

    public void setNavigateToFeedTopic(boolean navigateToFeedTopic) {
        this.navigateToFeedTopic = navigateToFeedTopic;
    }

    public int getNavigationFeedTopicId() {
        return navigationFeedTopicId;
    }

    public void setNavigationFeedTopicId(int navigationFeedTopicId) {
        this.navigationFeedTopicId = navigationFeedTopicId;
    }
}
