/*
 * Stand-in for the YouTube stream-URL extractor library (com.obvomex.youtube_extractor), which no
 * registry serves: the answer of one extraction.
 */
package com.obvomex.youtube_extractor;

public interface YouTubeExtractionCallback {
    void onUrlExtracted(String url);

    void onFailed(String error);
}
