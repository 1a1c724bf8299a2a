/*
 * Colour strings for a movie screen: the title, the category title, the date, the caption, the
 * play button, the tab text, the selected tab, the rec_and_extra background and the like bar
 * background. It has no parser, so it is filled only as part of a larger JSON object. It offers
 * getters only, with no setters or defaults, so a colour missing from the JSON comes back null and
 * the caller needs its own fallback.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class MovieThemeInfo extends Response {

    @SerializedName("title_color")
    private String title_color;
    @SerializedName("category_title_color")
    private String category_title_color;
    @SerializedName("date_color")
    private String date_color;
    @SerializedName("caption_text_color")
    private String caption_text_color;
    @SerializedName("play_button_color")
    private String play_button_color;
    @SerializedName("tab_text_color")
    private String tab_text_color;
    @SerializedName("selected_tab_color")
    private String selected_tab_color;
    @SerializedName("rec_and_extra_bg_color")
    private String rec_and_extra_bg_color;
    @SerializedName("like_bar_background_color")
    private String like_bar_background_color;

    public String getTitle_color() {
        return title_color;
    }

    public String getCategory_title_color() {
        return category_title_color;
    }

    public String getDate_color() {
        return date_color;
    }

    public String getCaption_text_color() {
        return caption_text_color;
    }

    public String getPlay_button_color() {
        return play_button_color;
    }

    public String getTab_text_color() {
        return tab_text_color;
    }

    public String getSelected_tab_color() {
        return selected_tab_color;
    }

    public String getRec_and_extra_bg_color() {
        return rec_and_extra_bg_color;
    }

    public String getLike_bar_background_color() {
        return like_bar_background_color;
    }
}
