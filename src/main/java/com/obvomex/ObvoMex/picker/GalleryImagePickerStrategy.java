/*
 * Picks one picture through an ACTION_GET_CONTENT intent and passes its content Uri to the
 * inherited onHandleData for cropping. The active flag marks a gallery pick in flight. pick sets
 * it, and a failed launch or an empty or cancelled result clears it. It is saved and restored with
 * the state, so a result that arrives after the screen is recreated is still claimed.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.OutputFileUriGenerator;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Picks one picture from the gallery, then crops it like the camera strategy does.
 */
public class GalleryImagePickerStrategy extends MultiphotoCroppedCameraImagePickerStrategy {

    static final int REQUEST_GALLERY = 116;

    public GalleryImagePickerStrategy(Context context, OnPickCroppedImageHandler handler,
                                      OutputFileUriGenerator cropFileGenerator, PickerLauncher launcher) {
        super(context, handler, null, cropFileGenerator, launcher);
    }

    @Override
    public void pick() {
        active = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            launcher.pick(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            // Cleared so that no later result is taken as this pick's answer.
            active = false;
            handler.onPickError(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera request code is never passed on to the superclass. Only other codes are, so
        // this picker leaves camera results alone.
        if (active && isRequest(requestCode, REQUEST_GALLERY)) {
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                active = false;
                return;
            }
            imagePath = data.getData();
            onHandleData(imagePath);
        } else if (!isRequest(requestCode, REQUEST_CAMERA)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Uses its own key, so this flag and the camera strategy's can share one Bundle.
        outState.putBoolean("gallery_imagepicker_active", active);
    }

    @Override
    public void restoreState(Bundle inState) {
        if (inState != null)
            active = inState.getBoolean("gallery_imagepicker_active");
    }

    @Override
    public boolean isCamera() {
        return false;
    }
}
