package com.obvomex.ObvoMex.picker.core;

import android.content.Intent;

/**
 * Starts a picker's intent for a result from the screen that owns the picker (an activity or a
 * fragment), so the result comes back to that screen's onActivityResult.
 */
public interface PickerLauncher {

    void pick(Intent intent, int requestCode);
}
