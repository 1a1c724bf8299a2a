/*
 * Holds a flag, an icon string and a name that Gson reads from the enabled, cart_icon and name
 * keys. A missing enabled key leaves the flag false, and missing strings stay null.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class ShoppingCart extends Response {

    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("cart_icon")
    private String cart_icon;
    @SerializedName("name")
    private String name;

    public boolean isEnabled() {
        return enabled;
    }

    public String getCart_icon() {
        return cart_icon;
    }

    public String getName() {
        return name;
    }
}
