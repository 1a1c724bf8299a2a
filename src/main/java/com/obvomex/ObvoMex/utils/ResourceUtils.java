/*
 * Loads a drawable by resource id through ContextCompat, which uses the right call for each
 * Android version.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    private ResourceUtils() {
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
