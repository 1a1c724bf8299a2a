/*
 * Events reach the tracker in one of two ways. Callers use sendGAEvent directly with the constants
 * below, or use the three card methods, which pass a fixed action to sendCardEvent. Every send
 * goes through getTracker, which builds the tracker lazily from the session client's tracking id
 * and keeps it for the life of this provider. Events sent before the client is known are skipped,
 * and later ones go through once it is. Each instance holds its own tracker.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

/**
 * Sends the app's Google Analytics events (category, action, label) to the tracker named by the
 * client settings. Until the client settings are known there is no tracker and events are
 * dropped. Card events take either a forum post or a feed card; the label is "type - id".
 */
public class GoogleAnalyticsProvider {
    /**
     * These strings are sent exactly as written. Labels repeated across categories, such as Email
     * or Facebook, are told apart only by the category sent with them.
     */
    public static final String NAV_LINKS_CATEGORY = "Navigation Links";
    public static final String NAV_LINKS_ACTION = "Click";
    public static final String NAV_LINKS_LABEL_HOME = "Home";
    public static final String NAV_LINKS_LABEL_ALL_NEWS = "All News";
    public static final String NAV_LINKS_LABEL_COMMUNITY = "Community";
    public static final String NAV_LINKS_LABEL_ACTIVITY = "Activity";
    public static final String NAV_LINKS_LABEL_PROFILE = "Profile";
    public static final String SIGNUP_CATEGORY = "Sign Up";
    public static final String SIGNUP_ACTION = "Sign Up";
    public static final String SIGNUP_LABEL_EMAIL = "Email";
    public static final String SIGNUP_LABEL_FACEBBOK = "Facebook";
    public static final String SIGNUP_LABEL_APPLE = "Apple";
    public static final String LOGIN_ACTION = "Login";
    public static final String LOGIN_LABEL_EMAIL = "Email";
    public static final String LOGIN_LABEL_FACEBBOK = "Facebook";
    public static final String SOCIAL_MEDIA_CATEGORY = "Social Media Share";
    public static final String SOCIAL_MEDIA_LABEL_EMAIL = "Email";
    public static final String SOCIAL_MEDIA_LABEL_FACEBBOK = "Facebook";
    public static final String SOCIAL_MEDIA_LABEL_TWITTER = "Twitter";
    public static final String SOCIAL_MEDIA_LABEL_SMS = "SMS";
    public static final String SOCIAL_MEDIA_LABEL_INSTAGRAM = "Instagram";
    public static final String SOCIAL_MEDIA_LABEL_PINTEREST = "Pinterest";
    public static final String VIDEO_ENGAGEMENT_CATEGORY = "Video Engagement";
    public static final String VIDEO_ENGAGEMENT_ACTION_START = "Start";
    public static final String VIDEO_ENGAGEMENT_TWENTY_FIVE_PERCENT = "25%";
    public static final String VIDEO_ENGAGEMENT_FIFTY_PERCENT = "50%";
    public static final String VIDEO_ENGAGEMENT_SEVENTY_FIVE_PERCENT = "75%";
    public static final String VIDEO_ENGAGEMENT_HUNDRED_PERCENT = "100%";
    public static final String PURCHASE_INTENT_LINKS_CATEGORY = "Purchase Intent Links";
    public static final String PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION = "Subscription";
    public static final String CATEGORY_POLL = "Poll";
    public static final String CATEGORY_QUIZ = "Quiz";
    public static final String QUIZ_POLL_LABEL_COMPLETE = "Complete";
    public static final String GA_EVENT_TYPE_CHALLENGE = "Challenge";

    /**
     * The application context lets the provider outlive the screen that created it.
     */
    private final Context context;
    /**
     * Stays null until getTracker finds a tracking id. Once set it is never replaced, even if the
     * client's id changes later.
     */
    private Tracker tracker;

    public GoogleAnalyticsProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    private Tracker getTracker() {
        if (tracker == null) {
            ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
            // A missing client or blank id leaves the tracker null, so the next send tries again.
            if (client != null && !StringUtils.isBlank(client.getGoogleAnalyticsTrackingId())) {
                tracker = GoogleAnalytics.getInstance(context).newTracker(client.getGoogleAnalyticsTrackingId());
            }
        }
        return tracker;
    }

    public void sendGAEvent(String category, String action, String label) {
        Tracker t = getTracker();
        // Without a tracker the event is dropped, not queued.
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    public void sendGALikedevent(Context context, Group group, NewsFeedItem item) {
        sendCardEvent("Feed Content Liked", group, item);
    }

    public void sendImpressionEvent(Context context, Group group, NewsFeedItem item) {
        sendCardEvent("Feed Content Impressions", group, item);
    }

    public void sendInteractionEvent(Context context, Group group, NewsFeedItem item) {
        sendCardEvent("Feed Content Interactions", group, item);
    }

    /**
     * A feed card takes precedence over a group when both are given, and nothing is sent when both
     * are null. Example: a card of type "video" with id 42 liked gives category "video", action
     * "Feed Content Liked" and label "video - 42".
     */
    private void sendCardEvent(String action, Group group, NewsFeedItem item) {
        if (item != null) {
            sendGAEvent(item.getType(), action, item.getType() + " - " + item.getId());
        } else if (group != null) {
            sendGAEvent(group.getType(), action, group.getType() + " - " + group.getId());
        }
    }
}
