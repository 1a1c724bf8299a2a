package com.obvomex.ObvoMex.ecourse.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of courses as the e-course service sends it (the available courses, or the user's own
 * of one type), with the theme the course screens are drawn in. A course's lessons and their
 * steps come with a single course.
 */
public class Available_Courses {

    public Result result;

    public static class Result {

        public List<Course> courses = new ArrayList<>();
        public ThemeInfo theme_info;

        public static class Course {
            public int id;
            public String title;
            public String description;
            public boolean hide_title;
            public Images images = new Images();
            /** Set when the user is enrolled. */
            public Integer user_course_id;
            public boolean started;
            public String start_date;
            public String completed_date;
            public int total_lesson;
            public int completed_lesson;
            public double completed_per;
            /** Bought, or with nothing to buy: its lessons that are not free open too. */
            public boolean purchased;
            public List<Instructors> instructors = new ArrayList<>();
            public List<Lessons> lessons = new ArrayList<>();

            public static class Images {
                public Thumbnail thumbnail = new Thumbnail();

                public static class Thumbnail {
                    public String original_url;
                }
            }

            public static class Lessons {
                public int id;
                public String title;
                public String thumbnail;
                /** A lesson that is not free is locked until the course is purchased. */
                public boolean free;
                public boolean is_completed;
                public String completed_at;
                public int total_steps;
                public int completed_steps;
                public List<Steps> steps = new ArrayList<>();

                public static class Steps {
                    public int id;
                    public int lesson_step_id;
                    public String title;
                    public String description;
                    /** "video" or "quiz". */
                    public String step_type;
                    public String url;
                    /** 7 is YouTube, 8 an IVS stream, anything else a stream ExoPlayer plays. */
                    public Integer player;
                    public boolean isComplete;
                    public List<Questions> questions = new ArrayList<>();

                    public static class Questions {
                        public int id;
                        public String title;
                        public List<Options> options = new ArrayList<>();
                        /** The option the user chose; null while unanswered. */
                        public Options selectedOption;

                        public static class Options {
                            public int id;
                            public String description;
                            public boolean correct;
                        }
                    }
                }
            }
        }
    }
}
