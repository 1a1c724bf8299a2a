/*
 * Describes a feed topic shown in the menu: its look (colors, logo, hero, header and background
 * images), its menu and search switches, and its access settings, all read by Gson. It also
 * carries a CustomSku, which is transient, so Gson skips it and it stays null until setSku is
 * called after parsing. getIDWithName builds the prefixed unlock key from _id. toBundle hands the
 * object to ConversionHelper. Setters for the id, the name and menu visibility let the app adjust
 * an entry after parsing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.os.Bundle;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class FeaturedFeeds extends Response implements MenuListObjectInterface {

    /**
     * restricted_by_age_or_gender, unlock_type, access and access_control come from separate keys.
     * Nothing here combines them into one answer.
     */
    @SerializedName("restricted_by_age_or_gender")
    private boolean restrictedByAgeOrGender;
    /**
     * An int code as sent, 0 when absent. This class gives its values no meaning.
     */
    @SerializedName("unlock_type")
    private int unlockType;
    @SerializedName("access")
    private NewsFeedItem.Access access;
    @SerializedName("_id")
    private int _id;
    @SerializedName("name")
    private String name;
    /**
     * A string, not a boolean, so its value is whatever text the server sends.
     */
    @SerializedName("logo_title_toggle")
    private String logo_title_toggle;
    @SerializedName("logo_image")
    private String logo_image;
    /**
     * The color fields are raw strings. Turning them into colors is left to callers, which must
     * cope with null or badly formed values.
     */
    @SerializedName("header_theme_color")
    private String header_theme_color;
    @SerializedName("theme_info")
    private NewsFeedThemeInfo theme_info;
    @SerializedName("card_bg_color")
    private String card_bg_color;
    @SerializedName("card_sub_text_color")
    private String card_sub_text_color;
    @SerializedName("card_text_color")
    private String card_text_color;
    @SerializedName("card_title_color")
    private String card_title_color;
    @SerializedName("card_shadow_color")
    private String card_shadow_color;
    @SerializedName("background_color")
    private String background_color;
    @SerializedName("card_abutton_color")
    private String card_abutton_color;
    @SerializedName("toggle_hero_image")
    private boolean toggle_hero_image;
    @SerializedName("enable_cta_buttons_on_app")
    private boolean enable_cta_buttons_on_app;
    @SerializedName("header_image")
    private String header_image;
    @SerializedName("show_in_ham_menu")
    private boolean show_in_ham_menu;
    @SerializedName("sub_topic")
    private boolean subTopic;
    @SerializedName("enable_search")
    private boolean enable_search;
    @SerializedName("access_control")
    private AccessControlBean accessControl;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("background_image")
    private String background_image;
    /**
     * Transient, so Gson neither reads nor writes it. After parsing it is null until setSku is
     * called.
     */
    private transient CustomSku sku;

    public boolean isRestrictedByAgeOrGender() {
        return restrictedByAgeOrGender;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public NewsFeedItem.Access getAccess() {
        return access;
    }

    /**
     * The key a feed topic is unlocked under: its id with the "featured_feed_" prefix, so it
     * does not clash with card ids.
     */
    public String getIDWithName() {
        // For example, _id 42 gives "featured_feed_42", and an unset _id gives "featured_feed_0".
        return "featured_feed_" + _id;
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_title_toggle() {
        return logo_title_toggle;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public String getHeader_theme_color() {
        return header_theme_color;
    }

    public NewsFeedThemeInfo getTheme_info() {
        return theme_info;
    }

    public String getCard_bg_color() {
        return card_bg_color;
    }

    public String getCard_sub_text_color() {
        return card_sub_text_color;
    }

    public String getCard_text_color() {
        return card_text_color;
    }

    public String getCard_title_color() {
        return card_title_color;
    }

    public String getCard_shadow_color() {
        return card_shadow_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getCard_abutton_color() {
        return card_abutton_color;
    }

    public boolean isToggle_hero_image() {
        return toggle_hero_image;
    }

    public boolean isEnable_cta_buttons_on_app() {
        return enable_cta_buttons_on_app;
    }

    public String getHeader_image() {
        return header_image;
    }

    public boolean isSubTopic() {
        return subTopic;
    }

    public boolean isShow_in_ham_menu() {
        return show_in_ham_menu;
    }

    public boolean isEnable_search() {
        return enable_search;
    }

    public void setShow_in_ham_menu(boolean show_in_ham_menu) {
        this.show_in_ham_menu = show_in_ham_menu;
    }

    public void set_id(int _id) {
        // Changing the id also changes the key that getIDWithName returns.
        this._id = _id;
    }

    public AccessControlBean getAccessControl() {
        return accessControl;
    }

    public String getProductId() {
        return productId;
    }

    public CustomSku getSku() {
        return sku;
    }

    public void setSku(CustomSku sku) {
        this.sku = sku;
    }

    public Bundle toBundle() {
        // Delegates to ConversionHelper.bundleFromObject, so what goes into the Bundle follows
        // that helper.
        return ConversionHelper.bundleFromObject(this);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackground_image() {
        return background_image;
    }
}
