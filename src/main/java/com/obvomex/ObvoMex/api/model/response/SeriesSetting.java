/*
 * Two series feature switches read by Gson: showing friends who viewed, and a season intermediate
 * page. Each is false when its key is absent.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class SeriesSetting extends Response {

    @SerializedName("friends_who_viewed_enabled")
    private boolean friends_who_viewed_enabled;
    @SerializedName("season_intermediate_page_enabled")
    private boolean season_intermediate_page_enabled;

    public boolean isFriends_who_viewed_enabled() {
        return friends_who_viewed_enabled;
    }

    public boolean isSeason_intermediate_page_enabled() {
        return season_intermediate_page_enabled;
    }
}
