/*
 * Maps an answer whose "users" key holds a list of GuestUser profiles, through PARSER and
 * parseGson.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class MainUserList extends Response {

    public static final APIParsingModule<MainUserList> PARSER = new APIParsingModule<MainUserList>() {
        @Override
        public MainUserList parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, MainUserList.class);
        }
    };

    @SerializedName("users")
    private java.util.List<GuestUser> users;

    /** the users of the answer; never null */
    public java.util.List<GuestUser> getUsers() {
        // Returns a fresh empty list when the key was absent, so adding to that result does not
        // change this object; a parsed list is returned itself.
        return users == null ? new java.util.ArrayList<>() : users;
    }
}
