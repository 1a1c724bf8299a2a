package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings and small caches in one preferences file. Each value has one key, used by
 * its setter and its getter alike.
 */
public class SharedPref {
    private static final String PREF_NAME = "obvomex_prefs";

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_MAIN_THEME_INFO = "main_theme_info";
    private static final String KEY_CTA_BUTTON_LIST = "cta_button_list";
    private static final String KEY_SAVED_NEWS_FEED_ITEM = "saved_news_feed_item";
    private static final String KEY_ARTICLE_COUNT = "article_count";
    private static final String KEY_PRODUCT_COUNT = "product_count";
    private static final String KEY_CURRENT_DATE = "current_date";
    private static final String KEY_USER_IGNORE_ACTION = "user_ignore_action";
    private static final String KEY_VIDEO_REWARD_TIME = "video_reward_time";
    private static final String KEY_SLUG_VALUE = "slug_value";
    private static final String KEY_THREAD_SLUG = "thread_slug";
    private static final String KEY_FROM_LOGIN = "from_login";
    private static final String KEY_REFERRAL_PROGRAM_LAUNCHED = "referral_program_launched";
    private static final String KEY_SELECTED_METADATA = "selected_metadata";
    private static final String KEY_FORUM_GROUPS = "forum_groups";
    private static final String KEY_FEED_GROUPS = "feed_groups";
    private static final String KEY_UNREAD_NOTIFICATION_COUNT = "unread_notification_count";
    private static final String KEY_PROFILE_UPDATE = "profile_update";
    private static final String KEY_SAVED_HEADER_TEXT_COLOR = "saved_header_text_color";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_READ_DIRECT_MESSAGES = "read_direct_messages";
    private static final String KEY_READ_NOTIFICATIONS = "read_notifications";
    private static final String KEY_CURRENT_SPORT = "current_sport";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_COOKIE_DIALOG = "cookie_dialog_alter";
    private static final String KEY_DEVICE_LOGGED_IN_USER = "device_logged_in_user";
    private static final String KEY_LATEST_LIVE_CHAT_ID = "latest_live_chat_id";
    private static final String KEY_ONE_TIME_ALERT = "one_time_alert";
    private static final String KEY_OPENID_ACCESS_TOKEN = "openid_access_token";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_SELECTED_GENRE = "selected_genre";

    private final SharedPreferences prefs;

    private SharedPref(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** A light view over the application's preferences file; the file itself is shared. */
    public static SharedPref getInstance(Context context) {
        return new SharedPref(context);
    }

    // generic values

    public String getValueByKey(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setValueByKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** A colour saved as a hex string, or the default hex when none is saved. */
    public int getColor(String key, String defaultColor) {
        return Color.parseColor(prefs.getString(key, defaultColor));
    }

    // session

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getOpenIdAccessToken() {
        return prefs.getString(KEY_OPENID_ACCESS_TOKEN, null);
    }

    public void setKeyOpenidAccessToken(String accessToken) {
        prefs.edit().putString(KEY_OPENID_ACCESS_TOKEN, accessToken).apply();
    }

    public String getDevicePreviousLoggedUserId() {
        return prefs.getString(KEY_DEVICE_LOGGED_IN_USER, null);
    }

    public void setDeviceLoggedInUser(String userId) {
        prefs.edit().putString(KEY_DEVICE_LOGGED_IN_USER, userId).apply();
    }

    /** True until a sign-in marks the profile as needing completion. */
    public boolean getProfileUpdate() {
        return prefs.getBoolean(KEY_PROFILE_UPDATE, true);
    }

    public void setProfileUpdate(boolean updated) {
        prefs.edit().putBoolean(KEY_PROFILE_UPDATE, updated).apply();
    }

    public void setFromLogin(boolean fromLogin) {
        prefs.edit().putBoolean(KEY_FROM_LOGIN, fromLogin).apply();
    }

    public void setReferrralProgramLaunched(boolean launched) {
        prefs.edit().putBoolean(KEY_REFERRAL_PROGRAM_LAUNCHED, launched).apply();
    }

    public boolean getCookieDialogAlter() {
        return prefs.getBoolean(KEY_COOKIE_DIALOG, false);
    }

    public void setCookieDialogAlter(boolean shown) {
        prefs.edit().putBoolean(KEY_COOKIE_DIALOG, shown).apply();
    }

    public boolean getOneTimeAlert() {
        return prefs.getBoolean(KEY_ONE_TIME_ALERT, false);
    }

    public void setOneTimeAlert(boolean shown) {
        prefs.edit().putBoolean(KEY_ONE_TIME_ALERT, shown).apply();
    }

    public String getLanguage() {
        return prefs.getString(KEY_LANGUAGE, null);
    }

    public String getCountry() {
        return prefs.getString(KEY_COUNTRY, null);
    }

    // daily coin rewards

    public String getCurrentDate() {
        return prefs.getString(KEY_CURRENT_DATE, null);
    }

    public void setCurrentDate(String date) {
        prefs.edit().putString(KEY_CURRENT_DATE, date).apply();
    }

    public int getArticleCount() {
        return prefs.getInt(KEY_ARTICLE_COUNT, 0);
    }

    public void setArticleCount(int count) {
        prefs.edit().putInt(KEY_ARTICLE_COUNT, count).apply();
    }

    public int getProductCount() {
        return prefs.getInt(KEY_PRODUCT_COUNT, 0);
    }

    public void setProductCount(int count) {
        prefs.edit().putInt(KEY_PRODUCT_COUNT, count).apply();
    }

    /** Time of the last video reward in milliseconds, 0 when none. */
    public long getTimeofVedioReward() {
        return prefs.getLong(KEY_VIDEO_REWARD_TIME, 0L);
    }

    public void saveTimeofVedioReward(long time) {
        prefs.edit().putLong(KEY_VIDEO_REWARD_TIME, time).apply();
    }

    public void removeTimeofVedioReward() {
        prefs.edit().remove(KEY_VIDEO_REWARD_TIME).apply();
    }

    /** The device clock in milliseconds, stamped on a feed answer when it is built. */
    public long getDeviceTime() {
        return System.currentTimeMillis();
    }

    // feed and theme caches

    public FeaturedFeeds getMainThemeInfoObject() {
        String json = prefs.getString(KEY_MAIN_THEME_INFO, null);
        return StringUtils.isBlank(json) ? null : ConversionHelper.objectFromJson(json, FeaturedFeeds.class);
    }

    public void saveMainThemeInfoObject(FeaturedFeeds mainFeed) {
        prefs.edit().putString(KEY_MAIN_THEME_INFO, ConversionHelper.objectToJson(mainFeed)).apply();
    }

    /** The buttons are kept as a JSON array; null when none are saved. */
    public ResponseList<CTAButtonBean> getCTAButtonListObject() {
        String json = prefs.getString(KEY_CTA_BUTTON_LIST, null);
        if (StringUtils.isBlank(json)) {
            return null;
        }
        ResponseList<CTAButtonBean> list = new ResponseList<>();
        list.addAll(ConversionHelper.listFromJson(json, CTAButtonBean.class));
        return list;
    }

    public void saveCTAButtonListObject(List<CTAButtonBean> buttons) {
        prefs.edit().putString(KEY_CTA_BUTTON_LIST, ConversionHelper.objectToJson(buttons)).apply();
    }

    public void removeSavedNewsFeedItem() {
        prefs.edit().remove(KEY_SAVED_NEWS_FEED_ITEM).apply();
    }

    public String getSavedHeaderTextColor() {
        return prefs.getString(KEY_SAVED_HEADER_TEXT_COLOR, null);
    }

    public void setSelectedMetadata(CharSequence metadata) {
        prefs.edit().putString(KEY_SELECTED_METADATA, metadata == null ? null : metadata.toString()).apply();
    }

    public String getSelectedMetadata() {
        return prefs.getString(KEY_SELECTED_METADATA, null);
    }

    public void setUserIgnorAction(boolean taken) {
        prefs.edit().putBoolean(KEY_USER_IGNORE_ACTION, taken).apply();
    }

    public boolean isUserIgnoreActionTaken() {
        return prefs.getBoolean(KEY_USER_IGNORE_ACTION, false);
    }

    // message board

    public String getSlugValue() {
        return prefs.getString(KEY_SLUG_VALUE, null);
    }

    public void setSlugValue(String slug) {
        prefs.edit().putString(KEY_SLUG_VALUE, slug).apply();
    }

    public String getThreadSlug() {
        return prefs.getString(KEY_THREAD_SLUG, null);
    }

    public void setThreadSlug(String slug) {
        prefs.edit().putString(KEY_THREAD_SLUG, slug).apply();
    }

    // group filters: ids kept as "_id_" runs, e.g. "_3__7_"

    private String groupKey(boolean forum) {
        return forum ? KEY_FORUM_GROUPS : KEY_FEED_GROUPS;
    }

    public String getGroupList(boolean forum) {
        return prefs.getString(groupKey(forum), "");
    }

    public void addGroup(String id, boolean forum) {
        String groups = getGroupList(forum);
        if (!groups.contains("_" + id + "_")) {
            prefs.edit().putString(groupKey(forum), groups + "_" + id + "_").apply();
        }
    }

    public void removeItemIfExist(String id, boolean forum) {
        prefs.edit().putString(groupKey(forum), getGroupList(forum).replace("_" + id + "_", "")).apply();
    }

    public void clearGroupList(boolean forum) {
        prefs.edit().remove(groupKey(forum)).apply();
    }

    // notifications and messages

    public int getUnreadNotificationCount() {
        return prefs.getInt(KEY_UNREAD_NOTIFICATION_COUNT, 0);
    }

    public void setUnreadNotificationCount(int count) {
        prefs.edit().putInt(KEY_UNREAD_NOTIFICATION_COUNT, count).apply();
    }

    public int getNotificationId() {
        return prefs.getInt(KEY_NOTIFICATION_ID, 0);
    }

    public void setNotificationId(int id) {
        prefs.edit().putInt(KEY_NOTIFICATION_ID, id).apply();
    }

    public String getKeyLatestLiveChatId() {
        return prefs.getString(KEY_LATEST_LIVE_CHAT_ID, null);
    }

    /** A copy the caller may change and save back. */
    public Set<String> getReadDirectMessges() {
        return new HashSet<>(prefs.getStringSet(KEY_READ_DIRECT_MESSAGES, new HashSet<String>()));
    }

    public void setReadDirectMessges(Set<String> ids) {
        prefs.edit().putStringSet(KEY_READ_DIRECT_MESSAGES, ids).apply();
    }

    public Set<String> getReadNotifications() {
        return new HashSet<>(prefs.getStringSet(KEY_READ_NOTIFICATIONS, new HashSet<String>()));
    }

    public void setReadNotifications(Set<String> ids) {
        prefs.edit().putStringSet(KEY_READ_NOTIFICATIONS, ids).apply();
    }

    // player and subscriptions

    public boolean isAutoPlayOn() {
        return prefs.getBoolean(KEY_AUTO_PLAY, true);
    }

    public void setSelectedGenre(String genre) {
        prefs.edit().putString(KEY_SELECTED_GENRE, genre).apply();
    }

    public String getCurrentSport() {
        return prefs.getString(KEY_CURRENT_SPORT, null);
    }

    public void setCurrentSport(String sport) {
        prefs.edit().putString(KEY_CURRENT_SPORT, sport).apply();
    }
}
