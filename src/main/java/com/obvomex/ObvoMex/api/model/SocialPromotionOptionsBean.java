package com.obvomex.ObvoMex.api.model;

/**
 * Where a new live card is promoted (Facebook, Twitter, a push notification) and with which text.
 */
public class SocialPromotionOptionsBean {

    private boolean facebookChecked;
    private String facebookMsg;
    private boolean twitterChecked;
    private String twitterMsg;
    private boolean notificationChecked;
    private String notificationMsg;

    public boolean isFacebookChecked() {
        return facebookChecked;
    }

    public String getFacebookMsg() {
        return facebookMsg;
    }

    public boolean isTwitterChecked() {
        return twitterChecked;
    }

    public String getTwitterMsg() {
        return twitterMsg;
    }

    public boolean isNotificationChecked() {
        return notificationChecked;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }
}
