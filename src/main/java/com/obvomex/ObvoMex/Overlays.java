package com.obvomex.ObvoMex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picture overlays kept on the device: files in the app's "Overlay/Images" and "Overlay/Videos"
 * folders (the folder names OverlayVideoCropActivity gives).
 */
public class Overlays {

    /** The overlays for videos, by name; empty when there are none. */
    public static List<File> getOverlaysForVideo() {
        File folder = new File(AppDelegate.getAppContext().getExternalFilesDir(null),
                "Overlay" + File.separator + "Videos");
        File[] files = folder.listFiles(File::isFile);
        List<File> overlays = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            overlays.addAll(Arrays.asList(files));
        }
        return overlays;
    }
}
