/*
 * Sets up a cropped image pick for the profile avatar: the crop goes to a new profile_thumb_ file,
 * and the crop request carries the isProfileThumb flag.
 */
package com.obvomex.ObvoMex.picker;

import android.content.Context;
import android.os.Bundle;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;

/**
 * The profile avatar: a square crop, written to a file ImagePicker.isProfileThumb knows.
 */
public class ProfileThumbImagePicker extends CroppedImagePicker {

    public ProfileThumbImagePicker(Context context, OnPickCroppedImageHandler handler, PickerLauncher launcher) {
        super(context, handler, launcher, () -> ImagePicker.generateProfileThumbFile(context), extras());
    }

    private static Bundle extras() {
        Bundle extras = new Bundle();
        // PlaylistThumbImagePicker sets this same flag.
        extras.putBoolean("isProfileThumb", true);
        return extras;
    }
}
