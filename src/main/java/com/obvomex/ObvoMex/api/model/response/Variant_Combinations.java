package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One combination of variant values of a product (its value ids), with its price, weight and
 * pictures.
 */
public class Variant_Combinations extends Response {

    @SerializedName("_id")
    private Integer _id;
    @SerializedName("price")
    public float price;
    @SerializedName("weight")
    private float weight;
    @SerializedName("weight_unit")
    private String weight_unit;
    @SerializedName("disable_available_quantity")
    private boolean disableAvailableQuantity;
    @SerializedName("variant_values")
    public List<Integer> variant_values;
    @SerializedName("images")
    public List<Images_Variant> images;

    public Integer get_id() {
        return _id;
    }

    public float getWeight() {
        return weight;
    }

    public String getWeight_unit() {
        return weight_unit;
    }

    public boolean isDisableAvailableQuantity() {
        return disableAvailableQuantity;
    }

    /**
     * One picture of the combination, in its sizes.
     */
    public static class Images_Variant {
        @SerializedName("large")
        public String large;
        @SerializedName("thumb")
        public String thumb;
    }
}
