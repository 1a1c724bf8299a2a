package com.obvomex.ObvoMex.picker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * One way of picking a file (camera, gallery, documents): starts its intent and reads its own
 * results; waiting() is true while its pick is in flight.
 */
public interface ImagePickerStrategy {

    void pick();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onHandleData(Uri uri);

    boolean waiting();

    void saveState(Bundle outState);

    void restoreState(Bundle inState);

    void clear();

    /**
     * Whether the pick uses the camera (left out when a picker is asked for the gallery only).
     */
    default boolean isCamera() {
        return false;
    }
}
