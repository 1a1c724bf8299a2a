/*
 * Stand-in for the Brightcove Player SDK's RenderView (com.brightcove.player.view), which no
 * registry serves: the surface a video is drawn on, sized to the video.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.view.SurfaceView;

public class RenderView extends SurfaceView {

    private int videoWidth, videoHeight;

    public RenderView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
