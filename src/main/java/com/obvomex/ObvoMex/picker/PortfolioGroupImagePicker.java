/*
 * Builds a picker menu for portfolio attachments from the portfolio settings of the session's
 * client: camera and library photos, camera and library videos, and documents, each group added
 * only when its setting is on. The output-file generators store every Uri they create in static
 * fields of MultiphotoDiscussionFragment as well as returning it, so that fragment can read the
 * paths back after the camera returns. pick refuses to open the menu once the static file counter
 * reaches 20; this class only reads that counter.
 */
package com.obvomex.ObvoMex.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.OnPickTrimVideoHandler;
import com.obvomex.ObvoMex.picker.core.OutputFileUriGenerator;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.ui.fragment.forum.MultiphotoDiscussionFragment;

import java.util.ArrayList;

public class PortfolioGroupImagePicker {

    private final MultiphotoImagePicker imagePicker;
    private Context context;

    private MultiphotoCroppedCameraImagePickerStrategy cameraPickerNew;
    private MultiImagePickerStrategy galleryPicker;

    private TrimCameraVideoPickerStrategy cameraPickerVideo;
    private MultiphotoGalleryVideoPickerStrategy galleryPickerVideo;
    private MultiphotoDocPickerStrategy galleryPickerDoc;
    /**
     * Static, so it is shared by every instance of this class, but it is separate from
     * RetailLocatorGroupImagePicker's counter of the same name.
     */
    public static int NumberOfMediaFilesSelected = 0;

    public MultiphotoImagePicker getImagePicker() {
        return imagePicker;
    }

    public PortfolioGroupImagePicker(Context context,
                                     OnPickCroppedImageHandler imageHandler,
                                     OnPickTrimVideoHandler videoHandler,
                                     PickerLauncher launcher,
                                     ArrayList<AttachmentModel> attachmentModels) {
        this.context = context;
        imagePicker = new MultiphotoImagePicker(context);
        // The assignment inside the lambda both stores the new Uri in the fragment's static field
        // and returns it as the generator's result.
        OutputFileUriGenerator galleryOutputGroupFileUriGenerator = () -> MultiphotoDiscussionFragment.galleryImageUri = ImagePicker.generateGroupdFile(context);
        OutputFileUriGenerator galleryOutputGroupFileUriGeneratorVideo = () -> MultiphotoDiscussionFragment.galleryVideoUri = ImagePicker.generateGroupdFileVideo(context);

        // The camera photo strategy is built even when photos are disabled, so getImageUri and
        // resetImagePath always have an object to call.
        cameraPickerNew = new MultiphotoCroppedCameraImagePickerStrategy(context, imageHandler, new OutputFileUriGenerator() {
            @Override
            public Uri generateFile() {
                return MultiphotoDiscussionFragment.cameraImagePathUri = MultiphotoImagePicker.generateAttachmentFileForCamera(context);
            }
        }, galleryOutputGroupFileUriGenerator, launcher);

        // If all three settings are off, no choices are added to imagePicker.
        if (AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioPhotoEnabled()) {
            cameraPickerNew.applyCropParams(568, 320, 568, 320, true);
            imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_camera), cameraPickerNew);

            galleryPicker = new MultiImagePickerStrategy(context, launcher,attachmentModels);
            imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_photo_from_library), galleryPicker);

        }

        if (AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioVideoEnabled()) {

            // cameraPickerVideo exists only when video is enabled.
            cameraPickerVideo = new TrimCameraVideoPickerStrategy(context, videoHandler, new OutputFileUriGenerator() {
                @Override
                public Uri generateFile() {
                    return MultiphotoDiscussionFragment.cameraVideoPathUri = ImagePicker.generateAttachmentVideoFile(context);
                }
            }, galleryOutputGroupFileUriGeneratorVideo, launcher);

            imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_camera_video), cameraPickerVideo);


            galleryPickerVideo = new MultiphotoGalleryVideoPickerStrategy(context, launcher);
            imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_video_from_library), galleryPickerVideo);
        }
        if (AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioDocEnabled()) {
            galleryPickerDoc = new MultiphotoDocPickerStrategy(context, launcher);
            imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_gallery_doc), galleryPickerDoc);
        }
    }

    /**
     * Valid only if video picking was enabled at construction; otherwise cameraPickerVideo is
     * null.
     */
    public String getVideoUri() {
        return cameraPickerVideo.getVideoUri();
    }

    public Uri getImageUri() {
        return cameraPickerNew.getImagePath();
    }


    public Uri getImageUriGallery() {
        // Always null, whatever was picked.
        return null;
    }

    /**
     * Each strategy is reset only if it exists, because the video strategy depends on the video
     * setting.
     */
    public void resetImagePath() {
        if (cameraPickerNew != null) {
            cameraPickerNew.clearImagePath();
        }

        if (cameraPickerVideo != null) {
            cameraPickerVideo.setVideoUri();
        }
    }

    public void pick(boolean UseGallery) {
        // For example, with 19 files already counted the menu still opens, while at 20 only the
        // toast is shown.
        if(NumberOfMediaFilesSelected < 20) {
            imagePicker.pick(UseGallery);
        } else {
            Toast.makeText(context, R.string.error_max_files_selected, Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to imagePicker unfiltered.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the picker, the camera photo strategy and the library photo strategy, each only if
     * it is non-null.
     */
    public void clear() {
        if (imagePicker != null) imagePicker.clear();
        if (cameraPickerNew != null) cameraPickerNew.clear();
        if (galleryPicker != null) galleryPicker.clear();
    }




}
