package com.obvomex.ObvoMex;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * The current time in the form the server writes it in feed answers ("current_time",
 * yyyy-MM-dd'T'HH:mm:ssZZ), for the screens that measure sale countdowns and card dates against
 * server time.
 */
public class CurrentServerTimeFeed {

    private static final String SERVER_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZ";
    private static CurrentServerTimeFeed currentServerTimeFeed;

    private CurrentServerTimeFeed() {
    }

    public static synchronized CurrentServerTimeFeed getCurrentServerTimeFeed() {
        if (currentServerTimeFeed == null) {
            currentServerTimeFeed = new CurrentServerTimeFeed();
        }
        return currentServerTimeFeed;
    }

    public String getCurrent_time() {
        return DateTimeFormat.forPattern(SERVER_TIME_PATTERN).print(DateTime.now());
    }
}
