package com.obvomex.ObvoMex.picker.core;

import android.net.Uri;

/**
 * Makes the file a picker writes its result into (a camera shot, a cropped picture).
 */
public interface OutputFileUriGenerator {

    Uri generateFile();
}
