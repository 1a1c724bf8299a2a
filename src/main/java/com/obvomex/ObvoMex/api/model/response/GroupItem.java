/*
 * Models a forum group read from JSON and passed between Android components as a Parcelable. Gson
 * fills it through PARSER or PARSER_OF_ARRAY; CREATOR and the Parcel constructor rebuild it from
 * what writeToParcel wrote. Both sides handle the same fields in the same order, including
 * locallySelected, so a group passed to another screen keeps its on-screen selection.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A forum group: its ids (the forum's own and the CMS's), title, picture, audience and the user's
 * membership. locallySelected is the state of the group filter on screen.
 */
public class GroupItem extends Response implements Parcelable {

    /**
     * A user's standing in a group.
     */
    public enum GroupState {
        /**
         * Gson maps these lowercase strings to the constants; each constant's ordinal is also what
         * goes into a Parcel, so both sides of a parcel must see the constants in the same order.
         */
        @SerializedName("none") NONE,
        @SerializedName("requested") REQUESTED,
        @SerializedName("joined") JOINED
    }

    public static final APIParsingModule<GroupItem> PARSER = new APIParsingModule<GroupItem>() {
        @Override
        public GroupItem parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // Passes the whole JSON object and the RestError to parseGson to build one group.
            return parseGson(jsonObject, restError, GroupItem.class);
        }
    };

    /**
     * The groups of "forum_groups", or of a bare array (which the client hands over as
     * "wrap_array").
     */
    public static final APIParsingModule<ResponseList<GroupItem>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<GroupItem>>() {
        @Override
        public ResponseList<GroupItem> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<GroupItem> list = new ResponseList<>();
            // Set before parsing, so a null jsonObject still yields an empty list that carries the
            // error.
            list.setRestError(restError);
            if (jsonObject != null) {
                // Reads "forum_groups" when present, else "wrap_array".
                JSONArray array = optJSONArray(jsonObject, jsonObject.has("forum_groups") ? "forum_groups" : "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not JSON objects give null from optJSONObject and are
                    // skipped.
                    if (item != null) list.add(parseGson(item, restError, GroupItem.class));
                }
            }
            return list;
        }
    };

    /**
     * Android calls this to rebuild groups from a Parcel and to make typed arrays of them.
     */
    public static final Creator<GroupItem> CREATOR = new Creator<GroupItem>() {
        @Override
        public GroupItem createFromParcel(Parcel in) {
            return new GroupItem(in);
        }

        @Override
        public GroupItem[] newArray(int size) {
            return new GroupItem[size];
        }
    };

    @SerializedName("_id")
    private int _id;
    @SerializedName("cms_id")
    private int cms_id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("hero_image_url")
    private String heroImageUrl;
    @SerializedName("male")
    private boolean male;
    @SerializedName("female")
    private boolean female;
    @SerializedName("other")
    private boolean other;
    @SerializedName("enabled_for_feed")
    private boolean enabled_for_feed;
    @SerializedName("membership_status")
    private GroupState membership_status;
    private boolean locallySelected;

    public GroupItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel holds no field names,
     * so a mismatch would shift every later value.
     */
    protected GroupItem(Parcel in) {
        _id = in.readInt();
        cms_id = in.readInt();
        title = in.readString();
        description = in.readString();
        heroImageUrl = in.readString();
        // Booleans travel as single bytes; any non-zero byte reads as true.
        male = in.readByte() != 0;
        female = in.readByte() != 0;
        other = in.readByte() != 0;
        enabled_for_feed = in.readByte() != 0;
        int state = in.readInt();
        // -1 stands for a missing status; any other value is an ordinal, so JOINED, written as 2,
        // comes back as values()[2], which is JOINED.
        membership_status = state < 0 ? null : GroupState.values()[state];
        locallySelected = in.readByte() != 0;
    }

    public int get_id() {
        return _id;
    }

    public int getCms_id() {
        return cms_id;
    }

    public void setCms_id(int cms_id) {
        this.cms_id = cms_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getHeroImageUrl() {
        return heroImageUrl;
    }

    public boolean isMale() {
        return male;
    }

    public boolean isFemale() {
        return female;
    }

    public boolean isOther() {
        return other;
    }

    public boolean isEnabled_for_feed() {
        return enabled_for_feed;
    }

    public GroupState getMembership_status() {
        return membership_status;
    }

    public boolean isLocallySelected() {
        return locallySelected;
    }

    public void setLocallySelected(boolean locallySelected) {
        this.locallySelected = locallySelected;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(cms_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(heroImageUrl);
        dest.writeByte((byte) (male ? 1 : 0));
        dest.writeByte((byte) (female ? 1 : 0));
        dest.writeByte((byte) (other ? 1 : 0));
        dest.writeByte((byte) (enabled_for_feed ? 1 : 0));
        // A null status is written as -1, which the Parcel constructor turns back into null.
        dest.writeInt(membership_status == null ? -1 : membership_status.ordinal());
        dest.writeByte((byte) (locallySelected ? 1 : 0));
    }
}
