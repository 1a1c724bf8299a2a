/*
 * Carries inventory counts for one variant combination, read by Gson, plus one flag set only in
 * client code.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * How many of one variant combination are left, in stock and for this user.
 */
public class CombinationInfo extends Response {

    @SerializedName("id")
    private int id;
    /**
     * A primitive int, so it is 0 when the key is absent, which reads the same as none left.
     */
    @SerializedName("remaining_combination_per_user")
    private int remainingCombinationPerUser;
    @SerializedName("total_remaining_inventory")
    private int totalRemainingInventory;
    private boolean disableAvailableQuantities;

    public int getId() {
        return id;
    }

    public int getRemainingCombinationPerUser() {
        return remainingCombinationPerUser;
    }

    public int getTotalRemainingInventory() {
        return totalRemainingInventory;
    }

    public boolean isDisableAvailableQuantities() {
        return disableAvailableQuantities;
    }

    public void setDisableAvailableQuantities(boolean disableAvailableQuantities) {
        this.disableAvailableQuantities = disableAvailableQuantities;
    }
}
