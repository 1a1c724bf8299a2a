/*
 * Models a saved payment card read by Gson through PARSER from snake_case keys, and moves it
 * between Android components as a Parcelable. writeToParcel writes the whole object as one JSON
 * string, and CREATOR reads that string back with the same helper. The two sides must stay
 * symmetric, so any field Gson can map survives the trip and a field it cannot map is lost.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class AddCardResponse extends Response implements Parcelable {

    /** A saved card passed between screens; its fields travel as JSON. */
    public static final Creator<AddCardResponse> CREATOR = new Creator<AddCardResponse>() {
        @Override
        public AddCardResponse createFromParcel(Parcel in) {
            // Reads the one string writeToParcel wrote; whatever objectFromJson returns is handed
            // back as is, with no substitute object.
            return ConversionHelper.objectFromJson(in.readString(), AddCardResponse.class);
        }

        @Override
        public AddCardResponse[] newArray(int size) {
            return new AddCardResponse[size];
        }
    };

    public static final APIParsingModule<AddCardResponse> PARSER = new APIParsingModule<AddCardResponse>() {
        @Override
        public AddCardResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, AddCardResponse.class);
        }
    };

    @SerializedName("name_on_card")
    private String nameOnCard;
    /**
     * Only the last four digits of the card number are held.
     */
    @SerializedName("card_last4")
    private String cardLast4;
    /**
     * Expiry month and year are primitives, so a missing key leaves 0 rather than null.
     */
    @SerializedName("exp_month")
    private int expMonth;
    @SerializedName("exp_year")
    private int expYear;
    @SerializedName("card_type")
    private String cardType;
    @SerializedName("id")
    private String id;

    public String getNameOnCard() {
        return nameOnCard;
    }

    public String getCardLast4() {
        return cardLast4;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getCardType() {
        return cardType;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ConversionHelper.objectToJson(this));
    }
}
