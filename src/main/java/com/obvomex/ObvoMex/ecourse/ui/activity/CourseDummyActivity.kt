package com.obvomex.ObvoMex.ecourse.ui.activity

import android.os.Bundle
import com.obvomex.ObvoMex.ui.CTAButtonHandler

/**
 * Opened with a course id (in the "bundleData" bundle, "courseId"): looks up whether the user is
 * enrolled and opens the user's course or the course's detail, as the course CTA does.
 */
class CourseDummyActivity : ECourseBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val courseId = intent.getBundleExtra("bundleData")?.getString("courseId")
        if (courseId != null) CTAButtonHandler.getCheckCourseStatus(courseId, this)
        finish()
    }
}
