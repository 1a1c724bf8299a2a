/*
 * Holds one row of the USER_DISCUSSION_GROUP table. Each row carries a group's object id, name and
 * image, its creator's id, names and thumb flattened into columns, its message count and its
 * flags. UserDiscussionGroupDao reads and writes the row through the getters and setters.
 * DataContext builds it from the server's group list, and a Bundle round trip goes through
 * ConversionHelper.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * Entity mapped to table USER_DISCUSSION_GROUP: a discussion group the local user takes part in.
 */
public class UserDiscussionGroup {

    /**
     * Local row id (_id). It is null before the first insert, after which the DAO sets it from the
     * row id.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private String name;
    private String imgUrl;
    /**
     * The creator is kept as flat columns rather than as a User; getCreatedByUser rebuilds a User
     * from them.
     */
    private String createdById;
    private String createdByUsername;
    private String createdByFirstName;
    private String createdByLastName;
    private String createdByThumb;
    /**
     * Stored as epoch milliseconds in an INTEGER column; null stays NULL.
     */
    private Date createdDate;
    private int messagesCount;
    private boolean commentingEnabled;
    /**
     * DataContext keeps this true across a group list refresh only when it was true and the
     * message count is unchanged. markAsReadDiscussion sets the column to 1 directly in the table.
     */
    private boolean lastMessageHasRead;
    /**
     * Text holding System.currentTimeMillis() from the refresh in which the message count changed.
     * getDiscussions orders groups by it, descending.
     */
    private String lastUpdateTime;

    public UserDiscussionGroup() {
    }

    /**
     * The argument order is the column order 0 to 13, which readEntity relies on when it calls
     * this constructor.
     */
    public UserDiscussionGroup(Long id, String objectId, String name, String imgUrl, String createdById,
                               String createdByUsername, String createdByFirstName, String createdByLastName,
                               String createdByThumb, Date createdDate, int messagesCount,
                               boolean commentingEnabled, boolean lastMessageHasRead, String lastUpdateTime) {
        this.id = id;
        this.objectId = objectId;
        this.name = name;
        this.imgUrl = imgUrl;
        this.createdById = createdById;
        this.createdByUsername = createdByUsername;
        this.createdByFirstName = createdByFirstName;
        this.createdByLastName = createdByLastName;
        this.createdByThumb = createdByThumb;
        this.createdDate = createdDate;
        this.messagesCount = messagesCount;
        this.commentingEnabled = commentingEnabled;
        this.lastMessageHasRead = lastMessageHasRead;
        this.lastUpdateTime = lastUpdateTime;
    }

    /** Null when the bundle holds no UserDiscussionGroup. */
    public static UserDiscussionGroup formBundle(Bundle bundle) {
        // A null bundle gives null without calling ConversionHelper. Any other object it yields
        // that is not a UserDiscussionGroup also gives null through the instanceof check.
        Object object = bundle == null ? null : ConversionHelper.objectFromBundle(bundle);
        return object instanceof UserDiscussionGroup ? (UserDiscussionGroup) object : null;
    }

    public Bundle toBundle() {
        // The inverse of formBundle: the whole object is handed to ConversionHelper.
        return ConversionHelper.bundleFromObject(this);
    }

    /** The group's creator, built from the creator columns. */
    public User getCreatedByUser() {
        // Builds a new User on each call from the five creator fields. Every other argument is
        // null, false or 0, so the result carries nothing beyond those fields.
        return new User(null, createdById, createdByUsername, createdByFirstName, createdByLastName, null, null,
                null, createdByThumb, null, null, null, false, false, 0);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCreatedById() {
        return createdById;
    }

    /**
     * Sets createdById; readEntity and DataContext use this setter for that column.
     */
    public void setCreatedBy(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public String getCreatedByFirstName() {
        return createdByFirstName;
    }

    public void setCreatedByFirstName(String createdByFirstName) {
        this.createdByFirstName = createdByFirstName;
    }

    public String getCreatedByLastName() {
        return createdByLastName;
    }

    public void setCreatedByLastName(String createdByLastName) {
        this.createdByLastName = createdByLastName;
    }

    public String getCreatedByThumb() {
        return createdByThumb;
    }

    public void setCreatedByThumb(String createdByThumb) {
        this.createdByThumb = createdByThumb;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public boolean isCommentingEnabled() {
        return commentingEnabled;
    }

    public void setCommentingEnabled(boolean commentingEnabled) {
        this.commentingEnabled = commentingEnabled;
    }

    public boolean isLastMessageHasRead() {
        return lastMessageHasRead;
    }

    public void setLastMessageHasRead(boolean lastMessageHasRead) {
        this.lastMessageHasRead = lastMessageHasRead;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
