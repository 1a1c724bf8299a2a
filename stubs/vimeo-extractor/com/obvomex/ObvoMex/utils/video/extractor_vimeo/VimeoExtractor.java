/*
 * Stand-in for the Vimeo stream extractor (utils.video.extractor_vimeo), which can't be had here.
 * It reads the numeric video id from a Vimeo URL; Vimeo's player service, which maps the id to its
 * streams, can't be reached from this build, so every fetch answers onFailure, naming the id.
 */
package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoExtractor {

    private static final VimeoExtractor instance = new VimeoExtractor();
    private static final Pattern ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");

    public static VimeoExtractor getInstance() {
        return instance;
    }

    public void fetchVideoWithURL(String url, String referer, OnVimeoExtractionListener listener) {
        Matcher m = ID.matcher(url == null ? "" : url);
        listener.onFailure(new IllegalStateException(m.find()
                ? "Vimeo streams can't be reached: video " + m.group(1) : "No Vimeo video id in " + url));
    }
}
