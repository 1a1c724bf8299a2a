/*
 * Holds one manual ad card's local counters: like and comment counts as ints and whether the main
 * user liked it. Each record is keyed by a nullable row id and a required objectId. Counts are set
 * and read without bounds checks, so nothing here prevents a negative count.
 */
package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table MANUAL_ADS: the like and comment counts kept on the device for a manual ad card.
 */
public class ManualAds {

    /**
     * Null until ManualAdsDao.updateKeyAfterInsert fills it.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private int likeCount;
    private int commentCount;
    /**
     * ManualAdsDao stores this as 1 or 0.
     */
    private boolean likedByMainUser;

    /**
     * Counts start at 0 and the flag at false; objectId stays null and must be set before saving.
     */
    public ManualAds() {
    }

    /**
     * The argument order matches columns 0 to 4 as read by ManualAdsDao.readEntity.
     */
    public ManualAds(Long id, String objectId, int likeCount, int commentCount, boolean likedByMainUser) {
        this.id = id;
        this.objectId = objectId;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.likedByMainUser = likedByMainUser;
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

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLikedByMainUser() {
        return likedByMainUser;
    }

    public void setLikedByMainUser(boolean likedByMainUser) {
        this.likedByMainUser = likedByMainUser;
    }
}
