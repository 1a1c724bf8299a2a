/*
 * Holds one favourited item that Gson reads from JSON: its group and feed ids, title and image
 * URL, each taken from the snake_case key in its annotation and exposed through read-only getters.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class FavoriteItem extends Response {

    @SerializedName("group_uuid")
    private String group_uuid;
    @SerializedName("feed_id")
    private String feed_id;
    @SerializedName("title")
    private String title;
    @SerializedName("image_url")
    private String image_url;

    public String getGroup_uuid() {
        return group_uuid;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }
}
