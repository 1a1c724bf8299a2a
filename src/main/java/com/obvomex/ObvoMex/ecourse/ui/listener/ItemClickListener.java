package com.obvomex.ObvoMex.ecourse.ui.listener;

/**
 * Taps on the course lists: a course not enrolled in, an enrolled one (its user course id and
 * whether it has started), a lesson by id, or a row by position. A screen overrides what it lists.
 */
public interface ItemClickListener {

    default void onCourseClick(int courseId) {
    }

    default void onMyCourseClick(int courseId, Integer userCourseId, boolean started) {
    }

    default void onLessonClick(int lessonId) {
    }

    default void onItemClick(int position) {
    }
}
