package com.obvomex.ObvoMex.api.model;

/**
 * The social promotion the user picked for the post being made: where to share it and with which
 * text. One shared instance.
 */
public class ChoosenSocialPromotionOption {

    private static ChoosenSocialPromotionOption instance;

    private boolean facebookChecked;
    private String facebookShareText;
    private boolean twitterChecked;
    private String twitterShareText;
    private boolean pushNotificationChecked;
    private String pushNotificationText;

    public static synchronized ChoosenSocialPromotionOption getInstance() {
        if (instance == null) instance = new ChoosenSocialPromotionOption();
        return instance;
    }

    public boolean isFacebookChecked() {
        return facebookChecked;
    }

    public String getFacebookShareText() {
        return facebookShareText;
    }

    public boolean isTwitterChecked() {
        return twitterChecked;
    }

    public String getTwitterShareText() {
        return twitterShareText;
    }

    public boolean isPushNotificationChecked() {
        return pushNotificationChecked;
    }

    public String getPushNotificationText() {
        return pushNotificationText;
    }
}
