/*
 * Asks any app that handles ACTION_GET_CONTENT for one video and only tracks whether that app is
 * open. It uses the active flag and launcher of MultiphotoSingleImagePickerStrategy.
 */
package com.obvomex.ObvoMex.picker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Opens the system chooser for one video. The screen reads the result itself (request 500, the
 * video's URI in the data).
 */
public class MultiphotoGalleryVideoPickerStrategy extends MultiphotoSingleImagePickerStrategy {

    static final int REQUEST_GALLERY_VIDEO = 500;

    public MultiphotoGalleryVideoPickerStrategy(Context context, PickerLauncher launcher) {
        super(context, launcher);
    }

    @Override
    public void pick() {
        active = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        try {
            launcher.pick(intent, REQUEST_GALLERY_VIDEO);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            // With no app for the intent, the pick ends silently.
            active = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 500 ends the wait whatever the result code.
        if (MultiphotoCroppedCameraImagePickerStrategy.isRequest(requestCode, REQUEST_GALLERY_VIDEO))
            active = false;
    }
}
