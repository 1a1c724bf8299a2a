/*
 * Stand-in for the app's own back end (which can't be had): the e-course service, under "ecourse/".
 * Courses ("courses": lessons with their steps, quiz questions included) and the theme come from
 * the seed; enrolments are kept in "user_courses" (the e-course client sends no user, so they are
 * the device user's), step progress in "step_progress" (by lesson step id). A course with a lesson
 * that is not free is sold: enrolling needs its payment ("course_payments", by course id), which
 * only a payment service records, and none runs beside this server, so it answers unpaid (402).
 */
package com.obvomex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class EcourseRoutes implements Routes {

    private static final String P = "ecourse/", COURSES = "courses", USER_COURSES = "user_courses",
            PROGRESS = "step_progress", PAYMENTS = "course_payments";

    @Override
    public void install(Router r) {
        r.get(P + "v3/courses", this::available);
        r.get(P + "v3/courses/%s", req -> course(req, course(req, req.id(0)), null));
        r.get(P + "v3/courses/%s/status", req -> status(req, req.id(0)));
        r.post(P + "v3/courses/%s/enroll", this::enroll);
        r.get(P + "v3/user_courses", this::myCourses);
        r.get(P + "v3/user_courses/%s", this::myCourse);
        r.post(P + "v3/lesson_steps/%s/resume_completion", this::progress);
    }

    private static JsonObject course(Req req, String id) {
        JsonObject course = req.store.get(COURSES, id);
        if (course == null) throw Reply.error(404, "Course not available");
        return course;
    }

    private static JsonObject enrolment(Req req, String courseId) {
        return req.store.first(USER_COURSES, "course_id", Long.parseLong(courseId));
    }

    /** Whether the course may be followed in full: it has no lesson that is not free, or it is paid for. */
    private static boolean purchased(Req req, JsonObject course) {
        if (req.store.get(PAYMENTS, Store.idOf(course)) != null) return true;
        if (course.has("lessons")) for (JsonElement l : course.getAsJsonArray("lessons")) {
            if (!l.getAsJsonObject().has("free") || !l.getAsJsonObject().get("free").getAsBoolean()) return false;
        }
        return true;
    }

    private Object available(Req req) {
        JsonArray courses = new JsonArray();
        for (JsonObject c : req.store.list(COURSES)) courses.add(course(req, c, null));
        JsonObject result = new JsonObject();
        result.add("courses", courses);
        JsonObject theme = req.store.list("course_themes").stream().findFirst().orElse(null);
        if (theme != null) result.add("theme_info", theme);
        return Reply.wrap("result", result);
    }

    /** A course as sent: whether it is purchased, the user's enrolment and, when enrolled, the progress of its lessons. */
    private static JsonObject course(Req req, JsonObject stored, JsonObject enrolment) {
        JsonObject course = stored.deepCopy();
        if (enrolment == null) enrolment = enrolment(req, Store.idOf(stored));
        int lessonsDone = 0, lessons = 0;
        JsonArray lessonList = course.has("lessons") ? course.getAsJsonArray("lessons") : new JsonArray();
        for (JsonElement l : lessonList) {
            JsonObject lesson = l.getAsJsonObject();
            int total = 0, done = 0;
            String completedAt = null;
            if (lesson.has("steps")) for (JsonElement s : lesson.getAsJsonArray("steps")) {
                JsonObject step = s.getAsJsonObject();
                JsonObject progress = req.store.get(PROGRESS, step.get("lesson_step_id").getAsString());
                boolean complete = enrolment != null && progress != null && progress.get("is_completed").getAsInt() == 1;
                step.addProperty("isComplete", complete);
                total++;
                if (complete) done++;
                if (complete && progress.has("completed_at") && (completedAt == null
                        || progress.get("completed_at").getAsString().compareTo(completedAt) > 0)) completedAt = progress.get("completed_at").getAsString();
            }
            boolean completed = total > 0 && done == total;
            lesson.addProperty("total_steps", total);
            lesson.addProperty("completed_steps", done);
            lesson.addProperty("is_completed", completed);
            if (completed) lesson.addProperty("completed_at", completedAt);
            lessons++;
            if (completed) lessonsDone++;
        }
        course.addProperty("total_lesson", lessons);
        course.addProperty("completed_lesson", lessonsDone);
        course.addProperty("completed_per", lessons == 0 ? 0 : lessonsDone * 100.0 / lessons);
        course.addProperty("purchased", purchased(req, stored));
        if (enrolment != null) {
            course.add("user_course_id", enrolment.get("id"));
            course.add("started", enrolment.get("started"));
        }
        return course;
    }

    private static JsonObject status(Req req, String courseId) {
        JsonObject course = course(req, courseId);
        JsonObject enrolment = enrolment(req, courseId);
        JsonObject status = new JsonObject();
        status.addProperty("is_enrolled", enrolment != null);
        status.add("course_id", course.get("id"));
        if (enrolment != null) {
            status.add("user_course_id", enrolment.get("id"));
            status.add("started", enrolment.get("started"));
        }
        return status;
    }

    private Object enroll(Req req) {
        JsonObject course = course(req, req.id(0));
        if (!purchased(req, course)) throw Reply.error(402, "This course must be purchased first.");
        if (enrolment(req, req.id(0)) == null) {
            JsonObject enrolment = new JsonObject();
            enrolment.add("course_id", course.get("id"));
            enrolment.addProperty("started", false);
            req.store.create(USER_COURSES, enrolment);
        }
        return status(req, req.id(0));
    }

    private Object myCourses(Req req) {
        String type = req.query("type");
        String now = LocalDateTime.now().withNano(0).toString();
        JsonArray courses = new JsonArray();
        for (JsonObject enrolment : req.store.list(USER_COURSES)) {
            JsonObject stored = req.store.get(COURSES, enrolment.get("course_id").getAsString());
            if (stored == null) continue;
            JsonObject course = course(req, stored, enrolment);
            boolean upcoming = course.has("start_date") && !course.get("start_date").isJsonNull()
                    && course.get("start_date").getAsString().compareTo(now) > 0;
            boolean completed = course.get("total_lesson").getAsInt() > 0
                    && course.get("completed_lesson").getAsInt() == course.get("total_lesson").getAsInt();
            String kind = completed ? "completed" : upcoming ? "upcoming" : "current";
            if (type == null || type.equals(kind)) courses.add(course);
        }
        JsonObject result = new JsonObject();
        result.add("courses", courses);
        return Reply.wrap("result", result);
    }

    private Object myCourse(Req req) {
        JsonObject enrolment = req.store.get(USER_COURSES, req.id(0));
        if (enrolment == null) throw Reply.error(404, "Course not available");
        return course(req, course(req, enrolment.get("course_id").getAsString()), enrolment);
    }

    /** Records where a step's playback stopped and whether (since when) it is complete; the course is started. */
    private Object progress(Req req) {
        JsonObject old = req.store.get(PROGRESS, req.id(0));
        JsonObject progress = new JsonObject();
        progress.addProperty("id", req.id(0));
        progress.addProperty("resume_time", Integer.parseInt(req.param("resume_time")));
        progress.addProperty("is_completed", Integer.parseInt(req.param("is_completed")));
        progress.addProperty("score", Integer.parseInt(req.param("score")));
        if (progress.get("is_completed").getAsInt() == 1) progress.addProperty("completed_at", old != null && old.has("completed_at")
                ? old.get("completed_at").getAsString() : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        req.store.put(PROGRESS, progress);
        for (JsonObject enrolment : req.store.list(USER_COURSES)) {
            JsonObject course = req.store.get(COURSES, enrolment.get("course_id").getAsString());
            if (course == null || !course.toString().contains("\"lesson_step_id\":" + req.id(0) + ",")
                    && !course.toString().contains("\"lesson_step_id\":" + req.id(0) + "}")) continue;
            JsonObject changes = new JsonObject();
            changes.addProperty("started", true);
            req.store.update(USER_COURSES, Store.idOf(enrolment), changes);
        }
        return Reply.wrap("message", new com.google.gson.JsonPrimitive("Progress saved"));
    }
}
