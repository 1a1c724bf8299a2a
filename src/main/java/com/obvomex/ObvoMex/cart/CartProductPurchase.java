/*
 * Holds the checkout totals and the locked cart lines, which Gson fills from the server's purchase
 * answer, and carries them between Android components as one JSON string inside a Parcel.
 */
package com.obvomex.ObvoMex.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.List;

/**
 * The cart being paid for: its locked items and totals.
 */
public class CartProductPurchase implements Parcelable {

    public static final Creator<CartProductPurchase> CREATOR = new Creator<CartProductPurchase>() {
        @Override
        public CartProductPurchase createFromParcel(Parcel in) {
            // Reads back the JSON that writeToParcel wrote. When objectFromJson returns null, an
            // empty purchase (null list, zero totals) comes back instead, so a written entry never
            // reads back as null.
            CartProductPurchase purchase = ConversionHelper.objectFromJson(in.readString(), CartProductPurchase.class);
            return purchase != null ? purchase : new CartProductPurchase();
        }

        @Override
        public CartProductPurchase[] newArray(int size) {
            return new CartProductPurchase[size];
        }
    };

    @SerializedName("sale_lock_id")
    private List<SaleLockId> sale_lock_id;
    @SerializedName("total_price")
    private float total_price;
    @SerializedName("total_quantity")
    private int total_quantity;

    public List<SaleLockId> getSale_lock_id() {
        return sale_lock_id;
    }

    public float getTotal_price() {
        return total_price;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one string, so the Creator must read exactly one string
        // back.
        dest.writeString(ConversionHelper.objectToJson(this));
    }
}
