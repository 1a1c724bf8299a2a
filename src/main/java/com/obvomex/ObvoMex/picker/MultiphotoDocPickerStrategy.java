/*
 * Lets the user pick one or more PDF, Word or plain text files through the system document
 * chooser, and tracks only whether the chooser is open. It reuses the active flag and launcher of
 * MultiphotoSingleImagePickerStrategy and replaces pick and onActivityResult.
 */
package com.obvomex.ObvoMex.picker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Opens the system document chooser for one or more documents. The screen reads the result
 * itself (request 600: the clip data, or the data of a single pick).
 */
public class MultiphotoDocPickerStrategy extends MultiphotoSingleImagePickerStrategy {

    static final int REQUEST_DOC = 600;
    private static final String[] MIME_TYPES = {"application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain"};

    public MultiphotoDocPickerStrategy(Context context, PickerLauncher launcher) {
        super(context, launcher);
    }

    @Override
    public void pick() {
        active = true;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The broad type is narrowed by EXTRA_MIME_TYPES, so the chooser offers only those four
        // types.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, MIME_TYPES);
        // EXTRA_ALLOW_MULTIPLE lets the result carry several URIs.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            launcher.pick(intent, REQUEST_DOC);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            // If no app can open documents, the pick ends at once and no error is reported.
            active = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 600, OK or cancelled, ends the wait.
        if (MultiphotoCroppedCameraImagePickerStrategy.isRequest(requestCode, REQUEST_DOC))
            active = false;
    }
}
