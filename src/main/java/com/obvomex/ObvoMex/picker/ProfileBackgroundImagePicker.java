/*
 * Sets up a cropped image pick for the profile background: each crop goes to a new
 * profile_background_ file, and the crop request carries the isProfileBackground flag.
 */
package com.obvomex.ObvoMex.picker;

import android.content.Context;
import android.os.Bundle;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;

/**
 * The profile background: a wide crop, written to a file ImagePicker.isProfileBackground knows.
 */
public class ProfileBackgroundImagePicker extends CroppedImagePicker {

    public ProfileBackgroundImagePicker(Context context, OnPickCroppedImageHandler handler, PickerLauncher launcher) {
        super(context, handler, launcher, () -> ImagePicker.generateProfileBackgroundFile(context), extras());
    }

    private static Bundle extras() {
        Bundle extras = new Bundle();
        // A new bundle is built for each constructor call, so two instances never share one.
        extras.putBoolean("isProfileBackground", true);
        return extras;
    }
}
