/*
 * Holds one CAROUSAL_DEVICE_IMAGE row as a plain bean. CarousalDeviceImageDao fills it from a
 * cursor and reads it when binding, and only objectId must be set before saving.
 */
package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table CAROUSAL_DEVICE_IMAGE: an image of the start carousel kept on the device.
 */
public class CarousalDeviceImage {

    /**
     * Null until the first insert, when the DAO stores the row id here.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    /**
     * Either the URL or the path may be null; the DAO then stores a NULL column.
     */
    private String imageUrl;
    private String localPath;

    public CarousalDeviceImage() {
    }

    public CarousalDeviceImage(Long id, String objectId, String imageUrl, String localPath) {
        this.id = id;
        this.objectId = objectId;
        this.imageUrl = imageUrl;
        this.localPath = localPath;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
