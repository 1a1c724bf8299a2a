/*
 * Gathers the home screen settings from one answer. These are colour and image strings, display
 * flags for events, merchandise, the widget and feed topic, and three nested objects
 * (EventCTAButtonBean, Carousel, USBBean) that Gson builds from their own JSON objects. Every
 * getter returns its field as read, with no defaults filled in.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class HomeScreenBean extends Response {

    @SerializedName("mobile_event_bg_image")
    private String mobile_event_bg_image;
    @SerializedName("event_background_color")
    private String event_background_color;
    /**
     * Null when event_cta_button is absent, as are carousel and user_status_bar below, so their
     * fields can only be read after a null check.
     */
    @SerializedName("event_cta_button")
    private EventCTAButtonBean event_cta_button;
    @SerializedName("hm_bg_image")
    private String hm_bg_image;
    /**
     * An absent flag key reads as false.
     */
    @SerializedName("display_events")
    private boolean display_events;
    @SerializedName("display_merchandise")
    private boolean display_merchandise;
    @SerializedName("background_image")
    private String background_image;
    @SerializedName("carousel")
    private Carousel carousel;
    @SerializedName("hs_widget_enabled")
    private boolean hs_widget_enabled;
    @SerializedName("user_status_bar")
    private USBBean user_status_bar;
    @SerializedName("enable_feed_topic")
    private boolean enable_feed_topic;
    @SerializedName("event_name")
    private String event_name;
    @SerializedName("event_text_color")
    private String event_text_color;
    @SerializedName("merchandise_name")
    private String merchandise_name;
    @SerializedName("merchandise_text_color")
    private String merchandise_text_color;

    public String getMobile_event_bg_image() {
        return mobile_event_bg_image;
    }

    public String getEvent_background_color() {
        return event_background_color;
    }

    public EventCTAButtonBean getEvent_cta_button() {
        return event_cta_button;
    }

    public String getHm_bg_image() {
        return hm_bg_image;
    }

    public boolean isDisplay_events() {
        return display_events;
    }

    public boolean isDisplay_merchandise() {
        return display_merchandise;
    }

    public String getBackground_image() {
        return background_image;
    }

    /**
     * Carousel does not extend Response, unlike the other two nested beans.
     */
    public Carousel getCarousel() {
        return carousel;
    }

    public boolean isHs_widget_enabled() {
        return hs_widget_enabled;
    }

    public USBBean getUser_status_bar() {
        return user_status_bar;
    }

    public boolean isEnable_feed_topic() {
        return enable_feed_topic;
    }

    public String getEvent_name() {
        return event_name;
    }

    public String getEvent_text_color() {
        return event_text_color;
    }

    public String getMerchandise_name() {
        return merchandise_name;
    }

    public String getMerchandise_text_color() {
        return merchandise_text_color;
    }

    /**
     * The home screen carousel.
     */
    public static class Carousel {
        /**
         * Only the enabled key of the carousel object is read. Carousel is a static nested class,
         * which lets Gson create it without an enclosing HomeScreenBean.
         */
        @SerializedName("enabled")
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
