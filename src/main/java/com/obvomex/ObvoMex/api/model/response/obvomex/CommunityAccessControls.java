/*
 * Holds four boolean flags read from keys ending in "_to_vip", each about one community action
 * (feed comments, forum comments, user profiles, thread editing).
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class CommunityAccessControls extends Response {

    /**
     * Each flag stays false when its key is missing. The getters return the flags as read and
     * never combine them.
     */
    @SerializedName("access_view_feed_comments_to_vip")
    private boolean access_view_feed_comments_to_vip;
    @SerializedName("access_view_forum_comments_to_vip")
    private boolean access_view_forum_comments_to_vip;
    @SerializedName("access_user_profile_to_vip")
    private boolean access_user_profile_to_vip;
    @SerializedName("access_edit_thread_to_vip")
    private boolean access_edit_thread_to_vip;

    public boolean isAccess_view_feed_comments_to_vip() {
        return access_view_feed_comments_to_vip;
    }

    public boolean isAccess_view_forum_comments_to_vip() {
        return access_view_forum_comments_to_vip;
    }

    public boolean isAccess_user_profile_to_vip() {
        return access_user_profile_to_vip;
    }

    public boolean isAccess_edit_thread_to_vip() {
        return access_edit_thread_to_vip;
    }
}
