/*
 * Checks whether the user is enrolled in a course and opens the matching course screen. run only
 * enqueues an asynchronous Retrofit call for courseId, so the thread ends before the reply
 * arrives. The callback dismisses the fragment's progress dialog and, on the UI thread, either
 * marks the course as the user's and starts MyCourseActivity, or clears that mark and starts
 * AvailableCourseActivity. A network error, a thrown exception and an unusable reply each end with
 * the dialog dismissed and a "Course not available" toast.
 */
package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.widget.Toast;

import com.obvomex.ObvoMex.ecourse.api.ApiClient;
import com.obvomex.ObvoMex.ecourse.model.CourseStatus;
import com.obvomex.ObvoMex.ecourse.ui.activity.AvailableCourseActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.MyCourseActivity;
import com.obvomex.ObvoMex.ecourse.util.PrefManager;

import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CourseStatusThread  extends Thread {
    /**
     * Sent as a string to the status call, and parsed to an int only on the not-enrolled path, so
     * it must hold a decimal integer such as "42" for that screen to open.
     */
    final String courseId;
    /**
     * Supplies the activity context, the UI-thread runner and the progress dialog that every
     * result path dismisses.
     */
    final BaseFragment fragment;

    CourseStatusThread(BaseFragment fragment, String courseId) {
        this.fragment = fragment;
        this.courseId = courseId;
    }

    @Override
    public void run() {
        try {
            com.obvomex.ObvoMex.ecourse.api.ApiClient.INSTANCE.getApiServiceTAMM().getCheckCourseStatus(courseId).enqueue(new Callback<CourseStatus>() {
                @Override
                public void onResponse(Call<CourseStatus> call, Response<CourseStatus> response) {
                    // body() is null for a non-2xx reply, and that null then fails at is_enrolled
                    // inside the try below and falls through to the toast.
                    final CourseStatus status = response.body();
                    fragment.runOnUiThread(() -> {
                        // Stuff that updates the UI

                        try {
                            fragment.dismissProgressDialog();
                            if (status.is_enrolled()) {
                                PrefManager.INSTANCE.setIsMyCourse1(fragment.getActivity(), true);
                                Intent intent = new Intent(fragment.getActivity(), MyCourseActivity.class);
                                intent.putExtra("courseId", status.getCourse_id());
                                intent.putExtra("userCourseId", status.getUser_course_id());
                                intent.putExtra("started", status.getStarted());
                                intent.putExtra("from", "home");
                                fragment.startActivity(intent);
                            } else {
                                PrefManager.INSTANCE.setIsMyCourse1(fragment.getActivity(), false);
                                Intent i = new Intent(fragment.getActivity(), AvailableCourseActivity.class);
                                // The not-enrolled screen gets the key "CourseId" as an int,
                                // unlike the "courseId" extra above; a non-numeric id throws here
                                // and shows the toast instead.
                                i.putExtra("CourseId", Integer.parseInt(courseId));
                                fragment.startActivity(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(fragment.getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(Call<CourseStatus> call, Throwable t) {
                    fragment.dismissProgressDialog();
                    call.cancel();
                    // The fragment may no longer have an activity by the time the call fails, and
                    // then the toast is skipped.
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only for errors raised while building or enqueuing the call, before any
            // callback can run.
            e.printStackTrace();
            fragment.runOnUiThread(() -> {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
