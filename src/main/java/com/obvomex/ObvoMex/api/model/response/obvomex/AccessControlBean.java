/*
 * A bean is built either by Gson from an item's access_control JSON or by a from() overload. Each
 * overload copies that bean through copyOf and then writes the item's identity over it. Because
 * copyOf round-trips through JSON, the returned bean is a separate object and the item's own bean
 * is left unchanged. productSku is transient and so never in the JSON. Most from() overloads set
 * it from the item, and the parcel carries it after the JSON string, so writeToParcel and
 * createFromParcel must keep that order.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.FeedTopic;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Stripe_Metadatas;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.List;

/**
 * How a locked item can be unlocked: the item (id, title, content id), its unlock type, its coin
 * cost, its store product, the web purchase and package plans that open it, the VIP levels it is
 * limited to, and the thank-you popup shown after a purchase. An item's own "access_control"
 * object gives the purchase details; from() adds the item's identity.
 */
public class AccessControlBean extends Response implements Parcelable {

    /**
     * Reads in the same order that writeToParcel writes: first the JSON string, then the
     * CustomSku.
     */
    public static final Creator<AccessControlBean> CREATOR = new Creator<AccessControlBean>() {
        @Override
        public AccessControlBean createFromParcel(Parcel in) {
            AccessControlBean bean = ConversionHelper.objectFromJson(in.readString(), AccessControlBean.class);
            // An empty bean stands in when objectFromJson returns null, so productSku can still be
            // set and the parcel is read past the JSON string.
            if (bean == null) bean = new AccessControlBean();
            // Gson skips transient fields, so productSku has to be restored separately here.
            bean.productSku = in.readParcelable(CustomSku.class.getClassLoader());
            return bean;
        }

        @Override
        public AccessControlBean[] newArray(int size) {
            return new AccessControlBean[size];
        }
    };

    @SerializedName("item_id")
    private String itemId;
    @SerializedName("title")
    private String title;
    @SerializedName("content_id")
    private String content_id;
    @SerializedName("unlock_type")
    private int unlockType;
    /**
     * Each from() overload that sets this reads it from the item's access object, while the
     * ScheduleItemModel overload keeps the value copied from access_control.
     */
    @SerializedName("coin_cost")
    private double coinCost;
    /**
     * from() keeps a value present in access_control and falls back to the item's product id only
     * when this is null.
     */
    @SerializedName("android_product_id")
    private String androidProductId;
    @SerializedName("digital_purchase")
    private DigitalPurchase digitalPurchase;
    /**
     * Card data for the package plans that unlock the item; Gson leaves it null when the key is
     * missing.
     */
    @SerializedName("locked_package_plans")
    private List<LockedContentCard> lockedPackagePlan;
    @SerializedName("vip_levels")
    private List<VipLevels> vipLevels;
    @SerializedName("stripe_metadatas")
    private List<Stripe_Metadatas> stripeMetadatas;
    @SerializedName("thank_you_popup_text")
    private String thankYouPopupText;
    @SerializedName("thank_you_popup_message")
    private String thankYouPopupMessage;
    @SerializedName("show_order_confirmation")
    private boolean showOrderConfirmation;
    @SerializedName("bronze_access")
    private boolean bronzeAccess;
    @SerializedName("silver_access")
    private boolean silverAccess;
    @SerializedName("gold_access")
    private boolean goldAccess;
    @SerializedName("platinum_access")
    private boolean platinumAccess;
    /**
     * No from() overload sets the two player flags, so they keep whatever access_control held.
     */
    @SerializedName("from_avp_player")
    private boolean fromAvpPlayer;
    @SerializedName("from_aap_player")
    private boolean fromAapPlayer;
    /**
     * Left out of every JSON round trip, copyOf included, so from() sets it again from the item
     * and parceling writes it on its own.
     */
    private transient CustomSku productSku;

    /**
     * Starts from a copy of the item's access_control, then overwrites the id, content id, title,
     * unlock type, coin cost and SKU from the item. For example, content with id 42 gives
     * content_id "42", and an item with no content leaves both content_id and title null.
     */
    public static AccessControlBean from(NewsFeedItem item) {
        AccessControlBean bean = copyOf(item.getAccessControl());
        bean.itemId = item.getId();
        bean.content_id = item.getContent() != null ? String.valueOf(item.getContent().getId()) : null;
        bean.title = item.getContent() != null ? item.getContent().getTitle() : null;
        bean.unlockType = item.getUnlockType();
        // An item without an access object gives a coin cost of 0, overwriting any cost that
        // access_control held.
        bean.coinCost = item.getAccess() != null ? item.getAccess().getCoinAccessCost() : 0;
        bean.productSku = item.getSku();
        // These fallbacks only fill gaps, so a product id or Stripe metadata already given in
        // access_control wins over the item's own. This is the only overload that falls back for
        // Stripe metadata.
        if (bean.androidProductId == null) bean.androidProductId = item.getProductId();
        if (bean.stripeMetadatas == null) bean.stripeMetadatas = item.getStripe_metadatas();
        return bean;
    }

    /**
     * Follows the NewsFeedItem steps, but the id comes from get_id() and the title from getName().
     * content_id keeps whatever access_control held, and Stripe metadata gets no fallback.
     */
    public static AccessControlBean from(FeaturedFeeds item) {
        AccessControlBean bean = copyOf(item.getAccessControl());
        bean.itemId = String.valueOf(item.get_id());
        bean.title = item.getName();
        bean.unlockType = item.getUnlockType();
        bean.coinCost = item.getAccess() != null ? item.getAccess().getCoinAccessCost() : 0;
        bean.productSku = item.getSku();
        if (bean.androidProductId == null) bean.androidProductId = item.getProductId();
        return bean;
    }

    /**
     * Follows the same steps as the FeaturedFeeds overload, with the id taken from getId().
     */
    public static AccessControlBean from(FeedTopic item) {
        AccessControlBean bean = copyOf(item.getAccessControl());
        bean.itemId = String.valueOf(item.getId());
        bean.title = item.getName();
        bean.unlockType = item.getUnlockType();
        bean.coinCost = item.getAccess() != null ? item.getAccess().getCoinAccessCost() : 0;
        bean.productSku = item.getSku();
        if (bean.androidProductId == null) bean.androidProductId = item.getProductId();
        return bean;
    }

    /**
     * Follows the same steps as the FeaturedFeeds overload, with the id taken from getId().
     */
    public static AccessControlBean from(GenreItem item) {
        AccessControlBean bean = copyOf(item.getAccessControl());
        bean.itemId = String.valueOf(item.getId());
        bean.title = item.getName();
        bean.unlockType = item.getUnlockType();
        bean.coinCost = item.getAccess() != null ? item.getAccess().getCoinAccessCost() : 0;
        bean.productSku = item.getSku();
        if (bean.androidProductId == null) bean.androidProductId = item.getProductId();
        return bean;
    }

    /**
     * Sets only the id, title and unlock type. Coin cost and product id stay as copied, and
     * productSku, being transient, is null.
     */
    public static AccessControlBean from(ScheduleItemModel item) {
        AccessControlBean bean = copyOf(item.getAccessControl());
        bean.itemId = String.valueOf(item.getId());
        bean.title = item.getTitle();
        bean.unlockType = item.getUnlockType();
        return bean;
    }

    /**
     * Copies through a JSON round trip so that the from() overloads can overwrite fields without
     * touching the item's own bean. A null source or a null parse result both give an empty bean,
     * never null.
     */
    private static AccessControlBean copyOf(AccessControlBean source) {
        if (source == null) return new AccessControlBean();
        AccessControlBean copy = ConversionHelper.objectFromJson(ConversionHelper.objectToJson(source), AccessControlBean.class);
        return copy != null ? copy : new AccessControlBean();
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent_id() {
        return content_id;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    public double getCoinCost() {
        return coinCost;
    }

    public void setCoinCost(double coinCost) {
        this.coinCost = coinCost;
    }

    public CustomSku getProductSku() {
        return productSku;
    }

    public void setProductSku(CustomSku productSku) {
        this.productSku = productSku;
    }

    public String getAndroidProductId() {
        return androidProductId;
    }

    public DigitalPurchase getDigitalPurchase() {
        return digitalPurchase;
    }

    public List<LockedContentCard> getLockedPackagePlan() {
        return lockedPackagePlan;
    }

    public List<VipLevels> getVipLevels() {
        return vipLevels;
    }

    public List<Stripe_Metadatas> getStripeMetadatas() {
        return stripeMetadatas;
    }

    public String getThankYouPopupText() {
        return thankYouPopupText;
    }

    public String getThankYouPopupMessage() {
        return thankYouPopupMessage;
    }

    public boolean isShowOrderConfirmation() {
        return showOrderConfirmation;
    }

    public boolean isBronzeAccess() {
        return bronzeAccess;
    }

    public boolean isSilverAccess() {
        return silverAccess;
    }

    public boolean isGoldAccess() {
        return goldAccess;
    }

    public boolean isPlatinumAccess() {
        return platinumAccess;
    }

    public boolean isFromAvpPlayer() {
        return fromAvpPlayer;
    }

    public boolean isFromAapPlayer() {
        return fromAapPlayer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields travel as JSON; the store product, which is not server data, as a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ConversionHelper.objectToJson(this));
        // A null productSku is written as a null marker and read back as null by readParcelable.
        dest.writeParcelable(productSku, flags);
    }
}
