/*
 * Holds the live-stream player in one frame. Any PlayerView children from the layout are shown for
 * ExoPlayer, and a BrightCoveVideoPlayer is built and added on demand. initializeBrightCovePlayer
 * and initializeExoplayer switch between the two and record the choice in currentPlayerType for
 * callers to read.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obvomex.ObvoMex.customexoplayer.BrightCoveVideoPlayer;

/**
 * One frame for either player of a live stream: the ExoPlayer view it holds in its layout, or a
 * Brightcove view it adds on demand. It remembers which one is in use.
 */
public class PlayerMergedView extends FrameLayout {

    public enum AvailablePlayerType {SIMPLE_EXO_PLAYER_VIEW, BRIGHT_COVE_PLAYER}

    /**
     * The default matches the ExoPlayer view that starts visible in the layout.
     */
    private AvailablePlayerType currentPlayerType = AvailablePlayerType.SIMPLE_EXO_PLAYER_VIEW;
    private BrightCoveVideoPlayer brightCoveVideoPlayer;

    public PlayerMergedView(Context context) {
        super(context);
    }

    public PlayerMergedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvailablePlayerType getCurrentPlayerType() {
        return currentPlayerType;
    }

    /**
     * Each call builds a new Brightcove view and returns it for the caller to set up. The earlier
     * one is removed first, so at most one is attached.
     */
    public BrightCoveVideoPlayer initializeBrightCovePlayer() {
        // The ExoPlayer views are hidden so they do not show under the Brightcove view, which
        // fills the frame.
        setExoViewsVisibility(View.GONE);
        removeView(brightCoveVideoPlayer);
        brightCoveVideoPlayer = new BrightCoveVideoPlayer(getContext());
        addView(brightCoveVideoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentPlayerType = AvailablePlayerType.BRIGHT_COVE_PLAYER;
        return brightCoveVideoPlayer;
    }

    public void initializeExoplayer() {
        // The Brightcove view is taken out of the frame, and the ExoPlayer views from the layout
        // are shown again.
        removeView(brightCoveVideoPlayer);
        setExoViewsVisibility(View.VISIBLE);
        currentPlayerType = AvailablePlayerType.SIMPLE_EXO_PLAYER_VIEW;
    }

    private void setExoViewsVisibility(int visibility) {
        // Every direct child that is a PlayerView takes the visibility; other children, such as
        // the Brightcove view, are left alone.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PlayerView) getChildAt(i).setVisibility(visibility);
        }
    }
}
