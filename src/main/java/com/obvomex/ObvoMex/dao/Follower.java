/*
 * Holds one FOLLOWER row and is filled and read by FollowerDao. id is the SQLite row key and stays
 * null until an insert assigns it. username may be null, but objectId must be set before saving
 * because the DAO binds it without a null check.
 */
package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table FOLLOWER: a user who follows the local user.
 */
public class Follower {

    /**
     * Null means the follower has no row yet; FollowerDao.updateKeyAfterInsert sets it to the new
     * row id.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private String username;

    public Follower() {
    }

    public Follower(Long id, String objectId, String username) {
        this.id = id;
        this.objectId = objectId;
        this.username = username;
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
}
