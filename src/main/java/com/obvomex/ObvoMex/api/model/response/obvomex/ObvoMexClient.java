/*
 * Holds one client's app configuration as sent by the server: feature flags, labels, colors, links
 * and nested setting objects. The static PARSER passes a response's "client" object to parseGson
 * with this class as the target type. The @SerializedName annotations give the JSON key wherever
 * it differs from the field name. Most methods read or write a single field. A few derive values:
 * a localized theme color wins over the plain one, supporter thresholds parse amounts with numeric
 * fallbacks, location settings get defaults and a miles-to-meters conversion, and registration
 * messages fall back to string resources. getCoin_earned checks the coins flag on the session
 * client from AppSession, not on this instance.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.CustomTabBar;
import com.obvomex.ObvoMex.api.model.response.CustomerSupportSetting;
import com.obvomex.ObvoMex.api.model.response.OoyalaSetting;
import com.obvomex.ObvoMex.api.model.response.PortfolioSetting;
import com.obvomex.ObvoMex.api.model.response.RegistrationControlBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.RetailLocatorSetting;
import com.obvomex.ObvoMex.api.model.response.SelfPublishPostSetting;
import com.obvomex.ObvoMex.api.model.response.SeriesSetting;
import com.obvomex.ObvoMex.api.model.response.Shopify_Subscription_Setting;
import com.obvomex.ObvoMex.api.model.response.VideoShopping;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.HomeScreenBean;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Represents the data model when we convert response json into object
 * @see {@link APIParsingModule} for parsing and conversion.
 */

public class ObvoMexClient extends Response {
    /**
     * Primitive long, so it reads 0 until the parser or code sets it; getId returns it as is.
     */
    @Expose
    private long _id;
    @Expose
    private String name;
    @Expose
    private String organization;
    @Expose
    private String bio;
    @Expose
    private String oauth_identifier;
    @Expose
    private String oauth_secret;
    @Expose
    private String custom_ga_tracking_id;
    /**
     * A boxed Boolean, so a missing key leaves null rather than false; getIs_private turns that
     * null into false.
     */
    @Expose
    private Boolean is_private;
    /**
     * A boxed Boolean like is_private; the reader is the method has_group_feature(), which maps
     * null to false.
     */
    @Expose
    private Boolean has_group_feature;
    private boolean enable_vips_to_comment;
    @Expose
    private String forgot_password_url;
    @Expose
    private boolean is_loyalty_available;
    @Expose
    private boolean is_audio_available;
    @Expose
    private boolean is_mobile_concierge_available;
    /**
     * Filled from the "packages" key; getPackages and setPackages give plain read and write
     * access.
     */
    @Expose
    @SerializedName("packages")
    private Packages packages;
    /**
     * The JSON key "purchase_history" maps to the camel-case field purchaseHistory.
     */
    @Expose
    @SerializedName("purchase_history")
    private PurchaseHistory purchaseHistory;
    @Expose
    @SerializedName("itineraries")
    private Itineraries itineraries;
    /**
     * Kept as a String, not a boolean, even though the key "itineraries_published" reads like a
     * flag; callers must interpret the text themselves.
     */
    @Expose
    @SerializedName("itineraries_published")
    private String itinerariesPublished;
    @Expose
    private AapSetting aap_setting;
    private PortfolioSetting portfolio_setting;
    /**
     * Like itinerariesPublished, this published marker arrives as a String from the key
     * "subscription_published".
     */
    @Expose
    @SerializedName("subscription_published")
    private String subscriptionPublished;
    @Expose
    private SubscriptionControlBean subscription_controls;
    /**
     * Read through getDisplay_support, whose name drops the "_email" suffix.
     */
    @Expose
    private String display_support_email;
    @Expose
    private boolean enable_near_me;
    /**
     * Exposed through the camel-case pair isShowNearMeUsersDistance and
     * setShowNearMeUsersDistance, not through snake-case accessors.
     */
    @Expose
    private boolean show_near_me_users_distance;
    //This flag will decide if we should show the users around us screen or not.
    @Expose
    private boolean enable_near_me_users;
    @Expose
    private boolean can_purchase_coins;
    @Expose
    private boolean shared_by_sms;
    @Expose
    private boolean shared_by_email;
    /**
     * Read through isEnabledShared_by_facebook; shared_by_twitter below uses the same "isEnabled"
     * prefix, while the other share flags use plain "is".
     */
    @Expose
    private boolean shared_by_facebook;
    @Expose
    private boolean shared_by_twitter;
    @Expose
    private boolean shared_by_instagram;
    @Expose
    private boolean shared_by_pinterest;
    /**
     * The share URL type arrives as free text; getShare_url_type returns it without mapping it to
     * a fixed set of values.
     */
    @Expose
    private String share_url_type;
    @Expose
    private String share_description;
    /**
     * This and the label strings down to season_extra_label each have a plain getter and setter;
     * none of them has a default, so each stays null when its key is absent.
     */
    @Expose
    private String series_heading_label;
    @Expose
    private String season_heading_label;
    @Expose
    private String episode_detail_label;
    @Expose
    private String episode_heading_label;
    @Expose
    private String episode_listing_label;
    @Expose
    private String movie_heading_label;
    @Expose
    private String movie_detail_label;
    @Expose
    private String movie_extra_label;
    @Expose
    private String season_extra_label;

    /**
     * The JSON key is "supress_star_icon", spelled the same way as the field and its accessors.
     */
    @SerializedName("supress_star_icon")
    private boolean supressStarIcon;

    /**
     * Latitude and longitude are stored as Strings; getLatitude and getLongitude return the raw
     * text, so any numeric parsing happens in the caller.
     */
    @Expose
    private String latitude;
    @Expose
    private String longitude;
    /**
     * Primitive int, so a missing key reads as 0 through getZoomLevel.
     */
    @Expose
    private int zoom_level;
    @Expose
    private String distance_measurement;
    @Expose
    private String profile_image;
    @Expose
    private String profile_background_image;
    @Expose
    private String twitter_handle;
    @Expose
    private String facebook_app_id;
    @Expose
    private String wizrocket_id;
    @Expose
    private String wizrocket_token;
    @Expose
    private String google_analytics_tracking_id;
    @Expose
    private String headshot_path;
    /**
     * The JSON key "enable_feed_topic_user_selection" maps to a field named for new-user feed
     * topic selection.
     */
    @SerializedName("enable_feed_topic_user_selection")
    private boolean enableNewUserFeedTopicSelection;
    /**
     * The JSON key "show_ft_redirection_lock" maps to showUserFtRedirectionLockIcon.
     */
    @SerializedName("show_ft_redirection_lock")
    private boolean showUserFtRedirectionLockIcon;
    private boolean restrict_feed_comment_non_vip;
    @SerializedName("enable_default_group_selection")
    private boolean enableDefaultGroupSelection;
    @SerializedName("feed_groups_enabled")
    private boolean feedGroupsEnabled;
    @SerializedName("forum_groups_enabled")
    private boolean forumGroupsEnabled;
    /**
     * The key "forum_video_upload_size" fills forumVideoUploadLimit; as an int it reads 0 when the
     * key is missing, and no unit is applied in this class.
     */
    @SerializedName("forum_video_upload_size")
    private int forumVideoUploadLimit;
    @Expose
    private String user_password_reset;
    @Expose
    private String promo_image_url;
    @Expose
    private String store_image;
    @Expose
    private boolean enable_slant;
    /**
     * getEmailReminderMessage does not read this field; it takes the reminder from
     * registration_controls and otherwise falls back to a string resource.
     */
    @Expose
    private String email_verify_reminder;
    @Expose
    private boolean enable_push_notifications;
    /**
     * Primitive int returned by getDestinationRadius; 0 when absent.
     */
    @Expose
    private int destination_radius;
    @Expose
    private boolean enable_ad_id;
    @Expose
    private String itunes_store_link;
    @Expose
    private String android_market_link;
    @Expose
    private boolean hide_other_apps_section;

    @SerializedName("retail_locator_setting")
    private RetailLocatorSetting retail_locator_setting;

    @Expose
    private boolean genre_enable;
    @Expose
    private String genre;
    @Expose
    private String genre_icon;

    @Expose
    private String tfhm_color;
    /**
     * The talkchain fields are read through getters that mix "TalkChain" and "Talkchain" casing,
     * for example getTalkChainColorPrimary and getTalkchainColorSecondary.
     */
    @Expose
    private String talkchain_community_id;
    @Expose
    private String talkchain_color_primary;
    @Expose
    private String talkchain_color_secondary;
    @Expose
    private String talkchain_color_highlight;
    @Expose
    private String talkchain_color_accent;
    @Expose
    private String talkchain_color_header;
    @Expose
    private String store_title;
    @Expose
    private String store_icon;

    @Expose
    private boolean enable_email_verification;

    /** Whether chat messages show their replies nested under them. */
    @Expose
    private boolean enable_nested_comments;

    @Expose
    private boolean hamburger_menu;

    /**
     * The coin name and icon fields below feed the coin getters; coins_icon_small is read and
     * written through getCoins_icon and setCoins_icon, without the "_small" suffix.
     */
    @Expose
    private String coins_name;
    @Expose
    private String coins_icon_small;
    @Expose
    private String coins_icon_large;
    /**
     * Besides getHome_screen, isBannerCTAButtonEnable walks into this object to read its event CTA
     * button setting.
     */
    @Expose
    private HomeScreenBean home_screen;
    @Expose
    @SerializedName("message_board_label")
    private String message_board_label;
    @Expose
    private boolean enable_launch_popup;
    @Expose
    private String launch_popup_text;
    @Expose
    private String display_home_screen;
    @Expose
    private String website_hero_link;
    @Expose
    private String community_web_hero_url;
    @Expose
    private String feed_name;
    @Expose
    private String forum_name;
    @Expose
    private String feed_icon;
    @Expose
    private String feed_banner;
    @Expose
    private boolean store_enabled;
    @Expose
    private boolean store_ham_enabled;
    /**
     * Read through getLiveAnimation, which drops "_details" from the name.
     */
    @Expose
    private LiveAnimation live_animation_details;
    @Expose
    private String live_animation_icon;
    /**
     * Explicitly starts false; a primitive would read false anyway, so the initializer only makes
     * the default visible.
     */
    @Expose
    private boolean enable_fb_login = false;
    @Expose
    private String fb_login_help_text;
    @Expose
    private String facebook_login_url;
    @Expose
    private ClientIcon client_icon;
    @Expose
    private String fan_wall_name;
    @Expose
    private String fan_wall_icon;
    @Expose
    private String fb_button_text;
    @Expose
    private String fb_image;
    @Expose
    private boolean show_profile_shipping;
    /**
     * Kept as an int option code; getFb_login_option returns it as is and this class gives its
     * values no meaning.
     */
    @Expose
    private int fb_login_option;
    @Expose
    private boolean video_metadata_overlay;
    @Expose
    private boolean avp_enabled;
    @Expose
    private String avp_background_color;
    /**
     * The one color here kept as an int; the other colors are Strings.
     */
    @Expose
    private int internal_content_color;


    @Expose
    private String fan_wall_message;
    @Expose
    private String fan_wall_external_url;
    @Expose
    private boolean fan_wall_external_url_enabled;
    @Expose
    private String community_base_url;
    /**
     * getAppThemeColor returns this only when localized_theme_color is blank.
     */
    @Expose
    private String app_theme_color;
    /**
     * Takes precedence over app_theme_color in getAppThemeColor whenever it holds non-blank text.
     */
    @Expose
    private String localized_theme_color;
    @Expose
    private String other_web_url;
    @Expose
    private String show_near_me_in;
    @Expose
    private String app_store_url;
    /**
     * The JSON key "appirator" fills the Appirator bean, which has its own getter and setter.
     */
    @Expose
    @SerializedName("appirator")
    private Appirator appirator;
    @Expose
    @SerializedName("ecommerce")
    private Ecommerce ecommerce;

    @SerializedName("schedule_builder_theme")
    private ScheduleBuilderTheme scheduleBuilderTheme;

    @SerializedName("schedule_builder")
    private ScheduleBuilderProperties scheduleBuilderProperties;

    private String live_video_chat_cta_text;

    @Expose
    private String main_feed_header_theme_color;
    @Expose
    private String header_font_icon_color;
    @Expose
    private String bottom_nav_bar_color;
    @Expose
    private String content_bar_bg_color;
    @Expose
    private String content_bar_font_color;
    private String avp_like_bar_color;
    @Expose
    private String hmt_bg_color;

    @Expose
    private String login_button_color;
    @Expose
    private String reg_button_color;
    @Expose
    private boolean activate_strong_password;
    @Expose
    private boolean show_forum_ham_menu;
    @Expose
    private String show_forum_ham_image;
    /**
     * Read through getDMOption. DMOptionBean is an inner class declared below.
     */
    @Expose
    private DMOptionBean direct_message;

    /**
     * The key "cta_infinite_scroll" fills ctaInfiniteScroll, which has a setter and an is-getter.
     */
    @SerializedName("cta_infinite_scroll")
    private boolean ctaInfiniteScroll;

    /**
     * getPostRegistrationMessage does not read this field; it uses registration_controls and then
     * a string resource.
     */
    @Expose
    private String post_registration_message;
    @Expose
    private String analytic_code;

    @Expose
    private boolean shortcut_top;
    /**
     * Raw shape text that getShape turns into a SHAPE_FEED_TOPIC through findShape; blank or
     * unknown text gives CIRCLE.
     */
    @Expose
    private String hmb_item_shape;

    @Expose
    private ShoppingCart shopping_cart;

    @Expose
    private boolean card_time_stamp;

    @Expose
    private boolean scrolling_header_toggle;
    @Expose
    private boolean fan_wall_toggle;

    @Expose
    private boolean enable_talkchain;

    private boolean enable_splash_animation;
    private String iphone_animation_video_file_url;
    private String ipad_animation_video_file_url;
    private String phone_animation_image_file_url;
    private String ipad_tablet_animation_image_file_url;

    @Expose
    private String comm_members_filter_selected_option;

    private CustomTabBar custom_tab_bar;

    @Expose
    private String live_streaming_icon;
    @Expose
    private String vr_alert_icon;
    @Expose
    private String vr_alert_description;

    @Expose
    private String card_header_title;

    @Expose
    private String card_header_description;

    @Expose
    private boolean enable_overlays;

    @Expose
    private DigitalIdBean digital_id;

    /**
     * Live Animation Setup
     */
    private boolean live_animation_enabled;

    /**
     * Searched by getSupporterLevelAmmount for the entry whose position matches; the bronze,
     * silver, gold and platinum getters look up positions 1 to 4.
     */
    @Expose
    private List<ClientSupporterLevel> client_supporter_levels;

    /**
     * getCoin_earned returns this only when the session client does not have coins disabled.
     */
    @Expose
    private CoinEarnedBean coin_earned;

    /**
     * Returned by getAppBackgroundColor, which uses a shorter name than the field.
     */
    @Expose
    private String website_upper_background_color;

    private boolean enable_musikhub_sso;

    @Expose
    private String website_login_logo;
    /**
     * Returned by getHeaderImageScale; primitive float, so 0 when absent.
     */
    @Expose
    private float ios_header_logo_scale;

    private String brightcove_client_id;
    private String brightcove_policy_key;
    private boolean brightcove_enabled;
    private String brightcove_asset_id;
    private String brightcove_bg_color;
    private boolean enable_google_pay;
    private String google_pay_merchant_id;
    /**
     * Boxed Integer so that a missing value stays null; getApp_location_update_time then
     * substitutes 20.
     */
    @Expose
    private Integer app_location_update_time;
    /**
     * Boxed Float so a missing value stays null; the getter converts a present value from miles to
     * meters.
     */
    @Expose
    private Float app_location_update_distance;
    /**
     * Starts as an empty ReferralData, so an instance built in code returns non-null from
     * getReferral_program until the setter or parsing replaces it.
     */
    @Expose
    private ReferralData referral_program = new ReferralData();
    @Expose
    private int user_min_age;

    /**
     * Both forum share flags start false explicitly and each has a getter and setter.
     */
    @Expose
    private boolean share_fb_forum = false;
    @Expose
    private boolean share_twitter_forum = false;


    private CommunityAccessControls community_access_control;

    @Expose
    private boolean skip_for_now_enabled = false;

    /**
     * The key "improvised_likes" fills improvisedLikes.
     */
    @SerializedName("improvised_likes")
    private boolean improvisedLikes;

    /**
     * The key "is_grid_default_view" fills a field named for the merchandise grid default,
     * starting false.
     */
    @SerializedName("is_grid_default_view")
    private boolean merchandiseGridViewDefault=false;

    @Expose
    @SerializedName("grid_list_view_on_android")
    private boolean showGridListOption=false;

    /**
     * The feed and forum black theme flags start false and have only is-getters.
     */
    @SerializedName("black_theme_for_feed")
    private boolean black_theme_for_feed=false;

    @SerializedName("black_theme_for_forum")
    private boolean black_theme_for_forum=false;

    /**
     * Besides its own getter, this flag is what getCoin_earned checks, but on the session client
     * from AppSession rather than on the same instance.
     */
    @SerializedName("coins_disabled")
    private boolean coinsDisabled;

    @SerializedName("gift_disabled")
    private boolean giftsDisabled;

    /**
     * The key "gender_firewall" matches the field name and starts false.
     */
    @SerializedName("gender_firewall")
    private boolean gender_firewall=false;

    /**
     * The key "linked_account_toggle" fills showLinkedAccountInSettings.
     */
    @SerializedName("linked_account_toggle")
    private boolean showLinkedAccountInSettings;

    /**
     * isVideoShoppingDarkTheme calls into this object and its theme without null checks, so both
     * must be present before that method is called.
     */
    private VideoShopping video_shopping;

    /**
     * Parsed from "subscription" into the inner SubscriptionBean and returned by
     * getNewSubscriptionInfoBean.
     */
    @Expose
    private SubscriptionBean subscription;
    @Expose
    private int gamification_award_type;

    @Expose
    private String vr_photo_icon;

    @Expose
    private String vr_video_icon;

    @Expose
    private String stream_username;

    @Expose
    private String customer_support_email;

    private Shopify_Subscription_Setting shopify_subscription_setting;

    public CustomTabBar getCustom_tab_bar() {
        return custom_tab_bar;
    }

    public void setCustom_tab_bar(CustomTabBar custom_tab_bar) {
        this.custom_tab_bar = custom_tab_bar;
    }

    /**
     * The key "apple_login" fills appleLoginSettings.
     */
    @SerializedName("apple_login")
    private AppleLoginSettings appleLoginSettings;

    /**
     * Returned by getCustomerSupportSettings; the list holds whatever the parser produced and may
     * be null when the key is missing.
     */
    private List<CustomerSupportSetting> customer_support_settings;

    @Expose
    private CleverTapMetaTag clever_tap_metatags;

    /**
     * The key "self_publish_post_setting" fills selfPublishPostSetting, which has a getter and
     * setter.
     */
    @SerializedName("self_publish_post_setting")
    private SelfPublishPostSetting selfPublishPostSetting;

    /**
     * The key "enable_sub_feed_topic" fills enableFeedSubTopic.
     */
    @SerializedName("enable_sub_feed_topic")
    private boolean enableFeedSubTopic;


    /**
     * Returns the website upper background color under a general "app background" name.
     */
    public String getAppBackgroundColor(){
        return website_upper_background_color;
    }

    public Ecommerce getEcommerce() {
        return ecommerce;
    }

    public void setEcommerce(Ecommerce ecommerce) {
        this.ecommerce = ecommerce;
    }

    public void setScheduleBuilderTheme(ScheduleBuilderTheme scheduleBuilderTheme){
        this.scheduleBuilderTheme = scheduleBuilderTheme;
    }

    public ScheduleBuilderTheme getScheduleBuilderTheme(){
        return scheduleBuilderTheme;
    }

    public ScheduleBuilderProperties getScheduleBuilderProperties() {
        return scheduleBuilderProperties;
    }

    public void setScheduleBuilderProperties(ScheduleBuilderProperties scheduleBuilderProperties) {
        this.scheduleBuilderProperties = scheduleBuilderProperties;
    }

    /**
     * The two link preview color fields read here are declared just below; Java allows use of
     * fields declared later in the class body.
     */
    public String getLink_preview_bg_color() {
        return link_preview_bg_color;
    }

    public String getLink_preview_text_color() {
        return link_preview_text_color;
    }

    @Expose
    private String link_preview_text_color;

    @Expose
    private String link_preview_bg_color;

    public int getGamification_award_type() {
        return gamification_award_type;
    }

    public boolean isEnable_musikhub_sso() {
        return enable_musikhub_sso;
    }

    @Expose
    @SerializedName("guest_user_settings")
    private GuestUserSettings guestUserSettings;

    public GuestUserSettings getGuestUserSettings() {
        return guestUserSettings;
    }

    public void setGuestUserSettings(GuestUserSettings guestUserSettings) {
        this.guestUserSettings = guestUserSettings;
    }

    /**
     * Shared, stateless parser for this model. The parse method unwraps the nested "client" object
     * before the Gson step.
     */
    public static final APIParsingModule<ObvoMexClient> PARSER = new APIParsingModule<ObvoMexClient>() {
        @Override
        public final ObvoMexClient parse(RequestType type, JSONObject response, RestError error) {

            // optJSONObject gives null when "client" is missing or not an object, and a null
            // response is passed through as null, so parseGson receives either the client object
            // or null; the request type plays no part.
            return parseGson(response != null ? response.optJSONObject("client") : response, error, ObvoMexClient.class);
        }
    };
    /**
     * An int percentage with a getter and setter; 0 when absent.
     */
    @Expose
    private int gamification_threshold_percent;

    public RetailLocatorSetting getRetail_locator_setting() {
        return retail_locator_setting;
    }

    public boolean isBlack_theme_for_feed() {
        return black_theme_for_feed;
    }

    public boolean isBlack_theme_for_forum() {
        return black_theme_for_forum;
    }

    public String getBrightcove_policy_key() {
        return brightcove_policy_key;
    }

    public void setBrightcove_policy_key(String brightcove_policy_key) {
        this.brightcove_policy_key = brightcove_policy_key;
    }

    public boolean isBrightcove_enabled() {
        return brightcove_enabled;
    }

    public String getBrightcove_asset_id() {
        return brightcove_asset_id;
    }

    public String getBrightcove_client_id() {
        return brightcove_client_id;
    }

    public PurchaseHistory getPurchaseHistory() {
        return purchaseHistory;
    }

    public void setPurchaseHistory(PurchaseHistory purchaseHistory) {
        this.purchaseHistory = purchaseHistory;
    }

    public VideoShopping getVideo_shopping() {
        return video_shopping;
    }

    public String getShare_description() {
        return share_description;
    }

    public void setShare_description(String share_description) {
        this.share_description = share_description;
    }

    public String getSeries_heading_label() {
        return series_heading_label;
    }

    public void setSeries_heading_label(String series_heading_label) {
        this.series_heading_label = series_heading_label;
    }

    public String getSeason_heading_label() {
        return season_heading_label;
    }

    public void setSeason_heading_label(String season_heading_label) {
        this.season_heading_label = season_heading_label;
    }

    public String getEpisode_detail_label() {
        return episode_detail_label;
    }

    public void setEpisode_detail_label(String episode_detail_label) {
        this.episode_detail_label = episode_detail_label;
    }

    public String getEpisode_heading_label() {
        return episode_heading_label;
    }

    public void setEpisode_heading_label(String episode_heading_label) {
        this.episode_heading_label = episode_heading_label;
    }

    public String getEpisode_listing_label() {
        return episode_listing_label;
    }

    public void setEpisode_listing_label(String episode_listing_label) {
        this.episode_listing_label = episode_listing_label;
    }

    public String getMovie_heading_label() {
        return movie_heading_label;
    }

    public void setMovie_heading_label(String movie_heading_label) {
        this.movie_heading_label = movie_heading_label;
    }

    public String getMovie_detail_label() {
        return movie_detail_label;
    }

    public void setMovie_detail_label(String movie_detail_label) {
        this.movie_detail_label = movie_detail_label;
    }

    public String getMovie_extra_label() {
        return movie_extra_label;
    }

    public void setMovie_extra_label(String movie_extra_label) {
        this.movie_extra_label = movie_extra_label;
    }

    public String getSeason_extra_label() {
        return season_extra_label;
    }

    public void setSeason_extra_label(String season_extra_label) {
        this.season_extra_label = season_extra_label;
    }

    public boolean isEnableNearMeUsers() {
        return enable_near_me_users;
    }

    public void setEnableNearMeUsers(boolean enableNearMeUsers) {
        this.enable_near_me_users = enableNearMeUsers;
    }

    public boolean isShowNearMeUsersDistance() {
        return show_near_me_users_distance;
    }

    public void setShowNearMeUsersDistance(boolean showNearMeUsersDistance) {
        this.show_near_me_users_distance = showNearMeUsersDistance;
    }

    public String getCommMembersFilterSelectedOption() {
        return comm_members_filter_selected_option;
    }

    public void setCommMembersFilterSelectedOption(String commMembersFilterSelectedOption) {
        this.comm_members_filter_selected_option = commMembersFilterSelectedOption;
    }

    public boolean isForumGroupsEnabled() {
        return forumGroupsEnabled;
    }

    public void setForumGroupsEnabled(boolean forumGroupsEnabled) {
        this.forumGroupsEnabled = forumGroupsEnabled;
    }

    public boolean isFeedGroupsEnabled() {
        return feedGroupsEnabled;
    }

    public void setFeedGroupsEnabled(boolean feedGroupsEnabled) {
        this.feedGroupsEnabled = feedGroupsEnabled;
    }

    public int getForumVideoUploadLimit() {
        return forumVideoUploadLimit;
    }

    public void setForumVideoUploadLimit(int forumVideoUploadLimit) {
        this.forumVideoUploadLimit = forumVideoUploadLimit;
    }

    public boolean isEnableDefaultGroupSelection() {
        return enableDefaultGroupSelection;
    }

    public void setEnableDefaultGroupSelection(boolean enableDefaultGroupSelection) {
        this.enableDefaultGroupSelection = enableDefaultGroupSelection;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Expose
    private String countryCode;

    public boolean isGender_firewall() {
        return gender_firewall;
    }

    public boolean isEnable_vips_to_comment() {
        return enable_vips_to_comment;
    }

    public String getLive_video_chat_cta_text() {
        return live_video_chat_cta_text;
    }

    public String getAvp_like_bar_color() {
        return avp_like_bar_color;
    }

    public boolean isRestrict_feed_comment_non_vip() {
        return restrict_feed_comment_non_vip;
    }

    public CommunityAccessControls getCommunity_access_control() {
        return community_access_control;
    }

    public String getItinerariesPublished() {
        return itinerariesPublished;
    }

    public void setItinerariesPublished(String itinerariesPublished) {
        this.itinerariesPublished = itinerariesPublished;
    }

    public Appirator getAppirator() {
        return appirator;
    }

    public void setAppirator(Appirator appirator) {
        this.appirator = appirator;
    }

    public PortfolioSetting getPortfolio_setting() {
        return portfolio_setting;
    }

    public void setPortfolio_setting(PortfolioSetting portfolio_setting) {
        this.portfolio_setting = portfolio_setting;
    }

    public Itineraries getItineraries() {
        return itineraries;
    }

    public void setItineraries(Itineraries itineraries) {
        this.itineraries = itineraries;
    }

    public Shopify_Subscription_Setting getShopify_subscription_setting() {
        return shopify_subscription_setting;
    }

    public List<CustomerSupportSetting>  getCustomerSupportSettings() {
        return customer_support_settings;
    }

    public String getSubscriptionPublished() {
        return subscriptionPublished;
    }

    public void setSubscriptionPublished(String subscriptionPublished) {
        this.subscriptionPublished = subscriptionPublished;
    }

    public Packages getPackages() {
        return packages;
    }

    public void setPackages(Packages packages) {
        this.packages = packages;
    }

    public String getBrowse_by_topic() {
        return browse_by_topic;
    }

    /**
     * Read-only through getBrowse_by_topic; declared after the getter, as several fields in this
     * class are.
     */
    @Expose
    private String browse_by_topic;

    public ClientIcon getClient_icon() {
        return client_icon;
    }

    public void setClient_icon(ClientIcon client_icon) {
        this.client_icon = client_icon;
    }

    public OoyalaSetting getOoyala_player() {
        return ooyala_player;
    }

    public void setOoyala_player(OoyalaSetting ooyala_player) {
        this.ooyala_player = ooyala_player;
    }

    /**
     * The Ooyala player setting bean, read and written through getOoyala_player and
     * setOoyala_player above.
     */
    @Expose
    private OoyalaSetting ooyala_player;

    public SeriesSetting getSeries_setting() {
        return series_setting;
    }

    public void setSeries_setting(SeriesSetting series_setting) {
        this.series_setting = series_setting;
    }

    @Expose
    private SeriesSetting series_setting;

    public int getInternal_content_color() {
        return internal_content_color;
    }

    public String getFan_wall_message() {
        return fan_wall_message;
    }

    public String getFan_wall_icon() {
        return fan_wall_icon;
    }

    /**
     * Gates the coin reward data on the coins flag of the session client.
     */
    public CoinEarnedBean getCoin_earned() {
        // The check goes through AppSession.getInstance().getObvoMexClient(), so the session must
        // already hold a client, and the answer follows that client's flag even when called on a
        // different instance.
        if (AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            return null;
        }
        return coin_earned;
    }

    public boolean isFan_wall_toggle() {
        return fan_wall_toggle;
    }

    public boolean isScrolling_header_toggle() {
        return scrolling_header_toggle;
    }

    public SubscriptionControlBean getSubscription_controls() {
        return subscription_controls;
    }

    public HomeScreenBean getHome_screen() {
        return home_screen;
    }

    public LiveAnimation getLiveAnimation() {
        return live_animation_details;
    }

    public String getForum_name() {
        return forum_name;
    }

    public void setForum_name(String forum_name) {
        this.forum_name = forum_name;
    }

    public String getFeed_name() {
        return feed_name;
    }

    public void setFeed_name(String feed_name) {
        this.feed_name = feed_name;
    }

    public boolean isHamburger_menu() {
        return hamburger_menu;
    }

    public void setHamburger_menu(boolean hamburger_menu) {
        this.hamburger_menu = hamburger_menu;
    }

    public boolean isCoinsDisabled() {
        return coinsDisabled;
    }

    public void setCoinsDisabled(boolean coinsDisabled) {
        this.coinsDisabled = coinsDisabled;
    }

    public boolean isGiftsDisabled() {
        return giftsDisabled;
    }

    public void setGiftsDisabled(boolean giftsDisabled) {
        this.giftsDisabled = giftsDisabled;
    }

    public String getDisplay_home_screen() {
        return display_home_screen;
    }

    public void setDisplay_home_screen(String display_home_screen) {
        this.display_home_screen = display_home_screen;
    }

    public String getCoins_icon_large() {
        return coins_icon_large;
    }

    public void setCoins_icon_large(String coins_icon_large) {
        this.coins_icon_large = coins_icon_large;
    }

    public ShoppingCart getShopping_cart() {
        return shopping_cart;
    }

    public String getTfhm_color() {
        return tfhm_color;
    }

    public void setTfhm_color(String tfhm_color) {
        this.tfhm_color = tfhm_color;
    }

    public String getCard_header_description() {
        return card_header_description;
    }

    public void setCard_header_description(String card_header_description) {
        this.card_header_description = card_header_description;
    }

    public String getCard_header_title() {
        return card_header_title;
    }

    public void setCard_header_title(String card_header_title) {
        this.card_header_title = card_header_title;
    }

    public List<ClientSupporterLevel> getClient_supporter_levels() {
        return client_supporter_levels;
    }

    /**
     * Returns coins_icon_small; there is no getter here for coins_icon_large under this short
     * name, which has its own getCoins_icon_large.
     */
    public String getCoins_icon() {
        return coins_icon_small;
    }

    public void setCoins_icon(String coins_icon) {
        this.coins_icon_small = coins_icon;
    }

    public String getCoins_name() {
        return coins_name;
    }

    public void setCoins_name(String coins_name) {
        this.coins_name = coins_name;
    }

    public long getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getBio() {
        return bio;
    }

    public String getTwitterHandle() {
        return twitter_handle;
    }

    public String getFacebookAppId() {
        return facebook_app_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getZoomLevel() {
        return zoom_level;
    }

    public String getDistanceMeasurement() {
        return distance_measurement;
    }

    public String getOrganization() {
        return organization;
    }

    public String getPromoImageUrl() {
        return promo_image_url;
    }

    public String getOauthIdentifier() {
        return oauth_identifier;
    }

    public String getOauthSecret() {
        return oauth_secret;
    }

    public String getCustomGATrackingId() {
        return custom_ga_tracking_id;
    }

    /**
     * Picks the theme color: for example localized "#112233" with app "#FFFFFF" gives "#112233",
     * while a blank localized value gives "#FFFFFF", and both missing gives null.
     */
    public String getAppThemeColor() {
        // A whitespace-only localized value counts as blank here, assuming StringUtils.isBlank
        // follows the usual blank test, so it falls through to app_theme_color.
        if (!StringUtils.isBlank(localized_theme_color)) {
            return localized_theme_color;
        }

        return app_theme_color;
    }

    public boolean isHideOtherAppsSection() {
        return hide_other_apps_section;
    }

    public boolean isLoyaltyAvailable() {
        return is_loyalty_available;
    }

    public boolean isAudioAvailable() {
        return is_audio_available;
    }

    public boolean isMobileConciergeAvailable() {
        return is_mobile_concierge_available;
    }

    public boolean isEnablePushNotifications() {
        return enable_push_notifications;
    }

    public int getDestinationRadius() {
        return destination_radius;
    }

    public boolean isEnableTalkChain() {
        return enable_talkchain;
    }

    public String getTalkChainCommunityId() {
        return talkchain_community_id;
    }

    public String getTalkChainColorPrimary() {
        return talkchain_color_primary;
    }

    public String getTalkchainColorSecondary() {
        return talkchain_color_secondary;
    }

    public String getTalkchainColorHighlight() {
        return talkchain_color_highlight;
    }

    public String getTalkChainColorAccent() {
        return talkchain_color_accent;
    }

    public String getTalkChainColorHeader() {
        return talkchain_color_header;
    }

    public String getHeadshotPath() {
        return headshot_path;
    }

    public String getUserPasswordReset() {
        return user_password_reset;
    }

    public String getGoogleAnalyticsTrackingId() {
        return google_analytics_tracking_id;
    }

    public String getWizRocketId() {
        return wizrocket_id;
    }

    public String getWizrocketToken() {
        return wizrocket_token;
    }

    /**
     * Named canPurchaseCoins rather than is-prefixed, returning can_purchase_coins.
     */
    public boolean canPurchaseCoins() {
        return can_purchase_coins;
    }

    public String getFanWallName() {
        return fan_wall_name;
    }
    public String getLiveAnimationIcon() {
        return live_animation_icon;
    }

    public void setFan_wall_name(String fan_wall_name) {
        this.fan_wall_name = fan_wall_name;
    }

    public String getFeedIcon() {
        return feed_icon;
    }

    public void setFeed_icon(String feed_icon) {
        this.feed_icon = feed_icon;
    }

    public String getFeedBanner() {
        return feed_banner;
    }

    public void setFeed_banner(String feed_banner) {
        this.feed_banner = feed_banner;
    }

    public boolean isStore_enabled() {
        return store_enabled;
    }

    public void setStore_enabled(boolean store_enabled) {
        this.store_enabled = store_enabled;
    }


    public boolean isStore_ham_enabled() {
        return store_ham_enabled;
    }

    public void setStore_ham_enabled(boolean store_ham_enabled) {
        this.store_ham_enabled = store_ham_enabled;
    }

    public String getStore_icon() {
        return store_icon;
    }

    public void setStore_icon(String store_icon) {
        this.store_icon = store_icon;
    }

    public String getStore_title() {
        return store_title;
    }

    public void setStore_title(String store_title) {
        this.store_title = store_title;
    }

    public boolean isLive_animation_enabled() {
        return live_animation_enabled;
    }

    public void setLive_animation_enabled(boolean live_animation_enabled) {
        this.live_animation_enabled = live_animation_enabled;
    }

    public ReferralData getReferral_program() {
        return referral_program;
    }

    public void setReferral_program(ReferralData referral_program) {
        this.referral_program = referral_program;
    }

    public int getUser_min_age() {
        return user_min_age;
    }

    public void setUser_min_age(int user_min_age) {
        this.user_min_age = user_min_age;
    }

    public String getItunes_store_link() {
        return itunes_store_link;
    }

    public void setItunes_store_link(String itunes_store_link) {
        this.itunes_store_link = itunes_store_link;
    }

    public String getAndroid_market_link() {
        return android_market_link;
    }

    public void setAndroid_market_link(String android_market_link) {
        this.android_market_link = android_market_link;
    }

    public String getStore_image() {
        return store_image;
    }

    public void setStore_image(String store_image) {
        this.store_image = store_image;
    }

    public String getWebsite_hero_link() {
        return website_hero_link;
    }

    public void setWebsite_hero_link(String website_hero_link) {
        this.website_hero_link = website_hero_link;
    }

    public String getCommunity_web_hero_url() {
        return community_web_hero_url;
    }

    public void setCommunity_web_hero_url(String community_web_hero_url) {
        this.community_web_hero_url = community_web_hero_url;
    }

    public String getFb_image() {
        return fb_image;
    }

    public void setFb_image(String fb_image) {
        this.fb_image = fb_image;
    }

    public boolean isAvp_enabled() {
        return avp_enabled;
    }

    public void setAvp_enabled(boolean avp_enabled) {
        this.avp_enabled = avp_enabled;
    }

    public String getAvp_background_color() {
        return avp_background_color;
    }

    public void setAvp_background_color(String avp_background_color) {
        this.avp_background_color = avp_background_color;
    }

    public boolean isVideo_metadata_overlay() {
        return video_metadata_overlay;
    }

    public void setVideo_metadata_overlay(boolean video_metadata_overlay) {
        this.video_metadata_overlay = video_metadata_overlay;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getProfile_background_image() {
        return profile_background_image;
    }

    public String getLogin_button_color() {
        return login_button_color;
    }

    public String getReg_button_color() {
        return reg_button_color;
    }

    public boolean isEnable_fb_login() {
        return enable_fb_login;
    }

    /**
     * This setter and the others returning ObvoMexClient allow chaining. Most setters in this class
     * return void.
     */
    public ObvoMexClient setEnable_fb_login(boolean enable_fb_login) {
        this.enable_fb_login = enable_fb_login;
        return this;
    }

    public String getFacebook_login_url() {
        return facebook_login_url;
    }

    public ObvoMexClient setFacebook_login_url(String facebook_login_url) {
        this.facebook_login_url = facebook_login_url;
        return this;
    }

    public String getFb_login_help_text() {
        return fb_login_help_text;
    }

    public ObvoMexClient setFb_login_help_text(String fb_login_help_text) {
        this.fb_login_help_text = fb_login_help_text;
        return this;
    }

    public String getLaunch_popup_text() {
        return launch_popup_text;
    }

    public ObvoMexClient setLaunch_popup_text(String launch_popup_text) {
        this.launch_popup_text = launch_popup_text;
        return this;
    }

    public boolean isEnable_launch_popup() {
        return enable_launch_popup;
    }

    public ObvoMexClient setEnable_launch_popup(boolean enable_launch_popup) {
        this.enable_launch_popup = enable_launch_popup;
        return this;
    }

    public String getFb_button_text() {
        return fb_button_text;
    }

    public boolean isCard_time_stamp() {
        return card_time_stamp;
    }

    public void setCard_time_stamp(boolean card_time_stamp) {
        this.card_time_stamp = card_time_stamp;
    }

    public boolean isEnable_overlays() {
        return enable_overlays;
    }

    public String getLive_streaming_icon() {
        return live_streaming_icon;
    }

    public void setLive_streaming_icon(String live_streaming_icon) {
        this.live_streaming_icon = live_streaming_icon;
    }

    public String getVr_alert_icon() {
        return vr_alert_icon;
    }

    public void setVr_alert_icon(String vr_alert_icon) {
        this.vr_alert_icon = vr_alert_icon;
    }

    public String getVr_alert_description() {
        return vr_alert_description;
    }

    public void setVr_alert_description(String vr_alert_description) {
        this.vr_alert_description = vr_alert_description;
    }

    public String getHmt_bg_color() {
        return hmt_bg_color;
    }

    public String getForgot_password_url() {
        return forgot_password_url;
    }

    /**
     * Null-safe lookup of the banner CTA flag that lives on the home screen's event CTA button.
     */
    public boolean isBannerCTAButtonEnable() {
        // Returns false when home_screen is null or it has no event CTA button; only when both
        // exist is the button's own flag returned.
        return home_screen != null && home_screen.getEvent_cta_button() != null ? home_screen.getEvent_cta_button().isEnable_banner_cta_button() : false;
    }

    public String getVr_photo_icon() {
        return vr_photo_icon;
    }

    public void setVr_photo_icon(String vr_photo_icon) {
        this.vr_photo_icon = vr_photo_icon;
    }

    public String getVr_video_icon() {
        return vr_video_icon;
    }

    /**
     * Like the Facebook login setters above, this one returns this for chaining, while
     * setVr_photo_icon just before it returns void.
     */
    public ObvoMexClient setVr_video_icon(String vr_video_icon) {
        this.vr_video_icon = vr_video_icon;
        return this;
    }

    public String getStream_username() {
        return stream_username;
    }

    public void setStream_username(String stream_username) {
        this.stream_username = stream_username;
    }

    public String getFan_wall_external_url() {
        return fan_wall_external_url;
    }

    public boolean isFan_wall_external_url_enabled() {
        return fan_wall_external_url_enabled;
    }

    public String getOther_web_url() {
        return other_web_url;
    }

    public String getCommunity_base_url() {
        return community_base_url;
    }

    public String getApp_store_url() {
        return app_store_url;
    }

    public String getShare_url_type() {
        return share_url_type;
    }

    public int getFb_login_option() {
        return fb_login_option;
    }

    public AapSetting getAap_setting() {
        return aap_setting;
    }

    /**
     * Two shapes, each carrying a display name that findShape compares against the server text.
     */
    public enum SHAPE_FEED_TOPIC {

        CIRCLE("Circle"), SQUARE("Square");
        /**
         * This private field shadows nothing of Enum; findShape can read it directly because the
         * enum is nested in the same outer class.
         */
        private String name;

        SHAPE_FEED_TOPIC(String name) {
            this.name = name;
        }

    }

    /**
     * Maps the stored hmb_item_shape text to an enum constant, defaulting to CIRCLE.
     */
    public SHAPE_FEED_TOPIC getShape(){
        return findShape(hmb_item_shape);
    }

    public boolean isShortcut_top() {
        return shortcut_top;
    }

    /**
     * Case-insensitive lookup by display name with CIRCLE as the default for every non-matching
     * input.
     */
    public SHAPE_FEED_TOPIC findShape(String shape) {

        // Blank input, including null, skips the search and gives CIRCLE.
        if (StringUtils.isBlank(shape))
            return SHAPE_FEED_TOPIC.CIRCLE;

        SHAPE_FEED_TOPIC[] values = SHAPE_FEED_TOPIC.values();

        for (int i = 0; i < values.length; i++) {
            // Compares with equalsIgnoreCase, so "square" and "SQUARE" both match "Square" and
            // return SQUARE.
            if (values[i].name.equalsIgnoreCase(shape))
                return values[i];
        }
        // No match, for example "Triangle", falls back to CIRCLE instead of returning null.
        return SHAPE_FEED_TOPIC.CIRCLE;
    }

    public boolean isShow_forum_ham_menu() {
        return show_forum_ham_menu;
    }

    public String getShow_forum_ham_image() {
        return show_forum_ham_image;
    }

    public int getGamification_threshold_percent() {
        return gamification_threshold_percent;
    }

    public void setGamification_threshold_percent(int gamification_threshold_percent) {
        this.gamification_threshold_percent = gamification_threshold_percent;
    }

    public String getBrightcove_bg_color() {
        return brightcove_bg_color;
    }


    public boolean isEnable_splash_animation() {
        return enable_splash_animation;
    }

    public void setEnable_splash_animation(boolean enable_splash_animation) {
        this.enable_splash_animation = enable_splash_animation;
    }

    public String getIphone_animation_video_file_url() {
        return iphone_animation_video_file_url;
    }

    public void setIphone_animation_video_file_url(String iphone_animation_video_file_url) {
        this.iphone_animation_video_file_url = iphone_animation_video_file_url;
    }

    public String getIpad_animation_video_file_url() {
        return ipad_animation_video_file_url;
    }

    public void setIpad_animation_video_file_url(String ipad_animation_video_file_url) {
        this.ipad_animation_video_file_url = ipad_animation_video_file_url;
    }

    public String getPhone_animation_image_file_url() {
        return phone_animation_image_file_url;
    }

    public void setPhone_animation_image_file_url(String phone_animation_image_file_url) {
        this.phone_animation_image_file_url = phone_animation_image_file_url;
    }

    public String getIpad_tablet_animation_image_file_url() {
        return ipad_tablet_animation_image_file_url;
    }

    public void setIpad_tablet_animation_image_file_url(String ipad_tablet_animation_image_file_url) {
        this.ipad_tablet_animation_image_file_url = ipad_tablet_animation_image_file_url;
    }

    public boolean isEnable_google_pay() {
        return enable_google_pay;
    }

    public void setEnable_google_pay(boolean enable_google_pay) {
        this.enable_google_pay = enable_google_pay;
    }

    public String getGoogle_pay_merchant_id() {
        return google_pay_merchant_id;
    }

    public void setGoogle_pay_merchant_id(String google_pay_merchant_id) {
        this.google_pay_merchant_id = google_pay_merchant_id;
    }

    public RegistrationControlBean getRegistration_controls() {
        return registration_controls;
    }

    public void setRegistration_controls(RegistrationControlBean registration_controls) {
        this.registration_controls = registration_controls;
    }

    @Expose
    private RegistrationControlBean registration_controls;

    public String getShow_near_me_in() {
        return show_near_me_in;
    }

    public void setShow_near_me_in(String show_near_me_in) {
        this.show_near_me_in = show_near_me_in;
    }

    public boolean isEnable_near_me() {
        return enable_near_me;
    }

    public void setEnable_near_me(boolean enable_near_me) {
        this.enable_near_me = enable_near_me;
    }

    public boolean isEnable_ad_id() {
        return enable_ad_id;
    }

    public void setEnable_ad_id(boolean enable_ad_id) {
        this.enable_ad_id = enable_ad_id;
    }

    public String getCustomer_support_email() {
        return customer_support_email;
    }

    public boolean isEnable_slant() {
        return enable_slant;
    }

    public String getGenre() {
        return genre;
    }

    public boolean isGenre_enable() {
        return genre_enable;
    }

    public boolean isShared_by_email() {
        return shared_by_email;
    }

    public boolean isShared_by_instagram() {
        return shared_by_instagram;
    }

    public boolean isShared_by_pinterest() {
        return shared_by_pinterest;
    }

    public boolean isShared_by_sms() {
        return shared_by_sms;
    }

    public String getAnalytic_code() {
        return analytic_code;
    }

    public String getGenre_icon() {
        return genre_icon;
    }

    /**
     * Falls back to false when the key is missing from the response.
     */
    public Boolean getIs_private() {
        // The declared return type is a boxed Boolean, yet the fallback means it never returns
        // null.
        return is_private != null ? is_private : false;
    }

    /**
     * Falls back to false when the key is missing from the response.
     */
    public boolean has_group_feature() {
        // The method shares its name with the field; Java keeps the two apart, and the ternary
        // unboxes the field only when it is non-null.
        return has_group_feature != null ? has_group_feature : false;
    }

    /**
     * Passing null puts the flag back into its missing state, which has_group_feature() then reads
     * as false.
     */
    public void setHas_group_feature(Boolean has_group_feature) {
        this.has_group_feature = has_group_feature;
    }

    public CleverTapMetaTag getClever_tap_metatags() {
        return clever_tap_metatags;
    }

    /**
     * Returns the amount of the first supporter level whose position equals the argument, or ""
     * when the list is null or has no such position.
     */
    public String getSupporterLevelAmmount(int position) {
        if (client_supporter_levels != null) {
            // A linear scan, so if two entries share a position the earlier one in the list wins.
            for (ClientSupporterLevel level : client_supporter_levels) {
                if (level.getPosition() == position) {
                    return level.getAmount();
                }
            }
        }
        // The empty string is what the threshold getters below rely on to fail parsing and use
        // their fixed fallbacks.
        return "";
    }

    /**
     * Bronze upper threshold from position 1: amount "30000" gives 30000.0, while a missing level
     * gives "" and thus 25000.
     */
    public double getBronzeLevelMaxAmmount() {
        String ammount = getSupporterLevelAmmount(1);
        try {
            // Double.valueOf throws for "" or other non-numeric text, and for a null amount; any
            // of these is caught below.
            return Double.valueOf(ammount);
        } catch (Exception e) {
            // Fallback when position 1 is missing or its amount does not parse.
            return 25000;
        }
    }

    /**
     * Silver upper threshold from position 2, with the same parse-or-fallback scheme; a missing or
     * non-numeric amount gives 50000.
     */
    public double getSilverLevelMaxAmmount() {
        String ammount = getSupporterLevelAmmount(2);
        try {
            return Double.valueOf(ammount);
        } catch (Exception e) {
            return 50000;
        }
    }

    /**
     * Gold upper threshold from position 3; for example "abc" fails to parse and gives 100000.
     */
    public double getGoldLevelMaxAmmount() {
        String ammount = getSupporterLevelAmmount(3);
        try {
            return Double.valueOf(ammount);
        } catch (Exception e) {
            return 100000;
        }
    }

    /**
     * Platinum lower threshold from position 4; its fallback 100001 is one above the gold fallback
     * of 100000.
     */
    public double getPlatinumLevelMinAmmount() {
        String ammount = getSupporterLevelAmmount(4);
        try {
            return Double.valueOf(ammount);
        } catch (Exception e) {
            // Used when position 4 is missing or its amount does not parse.
            return 100001;
        }
    }

    public boolean isActivate_strong_password() {
        return activate_strong_password;
    }

    public void setActivate_strong_password(boolean activate_strong_password) {
        this.activate_strong_password = activate_strong_password;
    }

    public String getContent_bar_bg_color() {
        return content_bar_bg_color;
    }

    public String getHeader_font_icon_color() {
        return header_font_icon_color;
    }

    public String getContent_bar_font_color() {
        return content_bar_font_color;
    }

    public String getMain_feed_header_theme_color() {
        return main_feed_header_theme_color;
    }

    public String getBottom_nav_bar_color() {
        return bottom_nav_bar_color;
    }

    /**
     * Returns display_support_email under a name without the "_email" suffix.
     */
    public String getDisplay_support() {
        return display_support_email;
    }

    /**
     * Reads shared_by_facebook; isEnabledShared_by_twitter below follows the same pattern for
     * Twitter.
     */
    public boolean isEnabledShared_by_facebook() {
        return shared_by_facebook;
    }

    public boolean isEnabledShared_by_twitter() {
        return shared_by_twitter;
    }

    //region Location Update constants
    public int getApp_location_update_time() {
        // Uses 20 when the server sent no value; a value sent as 0 is kept as 0, since only null
        // triggers the default.
        return app_location_update_time != null ? app_location_update_time : 20;
    }

    // Server value is in miles; converted to meters, half a mile when missing
    public float getApp_location_update_distance() {
        // For example 2.0 miles becomes 3218 meters, and a missing value gives 804.5, which is
        // 1609 divided by 2.
        return app_location_update_distance != null ?
                app_location_update_distance * 1609f : 804.5f;
    }
    //endregion

    public DigitalIdBean getDigital_id() {
        return digital_id;
    }

    //region Login LOGO properties.
    public String getWebsite_login_logo() {
        return website_login_logo;
    }
    //endregion

    public String getPostRegistrationMessage(Context context) {
        // Prefers the server's post-registration message from registration_controls when that bean
        // exists and its message is not blank.
        if (getRegistration_controls() != null
                && !StringUtils.isBlank(getRegistration_controls().getPost_registration_message())) {
            return getRegistration_controls().getPost_registration_message();
        }

        // A null context is replaced with the application context so the string resource can still
        // be loaded.
        if (context == null) {
            context = AppDelegate.getAppContext();
        }

        // Reached when registration controls are missing or carry a blank message.
        return context.getString(R.string.verify_email_post_registration_message);
    }

    /**
     * Same order as getPostRegistrationMessage: registration_controls' reminder when non-blank,
     * otherwise a string resource.
     */
    public String getEmailReminderMessage(Context context) {
        if (getRegistration_controls() != null
                && !StringUtils.isBlank(getRegistration_controls().getEmail_verify_reminder())) {
            return getRegistration_controls().getEmail_verify_reminder();
        }

        // The application context stands in for a null argument, so callers without an Activity
        // can still get the fallback text.
        if (context == null) {
            context = AppDelegate.getAppContext();
        }

        // The default reminder text from resources; this class's own email_verify_reminder field
        // is not part of this lookup.
        return context.getString(R.string.verify_email_reminder_message);
    }

    /**
     * Returns the direct_message bean, which may be null when the key is absent.
     */
    public DMOptionBean getDMOption() {
        return direct_message;
    }

    /**
     * Returns the bean parsed from "subscription" under a longer name.
     */
    public SubscriptionBean getNewSubscriptionInfoBean() {
        return subscription;
    }

    public boolean isShow_profile_shipping() {
        return show_profile_shipping;
    }

    public void setShow_profile_shipping(boolean show_profile_shipping) {
        this.show_profile_shipping = show_profile_shipping;
    }

    //region Header Logo properties
    public float getHeaderImageScale() {
        // Returns the header logo scale, 0 when absent.
        return ios_header_logo_scale;
    }
    //endregion

    public void setSelfPublishPostSetting(SelfPublishPostSetting selfPublishPostSetting) {
        this.selfPublishPostSetting = selfPublishPostSetting;
    }

    public SelfPublishPostSetting getSelfPublishPostSetting() {
        return selfPublishPostSetting;
    }

    public boolean isShare_fb_forum() {
        return share_fb_forum;
    }

    public boolean isSkip_for_now_enabled() {
        return skip_for_now_enabled;
    }

    public void setShare_fb_forum(boolean share_fb_forum) {
        this.share_fb_forum = share_fb_forum;
    }

    public boolean isShare_twitter_forum() {
        return share_twitter_forum;
    }

    public void setShare_twitter_forum(boolean share_twitter_forum) {
        this.share_twitter_forum = share_twitter_forum;
    }

    public AppleLoginSettings getAppleLoginSettings() {
        return appleLoginSettings;
    }

    public void setAppleLoginSettings(AppleLoginSettings appleLoginSettings) {
        this.appleLoginSettings = appleLoginSettings;
    }

    public boolean isShowGridListOption() {
        return showGridListOption;
    }

    public void setShowGridListOption(boolean showGridListOption) {
        this.showGridListOption = showGridListOption;
    }

    public boolean isMerchandiseGridViewDefault() {
        return merchandiseGridViewDefault;
    }
    public void setMerchandiseGridViewDefault(boolean merchandiseGridViewDefault) {
        this.merchandiseGridViewDefault = merchandiseGridViewDefault;
    }

    public boolean isSupressStarIcon() {
        return supressStarIcon;
    }

    public void setSupressStarIcon(boolean supressStarIcon) {
        this.supressStarIcon = supressStarIcon;
    }

    public boolean isImprovisedLikes() {
        return improvisedLikes;
    }

    public void setImprovisedLikes(boolean improvisedLikes) {
        this.improvisedLikes = improvisedLikes;
    }

    /**
     * Compares the video shopping theme with "dark" ignoring case, so "Dark" and "DARK" both give
     * true.
     */
    public boolean isVideoShoppingDarkTheme() {
        // Requires both video_shopping and its theme text to be non-null, since neither is checked
        // before the call.
        return video_shopping.getVideo_shopping_theme().equalsIgnoreCase("dark");
    }

    public boolean isShowLinkedAccountInSettings() {
        return showLinkedAccountInSettings;
    }

    public void setShowLinkedAccountInSettings(boolean showLinkedAccountInSettings) {
        this.showLinkedAccountInSettings = showLinkedAccountInSettings;
    }

    public void setCtaInfiniteScroll(boolean ctaInfiniteScroll) {
        this.ctaInfiniteScroll = ctaInfiniteScroll;
    }

    public boolean isCtaInfiniteScroll() {
        return ctaInfiniteScroll;
    }

    public boolean isEnableFeedSubTopic() {
        return enableFeedSubTopic;
    }

    public void setEnableFeedSubTopic(boolean enableFeedSubTopic) {
        this.enableFeedSubTopic = enableFeedSubTopic;
    }

    public boolean isEnableNewUserFeedTopicSelection() {
        return enableNewUserFeedTopicSelection;
    }

    public void setEnableNewUserFeedTopicSelection(boolean enableNewUserFeedTopicSelection) {
        this.enableNewUserFeedTopicSelection = enableNewUserFeedTopicSelection;
    }

    public boolean isShowUserFtRedirectionLockIcon() {
        return showUserFtRedirectionLockIcon;
    }

    public void setShowUserFtRedirectionLockIcon(boolean showUserFtRedirectionLockIcon) {
        this.showUserFtRedirectionLockIcon = showUserFtRedirectionLockIcon;
    }

    /**
     * The key "merch_filter_icon_color" fills a field named for the unselected filter icon color.
     */
    @SerializedName("merch_filter_icon_color")
    private String merchFilterUnselectedIconColor;

    public String getMerchFilterUnselectedIconColor() {
        return merchFilterUnselectedIconColor;
    }

    public void setMerchFilterUnselectedIconColor(String merchFilterUnselectedIconColor) {
        this.merchFilterUnselectedIconColor = merchFilterUnselectedIconColor;
    }

    /**
     * Returns the label filled from the "message_board_label" key.
     */
    public String getMessage_board_label() {
        return message_board_label;
    }

    public void setMessage_board_label(String message_board_label) {
        this.message_board_label = message_board_label;
    }

    /**
     * Parsed from "subscription". This is an inner, non-static class, so an instance built in code
     * needs an enclosing ObvoMexClient.
     */
    public class SubscriptionBean {

        /**
         * Filled from the "subscription" object; only the enabled flag lacks a setter.
         */
        @Expose
        private boolean enabled_for_android;
        @Expose
        private String lock_popup_text;
        @Expose
        private String lock_popup_icon;

        /**
         * Returns the Android enable flag for the subscription lock; false when absent.
         */
        public boolean isEnabled_for_android() {
            return enabled_for_android;
        }


        public String getLock_popup_icon() {
            return lock_popup_icon;
        }

        public void setLock_popup_icon(String lock_popup_icon) {
            this.lock_popup_icon = lock_popup_icon;
        }

        public String getLock_popup_text() {
            return lock_popup_text;
        }

        public void setLock_popup_text(String lock_popup_text) {
            this.lock_popup_text = lock_popup_text;
        }
    }

    /** the client's own profile fields (DynamicProfileFieldManager) */
    @SerializedName("dynamic_profile_fields")
    private List<DynamicProfileField> dynamic_profile_fields;

    public List<DynamicProfileField> getDynamic_profile_fields() {
        return dynamic_profile_fields;
    }

    /**
     * Parsed from "direct_message". Like SubscriptionBean it is an inner, non-static class, so
     * building one in code needs an enclosing ObvoMexClient.
     */
    public class DMOptionBean {
        @Expose
        private boolean enabled;

        /**
         * Read-only flag returned by isShow_only_if_unread_message; false when absent.
         */
        @Expose
        private boolean show_only_if_unread_message;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isShow_only_if_unread_message() {
            return show_only_if_unread_message;
        }
    }

    /**
     * Returns the top-level enable_email_verification flag; the verification messages above come
     * from registration_controls instead.
     */
    public boolean isEnable_email_verification() {
        return enable_email_verification;
    }

    /**
     * Returns enable_nested_comments; false when the key is absent.
     */
    public boolean isEnable_nested_comments() {
        return enable_nested_comments;
    }
}
