/*
 * Settings for an itineraries entry in the hamburger menu: whether it shows there, its label text
 * and a URL path, each read by key from JSON. It has no parser of its own.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class Itineraries extends Response {

    @SerializedName("enable_on_app_hamburger_menu")
    private boolean enableOnAppHamburgerMenu;
    @SerializedName("label_text")
    private String labelText;
    @SerializedName("url_path")
    private String urlPath;

    public boolean isEnableOnAppHamburgerMenu() {
        return enableOnAppHamburgerMenu;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getUrlPath() {
        return urlPath;
    }
}
