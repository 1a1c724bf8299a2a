/*
 * Stand-in for the Brightcove Player SDK's Video model (com.brightcove.player.model), which no
 * registry serves: a video's id and the URL of its source.
 */
package com.brightcove.player.model;

public class Video {

    private final String id;
    private final String sourceUrl;

    public Video(String id, String sourceUrl) {
        this.id = id;
        this.sourceUrl = sourceUrl;
    }

    public String getId() {
        return id;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
