/*
 * Passes a purchase between Android components as a Parcelable by turning the whole object into
 * one JSON string with ConversionHelper, and back again. writeToParcel writes that single string.
 * CREATOR reads exactly one string and converts it, returning an empty instance when the
 * conversion gives null. Every field rides inside that string, including the nested Concert, the
 * CartProductPurchase and the variant list, so any new field must be convertible by the helper to
 * survive the trip.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.cart.CartProductPurchase;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;

/**
 * What the buyer is about to purchase, carried from the product screen to the payment screens:
 * the product and its chosen variants, the quantity, the gift and receipt choices, the shout-out
 * form, and the cart being paid for.
 */
public class ProductForPurchase extends Response implements Parcelable {

    public static final Creator<ProductForPurchase> CREATOR = new Creator<ProductForPurchase>() {
        @Override
        public ProductForPurchase createFromParcel(Parcel in) {
            // Reads exactly the one string that writeToParcel wrote; writing or reading anything
            // more on only one side would shift the parcel.
            ProductForPurchase product = ConversionHelper.objectFromJson(in.readString(), ProductForPurchase.class);
            // A null result becomes a blank object with null strings, zero numbers and false
            // flags, so receivers never get null but must still check the fields.
            return product != null ? product : new ProductForPurchase();
        }

        @Override
        public ProductForPurchase[] newArray(int size) {
            // This is the array factory Parcelable requires; its entries start as null.
            return new ProductForPurchase[size];
        }
    };

    private String productId;
    private String product_type;
    private String product_title;
    private String description;
    private String image_url;
    /**
     * Starts at 0 and is not bounded here; whatever the caller sets is what travels.
     */
    private int quantity;
    private boolean aGift;
    private String giftComments;
    private boolean sendReceipt;
    private boolean merchandiseShoutOutEnabled;
    private String merchandiseShoutOutHeading;
    private String shoutOutFormFields;
    private int shoutOutId;
    private Concert concert;
    /**
     * Travels inside the same JSON string as everything else, so the cart and its contents must be
     * convertible by ConversionHelper too.
     */
    private CartProductPurchase cartProductPurchase;
    private ArrayList<VariantSelModel> arlModel;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isAGift() {
        return aGift;
    }

    public void setAGift(boolean aGift) {
        this.aGift = aGift;
    }

    public String getGiftComments() {
        return giftComments;
    }

    public void setGiftComments(String giftComments) {
        this.giftComments = giftComments;
    }

    public void setSendReceipt(boolean sendReceipt) {
        this.sendReceipt = sendReceipt;
    }

    public boolean isMerchandiseShoutOutEnabled() {
        return merchandiseShoutOutEnabled;
    }

    public void setMerchandiseShoutOutEnabled(boolean merchandiseShoutOutEnabled) {
        this.merchandiseShoutOutEnabled = merchandiseShoutOutEnabled;
    }

    public void setMerchandiseShoutOutHeading(String merchandiseShoutOutHeading) {
        this.merchandiseShoutOutHeading = merchandiseShoutOutHeading;
    }

    public void setShoutOutFormFields(String shoutOutFormFields) {
        this.shoutOutFormFields = shoutOutFormFields;
    }

    public String getMerchandiseShoutOutHeading() {
        return merchandiseShoutOutHeading;
    }

    public String getShoutOutFormFields() {
        return shoutOutFormFields;
    }

    public void setShoutOutId(int shoutOutId) {
        this.shoutOutId = shoutOutId;
    }

    public Concert getConcert() {
        return concert;
    }

    public String getProductId() {
        return productId;
    }

    public int getShoutOutId() {
        return shoutOutId;
    }

    public void setConcert(Concert concert) {
        this.concert = concert;
    }

    public CartProductPurchase getCartProductPurchase() {
        return cartProductPurchase;
    }

    public void setCartProductPurchase(CartProductPurchase cartProductPurchase) {
        this.cartProductPurchase = cartProductPurchase;
    }

    public ArrayList<VariantSelModel> getArlModel() {
        return arlModel;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here and are included
     * in the next parcel write.
     */
    public void setArlModel(ArrayList<VariantSelModel> arlModel) {
        this.arlModel = arlModel;
    }

    @Override
    public int describeContents() {
        // 0 tells Android that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are ignored, so the object is written the same way whether or not it is a
        // return value.
        dest.writeString(ConversionHelper.objectToJson(this));
    }
}
