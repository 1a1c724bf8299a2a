package com.obvomex.ObvoMex.ecourse.model;

/**
 * The colours (as "#rrggbb") and names the client gives its course screens.
 */
public class ThemeInfo {
    public String course_title_color;
    public String text_color;
    public String sub_text_color;
    public String box_bg_color;
    public String icon_color;
    public String course_title;
    public String available_course_name;
    public String my_course_name;
    public String instructor_name;
    public String lesson_name;
    public String steps_name;
    /** Largest assignment upload, in MB. */
    public Integer assign_max_file_size;
}
