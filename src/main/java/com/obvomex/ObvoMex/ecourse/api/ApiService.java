package com.obvomex.ObvoMex.ecourse.api;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.ecourse.model.Available_Courses;
import com.obvomex.ObvoMex.ecourse.model.CourseStatus;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The e-course service: the courses on offer, the user's own courses with their progress,
 * enrolment, and the progress of a lesson step.
 */
public interface ApiService {

    @GET("v3/courses/{course_id}/status")
    Call<CourseStatus> getCheckCourseStatus(@Path("course_id") String courseId);

    @GET("v3/courses")
    Call<Available_Courses> getAvailableCourses();

    @GET("v3/courses/{course_id}")
    Call<Available_Courses.Result.Course> getCourseDetails(@Path("course_id") int courseId);

    @POST("v3/courses/{course_id}/enroll")
    Call<CourseStatus> enrollCourse(@Path("course_id") int courseId);

    /** type is one of MyCoursesType. */
    @GET("v3/user_courses")
    Call<Available_Courses> getMyCourses(@Query("type") String type);

    @GET("v3/user_courses/{user_course_id}")
    Call<Available_Courses.Result.Course> getMyCourseDetails(@Path("user_course_id") int userCourseId);

    /** Where playback of a step stopped (seconds), and whether the step is complete (1 or 0). */
    @FormUrlEncoded
    @POST("v3/lesson_steps/{lesson_step_id}/resume_completion")
    Call<JsonObject> sendPostResumeCompletion(@Path("lesson_step_id") int lessonStepId,
                                              @Field("resume_time") int resumeTime,
                                              @Field("is_completed") int isCompleted,
                                              @Field("score") int score,
                                              @Field("answer") String answer);
}
