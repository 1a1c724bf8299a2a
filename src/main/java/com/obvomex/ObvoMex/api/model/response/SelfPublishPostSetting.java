/*
 * Settings for the go-live button, read by Gson: which option it uses, where it shows and an image
 * link.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.google.gson.annotations.SerializedName;

public class SelfPublishPostSetting extends Response {

    /**
     * Gson maps the JSON string onto an enum constant by name, or by that constant's own
     * SerializedName; an unknown value leaves the field null.
     */
    @SerializedName("go_live_button_option")
    private GoLiveButtonOptionEnum goLiveButtonOption;
    @SerializedName("live_button_show_on")
    private LiveButtonShowOnEnum liveButtonShowOn;
    @SerializedName("live_image_button_link")
    private String liveImageButtonLink;

    public GoLiveButtonOptionEnum getGoLiveButtonOption() {
        return goLiveButtonOption;
    }

    public LiveButtonShowOnEnum getLiveButtonShowOn() {
        return liveButtonShowOn;
    }

    public String getLiveImageButtonLink() {
        return liveImageButtonLink;
    }
}
