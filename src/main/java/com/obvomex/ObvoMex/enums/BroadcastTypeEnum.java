package com.obvomex.ObvoMex.enums;

/**
 * Streaming service a live card is broadcast through.
 */
public enum BroadcastTypeEnum {
    BrightCove
}
