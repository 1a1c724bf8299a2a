/*
 * Maps one feed card's JSON payload onto one flat object through Gson's @SerializedName keys. The
 * object carries fields for several kinds of card, and each kind reads the subset it needs. Keys
 * missing from the JSON leave primitives at 0 or false and references at null, unless an
 * initializer gives another start value, so callers cannot tell a missing key from a real zero.
 * Transient fields are left out of Gson's default mapping. They hold state the device sets after
 * parsing, such as playback progress, buffering, expiry and store distance. A few members compute
 * instead of returning a field: the chosen poll option's index, the expiry date parse, the floored
 * quantity decrement and the coordinate check.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.enums.BroadcastTypeEnum;

/**
 * No constructor is declared, so the implicit no-argument one runs whenever an instance is built
 * through it, including by Gson's default path. That keeps the -1 initializer on
 * choosen_poll_option_id in effect for parsed cards.
 */
public class NewsFeedItemContent extends Response {

    @SerializedName("share_url")
    private String share_url;
    @SerializedName("name")
    private String name;
    @SerializedName("aap_description")
    private String aap_description;
    @SerializedName("duration")
    private int duration;
    /**
     * Kept as the raw server string; unlike expiry_date, no member here turns it into a Date.
     */
    @SerializedName("release_date")
    private String release_date;
    /**
     * Gson skips transient fields by default, so playing and runningMediaState never come from
     * JSON. They start false on every parsed instance and change only through setPlaying and
     * setRunningMediaState.
     */
    private transient boolean playing;
    private transient boolean runningMediaState;

    @SerializedName("premium_size")
    private long premium_size;
    @SerializedName("size")
    private long size;
    @SerializedName("temp_url")
    private String tempUrl;
    @SerializedName("card_image")
    private String card_image;
    /**
     * Parsed from the nested images object but replaceable through setImages, so the value on a
     * card can differ from the server's after that call.
     */
    @SerializedName("images")
    private NewsFeedItemContentImages images;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    /**
     * live_commentingEnable, liveVideoChat and enable_live_streaming are independent flags read
     * from separate keys; nothing here ties one to another.
     */
    @SerializedName("live_commentingEnable")
    private boolean live_commentingEnable;
    @SerializedName("live_video_chat")
    private boolean liveVideoChat;
    @SerializedName("caption")
    private String caption;
    @SerializedName("active_audio_tracks_count")
    private int active_audio_tracks_count;
    @SerializedName("audio_file_url")
    private String audioFileUrl;
    /**
     * id, _id and movie_id are three separate fields from three keys. getId and getID both read
     * id, while get_id and set_id touch only _id.
     */
    @SerializedName("id")
    private long id;
    /**
     * Boxed Integer, so it stays null when the key is absent; unboxing it into an int without a
     * null check throws NullPointerException.
     */
    @SerializedName("vr_player")
    private Integer vr_player;
    @SerializedName("enable_live_streaming")
    private boolean enable_live_streaming;
    @SerializedName("rating")
    private String rating;
    @SerializedName("movie_id")
    private long movie_id;
    @SerializedName("_id")
    private long _id;
    @SerializedName("product_type")
    private String productType;
    @SerializedName("category")
    private String category;
    @SerializedName("google_play_url")
    private String googlePlayUrl;
    @SerializedName("open_externally_on_android")
    private boolean open_externally_on_android;
    @SerializedName("use_restricted_internal_browser")
    private boolean use_restricted_internal_browser;
    /**
     * Sale start and end times stay raw strings here; any comparison against the clock happens in
     * callers.
     */
    @SerializedName("sale_end_time")
    private String sale_end_time;
    @SerializedName("sale_start_time")
    private String sale_start_time;
    @SerializedName("embed_code")
    private String embed_code;
    @SerializedName("album")
    private AlbumInfo album;
    @SerializedName("allow_ad_followup")
    private boolean allow_ad_followup;
    /**
     * Parsed from JSON but also overwritten by setStatus, which changes this instance only.
     */
    @SerializedName("status")
    private boolean status;
    @SerializedName("broadcast_type")
    private BroadcastTypeEnum broadcastType;
    @SerializedName("bright_cove_asset_id")
    private String brightCoveAssetId;
    @SerializedName("live_video_chat_url")
    private String live_video_chat_url;
    @SerializedName("live_chat_created")
    private boolean live_chat_created;
    @SerializedName("child_card_type")
    private int child_card_type;
    @SerializedName("self_published")
    private boolean self_published;
    /**
     * Both progress fields are transient, start at 0 on each parsed instance and are written only
     * through their setters; the class applies no unit or range to them.
     */
    private transient long progressMaxTime;
    private transient long progressTimeChanged;
    /**
     * vREnabled, vr_photo and vr_player come from three different keys with different types, so
     * each must be read on its own.
     */
    @SerializedName("v_r_enabled")
    private boolean vREnabled;
    @SerializedName("network")
    private String network;
    @SerializedName("call_to_action")
    private String callToAction;
    @SerializedName("internal_content")
    private String internalContent;
    @SerializedName("enable_sponsored")
    private boolean enableSponsored;
    @SerializedName("sponsored_text")
    private String sponsored_text;
    @SerializedName("vr_photo")
    private boolean vr_photo;
    /**
     * Lowered in place by decreaseQuantity_availableByOne, so after local decrements this count
     * may drift from what the server last sent.
     */
    @SerializedName("quantity_available")
    private int quantity_available;
    @SerializedName("display_quantity_available")
    private boolean display_quantity_available;
    @SerializedName("follow_up_ext_url")
    private String follow_up_ext_url;
    @SerializedName("virtual_prize_url")
    private String virtualPrizeUrl;
    @SerializedName("point_cost")
    private int pointCost;
    @SerializedName("gallery_images_count")
    private int gallery_images_count;
    /**
     * cover_images and options are null when their keys are absent. Their getters hand back the
     * lists themselves, so any change a caller makes shows up in this object.
     */
    @SerializedName("cover_images")
    private List<CoverPhotoBean> cover_images;
    @SerializedName("options")
    private List<PollsOptionContent> options;
    @SerializedName("total_points")
    private int total_points;
    @SerializedName("action")
    private String action;
    @SerializedName("cta_button_url")
    private String cta_button_url;
    /**
     * Starts at -1 and keeps it when the key is absent. getIndexOfChoosenPollOptionId compares
     * this value against each option's id.
     */
    @SerializedName("choosen_poll_option_id")
    private long choosen_poll_option_id = -1;
    /**
     * Null when the key is absent, so callers must check it before calling getCoins.
     */
    @SerializedName("instant_reward")
    private InstantReward instantReward;
    @SerializedName("message_text_color")
    private String message_text_color;
    @SerializedName("message_bubble_color")
    private String message_bubble_color;
    @SerializedName("list_seperator_color")
    private String list_seperator_color;
    @SerializedName("header_text_color")
    private String header_text_color;
    @SerializedName("grid_button_pressed_color")
    private String grid_button_pressed_color;
    @SerializedName("header_background_color")
    private String header_background_color;
    @SerializedName("text_color")
    private String text_color;
    @SerializedName("background_color")
    private String background_color;
    @SerializedName("gallery_header_title")
    private String gallery_header_title;
    @SerializedName("alert_description")
    private String alert_description;
    @SerializedName("alert_button_title")
    private String alert_button_title;
    @SerializedName("ic_title")
    private String ic_title;
    @SerializedName("initial_message_title")
    private String initial_message_title;
    @SerializedName("initial_message_description")
    private String initial_message_description;
    @SerializedName("redeem_button_text")
    private String redeem_button_text;
    @SerializedName("follow_up_message_title")
    private String follow_up_message_title;
    @SerializedName("follow_up_message_description")
    private String follow_up_message_description;
    @SerializedName("follow_up_ext_button_label")
    private String follow_up_ext_button_label;
    /**
     * Transient and false on each parsed instance; written by setIsBuffering and read back through
     * isBufering.
     */
    private transient boolean isBuffering;
    /**
     * Declared as ArrayList, so Gson fills it with an ArrayList of nested items. setSuggestions
     * replaces the reference outright instead of merging.
     */
    @SerializedName("suggestions")
    private ArrayList<NewsFeedItem> suggestions;
    @SerializedName("title_color")
    private String title_color;
    @SerializedName("banner_image")
    private String banner_image;
    @SerializedName("banner_title")
    private String banner_title;
    @SerializedName("banner_title_color")
    private String banner_title_color;
    @SerializedName("banner_sub_title")
    private String banner_sub_title;
    @SerializedName("banner_sub_title_color")
    private String banner_sub_title_color;
    @SerializedName("custom_template_bg_color")
    private String custom_template_bg_color;
    @SerializedName("footer")
    private String footer;
    @SerializedName("footer_color")
    private String footer_color;
    /**
     * layout_type and layout are separate int keys, both 0 when absent.
     */
    @SerializedName("layout_type")
    private int layout_type;
    @SerializedName("sub_title_color")
    private String sub_title_color;
    @SerializedName("heading_color")
    private String heading_color;
    @SerializedName("sub_heading_color")
    private String sub_heading_color;
    @SerializedName("description_color")
    private String description_color;
    @SerializedName("short_description_color")
    private String short_description_color;
    /**
     * Both participation caps are plain ints, 0 when absent, and nothing in this class enforces
     * them.
     */
    @SerializedName("per_user_daily_participation_cap")
    private int per_user_daily_participation_cap;
    @SerializedName("per_user_participation_cap")
    private int per_user_participation_cap;
    @SerializedName("instant_reward_enable")
    private boolean instantRewardEnable;
    @SerializedName("enable_external_url")
    private boolean enable_external_url;
    @SerializedName("layout")
    private int layout;
    /**
     * Set on the device through setDealExpired; the server supplies only the text to show, through
     * deal_expired_text.
     */
    private transient boolean dealExpired;
    @SerializedName("deal_expired_text")
    private String deal_expired_text;
    /**
     * Parsed from the server but overwritable with setIs_sold_out, which changes this copy only.
     */
    @SerializedName("is_sold_out")
    private boolean is_sold_out;
    @SerializedName("sold_out_text")
    private String sold_out_text;
    /**
     * Transient, so every parsed card starts with it false; only setIsGeneratedFromApp turns it
     * on.
     */
    private transient boolean isGeneratedFromApp;
    /**
     * Kept as a raw string and replaceable through setPosted_at.
     */
    @SerializedName("posted_at")
    private String posted_at;
    @SerializedName("enable_gift_option")
    private boolean enable_gift_option;
    @SerializedName("vip_discount_info")
    private VipDiscountInfo vip_discount_info;
    /**
     * Returned as parsed, 0 when absent, with no checking against any count here.
     */
    @SerializedName("max_redemption_per_user")
    private int max_redemption_per_user;
    @SerializedName("description")
    private String description;
    /**
     * Kept as a string; getExpiryDate parses it again on every call.
     */
    @SerializedName("expiry_date")
    private String expiry_date;
    /**
     * Null when the key is absent; a present object whose lat or lng keys are missing gets 0.0 for
     * them.
     */
    @SerializedName("location")
    private LocationObject location;
    @SerializedName("store_deal")
    private boolean storeDeal;
    @SerializedName("tamm_series_uuid")
    private String tamm_series_uuid;
    @SerializedName("tamm_season_uuid")
    private String tamm_season_uuid;
    /**
     * Both fields are transient. distancefromStore starts at 0.0 on every parsed instance and
     * keeps it until setDistancefromStore stores a value.
     */
    private transient boolean expired;
    private transient double distancefromStore;

    public String getShare_url() {
        return share_url;
    }

    public String getName() {
        return name;
    }

    public String getAap_description() {
        return aap_description;
    }

    public int getDuration() {
        return duration;
    }

    public String getRelease_date() {
        return release_date;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setRunningMediaState(boolean runningMediaState) {
        this.runningMediaState = runningMediaState;
    }

    public long getPremium_size() {
        return premium_size;
    }

    public long getSize() {
        return size;
    }

    public String getTempUrl() {
        return tempUrl;
    }

    public String getCard_image() {
        return card_image;
    }

    public NewsFeedItemContentImages getImages() {
        return images;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLive_commentingEnable() {
        return live_commentingEnable;
    }

    public boolean isLiveVideoChat() {
        return liveVideoChat;
    }

    public String getCaption() {
        return caption;
    }

    public int getActive_audio_tracks_count() {
        return active_audio_tracks_count;
    }

    public String getAudioFileUrl() {
        return audioFileUrl;
    }

    public long getId() {
        return id;
    }

    public Integer getVr_player() {
        return vr_player;
    }

    public boolean isEnable_live_streaming() {
        return enable_live_streaming;
    }

    public String getRating() {
        return rating;
    }

    public long getMovie_id() {
        return movie_id;
    }

    public long get_id() {
        return _id;
    }

    public String getProductType() {
        return productType;
    }

    public String getCategory() {
        return category;
    }

    public String getGooglePlayUrl() {
        return googlePlayUrl;
    }

    public boolean isOpen_externally_on_android() {
        return open_externally_on_android;
    }

    public boolean isUse_restricted_internal_browser() {
        return use_restricted_internal_browser;
    }

    public String getSale_end_time() {
        return sale_end_time;
    }

    public String getSale_start_time() {
        return sale_start_time;
    }

    public String getEmbed_code() {
        return embed_code;
    }

    public AlbumInfo getAlbum() {
        return album;
    }

    public boolean isAllow_ad_followup() {
        return allow_ad_followup;
    }

    public boolean isStatus() {
        return status;
    }

    public BroadcastTypeEnum getBroadcastType() {
        return broadcastType;
    }

    public String getBrightCoveAssetId() {
        return brightCoveAssetId;
    }

    public String getLive_video_chat_url() {
        return live_video_chat_url;
    }

    public boolean isLive_chat_created() {
        return live_chat_created;
    }

    public int getChild_card_type() {
        return child_card_type;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSelf_published() {
        return self_published;
    }

    /**
     * Returns isBuffering, the value stored by setIsBuffering, and is false until that setter
     * runs.
     */
    public boolean isBufering() {
        return isBuffering;
    }

    public long getProgressMaxTime() {
        return progressMaxTime;
    }

    public boolean isRunningMediaState() {
        return runningMediaState;
    }

    public long getProgressTimeChanged() {
        return progressTimeChanged;
    }

    public boolean isVREnabled() {
        return vREnabled;
    }

    public String getNetwork() {
        return network;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getInternalContent() {
        return internalContent;
    }

    public boolean isEnableSponsored() {
        return enableSponsored;
    }

    public String getSponsored_text() {
        return sponsored_text;
    }

    public boolean isVr_photo() {
        return vr_photo;
    }

    public int getQuantity_available() {
        return quantity_available;
    }

    public String getFollow_up_ext_url() {
        return follow_up_ext_url;
    }

    public String getVirtualPrizeUrl() {
        return virtualPrizeUrl;
    }

    public int getPointCost() {
        return pointCost;
    }

    public int getGallery_images_count() {
        return gallery_images_count;
    }

    public List<CoverPhotoBean> getCover_images() {
        return cover_images;
    }

    public List<PollsOptionContent> getOptions() {
        return options;
    }

    public int getTotal_points() {
        return total_points;
    }

    /**
     * Position in options of the option the user chose, or -1.
     */
    public int getIndexOfChoosenPollOptionId() {
        // A null options list skips the scan and returns -1. An empty list also returns -1,
        // because the loop body never runs.
        if (options != null) {
            // Linear scan where the first match wins, so duplicate ids resolve to the lower index.
            // Example: option ids 10, 20, 30 with choosen_poll_option_id 20 return 1, and with 40
            // return -1.
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).get_id() == choosen_poll_option_id) return i;
            }
        }
        // -1 means no match. It is also what an unset choice (-1) yields, unless some option's own
        // id is -1.
        return -1;
    }

    public String getAction() {
        return action;
    }

    public String getCta_button_url() {
        return cta_button_url;
    }

    public long getChoosen_poll_option_id() {
        return choosen_poll_option_id;
    }

    public InstantReward getInstantReward() {
        return instantReward;
    }

    public String getMessage_text_color() {
        return message_text_color;
    }

    public String getMessage_bubble_color() {
        return message_bubble_color;
    }

    public String getList_seperator_color() {
        return list_seperator_color;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getGallery_header_title() {
        return gallery_header_title;
    }

    public String getAlert_description() {
        return alert_description;
    }

    public String getAlert_button_title() {
        return alert_button_title;
    }

    public String getIc_title() {
        return ic_title;
    }

    public String getInitial_message_title() {
        return initial_message_title;
    }

    public String getInitial_message_description() {
        return initial_message_description;
    }

    public String getRedeem_button_text() {
        return redeem_button_text;
    }

    public String getFollow_up_message_title() {
        return follow_up_message_title;
    }

    public String getFollow_up_message_description() {
        return follow_up_message_description;
    }

    public String getFollow_up_ext_button_label() {
        return follow_up_ext_button_label;
    }

    public ArrayList<NewsFeedItem> getSuggestions() {
        return suggestions;
    }

    public String getTitle_color() {
        return title_color;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public String getBanner_title_color() {
        return banner_title_color;
    }

    public String getBanner_sub_title() {
        return banner_sub_title;
    }

    public String getBanner_sub_title_color() {
        return banner_sub_title_color;
    }

    public String getCustom_template_bg_color() {
        return custom_template_bg_color;
    }

    public String getFooter() {
        return footer;
    }

    public String getFooter_color() {
        return footer_color;
    }

    public int getLayout_type() {
        return layout_type;
    }

    public String getSub_title_color() {
        return sub_title_color;
    }

    public String getHeading_color() {
        return heading_color;
    }

    public String getSub_heading_color() {
        return sub_heading_color;
    }

    public String getDescription_color() {
        return description_color;
    }

    public String getShort_description_color() {
        return short_description_color;
    }

    public int getPer_user_daily_participation_cap() {
        return per_user_daily_participation_cap;
    }

    public int getPer_user_participation_cap() {
        return per_user_participation_cap;
    }

    public boolean isInstantRewardEnable() {
        return instantRewardEnable;
    }

    public boolean isEnable_external_url() {
        return enable_external_url;
    }

    public int getLayout() {
        return layout;
    }

    public boolean isDealExpired() {
        return dealExpired;
    }

    public String getDeal_expired_text() {
        return deal_expired_text;
    }

    public boolean isIs_sold_out() {
        return is_sold_out;
    }

    public String getSold_out_text() {
        return sold_out_text;
    }

    public boolean isEnable_gift_option() {
        return enable_gift_option;
    }

    public VipDiscountInfo getVip_discount_info() {
        return vip_discount_info;
    }

    public int getMax_redemption_per_user() {
        return max_redemption_per_user;
    }

    /**
     * Reads the same id field as getId, not _id.
     */
    public long getID() {
        return id;
    }

    public void setIsBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    public void setProgressMaxTime(long progressMaxTime) {
        this.progressMaxTime = progressMaxTime;
    }

    public void setProgressTimeChanged(long progressTimeChanged) {
        this.progressTimeChanged = progressTimeChanged;
    }

    /**
     * The next call to getIndexOfChoosenPollOptionId uses the new value. Writing -1 back clears
     * the match unless an option's id is -1.
     */
    public void setChoosen_poll_option_id(long choosen_poll_option_id) {
        this.choosen_poll_option_id = choosen_poll_option_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setIsGeneratedFromApp(boolean isGeneratedFromApp) {
        this.isGeneratedFromApp = isGeneratedFromApp;
    }

    public void setDealExpired(boolean dealExpired) {
        this.dealExpired = dealExpired;
    }

    /**
     * Overwrites the parsed sold-out flag, for example after a local redemption.
     */
    public void setIs_sold_out(boolean is_sold_out) {
        this.is_sold_out = is_sold_out;
    }

    public void setImages(NewsFeedItemContentImages images) {
        this.images = images;
    }

    public void setPosted_at(String posted_at) {
        this.posted_at = posted_at;
    }

    /**
     * True when the reward shows how many redemptions remain.
     */
    public boolean display_quantity_available() {
        return display_quantity_available;
    }

    /**
     * Floors at zero: 3 becomes 2, 1 becomes 0, and 0 stays 0 on repeated calls. A negative parsed
     * count fails the check and is left as it is.
     */
    public void decreaseQuantity_availableByOne() {
        if (quantity_available > 0) quantity_available--;
    }

    /**
     * The album an audio track belongs to.
     */
    public static class AlbumInfo {
        /**
         * Null when the album object lacks a title key.
         */
        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }
    }

    /**
     * The reward a card gives at once when it is completed.
     */
    public static class InstantReward {
        /**
         * 0 when the key is absent, the same value as a genuine zero-coin reward.
         */
        @SerializedName("coins")
        private int coins;

        public int getCoins() {
            return coins;
        }
    }

    /**
     * A discount VIP users get on a product.
     */
    public static class VipDiscountInfo {
        /**
         * vip_discount_available is false and discount_percentage is 0.0f when their keys are
         * missing. The percentage is returned as parsed, with no range check.
         */
        @SerializedName("vip_discount_available")
        private boolean vip_discount_available;
        @SerializedName("discount_percentage")
        private float discount_percentage;

        public boolean isVip_discount_available() {
            return vip_discount_available;
        }

        public float getDiscount_percentage() {
            return discount_percentage;
        }
    }

    /**
     * Metres from the user to a deal's store (Double.MAX_VALUE when unknown); set on the device.
     */
    public double getDistancefromStore() {
        return distancefromStore;
    }

    /**
     * Stores any double as given, with no range check, and overwrites whatever an earlier call
     * set.
     */
    public void setDistancefromStore(double distancefromStore) {
        this.distancefromStore = distancefromStore;
    }

    public String getDescription() {
        return description;
    }

    /**
     * When a deal expires; null when it has no expiry.
     */
    public Date getExpiryDate() {
        // A null expiry_date returns null without calling the parser. Any other string, empty
        // included, goes to ConversionHelper.parseObvomexDate. The result is neither cached nor
        // stored, so each call parses again.
        return expiry_date == null ? null : ConversionHelper.parseObvomexDate(expiry_date);
    }

    /**
     * Transient flag set on the device; Gson never fills it from JSON.
     */
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isStoreDeal() {
        return storeDeal;
    }

    public LocationObject getLocation() {
        return location;
    }

    public String getTamm_series_uuid() {
        return tamm_series_uuid;
    }

    public String getTamm_season_uuid() {
        return tamm_season_uuid;
    }

    /**
     * Writes _id only, so getId and getID still return the parsed id.
     */
    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * caption, active_audio_tracks_count and audioFileUrl can each be overwritten after parsing.
     * That lets a card built or changed on the device carry its own values.
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setActive_audio_tracks_count(int active_audio_tracks_count) {
        this.active_audio_tracks_count = active_audio_tracks_count;
    }

    public void setAudioFileUrl(String audioFileUrl) {
        this.audioFileUrl = audioFileUrl;
    }

    /**
     * Replaces the whole list reference; the caller's list becomes the one getSuggestions returns.
     */
    public void setSuggestions(ArrayList<NewsFeedItem> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * Where a store deal's store is.
     */
    public static class LocationObject {
        /**
         * Primitive doubles, so missing keys leave them at 0.0, the value isLatLongAvailable
         * rejects.
         */
        @SerializedName("lat")
        private double lat;
        @SerializedName("lng")
        private double lng;

        public boolean isLatLongAvailable() {
            // Requires both coordinates to be non-zero. For example, lat 19.4 with lng -99.1
            // passes, while lat 0 with lng 30 fails. An object whose keys were missing also fails,
            // and so does any point lying exactly on the equator or the prime meridian.
            return lat != 0 && lng != 0;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /** A donation card: its animated picture, the amounts offered, whether any amount may be typed, its coin reward. */
    @SerializedName("gif")
    private String gif;
    /**
     * enable_predefined_values and enable_custom_value are independent flags, both false when
     * absent, so a card may allow either, both or neither input mode.
     */
    @SerializedName("enable_predefined_values")
    private boolean enable_predefined_values;
    /**
     * Gson reads each JSON number into a Double. The list is null when the key is absent, and
     * getFixed_amounts hands back this same list.
     */
    @SerializedName("fixed_amounts")
    private List<Double> fixed_amounts;
    @SerializedName("enable_custom_value")
    private boolean enable_custom_value;
    /**
     * Null when the key is absent, so callers must check it before reading from it.
     */
    @SerializedName("rewards_point_info")
    private RewardPointsInfo rewardsPointInfo;

    public String getGif() {
        return gif;
    }

    public boolean isEnable_predefined_values() {
        return enable_predefined_values;
    }

    public List<Double> getFixed_amounts() {
        return fixed_amounts;
    }

    public boolean isEnable_custom_value() {
        return enable_custom_value;
    }

    public RewardPointsInfo getRewardsPointInfo() {
        return rewardsPointInfo;
    }
}
