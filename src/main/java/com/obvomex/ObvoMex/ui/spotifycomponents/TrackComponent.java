package com.obvomex.ObvoMex.ui.spotifycomponents;

/** One Spotify track of the player's list: its URI, name and length (ms). */
public class TrackComponent {

    private final String trackUri, name;
    private final long duration;

    public TrackComponent(String trackUri, String name, long duration) {
        this.trackUri = trackUri;
        this.name = name;
        this.duration = duration;
    }

    public String getTrackUri() {
        return trackUri;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
