/*
 * Holds one integer from the answer's "icon_value" key, 0 when absent.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class ClientIcon extends Response {

    @SerializedName("icon_value")
    private int icon_value;

    public int getIcon_value() {
        return icon_value;
    }
}
