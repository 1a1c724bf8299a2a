/*
 * Response holding the friends of a discussion, filled through the GROUP_FRIENDS_PARSER constant
 * rather than a field named PARSER as in the sibling responses. Code that picks a parser by that
 * name must use this one. The friend list is returned as parsed, without a null guard.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * The user's friends who viewed a discussion.
 */
public class GroupFriendsResponse extends Response {

    /**
     * Ignores the request type and maps the JSON into this class with parseGson, passing along the
     * request's error object.
     */
    public static final APIParsingModule<GroupFriendsResponse> GROUP_FRIENDS_PARSER = new APIParsingModule<GroupFriendsResponse>() {
        @Override
        public GroupFriendsResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, GroupFriendsResponse.class);
        }
    };

    @SerializedName("friends")
    private List<GuestUser> friends;

    public List<GuestUser> getFriends() {
        return friends;
    }
}
