/*
 * Holds the server's per-user switches for showing comment, favorite, like, share and the
 * like/comment/share header, filled by Gson from the snake_case keys; a key absent from the JSON
 * leaves its flag false.
 */
package com.obvomex.ObvoMex.data.like_comment_enable_disable;

import com.google.gson.annotations.SerializedName;

public class GuestUserSettings {

    @SerializedName("show_comment")
    private boolean show_comment;
    @SerializedName("show_favorite")
    private boolean show_favorite;
    @SerializedName("show_like_cmt_shr_header")
    private boolean show_like_cmt_shr_header;
    @SerializedName("show_like")
    private boolean show_like;
    @SerializedName("show_share")
    private boolean show_share;

    public boolean isShow_comment() {
        return show_comment;
    }

    public boolean isShow_favorite() {
        return show_favorite;
    }

    public boolean isShow_like_cmt_shr_header() {
        return show_like_cmt_shr_header;
    }

    public boolean isShow_like() {
        return show_like;
    }

    public boolean isShow_share() {
        return show_share;
    }
}
