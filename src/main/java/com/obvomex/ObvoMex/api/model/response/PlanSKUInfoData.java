package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The chosen plan's SKU details: whether the buyer picks a size.
 */
public class PlanSKUInfoData extends Response {

    @SerializedName("size_enable")
    private boolean sizeEnable;

    public boolean isSizeEnable() {
        return sizeEnable;
    }
}
