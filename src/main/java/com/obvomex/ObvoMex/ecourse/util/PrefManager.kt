package com.obvomex.ObvoMex.ecourse.util

import android.content.Context

/**
 * What the course screens share: the theme colours (as "#rrggbb") and names from the client's
 * course theme (Utilities.setPreferences), and whether the course open is the user's own, which
 * is also kept in the app's preferences.
 */
object PrefManager {

    private const val PREFS = "ecourse_prefs"
    private const val IS_MY_COURSE = "is_my_course"

    var primaryColor: String = "#1E88E5"
    var backgroundColor: String = "#FFFFFF"
    var textColor: String = "#212121"
    var subTextColor: String = "#757575"
    var courseTitleColor: String = "#FFFFFF"
    var blackBoxColor: String = "#000000"
    var iconColor: String = "#757575"
    var courseTitle: String = "Virtual Learning"
    var availableCourseTitle: String? = null
    var myCourseName: String? = null
    var instructorName: String? = null
    var lessonName: String? = null
    var stepName: String? = null
    var assignMaxFileSize: Int? = null
    var isMyCourse: Boolean = false

    fun setIsMyCourse1(context: Context, isMyCourse: Boolean) {
        this.isMyCourse = isMyCourse
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(IS_MY_COURSE, isMyCourse).apply()
    }
}
