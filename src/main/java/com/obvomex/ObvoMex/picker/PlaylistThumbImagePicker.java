/*
 * Sets up a cropped image pick for a playlist cover: the crop goes to a new group_ file, and the
 * crop request carries the isProfileThumb flag.
 */
package com.obvomex.ObvoMex.picker;

import android.content.Context;
import android.os.Bundle;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;

/**
 * A playlist's cover picture: a square crop.
 */
public class PlaylistThumbImagePicker extends CroppedImagePicker {

    public PlaylistThumbImagePicker(Context context, OnPickCroppedImageHandler handler, PickerLauncher launcher) {
        super(context, handler, launcher, () -> ImagePicker.generateGroupdFile(context), extras());
    }

    private static Bundle extras() {
        Bundle extras = new Bundle();
        // This is the same flag the avatar picker sets.
        extras.putBoolean("isProfileThumb", true);
        return extras;
    }
}
