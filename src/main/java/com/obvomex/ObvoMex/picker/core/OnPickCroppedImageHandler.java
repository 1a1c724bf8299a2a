package com.obvomex.ObvoMex.picker.core;

/**
 * An image pick that goes on to the crop screen: told the picked file, then the cropped one.
 */
public interface OnPickCroppedImageHandler extends OnPickImageHandler {

    void onPickCroppedImageFile(String imagePath);
}
