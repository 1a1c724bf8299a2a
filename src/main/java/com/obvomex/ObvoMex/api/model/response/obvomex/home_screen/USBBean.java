/*
 * Holds the user status bar styling read by Gson: logo, font and button colour strings, fill,
 * border and background image strings, and flags for texture, outline and whether the bar is
 * shown.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class USBBean extends Response {

    /**
     * Each string is stored as sent. No colour or URL format is checked here, so a bad value only
     * fails where it is used.
     */
    @SerializedName("usb_logo")
    private String usb_logo;
    @SerializedName("login_font_color")
    private String login_font_color;
    @SerializedName("first_font_color")
    private String first_font_color;
    @SerializedName("second_font_color")
    private String second_font_color;
    @SerializedName("login_button_color")
    private String login_button_color;
    @SerializedName("register_button_color")
    private String register_button_color;
    @SerializedName("usb_apply_texture")
    private boolean usb_apply_texture;
    @SerializedName("usb_fill")
    private String usb_fill;
    /**
     * This is a boolean, unlike usb_border and usb_fill, which are strings.
     */
    @SerializedName("usb_outline_color")
    private boolean usb_outline_color;
    @SerializedName("usb_border")
    private String usb_border;
    @SerializedName("usb_bg_image")
    private String usb_bg_image;
    /**
     * When this key is absent from the answer, the flag reads false, the same as an explicit false
     * from the server.
     */
    @SerializedName("enable_user_status_bar")
    private boolean enable_user_status_bar;

    public String getUsb_logo() {
        return usb_logo;
    }

    public String getLogin_font_color() {
        return login_font_color;
    }

    public String getFirst_font_color() {
        return first_font_color;
    }

    public String getSecond_font_color() {
        return second_font_color;
    }

    public String getLogin_button_color() {
        return login_button_color;
    }

    public String getRegister_button_color() {
        return register_button_color;
    }

    /**
     * False when usb_apply_texture is absent.
     */
    public boolean isUsb_apply_texture() {
        return usb_apply_texture;
    }

    public String getUsb_fill() {
        return usb_fill;
    }

    public boolean isUsb_outline_color() {
        return usb_outline_color;
    }

    public String getUsb_border() {
        return usb_border;
    }

    public String getUsb_bg_image() {
        return usb_bg_image;
    }

    public boolean isEnable_user_status_bar() {
        return enable_user_status_bar;
    }
}
