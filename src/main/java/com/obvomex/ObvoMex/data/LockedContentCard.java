package com.obvomex.ObvoMex.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A package plan that unlocks a locked card. Serializable: a list of them is a fragment argument.
 */
public class LockedContentCard implements Serializable {

    @SerializedName("_id")
    private long _id;
    @SerializedName("title")
    private String title;

    public long get_id() {
        return _id;
    }

    /**
     * Never null.
     */
    public String getTitle() {
        return title != null ? title : "";
    }
}
