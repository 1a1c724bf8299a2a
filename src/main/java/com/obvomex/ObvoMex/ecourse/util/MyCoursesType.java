package com.obvomex.ObvoMex.ecourse.util;

/**
 * The kinds of the user's own courses, as the service names them.
 */
public enum MyCoursesType {
    current, upcoming, completed
}
