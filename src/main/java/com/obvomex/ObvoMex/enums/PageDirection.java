package com.obvomex.ObvoMex.enums;

/**
 * Direction of a page of replies, sent as page_direction.
 */
public enum PageDirection {
    NEXT("next"), PREVIOUS("previous");

    private final String name;

    PageDirection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
