package com.obvomex.ObvoMex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvomex.ObvoMex.AppSession
import java.io.File

/** Shows the view. */
fun View.visible() {
    visibility = View.VISIBLE
}

/** Hides the view and frees its space. */
fun View.gone() {
    visibility = View.GONE
}

/** Hands each non-null value of the live data to the action while the owner is active. */
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, action: (t: T) -> Unit) {
    liveData.observe(owner, Observer { value -> value?.let { action(it) } })
}

/** The size in bytes of the file at the path, as text ("0" when there is none). */
fun getFileSize(path: String): String = File(path).length().toString()

@JvmName("getFileSizeOf")
fun String.getFileSize(): String = getFileSize(this)

/** The size in KB of the file at the path. */
fun getFileSizeInKB(path: String): Long = File(path).length() / 1024

@JvmName("getFileSizeInKBOf")
fun String.getFileSizeInKB(): Long = getFileSizeInKB(this)

/** Default largest video upload, in MB, when the client sets none. */
private const val DEFAULT_VIDEO_LIMIT_MB = 100

/** Largest picture upload, in MB. */
private const val IMAGE_LIMIT_MB = 10

/**
 * Whether the file at the path fits the upload limit: the client's forum video limit (MB) for a
 * video, the picture limit otherwise.
 */
fun String.checkFileSizeExceed(isVideo: Boolean): Boolean {
    val limitMb = if (isVideo) {
        AppSession.getInstance().obvoMexClient?.forumVideoUploadLimit?.takeIf { it > 0 } ?: DEFAULT_VIDEO_LIMIT_MB
    } else IMAGE_LIMIT_MB
    return File(this).length() <= limitMb * 1024L * 1024L
}

/** The picture at the path, turned upright as its camera data says. */
fun getRotatedImage(path: String): Bitmap {
    val bitmap = BitmapFactory.decodeFile(path)
    val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }
    if (degrees == 0f) return bitmap
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

@JvmName("getRotatedImageOf")
fun String.getRotatedImage(): Bitmap = getRotatedImage(this)

/** The height and width of the picture at the path, read without loading it. */
fun getImageDimension(path: String): IntArray {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, options)
    return intArrayOf(options.outHeight, options.outWidth)
}

@JvmName("getImageDimensionOf")
fun String.getImageDimension(): IntArray = getImageDimension(this)
