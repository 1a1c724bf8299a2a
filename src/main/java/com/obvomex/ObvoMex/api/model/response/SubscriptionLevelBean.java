/*
 * One subscription level, identified by a string id that Gson reads from the "id" key.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class SubscriptionLevelBean extends Response {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
