package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.logs.L;

public class MultiphotoSingleImagePickerStrategy implements ImagePickerStrategy {

    private static final String TAG = GalleryImagePickerStrategy.class.getSimpleName();

    private static final int REQUEST_GALLERY_DOC_BEFORE = 600;

    protected Context context;
    protected PickerLauncher launcher;
    protected Uri fileUri;
    protected boolean active = false;

    public MultiphotoSingleImagePickerStrategy(Context context, PickerLauncher launcher) {
        this.context = context;
        this.launcher = launcher;
    }

    @Override
    public void pick() {
        // Set before launching so waiting() is already true when the chooser opens; it is reset if
        // no app can handle the intent.
        active = true;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            launcher.pick(intent, REQUEST_GALLERY_DOC_BEFORE);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            active = false;
        }
    }

    public Uri getImageUri() {
        // Null until a pick succeeds; afterwards it holds the latest successful pick.
        if (fileUri != null)
            return fileUri;
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 600 is accepted either as is or in any form AppUtils.isEncodedRequestCode
        // recognises; every other code is left to other strategies.
        if (requestCode != REQUEST_GALLERY_DOC_BEFORE && !AppUtils.isEncodedRequestCode(requestCode, REQUEST_GALLERY_DOC_BEFORE))
            return;

        // Any matching result ends the wait, including a cancel, but a cancel leaves the previous
        // fileUri in place.
        active = false;
        if(resultCode!= Activity.RESULT_OK){
            return;
        }

        fileUri = data.getData();
    }

    @Override
    public void onHandleData(Uri uri) {
    }

    @Override
    public boolean waiting() {
        return active;
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean("gallery_imagepicker_active", active);
    }

    @Override
    public void restoreState(Bundle inState) {
        if (inState != null) {
            active = inState.getBoolean("gallery_imagepicker_active");
        }
    }

    @Override
    public void clear() {
        // Only the references are dropped; active and fileUri keep their values.
        context = null;
        launcher = null;
    }
}
