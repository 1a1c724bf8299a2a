package com.obvomex.ObvoMex.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;

/**
 * A store product (its SKU and price) or one row of the unlock choices shown for locked content:
 * its type (coin purchase, in-app purchase, web purchase, user level, ...), the price or text
 * shown, and for a web purchase the purchase itself.
 */
public class CustomSku implements Parcelable {

    public static final Creator<CustomSku> CREATOR = new Creator<CustomSku>() {
        @Override
        public CustomSku createFromParcel(Parcel in) {
            return new CustomSku(in);
        }

        @Override
        public CustomSku[] newArray(int size) {
            return new CustomSku[size];
        }
    };

    private String sku;
    private String type;
    private String price;
    private String title;
    private String description;
    private DigitalPurchase digitalPurchase;

    public CustomSku() {
    }

    /**
     * A product or row known by one id, which is both its SKU and its type.
     */
    public CustomSku(String skuOrType) {
        this.sku = skuOrType;
        this.type = skuOrType;
    }

    public CustomSku(String type, String price) {
        this.type = type;
        this.price = price;
    }

    /**
     * A coin purchase row; the price shown is the coin cost.
     */
    public CustomSku(String type, double coinCost) {
        this.type = type;
        this.price = coinCost == Math.floor(coinCost) ? String.valueOf((long) coinCost) : String.valueOf(coinCost);
    }

    public CustomSku(String sku, String type, String title) {
        this.sku = sku;
        this.type = type;
        this.title = title;
    }

    public CustomSku(String type, String price, DigitalPurchase digitalPurchase, String title) {
        this.type = type;
        this.price = price;
        this.digitalPurchase = digitalPurchase;
        this.title = title;
    }

    protected CustomSku(Parcel in) {
        sku = in.readString();
        type = in.readString();
        price = in.readString();
        title = in.readString();
        description = in.readString();
        digitalPurchase = in.readParcelable(DigitalPurchase.class.getClassLoader());
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public DigitalPurchase getDigitalPurchase() {
        return digitalPurchase;
    }

    @Override
    public String toString() {
        return title != null ? title : (price != null ? price : String.valueOf(sku));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(type);
        dest.writeString(price);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(digitalPurchase, flags);
    }
}
