/*
 * Holds one user who liked a post, as Gson fills it from the answer. PARSER_OF_LIST turns a list
 * answer into a ResponseList of these users. The class also moves between screens as a Parcel, and
 * the follow flag can be changed on the device through setFollowed, which the parcel carries
 * along.
 */
package com.obvomex.ObvoMex.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user who liked a post, and whether the signed-in user follows them.
 */
public class LikeUser extends Response implements Parcelable {

    /**
     * The users of "users", or of a bare array (which the client hands over as "wrap_array").
     */
    public static final APIParsingModule<ResponseList<LikeUser>> PARSER_OF_LIST = new APIParsingModule<ResponseList<LikeUser>>() {
        @Override
        public ResponseList<LikeUser> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // The list takes the call's RestError before any parsing, so a null answer object
            // still gives an empty list that holds the error.
            ResponseList<LikeUser> list = new ResponseList<>();
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, jsonObject.has(KEY_USERS) ? KEY_USERS : "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // optJSONObject returns null for entries that are not objects, so those
                    // entries are skipped instead of parsed; every item shares the same RestError.
                    if (item != null) list.add(parseGson(item, restError, LikeUser.class));
                }
            }
            return list;
        }
    };

    public static final Creator<LikeUser> CREATOR = new Creator<LikeUser>() {
        @Override
        public LikeUser createFromParcel(Parcel in) {
            return new LikeUser(in);
        }

        @Override
        public LikeUser[] newArray(int size) {
            return new LikeUser[size];
        }
    };

    /**
     * Either "_id" or "id" in the JSON fills this field, and getId and get_id both return it.
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("username")
    private String username;
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    @SerializedName("followed")
    private boolean followed;

    public LikeUser() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes: id, username, first name, last name,
     * then the follow flag as one byte. Changing only one side shifts every later field.
     */
    protected LikeUser(Parcel in) {
        id = in.readString();
        username = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        followed = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public String get_id() {
        return id;
    }

    /**
     * First and last name when the user has one, else the username.
     */
    public String getDisplayName() {
        // For example, a first name "Ana" with no last name gives "Ana " and trims to "Ana". With
        // both names null, the trimmed " " is empty, so the username is returned, or "" when that
        // is null too, so the result is never null.
        String name = ((first_name != null ? first_name : "") + " " + (last_name != null ? last_name : "")).trim();
        return TextUtils.isEmpty(name) ? (username != null ? username : "") : name;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeByte((byte) (followed ? 1 : 0));
    }
}
