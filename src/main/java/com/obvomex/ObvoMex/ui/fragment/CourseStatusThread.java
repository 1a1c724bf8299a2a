/*
 * Starts the course-status request for one course id through the e-course ApiClient and leaves the
 * reply to CourseStatusCallback.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.widget.Toast;

import com.obvomex.ObvoMex.ecourse.api.ApiClient;

class CourseStatusThread extends Thread {

    final FeaturedFeedListFragment fragment;
    /**
     * Course id as a String; it is sent as is and parsed to an int only when opening
     * AvailableCourseActivity.
     */
    final String id;

    CourseStatusThread(FeaturedFeedListFragment fragment,String id){
        super();
        this.fragment=fragment;
        this.id=id;
    }

    @Override
    public void run() {
        try {
            // Only errors raised while building the call land in the catch; the request itself
            // runs asynchronously.
            ApiClient.INSTANCE.getApiServiceTAMM()
                    .getCheckCourseStatus(id)
                    .enqueue(new CourseStatusCallback(this));
        }
        catch (Exception e){
            e.printStackTrace();
            this.fragment.runOnUiThread(() -> {
                this.fragment.dismissProgressDialog();
                Toast.makeText(this.fragment.getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
            });
        }

    }
}
