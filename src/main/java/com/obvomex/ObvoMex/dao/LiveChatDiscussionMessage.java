/*
 * Holds one live chat message: a nullable row key, a required objectId, and the group, text, time
 * and author fields. The full constructor assigns all seven in column order with no validation.
 * LiveChatDiscussionMessageDao reads and writes it only through these getters and setters.
 */
package com.obvomex.ObvoMex.dao;

import java.util.Date;

/**
 * Entity mapped to table LIVE_CHAT_DISCUSSION_MESSAGE: one message of a live chat.
 */
public class LiveChatDiscussionMessage {

    /**
     * Null until LiveChatDiscussionMessageDao.updateKeyAfterInsert stores the new row id.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private String groupId;
    private String text;
    /**
     * The DAO stores this as epoch milliseconds; a null date becomes a NULL column.
     */
    private Date createdDate;
    private String createdById;
    private String createdByUsername;

    /**
     * Leaves objectId null, so it must be set before saving because its column is NOT NULL.
     */
    public LiveChatDiscussionMessage() {
    }

    /**
     * The argument order matches the column positions 0 to 6 that the DAO's readEntity passes in.
     */
    public LiveChatDiscussionMessage(Long id, String objectId, String groupId, String text, Date createdDate,
                                     String createdById, String createdByUsername) {
        this.id = id;
        this.objectId = objectId;
        this.groupId = groupId;
        this.text = text;
        this.createdDate = createdDate;
        this.createdById = createdById;
        this.createdByUsername = createdByUsername;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the stored Date itself, so changing it changes this entity.
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }
}
