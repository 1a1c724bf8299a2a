/*
 * Carries a theme's look as Gson maps it: colors for the header, footer, background and card
 * parts, a logo image, a name and a numeric id. Every color is kept as the server's raw string,
 * with no parsing or checking here. Code that draws with a color must parse the text itself and
 * cope with null when its key is absent.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class NewsFeedThemeInfo extends Response {

    @SerializedName("card_abutton_color")
    private String card_abutton_color;
    @SerializedName("footer_text_color")
    private String footer_text_color;
    @SerializedName("footer_background_color")
    private String footer_background_color;
    @SerializedName("card_title_color")
    private String card_title_color;
    @SerializedName("card_link_color")
    private String card_link_color;
    /**
     * A plain string here, not an Image object like the content pictures use.
     */
    @SerializedName("logo_image")
    private String logo_image;
    @SerializedName("name")
    private String name;
    @SerializedName("card_sub_text_color")
    private String card_sub_text_color;
    @SerializedName("card_bg_color")
    private String card_bg_color;
    @SerializedName("card_shadow_color")
    private String card_shadow_color;
    @SerializedName("header_background_color")
    private String header_background_color;
    @SerializedName("card_text_color")
    private String card_text_color;
    @SerializedName("header_text_color")
    private String header_text_color;
    @SerializedName("background_color")
    private String background_color;
    /**
     * An absent "id" leaves 0, which cannot be told apart from a real id of 0.
     */
    @SerializedName("id")
    private int id;

    public String getCard_abutton_color() {
        return card_abutton_color;
    }

    public String getFooter_text_color() {
        return footer_text_color;
    }

    public String getFooter_background_color() {
        return footer_background_color;
    }

    public String getCard_title_color() {
        return card_title_color;
    }

    public String getCard_link_color() {
        return card_link_color;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public String getName() {
        return name;
    }

    public String getCard_sub_text_color() {
        return card_sub_text_color;
    }

    public String getCard_bg_color() {
        return card_bg_color;
    }

    public String getCard_shadow_color() {
        return card_shadow_color;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getCard_text_color() {
        return card_text_color;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    /**
     * The id of the feed topic (featured feed) whose theme this is.
     */
    public int getId() {
        return id;
    }
}
