/*
 * Callback interface that receives a Bitmap once a transformation has produced it.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.graphics.Bitmap

interface BitmapTransformationCallback {
    fun onBitmapTransformed(bitmap: Bitmap)
}
