/*
 * Loads one course's details by the "CourseId" extra, draws them in the stored course theme, and
 * keeps the body in course for lesson taps and enrolment. A lesson tap sends the lesson's first
 * step that has a URL, as JSON, to the video player. Enrolment needs a loaded course and a user
 * who is not a guest. On success it sets the my-course flag, opens MyCourseActivity with the ids
 * the service returned, and closes this screen.
 */
package com.obvomex.ObvoMex.ecourse.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.api.ApiClient
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.ecourse.ui.adaptors.AvailableCourseLessonAdaptor
import com.obvomex.ObvoMex.ecourse.ui.listener.ItemClickListener
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.showToast

/**
 * A course the user is not enrolled in ("CourseId"): its picture, description, instructors and
 * lessons. Only free lessons open (their first video plays without progress); enrolling, for a
 * signed-in user, opens the user's own course screen (a course with paid lessons once purchased).
 */
class AvailableCourseActivity : ECourseBaseActivity(), ItemClickListener {

    /**
     * Null until the details arrive; before then onLessonClick shows its toast and enroll returns
     * at once.
     */
    private var course: Available_Courses.Result.Course? = null
    private lateinit var lessonAdaptor: AvailableCourseLessonAdaptor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_course)
        setToolbar(false)
        setScreenTitle(PrefManager.courseTitle)
        // Color.parseColor throws IllegalArgumentException when the stored colour can't be parsed.
        findViewById<View>(R.id.clMain).setBackgroundColor(Color.parseColor(PrefManager.backgroundColor))
        lessonAdaptor = AvailableCourseLessonAdaptor(this, this)
        findViewById<RecyclerView>(R.id.rvLessons).apply {
            layoutManager = LinearLayoutManager(this@AvailableCourseActivity)
            adapter = lessonAdaptor
        }
        findViewById<TextView>(R.id.tvEnroll).setOnClickListener { enroll() }
        showProgressDialog()
        // A missing extra requests course 0.
        ApiClient.apiServiceTAMM.getCourseDetails(intent.getIntExtra("CourseId", 0)).whenDone { body ->
            if (isFinishing || isDestroyed) return@whenDone
            dismissProgressDialog1()
            // A failed call and an error answer both give null here, so either one closes the
            // screen after the toast.
            if (body == null) {
                showToast("Course not available")
                finish()
                return@whenDone
            }
            course = body
            findViewById<TextView>(R.id.tvCourseTitle).apply {
                text = body.title
                setTextColor(Color.parseColor(PrefManager.textColor))
            }
            findViewById<TextView>(R.id.tvCourseDesc).apply {
                text = Utilities.fromHtml(body.description ?: "")
                setTextColor(Color.parseColor(PrefManager.subTextColor))
            }
            Glide.with(this).load(body.images.thumbnail.original_url).into(findViewById<ImageView>(R.id.ivCourseImage))
            findViewById<TextView>(R.id.tvInstructor).apply {
                // Only the first instructor is shown; with none, the label is hidden and its click
                // does nothing.
                val instructor = body.instructors.firstOrNull()
                visibility = if (instructor == null) View.GONE else View.VISIBLE
                text = instructor?.name
                setOnClickListener { instructor?.let { Utilities.openInstructorInfoDialog(this@AvailableCourseActivity, it, false) } }
            }
            lessonAdaptor.setCourseCategories(body.lessons)
        }
    }

    override fun onLessonClick(lessonId: Int) {
        // Finds the lesson by id, then its first step with a non-null url; a missing lesson, a
        // lesson with no steps, or one with only url-less steps all give null.
        val step = course?.lessons?.firstOrNull { it.id == lessonId }?.steps?.firstOrNull { it.url != null }
        if (step == null) {
            showToast("Lesson not available")
            return
        }
        startActivity(Intent(this, ECourseVideoPlayerActivity::class.java).putExtra("VideoStep", Gson().toJson(step)))
    }

    private fun enroll() {
        val course = course ?: return
        if (!checkGuestUserWithWarning()) return
        showProgressDialog()
        // whenDone calls onError before onBody, so reason is already set when the result is
        // checked below.
        var reason: String? = null
        ApiClient.apiServiceTAMM.enrollCourse(course.id).whenDone({ reason = it }) { status ->
            dismissProgressDialog1()
            // An answer that says the user is not enrolled is treated as a failure too.
            if (status == null || !status.is_enrolled()) {
                showToast(reason ?: getString(R.string.something_went_wrong))
                return@whenDone
            }
            PrefManager.setIsMyCourse1(this, true)
            startActivity(
                Intent(this, MyCourseActivity::class.java).putExtra("courseId", status.course_id)
                    .putExtra("userCourseId", status.user_course_id).putExtra("started", status.started)
            )
            // Finishing keeps Back from returning to the not-enrolled view of a course the user
            // now has.
            finish()
        }
    }
}
