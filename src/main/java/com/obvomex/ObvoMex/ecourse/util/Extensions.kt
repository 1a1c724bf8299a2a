/*
 * Kotlin extension helpers for Android views: real screen size, MIME type lookup, toasts, a click
 * cooldown, and tinting or colouring of views and drawables. Several extensions have a top-level
 * twin under @JvmName, because both compile to static methods with the same JVM signature.
 * Screen-size helpers choose an API by SDK level. getScreenRectPx reads the lazily loaded system
 * display metrics at the end of the file. Tint helpers that wrap a view's background require that
 * background to be non-null.
 */
package com.obvomex.ObvoMex.ecourse.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

import java.io.File

/**
 * Returns (width, height) of the whole display, system bars included. On API 30+ Activity.display
 * can be null, and the result is then (0, 0).
 */
fun Activity.getRealScreenSize(): Pair<Int, Int> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        var size = Point()
        display?.getRealSize(size)
        Pair(size.x, size.y)
    } else {
        var size = Point()
        windowManager.defaultDisplay.getRealSize(size)
        Pair(size.x, size.y)
    }
}

/**
 * The extension is the text after the last dot, so "notes.pdf" looks up "pdf". A name without a
 * dot, or an unknown extension, gives null.
 */
fun File.mimeType(): String? {
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
}

// Extension Functions for TextView

fun RobotoRegularTextView.setTextViewDrawableColor(color: Int) {
    // compoundDrawables always has four slots (start, top, end, bottom), and unset ones are null.
    // SRC_IN keeps each drawable's shape and replaces its colour.
    for (drawable in this.compoundDrawables) {
        if (drawable != null) {
            drawable.colorFilter =
                PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

/**
 * The distinct JVM name stops this function clashing with the Context extension above.
 */
@JvmName("showToastOf")
fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
    context.showToast(message, duration)
}

/**
 * Disables the view for 1500 ms and posts the re-enable to the view's message queue. A second call
 * during that window schedules another re-enable.
 */
fun View.preventDoubleClick() {
    this.isEnabled = false
    this.postDelayed({
        this.isEnabled = true
    }, 1500L)
}

@JvmName("preventDoubleClickOf")
fun preventDoubleClick(view: View) = view.preventDoubleClick()

@JvmName("getRealScreenSizeOf")
fun getRealScreenSize(activity: Activity): Pair<Int, Int> = activity.getRealScreenSize()

/**
 * Uses the system Resources, not an app Context, so the size can leave out system decorations.
 */
fun getScreenRectPx(): Rect {
    val dm = displayMetrics
    return Rect(0, 0, dm.widthPixels, dm.heightPixels)
}

// On API 17+ read the real display metrics for the physical screen size

fun Context.getPhysicalScreenRectPx(): Rect {
    // getRealMetrics counts the full physical panel. Below API 17 this falls back to the system
    // metrics.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val wm = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(dm)
        Rect(0, 0, dm.widthPixels, dm.heightPixels)
    } else {
        getScreenRectPx()
    }
}

fun Dialog.setTransparentBackground() {
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}

// With Coloured Drawables
fun ImageView.setTintColor(color: Int) {
    this.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN)
}

fun RobotoMediumTextView.setTintColor(color: Int) {
    // Throws NullPointerException if the view has no background.
    DrawableCompat.setTint(DrawableCompat.wrap(background!!), color)
}

fun ConstraintLayout.setTintColor(color: Int) {
    DrawableCompat.setTint(DrawableCompat.wrap(background!!), color)
}

fun RobotoRegularTextView.setCustomTextColor(color: Int) {
    setTextColor(color)
}

// The call form setTintColor(view, color): an image is tinted, any other view's background.
@JvmName("setTintColorOf")
fun setTintColor(view: View, color: Int) {
    // An ImageView tints its image. Any other view tints its background, and throws if it has
    // none.
    if (view is ImageView) view.setTintColor(color)
    else DrawableCompat.setTint(DrawableCompat.wrap(view.background!!), color)
}

fun RobotoMediumTextView.setCustomTextColor(color: Int) {
    setTextColor(color)
}

fun RobotoMediumTextView.setSelectedCatBackground() {
    // The background is set before the tint, so the tint lands on the new drawable.
    // Color.parseColor throws IllegalArgumentException on a malformed string, while for example
    // "#1E88E5" parses.
    setBackgroundResource(R.drawable.bg_rounded_corner_citron)
    setTextColor(ContextCompat.getColor(context, R.color.white))
    setTintColor(Color.parseColor(PrefManager.primaryColor))
}

fun RobotoMediumTextView.setUnselectedCatBackground() {
    setBackgroundResource(R.drawable.bg_rounded_corner_grey_uns)
    setTextColor(ContextCompat.getColor(context, R.color.grey))
}

fun RobotoBoldTextView.setCustomTextColor(color: Int) {
    setTextColor(color)
}

fun getCorneredBack(context: Context): Drawable? {
    val draw = ContextCompat.getDrawable(context, R.drawable.bg_cornered_imageview_back)
    // mutate() keeps the filter off other drawables loaded from the same resource. SRC_ATOP paints
    // the colour only over the drawable's opaque pixels.
    draw?.mutate()?.setColorFilter(
        context.getResources().getColor(R.color.black_color),
        PorterDuff.Mode.SRC_ATOP
    )

    return draw
}

@JvmName("getCorneredBackOf")
fun Context.getCorneredBack(): Drawable? = getCorneredBack(this)

fun CardView.setBackgroundBorder(color: Int, borderColor: Int) {
    var drawable = GradientDrawable()
    drawable.setColor(color)
    // The stroke width of 3 is in pixels, not dp.
    drawable.setStroke(3, borderColor)
    background = drawable
}

fun ConstraintLayout.setBackColor(color: Int) {
    this.setBackgroundColor(color)
}

fun LinearLayout.setBackColor(color: Int) {
    this.setBackgroundColor(color)
}

fun ScrollView.setBackColor(color: Int) {
    this.setBackgroundColor(color)
}

fun NestedScrollView.setBackColor(color: Int) {
    this.setBackgroundColor(color)
}

fun RobotoBoldTextView.setBackgroundBorderColor(color: Int) {

    // Throws ClassCastException unless the background is a GradientDrawable. mutate() keeps the 25
    // px stroke from reaching other users of that drawable's state.
    var gradient: GradientDrawable = background as GradientDrawable
    gradient.mutate()
    gradient.setStroke(25, color)
}

// System display metrics, resolved on first use.
private val displayMetrics: DisplayMetrics by lazy { Resources.getSystem().displayMetrics }
