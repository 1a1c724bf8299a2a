package com.obvomex.ObvoMex.enums;

/**
 * Player back end a video is played with.
 */
public enum VideoPlayerType {
    AVP, OOYALA, BRIGHTCOVE, IVS
}
