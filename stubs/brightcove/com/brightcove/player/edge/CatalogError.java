/*
 * Stand-in for the Brightcove Player SDK's CatalogError (com.brightcove.player.edge), which no
 * registry serves: one error of a catalog lookup.
 */
package com.brightcove.player.edge;

public class CatalogError {

    private final String message;

    public CatalogError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
