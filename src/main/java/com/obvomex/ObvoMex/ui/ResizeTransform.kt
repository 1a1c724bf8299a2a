/*
 * Picasso transformation that scales an image to a fixed pixel width, with the height following
 * the source's aspect ratio.
 */
package com.obvomex.ObvoMex.ui

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

class ResizeTransform(private val newWidth: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val ratio = height.toFloat() / width

        // For example, newWidth 300 on a 600x400 source gives a ratio of about 0.667 and a height
        // of 200.
        val result = Bitmap.createScaledBitmap(source, newWidth, (newWidth * ratio).toInt(), true)
        if (result != source) source.recycle()
        return result
    }

    override fun key(): String = "resize($newWidth,keep_aspect_ratio)"
}
