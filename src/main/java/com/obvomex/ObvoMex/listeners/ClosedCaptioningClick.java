package com.obvomex.ObvoMex.listeners;

import android.widget.ImageView;

/**
 * Told when a closed-captioning button is tapped.
 */
public interface ClosedCaptioningClick {

    void onClosedCaptioningClick(ImageView imageView);
}
