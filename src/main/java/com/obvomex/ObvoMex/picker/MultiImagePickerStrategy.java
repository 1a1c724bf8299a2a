/*
 * Starts the multi-picture screen with the paths of the attachments already chosen, so that screen
 * can show them as picked. This strategy only tracks whether that screen is open. The active flag
 * is set on pick, cleared on a matching result or a failed start, and kept across saveState and
 * restoreState. No handler is told anything here.
 */
package com.obvomex.ObvoMex.picker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel;
import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.picker.ui.MultiImagePickActivity;
import com.obvomex.ObvoMex.utils.logs.L;

import java.util.ArrayList;

/**
 * Picks several pictures from the gallery. The screen reads the result itself (request 1011,
 * "selected_image_list": the local pictures picked before, then the new ones).
 */
public class MultiImagePickerStrategy implements ImagePickerStrategy {

    static final int REQUEST_MULTI_IMAGE = 1011;

    private Context context;
    private PickerLauncher launcher;
    /**
     * May be null; the screen then starts with an empty list.
     */
    private final ArrayList<AttachmentModel> attachmentModels;
    private boolean active = false;

    public MultiImagePickerStrategy(Context context, PickerLauncher launcher, ArrayList<AttachmentModel> attachmentModels) {
        this.context = context;
        this.launcher = launcher;
        this.attachmentModels = attachmentModels;
    }

    @Override
    public void pick() {
        active = true;
        ArrayList<String> picked = new ArrayList<>();
        if (attachmentModels != null) {
            for (AttachmentModel model : attachmentModels) {
                // Attachments with no local path are left out.
                if (model.getActualPath() != null)
                    picked.add(model.getActualPath());
            }
        }
        Intent intent = new Intent(context, MultiImagePickActivity.class);
        intent.putStringArrayListExtra(MultiImagePickActivity.SELECTED_IMAGE_LIST, picked);
        try {
            launcher.pick(intent, REQUEST_MULTI_IMAGE);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            active = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 1011, OK or cancelled, ends the wait; the data is not read here.
        if (MultiphotoCroppedCameraImagePickerStrategy.isRequest(requestCode, REQUEST_MULTI_IMAGE))
            active = false;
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
        outState.putBoolean("multi_imagepicker_active", active);
    }

    @Override
    public void restoreState(Bundle inState) {
        if (inState != null)
            active = inState.getBoolean("multi_imagepicker_active");
    }

    @Override
    public void clear() {
        // Only the references are dropped; the attachment list and the active flag stay.
        context = null;
        launcher = null;
    }
}
