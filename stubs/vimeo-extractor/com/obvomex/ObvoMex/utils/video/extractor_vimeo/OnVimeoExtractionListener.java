/*
 * Stand-in for the Vimeo stream extractor (utils.video.extractor_vimeo), which can't be had here:
 * the answer of one extraction.
 */
package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
