/*
 * Holds one CHANNEL row for ChannelDao: the local row key, the objectId that the table keeps NOT
 * NULL and UNIQUE, and an optional name. ChannelDao reads it back through the getters when binding
 * a write.
 */
package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table CHANNEL: a channel that groups discussions.
 */
public class Channel {

    /**
     * Null until inserted, when ChannelDao.updateKeyAfterInsert sets it to the new row id.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private String name;

    public Channel() {
    }

    public Channel(Long id, String objectId, String name) {
        this.id = id;
        this.objectId = objectId;
        this.name = name;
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
}
