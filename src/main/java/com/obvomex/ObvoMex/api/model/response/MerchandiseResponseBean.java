/*
 * Holds a purchase answer with its purchase id, parsed by PARSER and passed between Android
 * components as a Parcelable. In a parcel the bean travels as its Gson JSON, written as one string
 * and read back as one string, so writeToParcel and createFromParcel must stay in step. The base
 * Response fields are transient, so the error, status and raw JSON are lost when the bean goes
 * through a parcel.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.os.Parcelable;
import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class MerchandiseResponseBean extends Response implements Parcelable {

    public static final Creator<MerchandiseResponseBean> CREATOR = new Creator<MerchandiseResponseBean>() {
        @Override
        public MerchandiseResponseBean createFromParcel(Parcel in) {
            MerchandiseResponseBean item = ConversionHelper.objectFromJson(in.readString(), MerchandiseResponseBean.class);
            // When ConversionHelper yields null, an empty bean with purchaseId 0 is returned, so
            // callers get an object rather than null.
            return item != null ? item : new MerchandiseResponseBean();
        }

        @Override
        public MerchandiseResponseBean[] newArray(int size) {
            return new MerchandiseResponseBean[size];
        }
    };

    public static final APIParsingModule<MerchandiseResponseBean> PARSER = new APIParsingModule<MerchandiseResponseBean>() {
        @Override
        public MerchandiseResponseBean parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, MerchandiseResponseBean.class);
        }
    };

    @SerializedName("purchase_id")
    private int purchaseId;

    public int getPurchaseId() {
        return purchaseId;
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
