package com.obvomex.ObvoMex.customexoplayer;

import com.google.android.exoplayer2.ExoPlayer;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * The ExoPlayer that plays now (set by VideoPlayer), so a screen can listen to it, and the state
 * the video-shopping flow shares with the players: whether the video ended, whether the request came
 * from video shopping, and the video item then playing.
 */
public class ExoPlayerSingleton {

    private static final ExoPlayerSingleton instance = new ExoPlayerSingleton();

    private ExoPlayer player;
    private boolean videoFinished, fromVideoShopping;
    private NewsFeedItem videoItem;

    private ExoPlayerSingleton() {
    }

    public static ExoPlayerSingleton getInstance() {
        return instance;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public boolean isVideoFinished() {
        return videoFinished;
    }

    public void setVideoFinished(boolean videoFinished) {
        this.videoFinished = videoFinished;
    }

    public boolean isFromVideoShopping() {
        return fromVideoShopping;
    }

    public void setFromVideoShopping(boolean fromVideoShopping) {
        this.fromVideoShopping = fromVideoShopping;
    }

    public NewsFeedItem getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(NewsFeedItem videoItem) {
        this.videoItem = videoItem;
    }
}
