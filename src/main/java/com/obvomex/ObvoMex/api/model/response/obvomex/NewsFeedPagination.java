/*
 * Holds a page's "next" and "prev" links as raw strings mapped by Gson; either one is null when
 * its key is missing from the answer.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class NewsFeedPagination extends Response {

    @SerializedName("next")
    private String next;
    @SerializedName("prev")
    private String prev;

    public String getNext() {
        return next;
    }

    public String getPrev() {
        return prev;
    }
}
