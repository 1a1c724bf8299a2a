/*
 * Holds a code string and access and refresh token strings read by Gson. The user value is kept as
 * a plain Object, so its runtime type is whatever Gson picks for that JSON, for instance a map for
 * a JSON object.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.fsd_screen;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class MainFsdBean extends Response {

    @SerializedName("user")
    private Object user;
    @SerializedName("code")
    private String code;
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("refresh_token")
    private String refresh_token;

    public Object getUser() {
        return user;
    }

    public String getCode() {
        return code;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
