/*
 * Holds a lock_for_trial flag and an _id integer read by Gson. Absent keys leave false and 0, so
 * an id of 0 may mean the key was missing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class VipLevels extends Response {

    @SerializedName("lock_for_trial")
    private boolean lock_for_trial;
    @SerializedName("_id")
    private int _id;

    public boolean isLock_for_trial() {
        return lock_for_trial;
    }

    public int get_id() {
        return _id;
    }
}
