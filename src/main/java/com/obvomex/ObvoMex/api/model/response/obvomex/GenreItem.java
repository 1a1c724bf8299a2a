package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.billing.CustomSku;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * A genre of the audio or video catalogue, which can be locked like a card.
 */
public class GenreItem extends Response {

    @SerializedName("access")
    private NewsFeedItem.Access access;
    @SerializedName("id")
    private int id;
    @SerializedName("unlock_type")
    private int unlockType;
    private transient CustomSku sku;
    @SerializedName("restricted_by_age_or_gender")
    private boolean restrictedByAgeOrGender;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("purchased")
    private boolean purchased;
    @SerializedName("name")
    private String name;
    @SerializedName("access_control")
    private AccessControlBean accessControl;

    public GenreItem() {
    }

    /** A genre of the filter list, by id and name (-1: the "all genres" row). */
    public GenreItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The filter entry of a season card: the season's content id and title, and its access. */
    public GenreItem(NewsFeedItem season) {
        id = (int) season.getContent().getId();
        name = season.getContent().getTitle();
        access = season.getAccess();
        unlockType = season.getUnlockType();
        restrictedByAgeOrGender = season.isRestrictedByAgeOrGender();
        productId = season.getProductId();
        purchased = season.isPurchased();
        accessControl = season.getAccessControl();
    }

    public NewsFeedItem.Access getAccess() {
        return access;
    }

    public int getId() {
        return id;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public CustomSku getSku() {
        return sku;
    }

    public boolean isRestrictedByAgeOrGender() {
        return restrictedByAgeOrGender;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setSku(CustomSku sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public AccessControlBean getAccessControl() {
        return accessControl;
    }
}
