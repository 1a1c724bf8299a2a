/*
 * Runs a two-step pick. The camera writes a photo into a URI from cameraFileGenerator, then the
 * crop screen writes into a file from cropFileGenerator. The active flag stays set from pick until
 * the crop result, so both results are accepted and results that arrive with no pick in flight are
 * ignored. imagePath holds the camera file between the steps and is saved with the flag, so a
 * screen rebuilt while the camera is open still finds the photo. A failure to start the camera or
 * read the photo reaches the handler's onPickError; a cancelled camera ends without a callback.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.OutputFileUriGenerator;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Takes a photo with the camera into a generated file, then opens the crop screen on it. The
 * handler is told the photo and, when the crop comes back to this strategy, the cropped file.
 */
public class MultiphotoCroppedCameraImagePickerStrategy implements ImagePickerStrategy {

    static final int REQUEST_CAMERA = 115;

    protected Context context;
    protected OnPickCroppedImageHandler handler;
    protected OutputFileUriGenerator cameraFileGenerator;
    protected OutputFileUriGenerator cropFileGenerator;
    protected PickerLauncher launcher;
    /**
     * The camera's output URI, replaced on each pick and read back when the camera returns.
     */
    protected Uri imagePath;
    protected boolean active = false;
    /**
     * Extras merged into every crop intent; applyCropParams fills them.
     */
    protected Bundle cropExtras = new Bundle();

    public MultiphotoCroppedCameraImagePickerStrategy(Context context, OnPickCroppedImageHandler handler,
                                                      OutputFileUriGenerator cameraFileGenerator,
                                                      OutputFileUriGenerator cropFileGenerator,
                                                      PickerLauncher launcher) {
        this.context = context;
        this.handler = handler;
        this.cameraFileGenerator = cameraFileGenerator;
        this.cropFileGenerator = cropFileGenerator;
        this.launcher = launcher;
    }

    /**
     * The crop screen's least result size; a fixed aspect keeps the crop at width:height.
     */
    public void applyCropParams(int minWidth, int minHeight, int width, int height, boolean fixAspectRatio) {
        // applyCropParams(100, 100, 400, 300, true) stores 400 by 300; with false it stores the
        // 100 by 100 minimum.
        cropExtras.putInt(ImageCropActivity.RESULT_CROP_WIDTH, fixAspectRatio ? width : minWidth);
        cropExtras.putInt(ImageCropActivity.RESULT_CROP_HEIGHT, fixAspectRatio ? height : minHeight);
    }

    public Uri getImagePath() {
        return imagePath;
    }

    public void clearImagePath() {
        imagePath = null;
    }

    public void setImageUri(Uri uri) {
        imagePath = uri;
    }

    @Override
    public void pick() {
        active = true;
        // A new URI is taken from the generator on every pick.
        imagePath = cameraFileGenerator.generateFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera gets the FileProvider form of the URI and write permission on it; imagePath
        // keeps the file form for reading the photo back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImagePicker.shareable(context, imagePath));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            launcher.pick(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            active = false;
            // The exception message may be null and is passed on as is.
            handler.onPickError(e.getMessage());
        }
    }

    static boolean isRequest(int requestCode, int code) {
        // Matches the code itself, or any request code that AppUtils.isEncodedRequestCode accepts
        // for that code.
        return requestCode == code || AppUtils.isEncodedRequestCode(requestCode, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while no pick is in flight are ignored.
        if (!active)
            return;
        if (isRequest(requestCode, REQUEST_CAMERA)) {
            // A cancelled shot ends the pick without telling the handler; imagePath keeps the URI
            // that went unused.
            if (resultCode != Activity.RESULT_OK || imagePath == null) {
                active = false;
                return;
            }
            // active stays true, so the crop result that follows is still accepted.
            onHandleData(imagePath);
        } else if (isRequest(requestCode, ImagePicker.REQUEST_CROP_IMAGE)) {
            active = false;
            // Index 1 of the returned typeUri is the cropped file's path; a missing or short array
            // ends the pick with no callback.
            String[] typeUri = data == null ? null : data.getStringArrayExtra("typeUri");
            if (resultCode == Activity.RESULT_OK && typeUri != null && typeUri.length > 1)
                handler.onPickCroppedImageFile(typeUri[1]);
        }
    }

    /** The picked picture goes to the handler and on to the crop screen. */
    @Override
    public void onHandleData(Uri uri) {
        // For the camera's file URI this is just its path; a content URI may first be copied into
        // the cache.
        String path = ImagePicker.getRealPathFromURI(context, uri);
        if (path == null) {
            active = false;
            handler.onPickError("The picture could not be read");
            return;
        }
        handler.onPickImageFile(path);
        // The handler hears about the raw photo before the crop screen opens; the crop's output
        // name comes from cropFileGenerator on each call.
        ImagePicker.startCrop(context, launcher, path, cropFileGenerator.generateFile().getPath(), cropExtras);
    }

    @Override
    public boolean waiting() {
        return active;
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean("camera_imagepicker_active", active);
        outState.putParcelable("camera_imagepicker_path", imagePath);
    }

    @Override
    public void restoreState(Bundle inState) {
        if (inState != null) {
            active = inState.getBoolean("camera_imagepicker_active");
            imagePath = inState.getParcelable("camera_imagepicker_path");
        }
    }

    @Override
    public void clear() {
        // Only the context and launcher are dropped; the handler, generators and imagePath stay.
        context = null;
        launcher = null;
    }

    @Override
    public boolean isCamera() {
        return true;
    }
}
