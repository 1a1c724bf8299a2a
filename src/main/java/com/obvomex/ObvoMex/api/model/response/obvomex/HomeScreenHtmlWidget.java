/*
 * Settings for a home-screen HTML widget: an enabled flag, the widget string, an outline flag and
 * a border string. PARSER maps the JSON into this class through parseGson and ignores the request
 * type.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class HomeScreenHtmlWidget extends Response {

    public static final APIParsingModule<HomeScreenHtmlWidget> PARSER = new APIParsingModule<HomeScreenHtmlWidget>() {
        @Override
        public HomeScreenHtmlWidget parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, HomeScreenHtmlWidget.class);
        }
    };

    @SerializedName("hs_widget_enabled")
    private boolean hs_widget_enabled;
    /**
     * This value is independent of hs_widget_enabled: a filled string is returned even when that
     * flag is false, so readers must check the flag themselves.
     */
    @SerializedName("hs_widget")
    private String hs_widget;
    @SerializedName("html_widget_outline_color")
    private boolean html_widget_outline_color;
    @SerializedName("widget_border")
    private String widget_border;

    public boolean isHs_widget_enabled() {
        return hs_widget_enabled;
    }

    public String getHs_widget() {
        return hs_widget;
    }

    public boolean isHtml_widget_outline_color() {
        return html_widget_outline_color;
    }

    public String getWidget_border() {
        return widget_border;
    }
}
