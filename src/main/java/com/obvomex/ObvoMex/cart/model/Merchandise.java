/*
 * A Gson-mapped description of a cart line's product. The cart screens read its title and price,
 * and the setters let code build one by hand.
 */
package com.obvomex.ObvoMex.cart.model;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;

import java.util.ArrayList;

/**
 * The product of a cart line: its title, description, picture and chosen variant values.
 */
public class Merchandise {

    @SerializedName("title")
    private String title;
    @SerializedName("merchandise_description")
    private String merchandise_description;
    @SerializedName("image")
    private Image image;
    @SerializedName("variant_type_values")
    private ArrayList<VariantTypes> variant_type_values;
    /**
     * A boxed Float, so a missing price stays null. ShoppingCartFragment then leaves that line out
     * of the total and shows no price for it.
     */
    @SerializedName("price")
    private Float price;

    public String getTitle() {
        return title;
    }

    public Float getPrice() {
        return price;
    }

    public Image getImage() {
        return image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMerchandise_description(String merchandise_description) {
        this.merchandise_description = merchandise_description;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVariant_type_values(ArrayList<VariantTypes> variant_type_values) {
        this.variant_type_values = variant_type_values;
    }

    public void setPrice(Float price) {
        this.price = price;
    }
}
