package com.obvomex.ObvoMex.picker.core;

/**
 * Told the path of a picked file, or why the pick failed.
 */
public interface OnPickImageHandler {

    void onPickImageFile(String imagePath);

    void onPickError(String msg);
}
