/*
 * Stand-in for the Brightcove Player SDK's Catalog (com.brightcove.player.edge), which no registry
 * serves. The Brightcove service that maps a video id to its sources can't be reached from this
 * build, so every lookup answers the listener with an error naming the id.
 */
package com.brightcove.player.edge;

import java.util.Collections;

public class Catalog {

    public void findVideoByID(String videoId, VideoListener listener) {
        listener.onError(Collections.singletonList(
                new CatalogError("Brightcove catalog not reachable: video " + videoId)));
    }
}
