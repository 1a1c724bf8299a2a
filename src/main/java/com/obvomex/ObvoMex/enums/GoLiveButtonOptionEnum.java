package com.obvomex.ObvoMex.enums;

/**
 * How the self-publish ("go live") button is drawn: the default add icon or the client's own.
 */
public enum GoLiveButtonOptionEnum {
    DEFAULT, CUSTOM_BUTTON
}
