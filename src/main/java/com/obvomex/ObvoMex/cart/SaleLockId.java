/*
 * A read-only, Gson-mapped record of one locked cart line: its id, its gift flag and message, and
 * whether a VIP discount applies and at what percentage.
 */
package com.obvomex.ObvoMex.cart;

import com.google.gson.annotations.SerializedName;

/**
 * One cart item locked for sale, sent with a cart payment.
 */
public class SaleLockId {

    @SerializedName("id")
    private int id;
    @SerializedName("is_gifted")
    private boolean is_gifted;
    @SerializedName("gift_msg")
    private String gift_msg;
    @SerializedName("vip_discount_available")
    private boolean vip_discount_available;
    /**
     * Read as the server sends it; nothing in this class applies it to a price.
     */
    @SerializedName("discount_percentage")
    private double discount_percentage;

    public int getId() {
        return id;
    }

    public boolean isIs_gifted() {
        return is_gifted;
    }

    public String getGift_msg() {
        return gift_msg;
    }

    public boolean isVip_discount_available() {
        return vip_discount_available;
    }

    public double getDiscount_percentage() {
        return discount_percentage;
    }
}
