/*
 * Describes a feed topic that Gson reads from JSON: its id, name, unlock type, access settings,
 * access control and the store product id tied to it. The sku field is transient, so JSON parsing
 * neither fills nor writes it.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.google.gson.annotations.SerializedName;

/**
 * A feed topic that can be locked like a card.
 */
public class FeedTopic extends Response {

    @SerializedName("unlock_type")
    private int unlockType;
    /**
     * Gson accepts the id under either "_id" or "id" and writes it back as "_id".
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("access")
    private NewsFeedItem.Access access;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("access_control")
    private AccessControlBean accessControl;
    /**
     * Transient, so Gson skips it; nothing in this class sets it.
     */
    private transient CustomSku sku;

    public int getUnlockType() {
        return unlockType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public NewsFeedItem.Access getAccess() {
        return access;
    }

    public String getProductId() {
        return productId;
    }

    public CustomSku getSku() {
        return sku;
    }

    public AccessControlBean getAccessControl() {
        return accessControl;
    }
}
