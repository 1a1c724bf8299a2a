package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table ALBUM: an album or playlist card the user marked as a favourite, kept as
 * the card's JSON. FeedId is the feed the card came from.
 */
public class Album {

    private Long id;
    /** Not-null value. */
    private String objectId;
    private String json;
    private int feedId;

    public Album() {
    }

    public Album(Long id, String objectId, String json, int feedId) {
        this.id = id;
        this.objectId = objectId;
        this.json = json;
        this.feedId = feedId;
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

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }
}
