/*
 * Stand-in for the Vimeo stream extractor (utils.video.extractor_vimeo), which can't be had here:
 * a Vimeo video's streams by quality.
 */
package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

import java.util.LinkedHashMap;
import java.util.Map;

public class VimeoVideo {

    private final String id;
    private final Map<String, String> streams = new LinkedHashMap<>();

    public VimeoVideo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addStream(String quality, String url) {
        streams.put(quality, url);
    }

    /** The stream of the highest numeric quality ("1080p" over "720p"); null with none. */
    public String getBestStream() {
        String best = null;
        int bestQuality = -1;
        for (Map.Entry<String, String> e : streams.entrySet()) {
            int q;
            try {
                q = Integer.parseInt(e.getKey().replaceAll("\\D", ""));
            } catch (NumberFormatException ex) {
                q = 0;
            }
            if (q > bestQuality) {
                bestQuality = q;
                best = e.getValue();
            }
        }
        return best;
    }
}
