/*
 * Declares a one-method callback that is handed a Bitmap.
 */
package com.obvomex.ObvoMex.ui

import android.graphics.Bitmap

interface BitmapTransformationCallback {
    fun onBitmapTransformed(bitmap: Bitmap)
}
