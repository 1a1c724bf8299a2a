/*
 * Holds stateless helpers for the portfolio screens: scaling a bitmap to a 1080-pixel bound,
 * copying a content URI into the cache directory, formatting file names, sizes and counts,
 * building a share link, and tinting check and radio button drawables. The helpers share no state
 * with each other. The link and tint helpers read settings from the `AppSession` singleton, so
 * that session must be set up before they are called.
 */
package com.obvomex.ObvoMex.portfoliomgnt.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat

import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts

import java.io.File
import java.io.FileOutputStream

import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToLong

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Utils {

    /**
     * Makes the longer side 1080 and scales the shorter side by integer division, so small images
     * are scaled up too. For example, 4000x3000 gives 1080x810 (3000*1080/4000) and 3000x4000
     * gives 810x1080. Filtering is off, so the scaling is nearest-neighbour.
     */
    fun scaleBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        var newWidth = 1080
        var newHeight = 1080

        if (width > height) {
            // landscape
            newHeight = height * 1080 / width
        } else {
            // portrait or square
            newWidth = width * 1080 / height
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
    }

    /**
     * Reads the display name, copies the URI's content into a cache file of that name and returns
     * its absolute path. A file already there with that name is overwritten. A null cursor or any
     * exception gives null.
     */
    fun getFilePath(context: Context, contentUri: Uri): String? = try {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            OpenableColumns.DISPLAY_NAME
        )
        val cursor = context.contentResolver.query(contentUri, projection, null, null, null)
        // `use` closes the cursor after the copy, whether it finishes or throws.
        if (cursor != null) cursor.use {
            // The result of `moveToFirst` is not checked. On an empty cursor `getString` throws,
            // and the catch below turns that into null.
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            val fileName = cursor.getString(columnIndex)
            // keep only the last path segment so the copy stays inside the cache dir
            val file = File(context.cacheDir, File(fileName).name)
            val inputStream = context.contentResolver.openInputStream(contentUri)
            inputStream.use { _ ->
                FileOutputStream(file).use { outputStream ->
                    var read: Int
                    // If `openInputStream` returned null, this throws, and the outer catch returns
                    // null.
                    val available = inputStream!!.available()
                    // available() may report 0 for streamed content; a zero-length buffer would never reach EOF
                    val bufferSize = if (available > 0) minOf(available, 1048576) else 1048576
                    val buffers = ByteArray(bufferSize)

                    while (inputStream.read(buffers).also { read = it } != -1) {
                        outputStream.write(buffers, 0, read)
                    }
                }
            }
            file.absolutePath
        } else {
            Log.d("", "returnCursor is null")
            null
        }
    } catch (e: Exception) {
        Log.d("", "exception caught at getFilePath(): $e")
        null
    }

    /**
     * Returns the text after the last dot: "photo.jpg" gives "jpg" and "a." gives "". With no dot,
     * lastIndexOf is -1, so the whole name is returned.
     */
    fun getFileExt(fileName: String): String {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length)
    }

    /**
     * Divides by 1000 and rounds to two decimals. For example, 123456 becomes 12345.6, rounds to
     * 12346 and ends as 123.46. Zero or negative input gives 0.0.
     */
    fun getSizeInMB(fileSize: Long): Double {
        var tempDouble = 0.0
        if (fileSize > 0) {
            tempDouble = (fileSize / 1000.0 * 100.0).roundToLong() / 100.0
        }
        return tempDouble
    }

    /**
     * Null gives "0". Values under 1000, including negatives, are returned unchanged.
     */
    fun getFormatedNumber(count: Long?): String? {
        val numberFormat: String
        if (count != null) {
            if (count < 1000) return "${count}";
            // This is the floor of log base 1000. For 1,500,000 the log is about 2.06, which gives
            // 2, so the result is 1.5 with suffix 'M' ("1.5 M"). Long.MAX_VALUE gives 6, which is
            // still within the six suffix letters.
            var exp = (ln(count.toDouble()) / ln(1000.0)).toInt();
            // `String.format` uses the default locale, so the decimal separator can be a comma.
            numberFormat = String.format("%.1f %c", count / 1000.0.pow(exp), "kMGTPE"[exp - 1]);
        } else {
            numberFormat = "0";
        }
        return numberFormat
    }

    /**
     * Concatenates the session's community base URL, "/profile/", the author's user name,
     * "/portfolio/" and the post id.
     */
    fun getShareLink(portfolioPost: PortfolioPosts.PortfolioPost): String {
        val shareLink = StringBuilder()
        shareLink.append(AppSession.getInstance().obvoMexClient.community_base_url).append("/profile/")
            .append(portfolioPost.user?.user_name)
            .append("/portfolio/").append(portfolioPost.id)
        return shareLink.toString();
    }

    /**
     * Checked state shows the check icon, recoloured with the session theme colour. `parseColor`
     * throws `IllegalArgumentException` if that string is not a valid colour. Unchecked state
     * shows the plain uncheck icon.
     */
    fun setCheckBoxDrawable(context: Context, isChecked: Boolean, checkBox: AppCompatCheckBox) {
        lateinit var checkboxDrawable: Drawable
        if (isChecked) {
            checkboxDrawable = ContextCompat.getDrawable(context, R.drawable.ic_rl_check)!!
            // `SRC_IN` keeps the icon's alpha shape and replaces its colours with the theme
            // colour.
            checkboxDrawable.colorFilter =
                PorterDuffColorFilter(
                    // do not use color form color resources use explicit color.
                    Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor),
                    PorterDuff.Mode.SRC_IN
                )
        } else {
            // uncheck checkbox image
            checkboxDrawable = ContextCompat.getDrawable(context, R.drawable.ic_rl_uncheck)!!
        }
        // Clearing the tint list stops the widget's own button tint from being applied over the
        // colour filter.
        checkBox.buttonTintList = null
        checkBox.setButtonDrawable(checkboxDrawable)
    }

    /**
     * Same drawable logic as `setCheckBoxDrawable`, but posted to the main thread through
     * `GlobalScope`. It can be called from any thread, the change lands after the call returns,
     * and it is not tied to any lifecycle.
     */
    fun setRadioButtonDrawable(context: Context, isChecked: Boolean, checkBox: AppCompatRadioButton) {
        GlobalScope.launch(Dispatchers.Main) {
            lateinit var checkboxDrawable: Drawable
            if (isChecked) {
                checkboxDrawable = ContextCompat.getDrawable(context, R.drawable.ic_rl_check)!!
                checkboxDrawable.colorFilter =
                    PorterDuffColorFilter(
                        // do not use color form color resources use explicit color.
                        Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor),
                        PorterDuff.Mode.SRC_IN
                    )
            } else {
                // uncheck checkbox image
                checkboxDrawable = ContextCompat.getDrawable(context, R.drawable.ic_rl_uncheck)!!
            }
            checkBox.buttonTintList = null
            checkBox.setButtonDrawable(checkboxDrawable)
        }
    }
}
