/*
 * A Gson-mapped product picture holding just the string under the small key.
 */
package com.obvomex.ObvoMex.cart.model;

import com.google.gson.annotations.SerializedName;

/**
 * A product picture.
 */
public class Image {

    @SerializedName("small")
    private String small;

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }
}
