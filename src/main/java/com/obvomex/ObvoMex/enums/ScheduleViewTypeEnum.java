package com.obvomex.ObvoMex.enums;

/**
 * How the speaker sessions of a schedule are ordered; the value is sent as order_by.
 */
public enum ScheduleViewTypeEnum {
    NAME("name"), DATE("date");

    private final String value;

    ScheduleViewTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
