/*
 * Holds a venue map's title and picture link, read from a bare JSON array through PARSER_OF_ARRAY
 * and passed between Android components as a Parcelable. Parcelling goes through
 * ConversionHelper's JSON: writeToParcel writes exactly one string and CREATOR reads that one
 * string back, so the two sides must stay in step.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.os.Parcelable;
import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A map of a schedule's venue.
 */
public class MapModel extends Response implements Parcelable {

    public static final Creator<MapModel> CREATOR = new Creator<MapModel>() {
        @Override
        public MapModel createFromParcel(Parcel in) {
            // If objectFromJson gives null, an empty MapModel is returned instead of null, and its
            // title and image link are null.
            MapModel item = ConversionHelper.objectFromJson(in.readString(), MapModel.class);
            return item != null ? item : new MapModel();
        }

        @Override
        public MapModel[] newArray(int size) {
            return new MapModel[size];
        }
    };

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<MapModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<MapModel>>() {
        @Override
        public ResponseList<MapModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<MapModel> list = new ResponseList<>();
            // The error is attached before any item is read, so a null answer still yields an
            // empty list that carries it.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that aren't JSON objects, such as nulls or numbers, are skipped, so
                    // the list can be shorter than the array; each parsed item shares the same
                    // error.
                    if (item != null) list.add(parseGson(item, restError, MapModel.class));
                }
            }
            return list;
        }
    };

    @SerializedName("title")
    private String title;
    @SerializedName("image_url")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields travel as JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes into the parcel as a single JSON string, the only value written.
        dest.writeString(ConversionHelper.objectToJson(this));
    }
}
