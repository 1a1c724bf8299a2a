/*
 * Stand-in for the YouTube stream-URL extractor library (com.obvomex.youtube_extractor), which no
 * registry serves. It reads the video id from a watch, short or embed URL; the YouTube pages that
 * map an id to a stream can't be reached from this build, so extract() answers onFailed, naming
 * the id (or saying that the URL holds none).
 */
package com.obvomex.youtube_extractor;

import android.content.Context;
import android.net.Uri;

public class YoutubeExtractor {

    private final String url;
    private final YouTubeExtractionCallback callback;

    public YoutubeExtractor(Context context, String url, YouTubeExtractionCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /** The id in ...watch?v=ID, youtu.be/ID or .../embed/ID; null if there is none. */
    static String videoId(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("v") != null) return uri.getQueryParameter("v");
        String last = uri.getLastPathSegment();
        return last != null && !last.equals("watch") ? last : null;
    }

    public void extract() {
        String id = videoId(url);
        callback.onFailed(id == null ? "No YouTube video id in " + url
                : "YouTube streams can't be reached: video " + id);
    }
}
