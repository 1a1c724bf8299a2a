package com.obvomex.ObvoMex.enums;

/**
 * Where the go-live button is shown.
 */
public enum LiveButtonShowOnEnum {
    FEED, PROFILE, BOTH
}
