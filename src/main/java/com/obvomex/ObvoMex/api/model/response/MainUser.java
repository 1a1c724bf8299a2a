/*
 * Extends the GuestUser profile with the account's own fields, all filled by Gson from the keys
 * named on each field. PARSER maps an answer as it stands, while PARSER_GUEST_USER first looks for
 * a nested "guest" object. After parsing, the setters overwrite contact, address, cart and
 * subscription values in memory. Two lists kept here back the access checks: unlocked content ids,
 * which addUnlockedContent grows, and per-feed attempt counts, which findAttempt searches for
 * hasFeedCompleted and hasUserHaveAttempts.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The signed-in user (or the guest the app runs as): the public profile plus the account's own
 * data, its token, address, subscription state, unlocked content and challenge attempts.
 */
public class MainUser extends GuestUser {

    /**
     * Maps the answer object as it stands, with no unwrapping, and passes the request's RestError
     * to parseGson.
     */
    public static final APIParsingModule<MainUser> PARSER = new APIParsingModule<MainUser>() {
        @Override
        public MainUser parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, MainUser.class);
        }
    };

    /**
     * The analytics guest: the "guest" object of the answer, else the answer itself.
     */
    public static final APIParsingModule<MainUser> PARSER_GUEST_USER = new APIParsingModule<MainUser>() {
        @Override
        public MainUser parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // Looks for a nested "guest" object only when a body exists; a null body leaves guest
            // null.
            JSONObject guest = jsonObject != null ? jsonObject.optJSONObject("guest") : null;
            // Falls back to the top-level object: {"guest":{...}} is read from the inner object, a
            // flat user object is read directly, and a null body is passed on as null.
            return parseGson(guest != null ? guest : jsonObject, restError, MainUser.class);
        }
    };

    @SerializedName("authentication_token")
    private String authentication_token;
    /**
     * Filled from "is_guest"; stays false when the key is missing.
     */
    @SerializedName("is_guest")
    private boolean guest;
    @SerializedName("guest_uuid")
    private String guest_uuid;
    /**
     * Kept as text rather than a boolean, so callers compare the string.
     */
    @SerializedName("new_user")
    private String new_user;
    @SerializedName("email")
    private String email;
    @SerializedName("email_verified")
    private boolean emailVerified;
    @SerializedName("birth_date")
    private String birth_date;
    @SerializedName("platform")
    private String platform;
    @SerializedName("community_uuid")
    private String communityUuid;
    /**
     * May be null when the answer omits the key; no getter here replaces it with an empty list.
     */
    @SerializedName("community_subscriptions")
    private List<Community> communitySubscriptions;
    @SerializedName("auto_update_location")
    private boolean auto_update_location;
    @SerializedName("mobile_country_code")
    private String mobile_country_code;
    @SerializedName("mobile_number")
    private String mobile_number;
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("country")
    private String country;
    @SerializedName("zipcode")
    private String zipcode;
    /**
     * Zero when the key is missing, as with every int field here.
     */
    @SerializedName("user_shipping_address_id")
    private int userShippingAddressId;
    @SerializedName("cart_count")
    private int cart_count;
    @SerializedName("has_taken_trial")
    private boolean has_taken_trial;
    @SerializedName("trial_subscription")
    private boolean trial_subscription;
    @SerializedName("fixed_price_subscription")
    private boolean fixed_price_subscription;
    @SerializedName("can_access_content")
    private boolean can_access_content;
    @SerializedName("enable_subscription_age")
    private boolean enable_subscription_age;
    @SerializedName("package_id")
    private String package_id;
    @SerializedName("package_type")
    private String package_type;
    @SerializedName("package_rank")
    private int package_rank;
    @SerializedName("user_vip_levels")
    private List<VipLevels> userVip_levels;
    @SerializedName("ability_to_create_playlist")
    private boolean ability_to_create_playlist;
    @SerializedName("apple_profile_completed")
    private boolean appleProfileCompleted;
    @SerializedName("profile_updated")
    private boolean profileUpdated;
    @SerializedName("background")
    private String background;
    @SerializedName("selected_feed_topics")
    private List<String> selectedFeedTopics;
    /**
     * Null until parsed or until addUnlockedContent creates it; an id added through that method is
     * held only once.
     */
    @SerializedName("unlocked_contents")
    private List<String> unlockedContents;
    /**
     * The only list findAttempt searches, so replacing it through setUser_attempts changes every
     * attempt check.
     */
    @SerializedName("user_attempts")
    private List<UserAttempt> user_attempts;
    @SerializedName("package_name")
    private String package_name;
    @SerializedName("inception_date")
    private String inception_date;
    @SerializedName("display_manage_subscription_button")
    private boolean display_manage_subscription_button;

    public String getAuthentication_token() {
        return authentication_token;
    }

    public boolean isGuest() {
        return guest;
    }

    public String getGuest_uuid() {
        return guest_uuid;
    }

    /**
     * "true" when the account was made by this request.
     */
    public String getNew_user() {
        return new_user;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getBirthDate() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCommunityUuid(String communityUuid) {
        this.communityUuid = communityUuid;
    }

    public List<Community> getCommunitySubscriptions() {
        return communitySubscriptions;
    }

    public boolean isAuto_update_location() {
        return auto_update_location;
    }

    public String getMobile_country_code() {
        return mobile_country_code;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public int getUserShippingAddressId() {
        return userShippingAddressId;
    }

    public int getCart_count() {
        return cart_count;
    }

    public void setCart_count(int cart_count) {
        this.cart_count = cart_count;
    }

    public boolean isHas_taken_trial() {
        return has_taken_trial;
    }

    /**
     * Backed by "trial_subscription", not by has_taken_trial, which is a separate flag.
     */
    public boolean isUserInTrial() {
        return trial_subscription;
    }

    public void setTrial_subscription(boolean trial_subscription) {
        this.trial_subscription = trial_subscription;
    }

    public boolean isFixed_price_subscription() {
        return fixed_price_subscription;
    }

    public void setFixed_price_subscription(boolean fixed_price_subscription) {
        this.fixed_price_subscription = fixed_price_subscription;
    }

    public boolean isCan_access_content() {
        return can_access_content;
    }

    public void setCan_access_content(boolean can_access_content) {
        this.can_access_content = can_access_content;
    }

    public boolean isEnable_subscription_age() {
        return enable_subscription_age;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_type() {
        return package_type;
    }

    public int getPackage_rank() {
        return package_rank;
    }

    public List<VipLevels> getUserVip_levels() {
        return userVip_levels;
    }

    public boolean isAbility_to_create_playlist() {
        return ability_to_create_playlist;
    }

    public boolean isAppleProfileCompleted() {
        return appleProfileCompleted;
    }

    /**
     * True for a Facebook sign-in (fbId set) whose profile has not been completed yet.
     */
    public boolean isNotUpdatedProfile(String fbId) {
        // Only the null test on fbId matters: any non-null string, even "", together with
        // profile_updated false gives true.
        return fbId != null && !profileUpdated;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public List<String> getSelectedFeedTopics() {
        return selectedFeedTopics;
    }

    public void addUnlockedContent(String contentId) {
        // Creates the list on first use, so a user parsed without "unlocked_contents" can still
        // record unlocks.
        if (unlockedContents == null) unlockedContents = new ArrayList<>();
        // Null ids are ignored and duplicates are skipped by a linear contains scan, so adding "a"
        // twice leaves one entry.
        if (contentId != null && !unlockedContents.contains(contentId)) unlockedContents.add(contentId);
    }

    public boolean hasUnlockedContent(String contentId) {
        // A null list or a null id gives false rather than an exception.
        return unlockedContents != null && contentId != null && unlockedContents.contains(contentId);
    }

    public void setUser_attempts(List<UserAttempt> user_attempts) {
        this.user_attempts = user_attempts;
    }

    /**
     * True once the user has made an attempt at this feed item (challenge, reward, ad).
     */
    public boolean hasFeedCompleted(String feedId) {
        UserAttempt attempt = findAttempt(feedId);
        // An attempt record with zero total attempts counts as not completed, the same as having
        // no record.
        return attempt != null && attempt.total_attempts > 0;
    }

    /**
     * 1 when the overall cap is reached, 2 when today's cap is reached, 0 while the user may
     * still attempt. A cap of 0 means no cap.
     */
    public int hasUserHaveAttempts(String feedId, int perDayCap, int overallCap) {
        UserAttempt attempt = findAttempt(feedId);
        // No record for the feed means no attempts yet, so the user may go on.
        if (attempt == null) return 0;
        // The overall cap is tested first, so reaching both caps returns 1. For example, total 5
        // and today 2 with caps of 2 per day and 5 overall gives 1, while an overall cap of 10
        // gives 2.
        if (overallCap > 0 && attempt.total_attempts >= overallCap) return 1;
        // With both caps at 0 the method returns 0, whatever counts are recorded.
        if (perDayCap > 0 && attempt.today_attempts >= perDayCap) return 2;
        return 0;
    }

    private UserAttempt findAttempt(String feedId) {
        // Returns null for a null list or id. Otherwise the first entry whose feed_id equals
        // feedId wins, and an entry with a null feed_id never matches.
        if (user_attempts == null || feedId == null) return null;
        for (UserAttempt attempt : user_attempts) {
            if (feedId.equals(attempt.feed_id)) return attempt;
        }
        return null;
    }

    /**
     * The user's attempts at one feed item.
     */
    public static class UserAttempt {
        /**
         * Private and without getters: the enclosing MainUser reads these fields directly, which
         * Java allows for nested classes.
         */
        @SerializedName("feed_id")
        private String feed_id;
        @SerializedName("total_attempts")
        private int total_attempts;
        /**
         * Count for the current day; only hasUserHaveAttempts compares it, against the per-day
         * cap.
         */
        @SerializedName("today_attempts")
        private int today_attempts;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getInception_date() {
        return inception_date;
    }

    public boolean isDisplay_manage_subscription_button() {
        return display_manage_subscription_button;
    }
}
