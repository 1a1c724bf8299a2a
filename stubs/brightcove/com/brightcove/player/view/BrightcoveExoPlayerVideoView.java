/*
 * Stand-in for the Brightcove Player SDK's BrightcoveExoPlayerVideoView (com.brightcove.player.view),
 * which no registry serves: a FrameLayout with a render surface and a list of videos; start plays
 * the first one, which here only marks it playing (no stream is decoded).
 */
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveExoPlayerVideoView extends FrameLayout {

    private final List<Video> videos = new ArrayList<>();
    private final RenderView renderView;
    private boolean playing;

    public BrightcoveExoPlayerVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new RenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public void add(Video video) {
        videos.add(video);
    }

    public void clear() {
        videos.clear();
        playing = false;
    }

    public List<Video> getList() {
        return videos;
    }

    public void start() {
        playing = !videos.isEmpty();
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
