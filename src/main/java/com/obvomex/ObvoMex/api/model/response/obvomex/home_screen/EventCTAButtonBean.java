/*
 * Holds a banner button's title, image string and enable flag, plus the nested CTAButtonBean that
 * Gson builds from the cta_button object. Its getter returns null when that key is absent.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class EventCTAButtonBean extends Response {

    @SerializedName("cta_button_title")
    private String cta_button_title;
    @SerializedName("cta_button_image")
    private String cta_button_image;
    @SerializedName("enable_banner_cta_button")
    private boolean enable_banner_cta_button;
    /**
     * The field name differs from its key; the annotation alone ties it to cta_button.
     */
    @SerializedName("cta_button")
    private CTAButtonBean ctaButton;

    public String getCta_button_title() {
        return cta_button_title;
    }

    public String getCta_button_image() {
        return cta_button_image;
    }

    public boolean isEnable_banner_cta_button() {
        return enable_banner_cta_button;
    }

    /**
     * The button the banner opens.
     */
    public CTAButtonBean getCtaButtonBeanObject() {
        return ctaButton;
    }
}
