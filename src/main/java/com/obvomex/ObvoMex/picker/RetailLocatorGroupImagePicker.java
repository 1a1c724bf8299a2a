/*
 * Builds a fixed two-choice picker for retail locator attachments: a camera photo with cropping,
 * and a single library image through MultiphotoSingleImagePickerStrategy. Unlike the portfolio
 * picker, it checks no settings and offers no video or document choice. The camera generator
 * stores its new Uri in MultiphotoDiscussionFragment's static field. pick applies the same 20-file
 * cap using this class's own static counter.
 */
package com.obvomex.ObvoMex.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.OnPickTrimVideoHandler;
import com.obvomex.ObvoMex.picker.core.OutputFileUriGenerator;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.ui.fragment.forum.MultiphotoDiscussionFragment;

import java.util.ArrayList;

public class RetailLocatorGroupImagePicker {

    private final MultiphotoImagePicker imagePicker;
    private Context context;

    private MultiphotoCroppedCameraImagePickerStrategy cameraPickerNew;
    private MultiImagePickerStrategy galleryPicker;

    private MultiphotoGalleryVideoPickerStrategy galleryPickerVideo;
    private MultiphotoSingleImagePickerStrategy galleryPickerImage;
    /**
     * Static and separate from PortfolioGroupImagePicker's counter, so the two caps are counted
     * independently.
     */
    public static int NumberOfMediaFilesSelected = 0;

    public MultiphotoImagePicker getImagePicker() {
        return imagePicker;
    }

    public RetailLocatorGroupImagePicker(Context context,
                                         OnPickCroppedImageHandler imageHandler,
                                         OnPickTrimVideoHandler videoHandler,
                                         PickerLauncher launcher,
                                         ArrayList<AttachmentModel> attachmentModels) {
        this.context = context;
        imagePicker = new MultiphotoImagePicker(context);
        OutputFileUriGenerator galleryOutputGroupFileUriGenerator = () -> MultiphotoDiscussionFragment.galleryImageUri = ImagePicker.generateGroupdFile(context);
        OutputFileUriGenerator galleryOutputGroupFileUriGeneratorVideo = () -> MultiphotoDiscussionFragment.galleryVideoUri = ImagePicker.generateGroupdFileVideo(context);

        cameraPickerNew = new MultiphotoCroppedCameraImagePickerStrategy(context, imageHandler, new OutputFileUriGenerator() {
            @Override
            public Uri generateFile() {
                return MultiphotoDiscussionFragment.cameraImagePathUri = MultiphotoImagePicker.generateAttachmentFileForCamera(context);
            }
        }, galleryOutputGroupFileUriGenerator, launcher);


        // Same crop parameters as the portfolio camera choice.
        cameraPickerNew.applyCropParams(568, 320, 568, 320, true);
        imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_camera), cameraPickerNew);

        // The library choice returns a single image Uri, kept inside that strategy;
        // getImageUriGallery always returns null.
        galleryPickerImage = new MultiphotoSingleImagePickerStrategy(context, launcher);
        imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_gallery), galleryPickerImage);


    }

    public Uri getImageUri() {
        return cameraPickerNew.getImagePath();
    }


    public Uri getImageUriGallery() {
        return null;
    }

    public void resetImagePath() {
        if (cameraPickerNew != null) {
            cameraPickerNew.clearImagePath();
        }
    }

    public void pick(boolean UseGallery) {
        // With 20 or more files counted, only the "max files" toast is shown.
        if(NumberOfMediaFilesSelected < 20) {
            imagePicker.pick(UseGallery);
        } else {
            Toast.makeText(context, R.string.error_max_files_selected, Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the picker and the camera strategy, each only if it is non-null.
     */
    public void clear() {
        if (imagePicker != null) imagePicker.clear();
        if (cameraPickerNew != null) cameraPickerNew.clear();
        if (galleryPicker != null) galleryPicker.clear();
    }




}
