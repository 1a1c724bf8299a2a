/*
 * Builds the four choices of the post editor into one MultiphotoImagePicker and passes picks,
 * results and clearing through to it. The order is camera photo, library photos, camera video,
 * library video. The camera photo goes on to the crop step, and the camera video to the video
 * editor. The file generators also store each new URI in static fields of
 * MultiphotoDiscussionFragment, where that screen can read it back. The static count is checked
 * before every pick to cap attachments.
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

/**
 * The choices of the post editing screen: photo from the camera or the library, video from the
 * camera or the library. At most 20 files are attached.
 */
public class MultiphotoGroupImagePicker {

    private final MultiphotoImagePicker imagePicker;
    private final Context context;
    private final MultiphotoCroppedCameraImagePickerStrategy cameraPicker;
    private final MultiImagePickerStrategy galleryPicker;
    private final TrimCameraVideoPickerStrategy cameraPickerVideo;

    /** The files attached so far, kept by the editing screen. */
    public static int NumberOfMediaFilesSelected = 0;

    public MultiphotoGroupImagePicker(Context context, OnPickCroppedImageHandler imageHandler,
                                      OnPickTrimVideoHandler videoHandler, PickerLauncher launcher,
                                      ArrayList<AttachmentModel> attachmentModels) {
        this.context = context;
        imagePicker = new MultiphotoImagePicker(context);
        // Each lambda assigns the fragment's static field and returns the assigned URI, because an
        // assignment is an expression with that value; every call makes a new group_ file.
        OutputFileUriGenerator galleryFile = () -> MultiphotoDiscussionFragment.galleryImageUri = ImagePicker.generateGroupdFile(context);
        OutputFileUriGenerator galleryVideoFile = () -> MultiphotoDiscussionFragment.galleryVideoUri = ImagePicker.generateGroupdFileVideo(context);

        // The camera photo is written to a camera_ file, then cropped into a group_ file from
        // galleryFile.
        cameraPicker = new MultiphotoCroppedCameraImagePickerStrategy(context, imageHandler,
                () -> MultiphotoDiscussionFragment.cameraImagePathUri = MultiphotoImagePicker.generateAttachmentFileForCamera(context),
                galleryFile, launcher);
        imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_camera), cameraPicker);
        // The library choice gets the current attachments, so the gallery screen starts with them
        // selected.
        galleryPicker = new MultiImagePickerStrategy(context, launcher, attachmentModels);
        imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_photo_from_library), galleryPicker);

        // The recording goes to an attachment_video_ file.
        cameraPickerVideo = new TrimCameraVideoPickerStrategy(context, videoHandler,
                () -> MultiphotoDiscussionFragment.cameraVideoPathUri = ImagePicker.generateAttachmentVideoFile(context),
                galleryVideoFile, launcher);
        imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_from_camera_video), cameraPickerVideo);
        // Added last; no reference to the library video strategy is kept here, so it is reached
        // only through the image picker.
        imagePicker.addPickerChoice(context.getString(R.string.picker_dialog_select_video_from_library),
                new MultiphotoGalleryVideoPickerStrategy(context, launcher));
    }

    public MultiphotoImagePicker getImagePicker() {
        return imagePicker;
    }

    public Uri getImageUri() {
        // The camera photo's URI from the latest pick, or null after resetImagePath.
        return cameraPicker.getImagePath();
    }

    public String getVideoUri() {
        return cameraPickerVideo.getVideoUri();
    }

    public void resetImagePath() {
        cameraPicker.clearImagePath();
        // setVideoUri takes no argument and sets the video URI to null.
        cameraPickerVideo.setVideoUri();
    }

    public void pick(boolean useGallery) {
        // With 19 files a pick still opens; with 20 or more, only the toast shows.
        if (NumberOfMediaFilesSelected < 20) {
            // useGallery leaves out the camera photo and camera video choices, so the dialog
            // offers the two library ones.
            imagePicker.pick(useGallery);
        } else {
            Toast.makeText(context, R.string.error_max_files_selected, Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    public void clear() {
        // Drops the context and launcher of the camera strategies and the multi-picture strategy;
        // this object's own context stays.
        imagePicker.clear();
    }
}
