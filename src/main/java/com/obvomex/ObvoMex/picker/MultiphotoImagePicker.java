package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.obvomex.ObvoMex.picker.core.PickerLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker of the screens that attach several photos, a video or documents to a post.
 */
public class MultiphotoImagePicker extends ImagePicker {

    public MultiphotoImagePicker(Context context) {
        super(context);
    }

    /** Results of the picks go back to the editing screen itself. */
    public static PickerLauncher forEditDiscussion(Activity activity) {
        return fromActivity(activity);
    }

    public static Uri generateAttachmentFileForCamera(Context context) {
        return Uri.fromFile(newFile(context, "camera_", ".jpg"));
    }

    /**
     * Offers the choices; with useGallery the camera ones are left out.
     */
    public void pick(boolean useGallery) {
        List<ImagePickerStrategy> offered = new ArrayList<>();
        for (ImagePickerStrategy strategy : choices) {
            if (!useGallery || !strategy.isCamera())
                offered.add(strategy);
        }
        show(offered);
    }
}
