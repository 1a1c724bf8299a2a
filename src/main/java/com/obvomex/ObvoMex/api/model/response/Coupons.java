/*
 * Groups a coupon block read by Gson: a list of Codes, a heading label, a link URL with its label,
 * and whether the link opens embedded.
 */
package com.obvomex.ObvoMex.api.model.response;

import java.util.List;
import com.google.gson.annotations.SerializedName;

public class Coupons extends Response {

    /**
     * Null when the answer has no "codes" key, so callers must check before iterating.
     */
    @SerializedName("codes")
    private List<Codes> codes;
    @SerializedName("head_label")
    private String head_label;
    @SerializedName("url")
    private String url;
    @SerializedName("link_label")
    private String link_label;
    /**
     * False unless the server sends true.
     */
    @SerializedName("open_url_embedded")
    private boolean open_url_embedded;

    public List<Codes> getCodes() {
        return codes;
    }

    public String getHead_label() {
        return head_label;
    }

    public String getUrl() {
        return url;
    }

    public String getLink_label() {
        return link_label;
    }

    public boolean isOpen_url_embedded() {
        return open_url_embedded;
    }
}
