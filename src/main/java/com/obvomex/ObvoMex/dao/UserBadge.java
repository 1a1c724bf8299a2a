/*
 * Holds one row of USER_BADGE, pairing a required user id with a required badge id. id is the row
 * key, null until UserBadgeDao inserts the row and writes the new rowid back through setId.
 */
package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table USER_BADGE: a badge owned by a user.
 */
public class UserBadge {

    private Long id;
    /** Not-null value. */
    private String userId;
    /** Not-null value. */
    private String badgeId;

    public UserBadge() {
    }

    public UserBadge(Long id, String userId, String badgeId) {
        this.id = id;
        this.userId = userId;
        this.badgeId = badgeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }
}
