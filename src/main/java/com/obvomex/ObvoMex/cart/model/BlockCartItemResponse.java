/*
 * Response model for the call that holds cart lines for purchase. GET_CART_BLOCKED_ITEMS maps the
 * answer with Gson into a list of BlockSeat entries, and the object crosses Android components as
 * a JSON string in a Parcel. Gson fills the single field from the array the client wrapped, which
 * is why the field carries that key.
 */
package com.obvomex.ObvoMex.cart.model;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.os.Parcelable;
import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * The cart items blocked for a purchase (a bare array, which the client hands over as
 * "wrap_array").
 */
public class BlockCartItemResponse extends Response implements Parcelable {

    public static final Creator<BlockCartItemResponse> CREATOR = new Creator<BlockCartItemResponse>() {
        @Override
        public BlockCartItemResponse createFromParcel(Parcel in) {
            // The parcel holds the JSON from writeToParcel. An unparsable string yields an empty
            // response with a null list rather than null.
            BlockCartItemResponse item = ConversionHelper.objectFromJson(in.readString(), BlockCartItemResponse.class);
            return item != null ? item : new BlockCartItemResponse();
        }

        @Override
        public BlockCartItemResponse[] newArray(int size) {
            return new BlockCartItemResponse[size];
        }
    };

    public static final APIParsingModule<BlockCartItemResponse> GET_CART_BLOCKED_ITEMS = new APIParsingModule<BlockCartItemResponse>() {
        @Override
        public BlockCartItemResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, BlockCartItemResponse.class);
        }
    };

    /**
     * Gson leaves this null when the key is absent, so callers should check it before iterating.
     */
    @SerializedName("wrap_array")
    private List<BlockSeat> wrap_array;

    public List<BlockSeat> getWrap_array() {
        return wrap_array;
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
        dest.writeString(ConversionHelper.objectToJson(this));
    }
}
