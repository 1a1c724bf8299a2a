/*
 * Picasso transformation that scales an image to a fixed height given in dp while keeping its
 * aspect ratio.
 */
package com.obvomex.ObvoMex.ui

import android.content.res.Resources
import android.graphics.Bitmap
import com.squareup.picasso.Transformation

class ResizeCommentTransform(private val fixedHeightDp: Float) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val system = Resources.getSystem()
        val displayMetrics = system.displayMetrics
        // For example, 100dp at density 2.0 gives 200px, and a 400x300 source gets a width of 266
        // after truncation.
        val pixelsHeight = (fixedHeightDp * displayMetrics.density).toInt()
        val newWidth = (pixelsHeight * (width.toFloat() / height)).toInt()
        val result = Bitmap.createScaledBitmap(source, newWidth, pixelsHeight, true)

        // The source is recycled only when scaling produced a different bitmap.
        if (result != source) {
            source.recycle()
        }
        return result
    }
    override fun key(): String = "resize(fixedHeight=$fixedHeightDp,keep_aspect_ratio)"
}
