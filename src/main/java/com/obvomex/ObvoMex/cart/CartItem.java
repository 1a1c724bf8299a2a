/*
 * A cart line mapped to and from JSON with Gson through its SerializedName keys. It crosses
 * Android components as a parcel that holds the whole object as one JSON string, read back the
 * same way.
 */
package com.obvomex.ObvoMex.cart;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.os.Parcelable;
import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.cart.model.Merchandise;

/**
 * One line of the shopping cart: the product, how many, whether it is a gift, and the cart's item
 * count after the change.
 */
public class CartItem extends Response implements Parcelable {

    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            // Reads the single JSON string that writeToParcel wrote; the two must stay in step.
            CartItem item = ConversionHelper.objectFromJson(in.readString(), CartItem.class);
            // When the JSON cannot be turned back into an item, an empty CartItem takes its place
            // rather than null.
            return item != null ? item : new CartItem();
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    @SerializedName("id")
    private int id;
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("is_gifted")
    private boolean is_gifted;
    @SerializedName("gift_msg")
    private String gift_msg;
    @SerializedName("merchandise")
    private Merchandise merchandise;
    @SerializedName("cart_count")
    private int cart_count;
    @SerializedName("merchandise_variant_id")
    private int merchandise_variant_id;

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getMerchandise_variant_id() {
        return merchandise_variant_id;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setIs_gifted(boolean is_gifted) {
        this.is_gifted = is_gifted;
    }

    public void setGift_msg(String gift_msg) {
        this.gift_msg = gift_msg;
    }

    public Merchandise getMerchandise() {
        return merchandise;
    }

    public void setMerchandise(Merchandise merchandise) {
        this.merchandise = merchandise;
    }

    public int getCart_count() {
        return cart_count;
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
        // Gson writes every field here, the inherited Response fields too, so anything added to
        // the class travels without further parcel code.
        dest.writeString(ConversionHelper.objectToJson(this));
    }
}
