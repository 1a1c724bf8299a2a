package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * An age limit: the item shows only to users from min_age to max_age (0 = no bound) when
 * restricted.
 */
public class AgeBean extends Response {

    @SerializedName("restricted_by_age")
    private boolean restrictedByage;
    @SerializedName("min_age")
    private int min_age;
    @SerializedName("max_age")
    private int max_age;

    public boolean isRestrictedByage() {
        return restrictedByage;
    }

    public int getMin_age() {
        return min_age;
    }

    public int getMax_age() {
        return max_age;
    }
}
