package com.obvomex.ObvoMex.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.OutputFileUriGenerator;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;

/**
 * One picture from the camera or the gallery, cropped before the handler gets it. Only the pick
 * in flight answers a result, so two such pickers can share a screen.
 */
abstract class CroppedImagePicker {

    private final ImagePicker imagePicker;
    private final MultiphotoCroppedCameraImagePickerStrategy cameraPicker;
    private final GalleryImagePickerStrategy galleryPicker;

    CroppedImagePicker(Context context, OnPickCroppedImageHandler handler, PickerLauncher launcher,
                       OutputFileUriGenerator cropFile, Bundle cropExtras) {
        imagePicker = new ImagePicker(context);
        cameraPicker = new MultiphotoCroppedCameraImagePickerStrategy(context, handler,
                () -> ImagePicker.generateGroupdFile(context), cropFile, launcher);
        galleryPicker = new GalleryImagePickerStrategy(context, handler, cropFile, launcher);
        cameraPicker.cropExtras.putAll(cropExtras);
        galleryPicker.cropExtras.putAll(cropExtras);
        imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_camera), cameraPicker);
        imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_gallery), galleryPicker);
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    public void pick() {
        imagePicker.pick();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    public void clear() {
        imagePicker.clear();
    }

    /** Sets the camera photo; null also ends a camera pick in flight. */
    public void setImageUri(Uri uri) {
        cameraPicker.setImageUri(uri);
        if (uri == null)
            cameraPicker.active = false;
    }

    /** Sets the picture being cropped; null also ends a crop in flight. */
    public void setProfileImageUri(Uri uri) {
        if (uri == null) {
            cameraPicker.active = false;
            galleryPicker.active = false;
        }
    }

    /** Ends a gallery pick in flight. */
    public void setImageUriGallery() {
        galleryPicker.active = false;
    }

    /** Sets the gallery picture; null also ends a gallery pick in flight. */
    public void setCroppedImageUriGallery(Uri uri) {
        galleryPicker.setImageUri(uri);
        if (uri == null)
            galleryPicker.active = false;
    }
}
