/*
 * Keeps the data of a single draft order in one shared object: the billing form fields, the
 * personal-info form fields, the product's VIP discount and the Shopify draft order response.
 * Every caller of getInstance reads and writes the same fields, so values left by one purchase
 * stay visible until clearRecord runs.
 */
package com.obvomex.ObvoMex.dao;

import com.obvomex.ObvoMex.api.model.response.ShopifyOrdersResponse;

/**
 * The one draft order being paid for: the billing form (first_name ... state), the personal-info
 * form (personal_*), the VIP discount of the product, and the Shopify draft order answer.
 * clearRecord empties it for the next purchase.
 */
public class ShopifyDraftCreated {

    /**
     * Created when the class loads; the private constructor below keeps it the only instance.
     */
    private static final ShopifyDraftCreated INSTANCE = new ShopifyDraftCreated();

    public String first_name;
    public String last_name;
    public String shipping_address;
    public String city;
    public String zip_code;
    public String country;
    public String state;

    public String personal_first_name;
    public String personal_last_name;
    public String personal_shipping_address;
    public String personal_city;
    public String personal_country;
    public String personal_state;
    public String personal_zip_code;
    public String personal_phone_number;
    public String phone_country_code;

    private boolean vip_discount_available;
    private double discount_percentage;
    private ShopifyOrdersResponse shopifyOrdersResponse;

    private ShopifyDraftCreated() {
    }

    public static ShopifyDraftCreated getInstance() {
        return INSTANCE;
    }

    /**
     * Resets every field to its default: null for the strings and the response, false for the VIP
     * flag and 0 for the percentage. Skipping it lets the next flow read the last purchase's forms
     * and draft order.
     */
    public void clearRecord() {
        first_name = last_name = shipping_address = city = zip_code = country = state = null;
        personal_first_name = personal_last_name = personal_shipping_address = personal_city = null;
        personal_country = personal_state = personal_zip_code = personal_phone_number = phone_country_code = null;
        vip_discount_available = false;
        discount_percentage = 0;
        shopifyOrdersResponse = null;
    }

    public boolean isVip_discount_available() {
        return vip_discount_available;
    }

    public void setVip_discount_available(boolean vip_discount_available) {
        this.vip_discount_available = vip_discount_available;
    }

    public double getDiscount_percentage() {
        return discount_percentage;
    }

    public void setDiscount_percentage(double discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setShopifyOrdersResponse(ShopifyOrdersResponse shopifyOrdersResponse) {
        this.shopifyOrdersResponse = shopifyOrdersResponse;
    }

    public ShopifyOrdersResponse getShopifyOrdersResponse() {
        return shopifyOrdersResponse;
    }
}
