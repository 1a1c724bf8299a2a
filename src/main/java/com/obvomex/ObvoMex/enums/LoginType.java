package com.obvomex.ObvoMex.enums;

/**
 * How the user signs in on the user form.
 */
public enum LoginType {
    USER_NAME, FACEBOOK_LOGIN, FSD_LOGIN, APPLE_LOGIN
}
