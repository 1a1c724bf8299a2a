package com.obvomex.ObvoMex.enums;

/**
 * Where a live broadcast is sent from; the server's broadcast_type is this enum's ordinal.
 */
public enum BroadCastType {
    MOBILE, COMPUTER
}
