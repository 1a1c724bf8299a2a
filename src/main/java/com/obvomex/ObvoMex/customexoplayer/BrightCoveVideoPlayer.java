package com.obvomex.ObvoMex.customexoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.obvomex.ObvoMex.listeners.BrightCoveUpdates;

/**
 * The Brightcove video view the live stream uses: it looks videos up in a catalog, hides the
 * SDK's own controls, and tells its BrightCoveUpdates listener the size of the video it shows.
 */
public class BrightCoveVideoPlayer extends BrightcoveExoPlayerVideoView {

    private BrightCoveUpdates brightCoveUpdates;
    private ProgressBar mProgressBar;
    private Catalog catalog;
    private Video video;

    public BrightCoveVideoPlayer(Context context) {
        super(context);
    }

    public BrightCoveVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrightCoveUpdates(BrightCoveUpdates brightCoveUpdates) {
        this.brightCoveUpdates = brightCoveUpdates;
    }

    /** The SDK's controls stay hidden; the screen draws its own. */
    public void hideBrightCoveControls() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != getRenderView()) child.setVisibility(View.GONE);
        }
    }

    public void setmProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public void creteCatalog() {
        catalog = new Catalog();
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /** The video is set: the loader goes and the listener learns the view's size. */
    public void didSetVideo() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
        if (brightCoveUpdates != null && video != null) {
            brightCoveUpdates.onVideoSizeChanged(this, getWidth(), getHeight());
        }
    }

    /** Shows the loader until the video plays. */
    public void emitProgressEvent() {
        if (mProgressBar != null) mProgressBar.setVisibility(isPlaying() ? View.GONE : View.VISIBLE);
    }
}
