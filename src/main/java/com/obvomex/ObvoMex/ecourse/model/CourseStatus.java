package com.obvomex.ObvoMex.ecourse.model;

/**
 * Whether the user is enrolled in a course, and the ids the enrolled course screen opens with.
 */
public class CourseStatus {

    private boolean is_enrolled;
    private int course_id;
    private Integer user_course_id;
    private boolean started;

    public boolean is_enrolled() {
        return is_enrolled;
    }

    public int getCourse_id() {
        return course_id;
    }

    public Integer getUser_course_id() {
        return user_course_id;
    }

    public boolean getStarted() {
        return started;
    }
}
