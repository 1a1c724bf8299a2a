/*
 * Parses the package page response: screen texts and images, switches for the gift code and
 * redemption code entries, and the list of PackagePlan entries on offer. Each of those entries
 * comes as a flag plus an icon, title and description string. The flag is stored apart from the
 * strings, so a disabled entry may still carry text. All values are kept as sent; nothing here
 * filters, sorts or checks them.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class SubscriptionPackagesDetail extends Response {

    /**
     * Passes the JSON and any RestError to the inherited parseGson with this class as the target;
     * the request type is not used.
     */
    public static final APIParsingModule<SubscriptionPackagesDetail> PARSER = new APIParsingModule<SubscriptionPackagesDetail>() {
        @Override
        public SubscriptionPackagesDetail parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, SubscriptionPackagesDetail.class);
        }
    };

    /**
     * The title and text of the cross-platform popup, kept as the server's strings.
     */
    @SerializedName("cross_platform_popup_title")
    private String cross_platform_popup_title;
    @SerializedName("cross_platform_popup_text")
    private String cross_platform_popup_text;
    /**
     * Downgrade and upgrade each get a title and a description string; this class only stores them
     * and decides nothing about which one applies.
     */
    @SerializedName("package_downgrade_title_label")
    private String package_downgrade_title_label;
    @SerializedName("package_downgrade_description_text")
    private String package_downgrade_description_text;
    @SerializedName("package_upgrade_title_label")
    private String package_upgrade_title_label;
    @SerializedName("package_upgrade_description_text")
    private String package_upgrade_description_text;
    @SerializedName("gift_code_icon")
    private String gift_code_icon;
    /**
     * The flag and hero_image come from separate keys, so hero_image can be set while the flag is
     * false.
     */
    @SerializedName("hero_image_enabled")
    private boolean hero_image_enabled;
    @SerializedName("hero_image")
    private String hero_image;
    @SerializedName("individual_membership_label")
    private String individual_membership_label;
    @SerializedName("business_membership_label")
    private String business_membership_label;
    @SerializedName("top_header_title")
    private String top_header_title;
    @SerializedName("package_page_title_label")
    private String package_page_title_label;
    /**
     * Gift code and redemption code each have an enable flag, an icon, a title label and a
     * description text; each flag is false when its key is missing.
     */
    @SerializedName("enable_gift_code")
    private boolean enable_gift_code;
    @SerializedName("enable_redemption_code")
    private boolean enable_redemption_code;
    @SerializedName("redemption_code_icon")
    private String redemption_code_icon;
    @SerializedName("gift_title_label")
    private String gift_title_label;
    @SerializedName("redemption_title_label")
    private String redemption_title_label;
    /**
     * Null when the key is absent, and in server order otherwise. Each entry is a full PackagePlan
     * with its own periods, prices and SKUs.
     */
    @SerializedName("package_plans")
    private List<PackagePlan> package_plans;
    @SerializedName("gift_description_text")
    private String gift_description_text;
    @SerializedName("redemption_description_text")
    private String redemption_description_text;

    public String getCross_platform_popup_title() {
        return cross_platform_popup_title;
    }

    public String getCross_platform_popup_text() {
        return cross_platform_popup_text;
    }

    public String getPackage_downgrade_title_label() {
        return package_downgrade_title_label;
    }

    public String getPackage_downgrade_description_text() {
        return package_downgrade_description_text;
    }

    public String getPackage_upgrade_title_label() {
        return package_upgrade_title_label;
    }

    public String getPackage_upgrade_description_text() {
        return package_upgrade_description_text;
    }

    public String getGift_code_icon() {
        return gift_code_icon;
    }

    public boolean isHero_image_enabled() {
        return hero_image_enabled;
    }

    public String getHero_image() {
        return hero_image;
    }

    public String getIndividual_membership_label() {
        return individual_membership_label;
    }

    public String getBusiness_membership_label() {
        return business_membership_label;
    }

    public String getTop_header_title() {
        return top_header_title;
    }

    public String getPackage_page_title_label() {
        return package_page_title_label;
    }

    public boolean isEnable_gift_code() {
        return enable_gift_code;
    }

    public boolean isEnable_redemption_code() {
        return enable_redemption_code;
    }

    public String getRedemption_code_icon() {
        return redemption_code_icon;
    }

    public String getGift_title_label() {
        return gift_title_label;
    }

    public String getRedemption_title_label() {
        return redemption_title_label;
    }

    public List<PackagePlan> getPackage_plans() {
        return package_plans;
    }

    public String getGift_description_text() {
        return gift_description_text;
    }

    public String getRedemption_description_text() {
        return redemption_description_text;
    }
}
