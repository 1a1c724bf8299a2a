/*
 * Holds one DISCUSSION_GROUP row that DiscussionGroupDao writes and reads column by column, and
 * that formBundle can recover from a Bundle through ConversionHelper. Only objectId must be set
 * before an insert; the other fields may stay null.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * Entity mapped to table DISCUSSION_GROUP: a discussion group as older versions stored it.
 */
public class DiscussionGroup {

    /**
     * Local row key; it is null until inserted, and then DiscussionGroupDao.updateKeyAfterInsert
     * fills it in.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private String name;
    /**
     * Stored as epoch milliseconds in CREATED_DATE; a null date leaves the column NULL.
     */
    private Date createdDate;
    private String createdById;

    public DiscussionGroup() {
    }

    public DiscussionGroup(Long id, String objectId, String name, Date createdDate, String createdById) {
        this.id = id;
        this.objectId = objectId;
        this.name = name;
        this.createdDate = createdDate;
        this.createdById = createdById;
    }

    /** Null when the bundle holds no DiscussionGroup. */
    public static DiscussionGroup formBundle(Bundle bundle) {
        // A null bundle never reaches ConversionHelper and gives null directly.
        Object object = bundle == null ? null : ConversionHelper.objectFromBundle(bundle);
        return object instanceof DiscussionGroup ? (DiscussionGroup) object : null;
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
}
