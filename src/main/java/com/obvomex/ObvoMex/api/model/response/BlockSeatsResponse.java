/*
 * Holds the seat id returned when seats are blocked, read by Gson through PARSER from "seat_id".
 * It crosses component boundaries as a Parcelable written as a single JSON string. Unparcelling
 * never yields null: when the string cannot be turned back into an object, an empty instance
 * stands in, with a seat id of 0.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.os.Parcelable;
import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class BlockSeatsResponse extends Response implements Parcelable {

    public static final Creator<BlockSeatsResponse> CREATOR = new Creator<BlockSeatsResponse>() {
        @Override
        public BlockSeatsResponse createFromParcel(Parcel in) {
            BlockSeatsResponse item = ConversionHelper.objectFromJson(in.readString(), BlockSeatsResponse.class);
            // Substitutes an empty instance when objectFromJson gives null, so callers can read
            // getSeat_id without a null check.
            return item != null ? item : new BlockSeatsResponse();
        }

        @Override
        public BlockSeatsResponse[] newArray(int size) {
            return new BlockSeatsResponse[size];
        }
    };

    public static final APIParsingModule<BlockSeatsResponse> PARSER = new APIParsingModule<BlockSeatsResponse>() {
        @Override
        public BlockSeatsResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, BlockSeatsResponse.class);
        }
    };

    /**
     * A primitive int, so an answer without "seat_id" leaves 0.
     */
    @SerializedName("seat_id")
    private int seat_id;

    public int getSeat_id() {
        return seat_id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * The fields travel as JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ConversionHelper.objectToJson(this));
    }
}
