/*
 * Routes a course tapped in FeaturedFeedListFragment to an e-course screen based on the enrollment
 * status returned for it. Enrolled users go to MyCourseActivity with the course and user-course
 * ids. Others go to AvailableCourseActivity with the id held by CourseStatusThread. A PrefManager
 * flag records which case applied.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.obvomex.ObvoMex.ecourse.model.CourseStatus;
import com.obvomex.ObvoMex.ecourse.ui.activity.AvailableCourseActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.MyCourseActivity;
import com.obvomex.ObvoMex.ecourse.util.PrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CourseStatusCallback implements Callback<CourseStatus>{

    final CourseStatusThread thread;

    CourseStatusCallback(CourseStatusThread thread){
        this.thread=thread;
    }

    @Override
    public void onResponse(Call<CourseStatus> call, Response<CourseStatus> response) {
        // The body is read before switching threads and without an isSuccessful check. An error
        // response leaves it null, so the enrolled test throws inside the try and the toast is
        // shown.
        CourseStatus course=response.body();

        thread.fragment.runOnUiThread(()->{
            try {
                this.thread.fragment.dismissProgressDialog();
                if (course.is_enrolled()== true) {
                    PrefManager.INSTANCE.setIsMyCourse1(thread.fragment.getActivity(), true);
                    Intent intent = new Intent(thread.fragment.getActivity(), MyCourseActivity.class);
                    intent.putExtra("courseId", course.getCourse_id());
                    intent.putExtra("userCourseId", course.getUser_course_id());
                    intent.putExtra("started", course.getStarted());
                    intent.putExtra("from", "home");
                    this.thread.fragment.startActivity(intent);
                } else {
                    PrefManager.INSTANCE.setIsMyCourse1(thread.fragment.getActivity(), false);
                    Intent intent = new Intent(thread.fragment.getActivity(), AvailableCourseActivity.class);
                    // The course id kept as a String is parsed here; a non-numeric id raises
                    // NumberFormatException, which the catch turns into the same toast.
                    intent.putExtra("CourseId", Integer.parseInt(this.thread.id));
                    this.thread.fragment.startActivity(intent);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(thread.fragment.getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onFailure(Call<CourseStatus> call, Throwable t) {
        // On a network failure the dialog is closed directly, and the toast needs an attached
        // activity.
        this.thread.fragment.dismissProgressDialog();
        call.cancel();
        if (this.thread.fragment.getActivity() != null) {
            Toast.makeText(this.thread.fragment.getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
        }
    }
}
