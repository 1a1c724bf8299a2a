package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A choice the buyer makes with a Stripe purchase ("contribute to ..."): its label, its options
 * (one value, or several comma-separated when multiple) and the option picked.
 */
public class Stripe_Metadatas extends Response {

    @SerializedName("multiple")
    private boolean multiple;
    @SerializedName("value")
    private String value;
    @SerializedName("label_pull_down_text")
    private String labelPullDownText;
    @SerializedName("selected_value")
    private String selectedValue;

    public boolean getMultiple() {
        return multiple;
    }

    public String getValue() {
        return value;
    }

    public String getLabelPullDownText() {
        return labelPullDownText;
    }

    public String getSelectedValue() {
        return selectedValue;
    }
}
