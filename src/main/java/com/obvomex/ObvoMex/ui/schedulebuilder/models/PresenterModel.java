package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A presenter (speaker) of a schedule, passed between screens as JSON or in an intent.
 */
public class PresenterModel implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("designation")
    private String designation;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("description")
    private String description;

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
