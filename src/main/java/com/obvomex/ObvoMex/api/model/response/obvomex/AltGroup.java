/*
 * Holds one alt group answer: ids, counters, like and favourite state, and the creator, all filled
 * by Gson from the SerializedName keys. PARSER_OF_ARRAY walks an array answer and builds each
 * element with parseGson, passing every element the same error.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.enums.LikeType;
import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AltGroup extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<AltGroup>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<AltGroup>>() {
        // Gives back a ResponseList that carries restError, whatever the JSON holds. The request
        // type is not used.
        @Override
        public ResponseList<AltGroup> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // The list is made before any check, so a null jsonObject yields an empty list that
            // still carries the error.
            ResponseList<AltGroup> list = new ResponseList<>();
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and such
                    // elements are skipped. For example, an array of an object, a number and an
                    // object gives a list of two.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, AltGroup.class));
                }
            }
            return list;
        }
    };

    @SerializedName("alt_id")
    private String altId;
    @SerializedName("id")
    private String id;
    @SerializedName("messages_count")
    private int messagesCount;
    @SerializedName("likes_count")
    private int likes_count;
    /**
     * Kept as the int the server sends. Nothing in this class turns it into a flag.
     */
    @SerializedName("has_liked")
    private int has_liked;
    @SerializedName("is_favorite")
    private boolean is_favorite;
    @SerializedName("group_view_count")
    private int group_view_count;
    @SerializedName("friend_view_count")
    private int friend_view_count;
    @SerializedName("like_frequency")
    private LikeFrequency likeFrequency;
    @SerializedName("like_type")
    private LikeType likeType;
    @SerializedName("liked_by_users")
    private ArrayList<LikeUser> likedByUsers;
    @SerializedName("creator_id")
    private String creatorId;
    @SerializedName("last_update_time")
    private String lastUpdateTime;
    /**
     * Both amounts are kept as the server's text, not numbers, so any sum or formatting is up to
     * the caller.
     */
    @SerializedName("donors_count")
    private String donors_count;
    @SerializedName("raised_amount")
    private String raised_amount;

    public String getAltId() {
        return altId;
    }

    public String getId() {
        return id;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public int getHas_liked() {
        return has_liked;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public int getGroup_view_count() {
        return group_view_count;
    }

    public int getFriend_view_count() {
        return friend_view_count;
    }

    public LikeFrequency getLikeFrequency() {
        return likeFrequency;
    }

    public LikeType getLikeType() {
        return likeType;
    }

    public ArrayList<LikeUser> getLikedByUsers() {
        return likedByUsers;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getDonors_count() {
        return donors_count;
    }

    public String getRaised_amount() {
        return raised_amount;
    }
}
