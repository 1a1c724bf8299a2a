package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.customexoplayer.BrightCoveVideoPlayer;

/**
 * Told when the BrightCove player knows the size of its video.
 */
public interface BrightCoveUpdates {

    void onVideoSizeChanged(BrightCoveVideoPlayer brightCoveVideoPlayer, float width, float height);
}
