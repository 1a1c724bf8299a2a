package com.obvomex.ObvoMex.data.models;

/**
 * A card's id and type, as sent in card impression analytics.
 */
public class IdTypePair {

    private final String id;
    private final String type;

    public IdTypePair(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
