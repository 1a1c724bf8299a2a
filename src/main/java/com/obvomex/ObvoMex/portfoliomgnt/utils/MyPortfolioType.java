package com.obvomex.ObvoMex.portfoliomgnt.utils;

/**
 * The kinds of portfolio posts, by the type name the service uses.
 */
public enum MyPortfolioType {
    IMAGE("image"), VIDEO("video"), DOC("doc");

    private final String type;

    MyPortfolioType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
