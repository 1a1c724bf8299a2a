/*
 * Holds one hamburger-menu entry's settings: whether to show it, a URL path and a label text. The
 * flag is false when its key is absent.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class Packages extends Response {

    @SerializedName("enable_on_app_hamburger_menu")
    private boolean enableOnAppHamburgerMenu;
    @SerializedName("url_path")
    private String urlPath;
    @SerializedName("label_text")
    private String labelText;

    public boolean isEnableOnAppHamburgerMenu() {
        return enableOnAppHamburgerMenu;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getLabelText() {
        return labelText;
    }
}
