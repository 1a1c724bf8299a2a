/*
 * Holds stateless helpers for an e-course screen set: date and duration formatting, copying picked
 * content into the app cache, a themed instructor dialog and a themed progress drawable, and
 * loading theme values into PrefManager. The theming helpers read PrefManager.primaryColor, which
 * setPreferences fills, so setPreferences must run before openInstructorInfoDialog or
 * createDrawable; an unset or unparsable color makes Color.parseColor throw. Date helpers catch
 * parse failures and return the input unchanged, except stringForTime, which has no parsing step.
 * A new SimpleDateFormat is built on every call, so no formatter is shared between threads.
 */
package com.obvomex.ObvoMex.ecourse.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.text.Html
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.model.Instructors
import com.obvomex.ObvoMex.ecourse.model.ThemeInfo
import com.obvomex.ObvoMex.ui.widget.CircleImageView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

object Utilities {


    const val Music_Time_Threshold = 60
    const val IVS_Time_Threshold = 180
    const val Max_File_Size_Allowed = 50

    /**
     * Parses an ISO-like local timestamp and renders it as "MMM d" plus an ordinal suffix and the
     * year. The suffix is picked from the day of month only: 1, 21 and 31 get "st", 2 and 22 get
     * "nd", 3 and 23 get "rd", and every other day, 11 to 13 included, gets "th". Any parse
     * failure returns dateStr as given.
     */
    fun getFormattedDate(dateStr: String): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val oldDate = inputFormat.parse(dateStr)

            inputFormat.format(oldDate)
            val cal: Calendar = Calendar.getInstance()
            // The Calendar exists only to read DAY_OF_MONTH in the device time zone, the same zone
            // the parser used.
            cal.setTimeInMillis(oldDate?.getTime()!!)

            val day = cal.get(Calendar.DAY_OF_MONTH)

            // Ordinal suffix for the day of month
            val outputformat =
                if (day == 1 || day == 21 || day == 31) SimpleDateFormat("MMM d'st', yyyy") else if (day == 2 || day == 22) SimpleDateFormat(
                    "MMM d'nd', yyyy"
                ) else if (day == 3 || day == 23) SimpleDateFormat("MMM d'rd', yyyy") else SimpleDateFormat(
                    "MMM d'th', yyyy"
                )
            outputformat.format(oldDate)
        } catch (e: Exception) {
            dateStr
        }

    }

    /**
     * Same parsing as getFormattedDate, but the output uses a two-digit day with no ordinal
     * suffix; unparsable input comes back unchanged.
     */
    fun getFormattedDateForFutureCourse(dateStr: String): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val oldDate = inputFormat.parse(dateStr)

            inputFormat.format(oldDate)
            val outputFormat = SimpleDateFormat("MMM dd, yyyy")
            outputFormat.format(oldDate)

        } catch (e: Exception) {
            dateStr
        }

    }

    /**
     * Produces the current device-local time in the same pattern the other helpers parse, so its
     * output can be fed back into them.
     */
    fun getCurrentTime(): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val c: Calendar = Calendar.getInstance()
        return inputFormat.format(c.getTime())
    }

    /**
     * The input is read as UTC and written in the device's default zone with a 12-hour clock and
     * AM/PM marker, so the displayed clock time moves by the device's UTC offset.
     */
    fun getAssignmentCompleteDate(dateStr: String): String{
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            val oldDate = inputFormat.parse(dateStr)

            val outputFormat = SimpleDateFormat("MMM dd yyyy | hh:mm a")
            outputFormat.timeZone = TimeZone.getDefault()
            outputFormat.format(oldDate)

        } catch (e: Exception) {
            dateStr
        }
    }


    /**
     * Picks the pattern by length: one hour (3,600,000 ms) or more shows hours. For example,
     * 3,725,000 ms gives "01:02:05" and 65,000 ms gives "01:05".
     */
    @SuppressLint("SimpleDateFormat")
    fun stringForTime(timeMs: Long): String {
        val date = Date(timeMs)
        val format = if (timeMs >= 3600000) {
            SimpleDateFormat("HH:mm:ss")
        } else {
            SimpleDateFormat("mm:ss")
        }
        // GMT keeps the device's zone offset from being added to what is really a duration, not a
        // point in time.
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(date)!!
    }

    /**
     * Builds "minutes:seconds" from whole minutes and the seconds left over; minutes are not
     * capped at 59 and seconds are not zero-padded. For example, 754,000 ms gives "12:34".
     */
    fun getDuration(milli: Long): String {
        val hms: String = (TimeUnit.MILLISECONDS.toMinutes(milli).toString() + ":"
                + (TimeUnit.MILLISECONDS.toSeconds(milli)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milli))))

        return hms
    }

    /**
     * Truncates toward zero, so 1,999 ms gives 1.
     */
    fun getSecFromMiliSec(milli: Long): Int {
        return TimeUnit.MILLISECONDS.toSeconds(milli).toInt()
    }

    fun getMiliSecFromSec(sec: Long): Long {
        return TimeUnit.SECONDS.toMillis(sec)
    }

    /**
     * Assigning the flag replaces any system UI flags set before, leaving only the
     * light-status-bar flag, which asks for dark status bar icons over the now transparent bar.
     */
    fun makeStatusBarTransparent(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Copies the content behind a content URI into the app cache under the provider's display name
     * and returns that file. A later copy with the same display name overwrites the earlier one.
     * Below API 26 it throws NotImplementedError instead of copying.
     */
    fun createFileFromContentUri(context: Context, fileUri: Uri): File {
        var fileName = ""

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The query cursor is closed by use; the display name is read from its first row.
            context.contentResolver?.query(fileUri, null, null, null)?.use { cursor ->

                val nameIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                fileName = cursor.getString(nameIndex)
            }


            context.contentResolver.getType(fileUri)

            val fileB = context.contentResolver!!.openInputStream(fileUri)!!
            // Only the last path segment of the provider's name is used
            val file = File(context.cacheDir!!, File(fileName).name)

            copyStreamToFile(fileB, file)
            fileB.close()

            return file
        } else {
            throw NotImplementedError("An operation is not implemented: VERSION.SDK_INT < O")
        }
    }


    /**
     * Streams the input into outputFile in 4 KB chunks, replacing any existing content. Both
     * streams are closed by use, even when a read or write throws, and the IOException then
     * reaches the caller.
     */
    @Throws(IOException::class)
    fun copyStreamToFile(inputStream: InputStream, outputFile: File) {

        inputStream.use { input ->
            FileOutputStream(outputFile).use { outputStream ->
                val buffer = ByteArray(4 * 1024)
                var read: Int

                // read returns -1 at end of stream, which ends the loop; a zero-byte read just
                // writes nothing and loops again.
                while (input.read(buffer).also { read = it } >= 0) {
                    outputStream.write(buffer, 0, read)
                }

                outputStream.flush()
            }
        }

    }

    /**
     * Lower-case suffixes that acceptExtension matches against.
     */
    private val extension = arrayOf("pdf", "jpg", "jpeg", "png", "mp3", "mp4", "wav")
    /**
     * Lower-cases the path and compares only its ending with each entry, so "Notes.PDF" passes and
     * "notes.txt" does not.
     */
    fun acceptExtension(pathname: String): Boolean {
        val path = pathname.toLowerCase()
        var v = false
        for (ext in extension) {
            if (path.endsWith(ext)) {
                v = true
                break
            }
        }
        return v
    }


    /**
     * Returns true only when courseStartDate lies after the present moment. Parse errors are
     * printed and treated as false, so an unreadable date counts as already started.
     */
    fun compareDates(courseStartDate: String): Boolean {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

            val c = Calendar.getInstance()
            // The current time goes through the same format and back, so both sides are compared
            // at whole-second precision in the same zone.
            val currentTime = format.format(c.time)


            val startDate: Date = format.parse(courseStartDate)
            val endDate: Date = format.parse(currentTime)
            startDate.after(endDate)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            false
        }


    }


    /**
     * Shows a bottom sheet with the instructor's name, title, photo, email, phone and bio, tinted
     * with the primary color. It cannot be cancelled by back press or outside touch, so ivCancel
     * is the only way to close it. With hasPermission true, tapping the phone opens an SMS screen
     * and tapping the email opens an email-app chooser; otherwise those views do nothing.
     */
    fun openInstructorInfoDialog(
        context: Context,
        instructor: Instructors,
        hasPermission: Boolean
    ) {
        val dialog = BottomSheetDialog(context, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ecourse_instructor_info)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val cl1: ConstraintLayout? = dialog.findViewById(R.id.cl1)
        (cl1?.background as GradientDrawable).setColor(Color.parseColor(PrefManager.primaryColor))


        val ivCancel: AppCompatImageView? = dialog.findViewById(R.id.ivCancel)
        val tvInstructorName: RobotoMediumTextView? = dialog.findViewById(R.id.tvInstructorName)
        tvInstructorName?.text = instructor.name
        val tvInstructorInfo: RobotoRegularTextView? = dialog.findViewById(R.id.tvInstructorInfo)
        tvInstructorInfo?.text = instructor.title
        val ivInstructorImage: CircleImageView? = dialog.findViewById(R.id.ivInstructorImage)
        // The image view must exist in the layout, since the !! throws if it is absent.
        Glide.with(context).load(instructor.image).into(ivInstructorImage!!)

        val viewC: View? = dialog.findViewById(R.id.viewC)
        val tvInstructorEmail: RobotoRegularTextView? = dialog.findViewById(R.id.tvInstructorEmail)
        tvInstructorEmail?.text = instructor.email
        val tvInstPhoneNo: RobotoRegularTextView? = dialog.findViewById(R.id.tvInstPhoneNo)
        tvInstPhoneNo?.text = instructor.phone

        val viewAM: View? = dialog.findViewById(R.id.viewAM)
        val tvStepDesc: RobotoRegularTextView? = dialog.findViewById(R.id.tvStepDesc)
        tvStepDesc?.text = instructor.bio

        viewC?.setBackgroundColor(Color.parseColor(PrefManager.primaryColor))
        viewAM?.setBackgroundColor(Color.parseColor(PrefManager.primaryColor))


        if (hasPermission) {
            tvInstPhoneNo?.setOnClickListener {
                try {
                    val sendIntent = Intent(Intent.ACTION_VIEW)
                    // The number goes in the "address" extra rather than in the URI; if no
                    // activity can handle the intent, the exception text is shown in an alert
                    // dialog.
                    sendIntent.data = Uri.parse("sms:")
                    sendIntent.putExtra(
                        "address", instructor.phone
                    )
                    context.startActivity(sendIntent)
                } catch (e: java.lang.Exception) {
                    AlertDialog.Builder(context).setMessage(e.message + "")
                        .setNeutralButton("OK") { p0, p1 ->
                            p0.dismiss()
                        }
                        .show()
                }
            }

            tvInstructorEmail?.setOnClickListener {
                val emailIntent =
                    Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", instructor.email, null))
                // Unlike the SMS path, this start is not wrapped in try/catch, so a failure here
                // propagates out of the click handler.
                context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"))

            }
        }


        ivCancel?.setOnClickListener {
            (dialog as Dialog).dismiss()
        }


        dialog.show()
    }

    /**
     * Uses the system display density, not a specific context's, and rounds to the nearest pixel;
     * at density 2.0, 5 dp gives 10 px.
     */
    fun convertDpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
    }


    /**
     * Estimates lines as the text's full pixel width divided by the view width, rounded up; 250 px
     * of text in a 100 px view gives 3. It ignores word wrapping and explicit line breaks, and
     * needs the view to be measured already.
     */
    fun countLines(textView: RobotoRegularTextView): Int {
        val lines: Int = Math.ceil(
            textView.paint.measureText(textView.text.toString()).toDouble() / textView.measuredWidth
        ).toInt()

        return lines
    }

    /**
     * Builds a two-layer progress look: layer 0 is a filled rounded rectangle inside a
     * ClipDrawable, layer 1 is a 3 px rounded outline in the same color drawn on top. The
     * ClipDrawable reveals its fill from the left in proportion to its level (0 to 10,000), so
     * level 5,000 fills the left half.
     */
    fun createDrawable(): Drawable {
        val cornerRadius = convertDpToPx(5).toFloat()


        val border = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                cornerRadius, cornerRadius, // Top-left
                cornerRadius, cornerRadius, // Top-right
                cornerRadius, cornerRadius, // Bottom-right
                cornerRadius, cornerRadius  // Bottom-left
            )
            setColor(Color.TRANSPARENT)
            setStroke(3, Color.parseColor(PrefManager.primaryColor))
        }

        val progressDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                cornerRadius, cornerRadius, // Top-left
                cornerRadius, cornerRadius, // Top-right
                cornerRadius, cornerRadius, // Bottom-right
                cornerRadius, cornerRadius  // Bottom-left
            )
            setColor(Color.parseColor(PrefManager.primaryColor))
        }

        val progressClipDrawable = ClipDrawable(
            progressDrawable,
            Gravity.LEFT,
            ClipDrawable.HORIZONTAL
        )

        return LayerDrawable(arrayOf(progressClipDrawable, border))
    }


    /**
     * Copies theme values into PrefManager. The primary color comes from AppUtils rather than from
     * themeInfo. The five color fields use !!, so a null in any of them throws
     * NullPointerException. Fields not yet assigned when that happens keep their previous values.
     */
    fun setPreferences(context: Context, themeInfo: ThemeInfo) {
        PrefManager.apply {
            primaryColor = AppUtils.getObvomexPrimaryColorCmsString(context)
            courseTitleColor = themeInfo.course_title_color!!
            textColor = themeInfo.text_color!!
            subTextColor = themeInfo.sub_text_color!!
            blackBoxColor = themeInfo.box_bg_color!!
            iconColor = themeInfo.icon_color!!
            // A missing course title falls back to "Virtual Learning"; the other name fields are
            // copied as they are, null included.
            courseTitle = themeInfo.course_title ?: "Virtual Learning"
            availableCourseTitle = themeInfo.available_course_name
            myCourseName = themeInfo.my_course_name
            instructorName = themeInfo.instructor_name
            lessonName = themeInfo.lesson_name
            stepName = themeInfo.steps_name

            assignMaxFileSize = themeInfo.assign_max_file_size
        }
    }

    /**
     * On API 24 and above, legacy mode is passed to keep the same block spacing as the
     * single-argument call used on older versions.
     */
    fun fromHtml(source: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(source)
        }
    }

    /**
     * Uses the short duration; the context passed in must be able to show a toast.
     */
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
