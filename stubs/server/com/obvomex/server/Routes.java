/*
 * Stand-in for the app's own back end (which can't be had): one part's endpoints.
 * A class in this package whose name ends in "Routes" and that implements this is found and
 * installed when the server starts (no list to edit); see AccountRoutes for an example.
 */
package com.obvomex.server;

public interface Routes {
    void install(Router router);
}
