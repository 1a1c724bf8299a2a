/*
 * One poll choice: a description, a numeric _id, an image string and a percentage, each mapped
 * from its same-named key.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class PollsOptionContent extends Response {

    @SerializedName("description")
    private String description;
    @SerializedName("_id")
    private long _id;
    @SerializedName("percentage")
    private int percentage;
    @SerializedName("image")
    private String image;

    public String getDescription() {
        return description;
    }

    public long get_id() {
        return _id;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getImage() {
        return image;
    }

    /**
     * Percentage is the only field with a setter, so it can be changed after parsing without a new
     * fetch. The value is not checked against a 0 to 100 range.
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}
