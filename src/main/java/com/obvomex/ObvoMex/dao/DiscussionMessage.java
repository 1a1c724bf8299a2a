/*
 * Holds one discussion message with its author's display fields and its vote and reply data, plus
 * in-memory state for threading and translation. getReplies parses the JSON string replies_list
 * into a new list on each call, and setReplies writes a whole list back. Edits to a returned list
 * are therefore kept only after setReplies. findYoutubeId scans the text with one pattern that
 * serves the link, the preview and DirectMessage alike. setCreatedDate turns either a milliseconds
 * string or a server date string into a Date.
 */
package com.obvomex.ObvoMex.dao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entity mapped to table DISCUSSION_MESSAGE: one message of a discussion group. Replies are not
 * rows of their own: a top-level message keeps its replies as a JSON array of DiscussionMessage in
 * replies_list. Fields after the column fields (reply link, author gender, translation state,
 * bitmap) live only in memory.
 */
public class DiscussionMessage {

    /**
     * Matches a youtube.com watch link (with v= first or after other parameters), an embed/ or
     * shorts/ path, or a youtu.be/ link. It captures the next 11 characters drawn from letters,
     * digits, underscore and hyphen. An id with only 10 such characters does not match, and with
     * 12 the first 11 are captured.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    /**
     * Local row key, null until stored.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private String text;
    private String groupId;
    private Date createdDate;
    private boolean hasRead;
    /** Not-null value. */
    private String createdById;
    private boolean liked;
    /**
     * likesCount and disLikesCount are plain stored numbers, set independently of likesJson and
     * disLikesJson.
     */
    private int likesCount;
    private boolean isOwned;
    private String likesJson;
    private String photoUrl;
    private String createdByUsername;
    /**
     * Author flags and images, copied into the User from getCreatedByUser.
     */
    private String isVerified;
    private String is_validated;
    private String userImage;
    private String userImageThumb;
    private boolean diliked;
    private int disLikesCount;
    private String disLikesJson;
    private boolean approved;
    private String firstName;
    private String lastName;
    /**
     * Set on its own; nothing in this class keeps it equal to the number of replies in
     * replies_list.
     */
    private int total_reply_messages;
    /**
     * A JSON array of DiscussionMessage; null or empty means no stored replies.
     */
    private String replies_list;
    private String verified_user_label;
    private String verified_user_icon;
    private int cached_votes_score;
    private boolean tagged;
    private String actualText;
    private String lastUpdateTime;
    /**
     * These are not constructor arguments, so they stay false and 0 unless set; they are passed on
     * to the User from getCreatedByUser.
     */
    private boolean navigateToFeedTopic;
    private int navigationFeedTopicId;

    // Not stored.
    private String rootMessageId;
    /**
     * reply decides whether getRootMessageId returns rootMessageId or this message's own objectId.
     */
    private boolean reply;
    /**
     * gender feeds getCreatedByUser but is not a constructor argument, so it stays null until
     * setGender is called.
     */
    private String gender;
    private String languageCode;
    private String translatedText;
    private String untranslatedText;
    /**
     * Set by setTranslation whenever a non-null translation is given, and directly by
     * setTranslated or setIsTranslated.
     */
    private boolean translated;
    private boolean translationModelDownloaded;
    private boolean translationModelDownloading;
    /**
     * transient, so Java serialization skips the bitmap.
     */
    private transient Bitmap bitmap;

    public DiscussionMessage() {
    }

    public DiscussionMessage(Long id, String objectId, String text, String groupId, String createdDate, boolean hasRead,
                             String createdById, boolean liked, int likesCount, boolean isOwned, String likesJson,
                             String photoUrl, String createdByUsername, String isVerified, String isValidated,
                             String userImage, String userImageThumb, boolean diliked, int disLikesCount,
                             String disLikesJson, boolean approved, String firstName, String lastName,
                             int total_reply_messages, String replies_list, String verified_user_label,
                             String verified_user_icon, int cached_votes_score, boolean tagged, String actualText,
                             String lastUpdateTime) {
        this.id = id;
        this.objectId = objectId;
        this.text = text;
        this.groupId = groupId;
        // createdDate arrives as a String and goes through setCreatedDate, so the constructor
        // accepts the same forms; every other argument is stored as given.
        setCreatedDate(createdDate);
        this.hasRead = hasRead;
        this.createdById = createdById;
        this.liked = liked;
        this.likesCount = likesCount;
        this.isOwned = isOwned;
        this.likesJson = likesJson;
        this.photoUrl = photoUrl;
        this.createdByUsername = createdByUsername;
        this.isVerified = isVerified;
        this.is_validated = isValidated;
        this.userImage = userImage;
        this.userImageThumb = userImageThumb;
        this.diliked = diliked;
        this.disLikesCount = disLikesCount;
        this.disLikesJson = disLikesJson;
        this.approved = approved;
        this.firstName = firstName;
        this.lastName = lastName;
        this.total_reply_messages = total_reply_messages;
        this.replies_list = replies_list;
        this.verified_user_label = verified_user_label;
        this.verified_user_icon = verified_user_icon;
        this.cached_votes_score = cached_votes_score;
        this.tagged = tagged;
        this.actualText = actualText;
        this.lastUpdateTime = lastUpdateTime;
    }

    public static DiscussionMessage formBundle(Bundle bundle) {
        Object object = bundle == null ? null : ConversionHelper.objectFromBundle(bundle);
        return object instanceof DiscussionMessage ? (DiscussionMessage) object : null;
    }

    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }

    /** The author, built from the author columns of this row. */
    public User getCreatedByUser() {
        // Builds a new User on each call from this row's author fields and the in-memory gender;
        // changing that User does not change this message.
        User user = new User();
        user.setObjectId(createdById);
        user.setUsername(createdByUsername);
        user.setFirst_name(firstName);
        user.setLast_name(lastName);
        user.setIsVerified(isVerified);
        user.setIs_validated(is_validated);
        user.setPhotoUrl(userImage);
        user.setPhotoThumbUrl(userImageThumb);
        user.setVerified_user_label(verified_user_label);
        user.setVerified_user_icon(verified_user_icon);
        user.setTagged(tagged);
        user.setGender(gender);
        user.setNavigateToFeedTopic(navigateToFeedTopic);
        user.setNavigationFeedTopicId(navigationFeedTopicId);
        return user;
    }

    public boolean hasPhoto() {
        // False when photoUrl is null or empty, true otherwise.
        return !TextUtils.isEmpty(photoUrl);
    }

    public String getPhotoThumbUrl() {
        return photoUrl;
    }

    /** The first YouTube link in the text, or null. */
    public String getYoutubeLink() {
        String videoId = getYoutubeId();
        return videoId == null ? null : "https://www.youtube.com/watch?v=" + videoId;
    }

    /** The preview image of the first YouTube link in the text, or null. */
    public String getYoutubePreview() {
        String videoId = getYoutubeId();
        // Uses the same video id as getYoutubeLink to build the preview image address; null when
        // the text has no link.
        return videoId == null ? null : "https://img.youtube.com/vi/" + videoId + "/0.jpg";
    }

    private String getYoutubeId() {
        return findYoutubeId(text);
    }

    /** The video id of the first YouTube link in the text, or null. */
    static String findYoutubeId(String text) {
        // Package-private and static, and DirectMessage.getYoutubeLink calls it too; a null text
        // returns null before the matcher is built.
        if (text == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID.matcher(text);
        // find() takes the first match anywhere in the text, so with two links the earlier one
        // wins; group 1 is the 11-character id.
        return matcher.find() ? matcher.group(1) : null;
    }

    /** A reply's thread root; a top-level message is its own root. */
    public String getRootMessageId() {
        // Example: a reply with rootMessageId "r1" returns r1, but the same object with reply
        // false returns its own objectId even though rootMessageId is set.
        return reply ? rootMessageId : objectId;
    }

    public void setRootMessageId(String rootMessageId) {
        this.rootMessageId = rootMessageId;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    /** The object id of the last stored reply, or null when none is stored. */
    public String getLastReplyMessageId() {
        // Parses replies_list afresh and relies on the oldest-first order of getReplies to take
        // the last element as the latest.
        java.util.List<DiscussionMessage> replies = getReplies();
        // Example: replies a, b, c give c's objectId, and an empty list gives null.
        return replies.isEmpty() ? null : replies.get(replies.size() - 1).getObjectId();
    }

    /** The replies held in replies_list, oldest first. */
    public java.util.List<DiscussionMessage> getReplies() {
        // A null or empty string skips parsing, and a string that parses to null also ends as an
        // empty list, so callers never receive null.
        java.util.List<DiscussionMessage> replies = TextUtils.isEmpty(replies_list) ? null
                : ConversionHelper.listFromJson(replies_list, DiscussionMessage.class);
        // A new list on each call; to add a reply, change this list and pass it to setReplies.
        return replies == null ? new java.util.ArrayList<DiscussionMessage>() : replies;
    }

    public void setReplies(java.util.List<DiscussionMessage> replies) {
        // Replaces replies_list with the JSON of the whole list; total_reply_messages is left
        // unchanged.
        this.replies_list = ConversionHelper.objectToJson(replies);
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /** Takes the stored form (milliseconds since the epoch) or a server date. */
    public void setCreatedDate(String createdDate) {
        // Null or empty clears the date.
        if (TextUtils.isEmpty(createdDate)) {
            this.createdDate = null;
        } else if (TextUtils.isDigitsOnly(createdDate)) {
            this.createdDate = new Date(Long.parseLong(createdDate));
        } else {
            // Any other text goes to ConversionHelper.parseAffinityDate, and its result is stored
            // as returned.
            this.createdDate = ConversionHelper.parseAffinityDate(createdDate);
        }
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean getIsOwned() {
        return isOwned;
    }

    public void setIsOwned(boolean isOwned) {
        this.isOwned = isOwned;
    }

    public String getLikesJson() {
        return likesJson;
    }

    public void setLikesJson(String likesJson) {
        this.likesJson = likesJson;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public String getIs_validated() {
        return is_validated;
    }

    public void setIs_validated(String is_validated) {
        this.is_validated = is_validated;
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

    public boolean isDiliked() {
        return diliked;
    }

    public void setDiliked(boolean diliked) {
        this.diliked = diliked;
    }

    public int getDisLikesCount() {
        return disLikesCount;
    }

    public void setDisLikesCount(int disLikesCount) {
        this.disLikesCount = disLikesCount;
    }

    public String getDisLikesJson() {
        return disLikesJson;
    }

    public void setDisLikesJson(String disLikesJson) {
        this.disLikesJson = disLikesJson;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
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

    public int getTotal_reply_messages() {
        return total_reply_messages;
    }

    public void setTotal_reply_messages(int total_reply_messages) {
        this.total_reply_messages = total_reply_messages;
    }

    public String getReplies_list() {
        return replies_list;
    }

    public void setReplies_list(String replies_list) {
        this.replies_list = replies_list;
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

    public int getCached_votes_score() {
        return cached_votes_score;
    }

    public void setCached_votes_score(int cached_votes_score) {
        this.cached_votes_score = cached_votes_score;
    }

    public boolean getTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public String getActualText() {
        return actualText;
    }

    public void setActualText(String actualText) {
        this.actualText = actualText;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    /** The translation the translator gave (null when it failed): shown from now on while there is one. */
    public void setTranslation(String translation) {
        // Example: setTranslation("hola") sets translated to true, and setTranslation(null) clears
        // translatedText and sets translated to false.
        this.translatedText = translation;
        this.translated = translation != null;
    }

    public void setUntranslatedText(String untranslatedText) {
        this.untranslatedText = untranslatedText;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    /**
     * Same effect as setTranslated.
     */
    public void setIsTranslated(boolean translated) {
        this.translated = translated;
    }

    public void setTranslationModelDownloaded(boolean translationModelDownloaded) {
        this.translationModelDownloaded = translationModelDownloaded;
    }

    public boolean isTranslationModelDownloading() {
        return translationModelDownloading;
    }

    public void setTranslationModelDownloading(boolean translationModelDownloading) {
        this.translationModelDownloading = translationModelDownloading;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
