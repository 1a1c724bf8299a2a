/*
 * Holds the header and background colour strings that Gson reads from the header_color and
 * bg_color keys; either one is null when its key is absent.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class ScheduleBuilderTheme extends Response {

    @SerializedName("header_color")
    private String headerColor;
    @SerializedName("bg_color")
    private String bgColor;

    public String getHeaderColor() {
        return headerColor;
    }

    public String getBgColor() {
        return bgColor;
    }
}
