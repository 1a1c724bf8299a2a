package com.obvomex.ObvoMex.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Membership helpers of the course screens.
 */
public class Utills {

    private Utills() {
    }

    /**
     * The details of a free membership (a lifetime member's) running from startMillis to
     * expiryMillis, as the billing logic takes them.
     */
    public static JSONObject getFreeSubDetailsJson(String startMillis, String expiryMillis) {
        JSONObject details = new JSONObject();
        try {
            details.put("is_free", true);
            details.put("start_time", startMillis);
            details.put("expiry_time", expiryMillis);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return details;
    }
}
