/*
 * PARSER maps a product answer through parseGson into this object and its nested
 * ProductDetailWithVariant. The top level holds the product id, the shout-out options and the
 * purchase reward. The nested class holds the title, description and type, the variant types and
 * their combinations, the categories and the per-field form settings. Title, description, product
 * type and variants are public fields read directly; the rest go through getters.
 */
package com.obvomex.ObvoMex.api.model.response;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * A merchandise product with its variants, stock combinations and purchase settings.
 */
public class MerchandiseItem extends Response {

    /**
     * Maps the product answer as it stands; the nested "product_detail_with_variant" object
     * becomes a ProductDetailWithVariant in the same Gson pass.
     */
    public static final APIParsingModule<MerchandiseItem> PARSER = new APIParsingModule<MerchandiseItem>() {
        @Override
        public MerchandiseItem parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, MerchandiseItem.class);
        }
    };

    /**
     * Null when the answer lacks the nested object, so callers check it before reading variants or
     * settings.
     */
    @SerializedName("product_detail_with_variant")
    private ProductDetailWithVariant productDetailWithVariant;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("merchandise_shout_out_enabled")
    private boolean merchandiseShoutOutEnabled;
    @SerializedName("merchandise_shout_out_heading")
    private String merchandiseShoutOutHeading;
    /**
     * Kept as one raw string; it is not parsed into separate fields here.
     */
    @SerializedName("shout_out_form_fields")
    private String shoutOutFormFields;
    /**
     * Independent of rewardCoinOnPurchase: the coin amount is still parsed when this flag is true.
     */
    @SerializedName("hide_reward_coin_on_purchase")
    private boolean hideRewardCoinOnPurchase;
    /**
     * Whole coins as an int; 0 when the key is missing.
     */
    @SerializedName("reward_coin_on_purchase")
    private int rewardCoinOnPurchase;

    public ProductDetailWithVariant getProductDetailWithVariant() {
        return productDetailWithVariant;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isMerchandiseShoutOutEnabled() {
        return merchandiseShoutOutEnabled;
    }

    public String getMerchandiseShoutOutHeading() {
        return merchandiseShoutOutHeading;
    }

    public String getShoutOutFormFields() {
        return shoutOutFormFields;
    }

    public boolean isHideRewardCoinOnPurchase() {
        return hideRewardCoinOnPurchase;
    }

    public int getRewardCoinOnPurchase() {
        return rewardCoinOnPurchase;
    }

    /**
     * The product's description, variant types and combinations, and which buyer fields its form
     * asks for ("enable", "disable" or "mandatory").
     */
    public static class ProductDetailWithVariant {
        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
        @SerializedName("product_type")
        public String product_type;
        /**
         * Public and without a getter, unlike variant_combinations below, which is private and
         * read through getVariant_combinations.
         */
        @SerializedName("variants")
        public List<VariantTypes> variants;
        @SerializedName("variant_combinations")
        private List<Variant_Combinations> variant_combinations;
        /**
         * Plain strings; null when the key is missing.
         */
        @SerializedName("categories")
        private List<String> categories;
        /**
         * Each *_setting field holds the raw string and is not checked against the three values,
         * so an unexpected value reaches callers as it is, and a missing one as null.
         */
        @SerializedName("name_setting")
        private String name_setting;
        @SerializedName("email_setting")
        private String email_setting;
        @SerializedName("gender_setting")
        private String gender_setting;
        @SerializedName("phone_setting")
        private String phone_setting;
        @SerializedName("shipping_address_setting")
        private String shipping_address_setting;
        @SerializedName("age_setting")
        private String age_setting;

        public List<Variant_Combinations> getVariant_combinations() {
            return variant_combinations;
        }

        public List<String> getCategories() {
            return categories;
        }

        public String getName_setting() {
            return name_setting;
        }

        public String getEmail_setting() {
            return email_setting;
        }

        public String getGender_setting() {
            return gender_setting;
        }

        public String getPhone_setting() {
            return phone_setting;
        }

        public String getShipping_address_setting() {
            return shipping_address_setting;
        }

        public String getAge_setting() {
            return age_setting;
        }
    }
}
