/*
 * Each constant carries the lower-case string sent to the server; getValue returns it, not name().
 */
package com.obvomex.ObvoMex.enums;

/**
 * Sort direction, sent as order_type.
 */
public enum OrderTypeEnum {
    ASC("asc"), DESC("desc");

    private final String value;

    OrderTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
