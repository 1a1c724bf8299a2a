/*
 * Holds one direct message as a flat row: the message fields, then the author's and the
 * recipient's ids, usernames, names, images and flags side by side. getCreatedByUser and
 * getRecipientUser rebuild a User from each set of columns, and getOwner chooses between them by
 * comparing the author id with conversationId. formBundle and toBundle convert a message to and
 * from a Bundle through ConversionHelper. getYoutubeLink reuses DiscussionMessage's link matching
 * on the text.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * Entity mapped to table DIRECT_MESSAGE: one direct message. The conversation id is the id of the
 * other user in the conversation.
 */
public class DirectMessage {

    /**
     * Local row key, null until stored; it is not passed on to either User built below.
     */
    private Long id;
    private Date createdDate;
    /** Not-null value. */
    private String conversationId;
    /** Not-null value. */
    private String objectId;
    /**
     * Message body; getYoutubeLink scans it for a link.
     */
    private String text;
    /**
     * Photo attached to the message itself, separate from the two users' images.
     */
    private String photoUrl;
    private boolean hasRead;
    private boolean deleted;
    /** Not-null value. */
    private String createdById;
    /**
     * The author's badge id and sku are kept on the row, but getCreatedByUser does not pass them
     * into the User.
     */
    private String createdByBadgeId;
    private String createdByBadgeSku;
    /** Not-null value. */
    private String recipientId;
    /**
     * The recipient's badge id and sku are likewise not passed into the User from
     * getRecipientUser.
     */
    private String recipientBadgeId;
    private String recipientBadgeSku;
    /** Not-null value. */
    private String createdByUsername;
    /** Not-null value. */
    private String recipientUsername;
    /**
     * Author image and thumbnail, passed into the User from getCreatedByUser.
     */
    private String userImage;
    private String userImageThumb;
    /**
     * Author flags kept as strings and passed through unchanged.
     */
    private String varified;
    /**
     * Read through getIs_validated and written through setValidated; both use this field.
     */
    private String validated;
    /**
     * Recipient counterparts of the author fields, read by getRecipientUser.
     */
    private String recipientUserVarified;
    private String recipientUserValidated;
    private String recipientUserImage;
    private String recipientUserImageThumb;
    private String recipientFirstName;
    private String recipientLastName;
    /**
     * firstName and lastName belong to the author; they are the counterparts of recipientFirstName
     * and recipientLastName.
     */
    private String firstName;
    private String lastName;
    /**
     * Author-only: getRecipientUser passes null where getCreatedByUser passes these two.
     */
    private String verified_user_label;
    private String verified_user_icon;
    /**
     * tagged goes to the author's User, and recipientUserTagged to the recipient's.
     */
    private boolean tagged;
    private boolean recipientUserTagged;
    /**
     * These two are not constructor arguments, so a message built by the long constructor has
     * false and 0 here until the setters run. Only the author's User receives them; the
     * recipient's User gets false and 0.
     */
    private boolean navigateToFeedTopic;
    private int navigationFeedTopicId;

    public DirectMessage() {
    }

    /**
     * Takes the stored columns in table order; the feed-topic navigation fields are set
     * separately.
     */
    public DirectMessage(Long id, Date createdDate, String conversationId, String objectId, String text, String photoUrl,
                         boolean hasRead, boolean deleted, String createdById, String createdByBadgeId,
                         String createdByBadgeSku, String recipientId, String recipientBadgeId, String recipientBadgeSku,
                         String createdByUsername, String recipientUsername, String userImage, String userImageThumb,
                         String varified, String validated, String recipientUserVarified, String recipientUserValidated,
                         String recipientUserImage, String recipientUserImageThumb, String recipientFirstName,
                         String recipientLastName, String firstName, String lastName, String verified_user_label,
                         String verified_user_icon, boolean tagged, boolean recipientUserTagged) {
        this.id = id;
        this.createdDate = createdDate;
        this.conversationId = conversationId;
        this.objectId = objectId;
        this.text = text;
        this.photoUrl = photoUrl;
        this.hasRead = hasRead;
        this.deleted = deleted;
        this.createdById = createdById;
        this.createdByBadgeId = createdByBadgeId;
        this.createdByBadgeSku = createdByBadgeSku;
        this.recipientId = recipientId;
        this.recipientBadgeId = recipientBadgeId;
        this.recipientBadgeSku = recipientBadgeSku;
        this.createdByUsername = createdByUsername;
        this.recipientUsername = recipientUsername;
        this.userImage = userImage;
        this.userImageThumb = userImageThumb;
        this.varified = varified;
        this.validated = validated;
        this.recipientUserVarified = recipientUserVarified;
        this.recipientUserValidated = recipientUserValidated;
        this.recipientUserImage = recipientUserImage;
        this.recipientUserImageThumb = recipientUserImageThumb;
        this.recipientFirstName = recipientFirstName;
        this.recipientLastName = recipientLastName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.verified_user_label = verified_user_label;
        this.verified_user_icon = verified_user_icon;
        this.tagged = tagged;
        this.recipientUserTagged = recipientUserTagged;
    }

    /**
     * Returns null for a null bundle and for a bundle whose decoded object is not a DirectMessage,
     * so callers check for null instead of casting.
     */
    public static DirectMessage formBundle(Bundle bundle) {
        Object object = bundle == null ? null : ConversionHelper.objectFromBundle(bundle);
        return object instanceof DirectMessage ? (DirectMessage) object : null;
    }

    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }

    /** The author, built from the author columns; null when the message has no author id. */
    public User getCreatedByUser() {
        // Without an author id there is no author User; getRecipientUser has no such check and
        // returns a User whatever recipientId holds.
        if (createdById == null) {
            return null;
        }
        // The first argument is null, so this message's row key is not carried into the User.
        User user = new User(null, createdById, createdByUsername, firstName, lastName, varified, validated,
                userImage, userImageThumb, verified_user_label, verified_user_icon, null, tagged,
                navigateToFeedTopic, navigationFeedTopicId);
        return user;
    }

    /** The recipient, built from the recipient columns. */
    public User getRecipientUser() {
        // Built from the recipient columns alone, with null for the label, the icon and the slot
        // before the tagged flag, and with false and 0 for navigation.
        return new User(null, recipientId, recipientUsername, recipientFirstName, recipientLastName,
                recipientUserVarified, recipientUserValidated, recipientUserImage, recipientUserImageThumb,
                null, null, null, recipientUserTagged, false, 0);
    }

    /** The other user of the conversation: the author when the conversation is theirs, else the recipient. */
    public User getOwner() {
        // Example: with conversationId "u7", a message written by "u7" yields its author, and a
        // message written by anyone else yields its recipient. A null author id falls through to
        // the recipient without calling equals.
        return createdById != null && createdById.equals(conversationId) ? getCreatedByUser() : getRecipientUser();
    }

    /** The first YouTube link in the text, or null. */
    public String getYoutubeLink() {
        // Uses DiscussionMessage.findYoutubeId, so direct and discussion messages accept the same
        // link forms. A null text or a text with no match gives null; otherwise the video id is
        // put into a standard watch link.
        String videoId = DiscussionMessage.findYoutubeId(text);
        return videoId == null ? null : "https://www.youtube.com/watch?v=" + videoId;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByBadgeId() {
        return createdByBadgeId;
    }

    public void setCreatedByBadgeId(String createdByBadgeId) {
        this.createdByBadgeId = createdByBadgeId;
    }

    public String getCreatedByBadgeSku() {
        return createdByBadgeSku;
    }

    public void setCreatedByBadgeSku(String createdByBadgeSku) {
        this.createdByBadgeSku = createdByBadgeSku;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientBadgeId() {
        return recipientBadgeId;
    }

    public void setRecipientBadgeId(String recipientBadgeId) {
        this.recipientBadgeId = recipientBadgeId;
    }

    public String getRecipientBadgeSku() {
        return recipientBadgeSku;
    }

    public void setRecipientBadgeSku(String recipientBadgeSku) {
        this.recipientBadgeSku = recipientBadgeSku;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public String getRecipientUsername() {
        return recipientUsername;
    }

    public void setRecipientUsername(String recipientUsername) {
        this.recipientUsername = recipientUsername;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserImageThumb() {
        return userImageThumb;
    }

    public void setUserImageThumb(String userImageThumb) {
        this.userImageThumb = userImageThumb;
    }

    public String getVarified() {
        return varified;
    }

    public void setVarified(String varified) {
        this.varified = varified;
    }

    /**
     * Named getIs_validated, though the matching setter is setValidated.
     */
    public String getIs_validated() {
        return validated;
    }

    public void setValidated(String validated) {
        this.validated = validated;
    }

    public String getRecipientUserVarified() {
        return recipientUserVarified;
    }

    public void setRecipientUserVarified(String recipientUserVarified) {
        this.recipientUserVarified = recipientUserVarified;
    }

    public String getRecipientUserValidated() {
        return recipientUserValidated;
    }

    public void setRecipientUserValidated(String recipientUserValidated) {
        this.recipientUserValidated = recipientUserValidated;
    }

    public String getRecipientUserImage() {
        return recipientUserImage;
    }

    public void setRecipientUserImage(String recipientUserImage) {
        this.recipientUserImage = recipientUserImage;
    }

    public String getRecipientUserImageThumb() {
        return recipientUserImageThumb;
    }

    public void setRecipientUserImageThumb(String recipientUserImageThumb) {
        this.recipientUserImageThumb = recipientUserImageThumb;
    }

    public String getRecipientFirstName() {
        return recipientFirstName;
    }

    public void setRecipientFirstName(String recipientFirstName) {
        this.recipientFirstName = recipientFirstName;
    }

    public String getRecipientLastName() {
        return recipientLastName;
    }

    public void setRecipientLastName(String recipientLastName) {
        this.recipientLastName = recipientLastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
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

    public boolean getTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public boolean getRecipientUserTagged() {
        return recipientUserTagged;
    }

    public void setRecipientUserTagged(boolean recipientUserTagged) {
        this.recipientUserTagged = recipientUserTagged;
    }
}
