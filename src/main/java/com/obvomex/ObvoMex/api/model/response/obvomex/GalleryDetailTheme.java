/*
 * Carries the header title and colours for a gallery screen as strings, plus a numeric id and
 * footer colours. It has no parser; an instance is either filled from JSON nested in another
 * response or built with the nine-argument constructor and its setters. toBundle hands the whole
 * object to ConversionHelper so that it can be passed where Android expects a Bundle.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * The colours and title a photo gallery screen is drawn with, and the gallery (card content) it
 * shows.
 */
public class GalleryDetailTheme extends Response {

    /**
     * The long constructor does not set this; only set_id or parsing fills it, and it stays 0
     * otherwise.
     */
    @SerializedName("_id")
    private long _id;
    @SerializedName("gallery_header_title")
    private String gallery_header_title;
    @SerializedName("background_color")
    private String background_color;
    @SerializedName("text_color")
    private String text_color;
    @SerializedName("header_background_color")
    private String header_background_color;
    @SerializedName("grid_button_pressed_color")
    private String grid_button_pressed_color;
    @SerializedName("header_text_color")
    private String header_text_color;
    /**
     * The JSON key spells "seperator", and the field and getter follow that spelling; changing the
     * key would stop the value being read.
     */
    @SerializedName("list_seperator_color")
    private String list_seperator_color;
    @SerializedName("message_bubble_color")
    private String message_bubble_color;
    @SerializedName("message_text_color")
    private String message_text_color;
    /**
     * The footer colours, like _id, have setters and are left out of the long constructor, so a
     * theme built by hand needs them set separately.
     */
    @SerializedName("footer_background_color")
    private String footer_background_color;
    @SerializedName("footer_text_color")
    private String footer_text_color;

    /**
     * Leaves every field at its default: 0 for _id and null for each colour.
     */
    public GalleryDetailTheme() {
    }

    /**
     * Takes the header title and then eight colours in this fixed order; _id and the footer
     * colours are not set. Values are stored as given, with no check that they are valid colour
     * strings.
     */
    public GalleryDetailTheme(String gallery_header_title, String background_color, String text_color,
                              String header_background_color, String grid_button_pressed_color,
                              String header_text_color, String list_seperator_color,
                              String message_bubble_color, String message_text_color) {
        this.gallery_header_title = gallery_header_title;
        this.background_color = background_color;
        this.text_color = text_color;
        this.header_background_color = header_background_color;
        this.grid_button_pressed_color = grid_button_pressed_color;
        this.header_text_color = header_text_color;
        this.list_seperator_color = list_seperator_color;
        this.message_bubble_color = message_bubble_color;
        this.message_text_color = message_text_color;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getGallery_header_title() {
        return gallery_header_title;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public String getList_seperator_color() {
        return list_seperator_color;
    }

    public String getMessage_bubble_color() {
        return message_bubble_color;
    }

    public String getMessage_text_color() {
        return message_text_color;
    }

    public String getFooter_background_color() {
        return footer_background_color;
    }

    public void setFooter_background_color(String footer_background_color) {
        this.footer_background_color = footer_background_color;
    }

    public String getFooter_text_color() {
        return footer_text_color;
    }

    public void setFooter_text_color(String footer_text_color) {
        this.footer_text_color = footer_text_color;
    }

    /**
     * All of the conversion is done by ConversionHelper.bundleFromObject; when adding a field,
     * make sure the helper can carry its type.
     */
    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }
}
