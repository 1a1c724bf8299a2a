package com.obvomex.ObvoMex.picker.core;

/**
 * A video pick that goes on to the video editor: told the recorded file, and asked for the path
 * that the editor opens.
 */
public interface OnPickTrimVideoHandler extends OnPickImageHandler {

    String getVideoPath();

    void onPickTrimVideoFile(String imagePath);
}
