/*
 * Describes one supporter level by its name, its position and an amount, as read from the answer.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class ClientSupporterLevel extends Response {

    @SerializedName("name")
    private String name;
    @SerializedName("position")
    private int position;
    /**
     * The amount is kept as text, so parsing or showing it is up to the caller.
     */
    @SerializedName("amount")
    private String amount;

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getAmount() {
        return amount;
    }
}
