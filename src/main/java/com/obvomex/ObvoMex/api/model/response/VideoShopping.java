/*
 * Video shopping settings read by Gson: an on/off flag, labels for the section and for suggested
 * videos, a theme, and a header colour for the unselected state.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class VideoShopping extends Response {

    @SerializedName("enable_video_shopping")
    private boolean enable_video_shopping;
    /**
     * The colour is kept as the raw string from the JSON; nothing here parses or checks its
     * format.
     */
    @SerializedName("vs_non_selected_header_color")
    private String vs_non_selected_header_color;
    @SerializedName("video_shopping_label")
    private String video_shopping_label;
    @SerializedName("video_shopping_theme")
    private String video_shopping_theme;
    @SerializedName("suggested_video_label")
    private String suggested_video_label;

    public boolean isEnable_video_shopping() {
        return enable_video_shopping;
    }

    public String getVs_non_selected_header_color() {
        return vs_non_selected_header_color;
    }

    public String getVideo_shopping_label() {
        return video_shopping_label;
    }

    public String getVideo_shopping_theme() {
        return video_shopping_theme;
    }

    public String getSuggested_video_label() {
        return suggested_video_label;
    }
}
