/*
 * Holds one BADGE row as a plain bean. BadgeDao builds it through the four-argument constructor or
 * its setters when reading, and reads the getters back when binding an insert or update.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * Entity mapped to table BADGE: a swag (badge) a user can give or own.
 */
public class Badge {

    /**
     * Null until the first insert, when BadgeDao sets it to the new row id.
     */
    private Long id;
    /** Not-null value. */
    private String objectId;
    private String title;
    private String sku;

    public Badge() {
    }

    public Badge(Long id, String objectId, String title, String sku) {
        this.id = id;
        this.objectId = objectId;
        this.title = title;
        this.sku = sku;
    }

    /**
     * Returns a Bundle built by ConversionHelper from this object.
     */
    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
