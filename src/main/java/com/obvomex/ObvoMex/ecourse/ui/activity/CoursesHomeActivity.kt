/*
 * Loads the available courses and saves the theme that comes with them, then draws the heading and
 * list in that theme. The user's current courses load only after that, and only for a signed-in
 * user, so their heading also uses the saved theme. A tap on either list sets the my-course flag
 * and opens the matching course screen.
 */
package com.obvomex.ObvoMex.ecourse.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.api.ApiClient
import com.obvomex.ObvoMex.ecourse.ui.adaptors.AvailableCoursesAdaptor
import com.obvomex.ObvoMex.ecourse.ui.adaptors.MyCourseAdaptor
import com.obvomex.ObvoMex.ecourse.ui.listener.ItemClickListener
import com.obvomex.ObvoMex.ecourse.util.MyCoursesType
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.showToast

/**
 * The courses home (CTA "clp"): the courses on offer and the user's current courses, drawn in the
 * client's course theme. A course opens its detail, or the user's own course screen.
 */
class CoursesHomeActivity : ECourseBaseActivity(), ItemClickListener {

    /**
     * Created in onCreate before any load starts, so loadMyCourses can always fill it.
     */
    private lateinit var myCourseAdaptor: MyCourseAdaptor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_courses_home)
        setToolbar(false)
        setScreenTitle(PrefManager.courseTitle)
        myCourseAdaptor = MyCourseAdaptor(this, this)
        findViewById<RecyclerView>(R.id.rvMyCourses).apply {
            layoutManager = LinearLayoutManager(this@CoursesHomeActivity, RecyclerView.HORIZONTAL, false)
            adapter = myCourseAdaptor
        }
        loadCourses()
    }

    private fun loadCourses() {
        showProgressDialog()
        // The progress dialog is dismissed on every answer, whether it succeeded or not.
        ApiClient.apiServiceTAMM.getAvailableCourses().whenDone { body ->
            dismissProgressDialog1()
            val result = body?.result
            if (result == null) {
                showToast(getString(R.string.something_went_wrong))
                return@whenDone
            }
            // The theme must be saved first: the title, background and text colours read just
            // below come from PrefManager and would otherwise keep older values.
            result.theme_info?.let { Utilities.setPreferences(this, it) }
            setScreenTitle(PrefManager.courseTitle)
            findViewById<View>(R.id.clMain).setBackgroundColor(Color.parseColor(PrefManager.backgroundColor))
            findViewById<TextView>(R.id.tvAvailableCourses).apply {
                text = PrefManager.availableCourseTitle ?: getString(R.string.ecourse_available_courses)
                setTextColor(Color.parseColor(PrefManager.textColor))
            }
            findViewById<RecyclerView>(R.id.rvAvailableCourses).apply {
                layoutManager = LinearLayoutManager(this@CoursesHomeActivity, RecyclerView.HORIZONTAL, false)
                // A new adapter is set on each load, holding the list from this answer.
                adapter = AvailableCoursesAdaptor(this@CoursesHomeActivity, result.courses, this@CoursesHomeActivity)
            }
            // Guests never request their own courses, so that heading stays as the layout sets it.
            if (!AppSession.getInstance().mainUser.isGuest) loadMyCourses()
        }
    }

    private fun loadMyCourses() {
        // A failure gives an empty list here, which hides the heading and empties the row.
        ApiClient.apiServiceTAMM.getMyCourses(MyCoursesType.current.toString()).whenDone { body ->
            val courses = body?.result?.courses.orEmpty()
            findViewById<TextView>(R.id.tvMyCourses).apply {
                visibility = if (courses.isEmpty()) View.GONE else View.VISIBLE
                text = PrefManager.myCourseName ?: getString(R.string.ecourse_my_courses)
                setTextColor(Color.parseColor(PrefManager.textColor))
            }
            myCourseAdaptor.setMyCourses(courses)
        }
    }

    override fun onCourseClick(courseId: Int) {
        // Sets the flag to false before opening, so the course screen is not treated as the user's
        // own.
        PrefManager.setIsMyCourse1(this, false)
        startActivity(Intent(this, AvailableCourseActivity::class.java).putExtra("CourseId", courseId))
    }

    override fun onMyCourseClick(courseId: Int, userCourseId: Int?, started: Boolean) {
        PrefManager.setIsMyCourse1(this, true)
        // These three extras are the ones MyCourseActivity reads.
        startActivity(
            Intent(this, MyCourseActivity::class.java).putExtra("courseId", courseId)
                .putExtra("userCourseId", userCourseId).putExtra("started", started)
        )
    }
}
