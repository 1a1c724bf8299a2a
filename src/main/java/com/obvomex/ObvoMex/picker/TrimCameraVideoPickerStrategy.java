/*
 * Records a video into a URI from cameraFileGenerator, then gives the recording to the handler and
 * opens the video editor on the path the handler returns. The active flag covers only the
 * recording: pick sets it and the first recording result clears it, so the editor's result is
 * never handled here. videoUri and the flag are saved and restored, so a rebuilt screen still
 * finds the recording.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obvomex.ObvoMex.overlays.OverlayVideoCropActivity;
import com.obvomex.ObvoMex.picker.core.OnPickTrimVideoHandler;
import com.obvomex.ObvoMex.picker.core.OutputFileUriGenerator;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Records a video with the camera into a generated file, tells the handler, and opens the video
 * editor on it. The screen reads the editor's result (request 3004, "typeUri" = ["Video", path]).
 */
public class TrimCameraVideoPickerStrategy implements ImagePickerStrategy {

    static final int REQUEST_CAMERA_VIDEO = 118;
    /**
     * Request code of the editor screen; onActivityResult here does not check it.
     */
    static final int REQUEST_VIDEO_EDITING = 3004;

    private Context context;
    private final OnPickTrimVideoHandler handler;
    private final OutputFileUriGenerator cameraFileGenerator;
    private PickerLauncher launcher;
    /**
     * Set on each pick and kept after the pick ends, until setVideoUri clears it.
     */
    private Uri videoUri;
    private boolean active = false;

    public TrimCameraVideoPickerStrategy(Context context, OnPickTrimVideoHandler handler,
                                         OutputFileUriGenerator cameraFileGenerator,
                                         OutputFileUriGenerator galleryFileGenerator, PickerLauncher launcher) {
        this.context = context;
        this.handler = handler;
        this.cameraFileGenerator = cameraFileGenerator;
        this.launcher = launcher;
    }

    public String getVideoUri() {
        return videoUri == null ? null : videoUri.getPath();
    }

    public void setVideoUri() {
        // Clears the URI; it takes no value.
        videoUri = null;
    }

    @Override
    public void pick() {
        active = true;
        videoUri = cameraFileGenerator.generateFile();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera writes through the FileProvider form of the URI with write permission;
        // videoUri keeps the file form, whose path goes to the handler.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImagePicker.shareable(context, videoUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            launcher.pick(intent, REQUEST_CAMERA_VIDEO);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            active = false;
            handler.onPickError(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other requests, including the editor's 3004, and any result that
        // arrives while no recording is pending.
        if (!active || !MultiphotoCroppedCameraImagePickerStrategy.isRequest(requestCode, REQUEST_CAMERA_VIDEO))
            return;
        active = false;
        // A cancelled or failed recording ends quietly, and the handler is not told.
        if (resultCode == Activity.RESULT_OK && videoUri != null)
            onHandleData(videoUri);
    }

    @Override
    public void onHandleData(Uri uri) {
        // The handler is told of the recording before it is asked, on the next line, for the path
        // the editor opens.
        handler.onPickTrimVideoFile(uri.getPath());
        Intent intent = new Intent(context, OverlayVideoCropActivity.class);
        intent.putExtra("typeUri", new String[]{"Video", handler.getVideoPath()});
        // Started through the launcher, so the editor's result returns to the activity or fragment
        // behind it.
        launcher.pick(intent, REQUEST_VIDEO_EDITING);
    }

    @Override
    public boolean waiting() {
        return active;
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean("camera_videopicker_active", active);
        outState.putParcelable("camera_videopicker_uri", videoUri);
    }

    @Override
    public void restoreState(Bundle inState) {
        if (inState != null) {
            active = inState.getBoolean("camera_videopicker_active");
            videoUri = inState.getParcelable("camera_videopicker_uri");
        }
    }

    @Override
    public void clear() {
        // The handler, the generator and videoUri stay.
        context = null;
        launcher = null;
    }

    @Override
    public boolean isCamera() {
        return true;
    }
}
