/*
 * Reads one flag, "digital_enabled", from the answer. It is false when the key is missing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class DigitalIdBean extends Response {

    @SerializedName("digital_enabled")
    private boolean digital_enabled;

    public boolean isDigital_enabled() {
        return digital_enabled;
    }
}
