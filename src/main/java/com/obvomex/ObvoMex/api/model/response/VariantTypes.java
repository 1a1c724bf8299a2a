package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One variant type of a product (size, colour, ...) and its values.
 */
public class VariantTypes extends Response {

    @SerializedName("title")
    public String title;
    @SerializedName("name")
    public String name;
    @SerializedName("variant_type_values")
    public List<VariantTypeValue> variant_type_values;

    /**
     * One value of a variant type; isSelected is the pick on screen.
     */
    public static class VariantTypeValue {
        @SerializedName("_id")
        public Integer _id;
        @SerializedName("value")
        private String value;
        public transient boolean isSelected;

        public String getValue() {
            return value;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
