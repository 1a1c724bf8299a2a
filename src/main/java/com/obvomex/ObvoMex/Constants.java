package com.obvomex.ObvoMex;

/**
 * Build switches, hosts and the code tables the screens switch on. Every host is derived from one
 * setting, the system property "obvomex.server".
 */
public class Constants {

    public static final String SERVER_URL = System.getProperty("obvomex.server", "http://127.0.0.1:8765/");
    public static final String API_HOST_URL = SERVER_URL + "api/";
    public static final String OBVOMEX_API_HOST_URL = SERVER_URL + "cms/";
    public static final String TAMM_API_HOST_URL = SERVER_URL + "analytics/";
    public static final String CK_EDITOR_URL = SERVER_URL + "ckeditor/";

    public static final String DEFAULT_COMMUNITY_ID = "obvomex-community";
    public static final String OBVOMEX_COMMUNITY_ID = DEFAULT_COMMUNITY_ID;

    // Feature switches of this build. The start's routes read theirs from settings, as SERVER_URL
    // does (system properties; README "Start"): obvomex.splash, obvomex.offline, obvomex.home,
    // obvomex.mosaicHome and obvomex.openid.
    public static final boolean IS_AAP_ENABLED = true;
    public static final boolean IS_OFFLINE_ENABLED = Boolean.parseBoolean(System.getProperty("obvomex.offline", "false"));
    public static final boolean IS_HOME_ENABLED = Boolean.parseBoolean(System.getProperty("obvomex.home", "true"));
    public static final boolean IS_ZBB_HOME_ENABLED = Boolean.parseBoolean(System.getProperty("obvomex.mosaicHome", "false"));
    public static final boolean IS_TAB_BAR_ENABLED = true;
    public static final boolean ENABLE_SIMPLIFIED_TAB_BAR = false;
    public static final boolean SHOW_PLAYER_IN_TAB_BAR = false;
    public static final String ENABLE_SPLASH_ANIMATION = System.getProperty("obvomex.splash", "false");
    public static final boolean IS_OPENID_ENABLED = Boolean.parseBoolean(System.getProperty("obvomex.openid", "false"));
    public static final boolean ENABLE_SKIP_LOGIN_AND_REGISTRATION = false;
    public static final boolean IS_NEW_CARD_LAYOUT = true;
    public static final boolean IS_UMBRELLA_APP = false;
    // Switches of other tenants' builds
    public static final boolean IS_MLBPAA = false;
    public static final boolean IS_MAROON5_ENABLE = false;
    public static final boolean IS_LINKIN_PARK_ENABLE = false;

    // Intent extras of the message board
    public static final String EXTRA_TOPIC_SLUG = "topic_slug";
    public static final String ARG_THREAD_SLUG = "thread_slug";
    public static final String ARG_FROM = "from";

    /** Share menu entries; the ordinal is the popup item's position. */
    public enum PopupId {
        MAIL, FACEBOOK, TWITTER, SMS, INSTA, PINTEREST, COPYLINK, MENU_DELETE_DISCUSSION, MENU_REPORT
    }

    /** Card and post menu entries; the ordinal is the popup item's position. */
    public enum CardOptionsPopUp {
        MENU_EDIT, MENU_DELETE, MENU_REPORT, MENU_START_IGNORE_USER
    }

    /** CTA button types that are matched through a constant (the rest are matched as literals). */
    public enum CtaType {
        USER_SEARCH("us"),
        FORUM_CTA("forum"),
        MESSAGEBOARD_CTA("mb"),
        MESSAGEBOARDTOPIC_CTA("mbt"),
        ALL_FEED_CTA("feed_all"),
        FAVORITE_CTA("favorites"),
        SPOTIFY_SINGLE_PLAYLIST("spotify_single"),
        SPOTIFY_MULTIPLE_PLAYLIST("spotify_multiple"),
        SCHEDULE_BUILDER("sc"),
        STORE_LOCATOR("rl");

        private final String ctaType;

        CtaType(String ctaType) {
            this.ctaType = ctaType;
        }

        public String getCtaType() {
            return ctaType;
        }
    }

    /** Subscription periods: the server's name and the order used by the plan lists. */
    public enum SubscriptionTypeOrderedValue {
        MONTHLY("Monthly", 0),
        ANNUALLY("Annually", 1),
        SEASON_PASS("Season Pass", 2),
        FIXED_PRICE("Fixed Period", 3);

        private final String key;
        private final int value;

        SubscriptionTypeOrderedValue(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public int getValue() {
            return value;
        }
    }

    /** Cart operations run by the store tasks. */
    public enum CartConstants {
        AddToCartOrUpdateQuantity
    }
}
