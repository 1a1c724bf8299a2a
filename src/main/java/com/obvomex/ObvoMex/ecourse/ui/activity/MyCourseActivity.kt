/*
 * Shows an enrolled course by reloading its details from "userCourseId" on every resume, so
 * progress made in a step shows on return. A tapped lesson must pass the lock and empty checks
 * before its steps are listed in a dialog. A chosen quiz step opens its result only if some
 * question has an answer; any other step opens the video player. Steps travel as JSON extras.
 */
package com.obvomex.ObvoMex.ecourse.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.api.ApiClient
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.ecourse.ui.adaptors.MyCourseLessonAdaptor
import com.obvomex.ObvoMex.ecourse.ui.listener.ItemClickListener
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.showToast

/**
 * A course the user is enrolled in ("courseId", "userCourseId", "started"): its lessons with the
 * user's progress. A lesson lists its steps, unless it is locked (not free, in a course not
 * purchased); a video step plays (and reports progress), an answered quiz step shows its result.
 */
class MyCourseActivity : ECourseBaseActivity(), ItemClickListener {

    private var course: Available_Courses.Result.Course? = null
    private lateinit var lessonAdaptor: MyCourseLessonAdaptor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)
        setToolbar(false)
        // The screen title prefers the my-courses name, then falls back to the course title.
        setScreenTitle(PrefManager.myCourseName ?: PrefManager.courseTitle)
        findViewById<View>(R.id.clMain).setBackgroundColor(Color.parseColor(PrefManager.backgroundColor))
        lessonAdaptor = MyCourseLessonAdaptor(this, this)
        findViewById<RecyclerView>(R.id.rvLessons).apply {
            layoutManager = LinearLayoutManager(this@MyCourseActivity)
            adapter = lessonAdaptor
        }
    }

    override fun onResume() {
        super.onResume()
        // A missing extra requests user course 0.
        val userCourseId = intent.getIntExtra("userCourseId", 0)
        ApiClient.apiServiceTAMM.getMyCourseDetails(userCourseId).whenDone { body ->
            if (body == null) {
                showToast("Course not available")
                return@whenDone
            }
            course = body
            findViewById<TextView>(R.id.tvCourseTitle).apply {
                text = body.title
                setTextColor(Color.parseColor(PrefManager.textColor))
            }
            lessonAdaptor.setCourseCategories(body.lessons, false)
        }
    }

    override fun onItemClick(position: Int) {
        // position indexes the loaded lessons; a tap before the load, or one out of range, is
        // ignored.
        val lesson = course?.lessons?.getOrNull(position) ?: return
        // For example, a lesson with free false in a course with purchased false shows the toast,
        // while a free lesson opens either way.
        if (!lesson.free && course?.purchased != true) {
            showToast("This lesson is locked")
            return
        }
        if (lesson.steps.isEmpty()) {
            showToast("No steps in this lesson yet")
            return
        }
        AlertDialog.Builder(this)
            .setTitle(lesson.title)
            .setItems(lesson.steps.map { it.title ?: "" }.toTypedArray()) { _, which -> openStep(lesson.steps[which]) }
            .show()
    }

    private fun openStep(step: Available_Courses.Result.Course.Lessons.Steps) {
        // Any step_type other than "quiz", null included, is treated as a video.
        if (step.step_type == "quiz") {
            // One answered question is enough to open the result.
            if (step.questions.none { it.selectedOption != null }) {
                showToast("This quiz has not been answered yet")
                return
            }
            startActivity(Intent(this, QuizResultActivity::class.java).putExtra("QuizStep", Gson().toJson(step)))
        } else {
            startActivity(Intent(this, ECourseVideoPlayerActivity::class.java).putExtra("VideoStep", Gson().toJson(step)))
        }
    }
}
