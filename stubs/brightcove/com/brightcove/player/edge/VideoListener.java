/*
 * Stand-in for the Brightcove Player SDK's VideoListener (com.brightcove.player.edge), which no
 * registry serves: the answer of a catalog lookup. onError logs the errors by default.
 */
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

import java.util.List;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(List<CatalogError> errors) {
        for (CatalogError error : errors) Log.e("VideoListener", error.getMessage());
    }
}
