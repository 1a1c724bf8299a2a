package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user choices and one-off flags kept in the app's second preferences file. Each value has
 * one key, used by its setter and its getter alike.
 */
public class ObvomexPrefs {
    private static final String PREF_NAME = "obvomex_app_prefs";

    private static final String KEY_CARD_ID_FROM_LINK = "card_id_from_link";
    private static final String KEY_IS_FROM_OUTSIDE_SEARCH = "is_from_outside_search";
    private static final String KEY_USER_PASSWORD_STRONG = "user_password_strong";
    private static final String KEY_CHANGE_PASSWORD_BROADCAST = "change_password_broadcast_fired";
    private static final String PREFIX_POLL_OPTION = "poll_option_";
    private static final String PREFIX_REDEMPTIONS = "redemptions_";

    private final SharedPreferences prefs;

    private ObvomexPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static ObvomexPrefs getAppPrefs(Context context) {
        return new ObvomexPrefs(context);
    }

    public void setValueByKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void removeValueByKey(String key) {
        prefs.edit().remove(key).apply();
    }

    /** The card id a deep link carried, opened once the home screen is up. */
    public String getCardIDgetfromClevertappn() {
        return prefs.getString(KEY_CARD_ID_FROM_LINK, null);
    }

    public void setCardIDgetfromClevertappn(String cardId) {
        prefs.edit().putString(KEY_CARD_ID_FROM_LINK, cardId).apply();
    }

    public void removeCardIDgetfromClevertappn() {
        prefs.edit().remove(KEY_CARD_ID_FROM_LINK).apply();
    }

    public boolean isFromOutsideSearch() {
        return prefs.getBoolean(KEY_IS_FROM_OUTSIDE_SEARCH, false);
    }

    public void setIsFromOutside(boolean fromOutside) {
        prefs.edit().putBoolean(KEY_IS_FROM_OUTSIDE_SEARCH, fromOutside).apply();
    }

    public void removeKeyIsFromOutsideSearch() {
        prefs.edit().remove(KEY_IS_FROM_OUTSIDE_SEARCH).apply();
    }

    /** Strong until the server's password check or a sign-out says otherwise. */
    public boolean isUserPasswordStrong() {
        return prefs.getBoolean(KEY_USER_PASSWORD_STRONG, true);
    }

    public void setIsUserPasswordStrong(boolean strong) {
        prefs.edit().putBoolean(KEY_USER_PASSWORD_STRONG, strong).apply();
    }

    public boolean isChangePasswordBrodcastFired() {
        return prefs.getBoolean(KEY_CHANGE_PASSWORD_BROADCAST, false);
    }

    public void setIsChangePasswordBrodcastFired(boolean fired) {
        prefs.edit().putBoolean(KEY_CHANGE_PASSWORD_BROADCAST, fired).apply();
    }

    /** The option a user voted for on a poll card, -1 when none. */
    public long getChoosenPollOptionId(String userId, String cardId) {
        return prefs.getLong(PREFIX_POLL_OPTION + userId + "_" + cardId, -1L);
    }

    public void setChoosenPollOptionId(String userId, String cardId, long optionId) {
        prefs.edit().putLong(PREFIX_POLL_OPTION + userId + "_" + cardId, optionId).apply();
    }

    /** Counts one more redemption of a reward card by a user. */
    public void setNoOfRedumptionPerUserPerRewardCard(String userId, String contentId) {
        String key = PREFIX_REDEMPTIONS + userId + "_" + contentId;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
