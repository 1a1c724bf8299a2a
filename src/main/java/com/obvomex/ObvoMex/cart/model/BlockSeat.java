package com.obvomex.ObvoMex.cart.model;

import com.google.gson.annotations.SerializedName;

/**
 * One cart item blocked for purchase.
 */
public class BlockSeat {

    @SerializedName("purchase_id")
    private int purchase_id;
    /** The cart line held, when a cart's items are held for checkout. */
    @SerializedName("cart_item_id")
    private int cart_item_id;

    public BlockSeat() {
    }

    public BlockSeat(int cartItemId) {
        this.cart_item_id = cartItemId;
    }

    public int getPurchase_id() {
        return purchase_id;
    }
}
