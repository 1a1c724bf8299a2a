package com.obvomex.ObvoMex.ecourse;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ecourse.ui.activity.AvailableCourseActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.CoursesHomeActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.ECourseVideoPlayerActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.MyCourseActivity;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The course detail (from the home's course CTAs) and the enrolled course against the stand-in server's seeded course 701 (lesson 1 free, lesson 2 paid). */
@RunWith(RobolectricTestRunner.class)
public class EcourseTest {

    @BeforeClass
    public static void server() {
        // Started once for all tests; each test clears the server's data itself through
        // resetServer in openCourse.
        StandInServer.start();
    }

    /** A signed-in user's course screen, from the home's CTA button with this title: the courses (then the course's row) or the course. */
    private static AvailableCourseActivity openCourse(String cta) throws Exception {
        // Resetting before sign-in means the new user and any enrolments start from the seeded
        // data, not from an earlier test.
        resetServer();
        signIn(user("learner"));
        Activity from = MediaTestSupport.home(cta);
        MediaTestSupport.tap(from, cta);
        // Only the "Courses" CTA goes through the course list; any other title is expected to open
        // the course detail directly.
        if (cta.equals("Courses")) {
            from = MediaTestSupport.next(from, CoursesHomeActivity.class);
            // Waiting for the course title first makes sure the list has loaded, so the thumbnail
            // is there to click.
            MediaTestSupport.waitFor(from, "Playing the Game");
            from.findViewById(R.id.ivCourseThumbnail).performClick(); // the course's tile, under its title
        }
        AvailableCourseActivity c = MediaTestSupport.next(from, AvailableCourseActivity.class);
        RecyclerView lessons = c.findViewById(R.id.rvLessons);
        // Lessons arrive asynchronously; this idles for up to 5000 ms until both the free and the
        // paid lesson are in the adapter.
        StandInServer.idleUntil(() -> lessons.getAdapter().getItemCount() == 2, 5000);
        // Without a measure and layout pass on a 1080 by 2000 box, the list creates no row views
        // and findViewHolderForAdapterPosition would return null for positions 0 and 1.
        lessons.measure(0, 0);
        lessons.layout(0, 0, 1080, 2000);
        return c;
    }

    @Test
    public void freeLessonPlaysItsVideo() throws Exception {
        AvailableCourseActivity activity = openCourse("Courses");
        RecyclerView lessons = activity.findViewById(R.id.rvLessons);
        // Position 0 is the free lesson, so its click should start the video player.
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ECourseVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lockedLessonIsRefused() throws Exception {
        AvailableCourseActivity activity = openCourse("Playing the Game");
        RecyclerView lessons = activity.findViewById(R.id.rvLessons);
        // Position 1 is the paid lesson: its lock icon is shown and its click starts no activity.
        View paid = lessons.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ivLock).getVisibility());
        paid.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPaidCourseIsNotEnrolledUnpaidAndItsPaidLessonStaysLocked() throws Exception {
        AvailableCourseActivity activity = openCourse("Playing the Game");
        activity.findViewById(R.id.tvEnroll).performClick();
        // The enrol request is answered asynchronously, so the refusal toast may appear only after
        // some idling.
        StandInServer.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("This course must be purchased first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refused enrolment leaves no row in user_courses.
        assertTrue(Store.get().list("user_courses").isEmpty());

        // an enrolment the server already holds: the home's button opens the course, but not its paid lesson
        JsonObject enrolment = new JsonObject();
        // Writing the enrolment into the Store skips purchase entirely; started is false, so the
        // course has not been begun.
        enrolment.addProperty("course_id", 701);
        enrolment.addProperty("started", false);
        Store.get().create("user_courses", enrolment);
        // A fresh home screen reads the new enrolment, so the same CTA now opens MyCourseActivity
        // instead of the course detail.
        HomeActivity home = MediaTestSupport.home("Playing the Game");
        MediaTestSupport.tap(home, "Playing the Game");
        MyCourseActivity course = MediaTestSupport.next(home, MyCourseActivity.class);
        RecyclerView lessons = course.findViewById(R.id.rvLessons);
        StandInServer.idleUntil(() -> lessons.getAdapter().getItemCount() == 2, 5000);
        lessons.measure(0, 0);
        lessons.layout(0, 0, 1080, 2000);
        // Taking the latest dialog before the click lets assertSame show that the locked lesson
        // opened no new dialog, only a toast.
        Dialog before = ShadowDialog.getLatestDialog();
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("This lesson is locked", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
