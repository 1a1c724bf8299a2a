package com.obvomex.ObvoMex.ecourse;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ecourse.ui.activity.AvailableCourseActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.ECourseVideoPlayerActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.MyCourseActivity;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The course detail and the enrolled course against the stand-in server's seeded course 701 (lesson 1 free, lesson 2 paid). */
@RunWith(RobolectricTestRunner.class)
public class EcourseTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** A signed-in user's course screen. */
    private static AvailableCourseActivity openCourse() throws Exception {
        resetServer();
        signIn(user("learner"));
        ActivityController<AvailableCourseActivity> c = Robolectric.buildActivity(AvailableCourseActivity.class,
                new Intent().putExtra("CourseId", 701)).setup();
        RecyclerView lessons = c.get().findViewById(R.id.rvLessons);
        StandInServer.idleUntil(() -> lessons.getAdapter().getItemCount() == 2, 5000);
        lessons.measure(0, 0);
        lessons.layout(0, 0, 1080, 2000);
        return c.get();
    }

    @Test
    public void freeLessonPlaysItsVideo() throws Exception {
        AvailableCourseActivity activity = openCourse();
        RecyclerView lessons = activity.findViewById(R.id.rvLessons);
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ECourseVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lockedLessonIsRefused() throws Exception {
        AvailableCourseActivity activity = openCourse();
        RecyclerView lessons = activity.findViewById(R.id.rvLessons);
        View paid = lessons.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ivLock).getVisibility());
        paid.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPaidCourseIsNotEnrolledUnpaidAndItsPaidLessonStaysLocked() throws Exception {
        AvailableCourseActivity activity = openCourse();
        activity.findViewById(R.id.tvEnroll).performClick();
        StandInServer.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Store.get().list("user_courses").isEmpty());

        // an enrolment the server already holds opens the course, but not its paid lesson
        JsonObject enrolment = new JsonObject();
        enrolment.addProperty("course_id", 701);
        enrolment.addProperty("started", false);
        int id = Integer.parseInt(Store.idOf(Store.get().create("user_courses", enrolment)));
        MyCourseActivity course = Robolectric.buildActivity(MyCourseActivity.class, new Intent().putExtra("userCourseId", id)).setup().get();
        RecyclerView lessons = course.findViewById(R.id.rvLessons);
        StandInServer.idleUntil(() -> lessons.getAdapter().getItemCount() == 2, 5000);
        lessons.measure(0, 0);
        lessons.layout(0, 0, 1080, 2000);
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("This lesson is locked", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
