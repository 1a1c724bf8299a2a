/*
 * Drives the schedule builder screens against StandInServer. It adds a seeded session to the
 * signed-in user's schedule, opens schedule 2 from a landing-page carousel card, an "elp" CTA and
 * a push, and walks from a session to a presenter's details. sundaySchedule stores the second
 * schedule type and its single item, so three tests share one setup and one check,
 * showsSundaySessions. The last test also takes the screen through pause, stop, restart and
 * resume, drawing the window into a bitmap so that the navigation drawer's slide can run.
 */
package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.account.PushNotificationTest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.PresenterListActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.PresenterDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The schedule builder: a session added to the user's schedule, a schedule opened by its id (a CTA, a landing card, a push, also of an empty schedule), a session's presenters, the screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleBuilderTest {

    static {
        StandInServer.start();
    }

    @Test
    public void sessionIsAddedToTheUsersSchedule() throws Exception {
        MainUser user = MediaTestSupport.signIn("planner", 0);
        // the server's seeded first schedule type holds one schedule of two sessions
        ScheduleBuilderHomeActivity home = Robolectric.buildActivity(ScheduleBuilderHomeActivity.class).setup().get();
        // The null check comes first because the list view may not exist until the screen has
        // loaded; the count of 2 is the seeded schedule's two sessions.
        StandInServer.idleUntil(() -> home.findViewById(R.id.list_schedule) != null
                && ((ListView) home.findViewById(R.id.list_schedule)).getCount() == 2, 5000);
        ListView sessions = home.findViewById(R.id.list_schedule);
        // performItemClick with no view and id 0 calls the list's item click listener for the
        // first session, as a tap would.
        sessions.performItemClick(null, 0, 0);

        // Robolectric records the intent the home screen asked to start; it is built into a real
        // PresenterListActivity so that screen gets the same extras.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PresenterListActivity.class.getName(), opened.getComponent().getClassName());
        PresenterListActivity presenters = Robolectric.buildActivity(PresenterListActivity.class, opened).setup().get();
        presenters.findViewById(R.id.fl_button_container).performClick();
        // The user_schedules record for this user and schedule 1 appears only after the button's
        // request has reached the server.
        StandInServer.idleUntil(() -> !Store.get().find("user_schedules", s -> user.getId().equals(s.get("user_id").getAsString())
                && "1".equals(s.get("schedule_id").getAsString())).isEmpty(), 5000);
    }

    /** A second schedule type's schedule (2), its landing card on the home's carousel (6100) and an "elp" CTA for it. */
    private static void sundaySchedule() {
        MediaTestSupport.put("schedule_types", "{\"id\":2,\"name\":\"Cup final\"}");
        // feed_item_id 6100 ties this schedule to the landing-page feed stored below, and
        // schedule_builder_id 2 ties the CTA to it.
        MediaTestSupport.put("schedule_builders", "{\"id\":2,\"schedule_type_id\":\"2\",\"name\":\"Sunday\",\"feed_item_id\":6100}");
        MediaTestSupport.put("schedule_items", "{\"id\":3,\"schedule_builder_id\":\"2\",\"title\":\"Press day\"}");
        MediaTestSupport.put("feeds", "{\"id\":6100,\"type\":\"LandingPage\",\"home_screen\":true,\"content\":{\"title\":\"Cup final weekend\"}}");
        MediaTestSupport.put("cta_buttons", "{\"_id\":60,\"button_type\":\"elp\",\"title\":\"Cup final schedule\",\"schedule_builder_id\":2,\"include_in_cta\":true,\"cta_width\":\"50\"}");
    }

    /** The schedule screen shows just the sessions of schedule 2. */
    private static void showsSundaySessions(ScheduleBuilderHomeActivity schedule) {
        MediaTestSupport.waitFor(schedule, "Press day");
        // Exactly one row shows that only schedule 2's single item is listed, not the two sessions
        // of the first schedule type.
        assertEquals(1, ((ListView) schedule.findViewById(R.id.list_schedule)).getCount());
    }

    @Test
    public void landingCardOpensItsSchedule() throws Exception {
        MediaTestSupport.signIn("lander", 0);
        sundaySchedule();
        HomeActivity home = MediaTestSupport.home("Cup final weekend");
        // The card is the parent of the view holding the title, and the cast on the next line
        // expects the card's own parent to be the ViewPager.
        View card = (View) MediaTestSupport.waitFor(home, "Cup final weekend").getParent();
        ViewPager carousel = (ViewPager) card.getParent();
        // getCount() - 1 is the last page index, for example 2 for three pages.
        carousel.setCurrentItem(carousel.getAdapter().getCount() - 1); // swiped to the landing card, the last one
        card.performClick();
        showsSundaySessions(MediaTestSupport.next(home, ScheduleBuilderHomeActivity.class));
    }

    @Test
    public void elpCtaOpensItsSchedule() throws Exception {
        MediaTestSupport.signIn("attendee", 0);
        sundaySchedule();
        HomeActivity home = MediaTestSupport.home("Cup final schedule");
        MediaTestSupport.tap(home, "Cup final schedule");
        showsSundaySessions(MediaTestSupport.next(home, ScheduleBuilderHomeActivity.class));
    }

    @Test
    public void schedulePushOpensItsSchedule() throws Exception {
        MediaTestSupport.signIn("follower", 0);
        sundaySchedule();
        Bundle push = new Bundle();
        push.putString("type", "ScheduleBuilderNotification");
        push.putString("alert", "Sunday's sessions are out");
        push.putString("schedule_builder_id", "2");
        showsSundaySessions((ScheduleBuilderHomeActivity) PushNotificationTest.tapPush(push, ScheduleBuilderHomeActivity.class));
        // a schedule with no sessions yet opens as itself, empty (not the first schedule type's sessions)
        MediaTestSupport.put("schedule_builders", "{\"id\":3,\"schedule_type_id\":\"2\",\"name\":\"Monday\"}");
        // The same bundle is reused, and only the schedule id changes, to 3.
        push.putString("schedule_builder_id", "3");
        // Clears the notifications posted so far before the push with the reused bundle is tapped
        // again.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        ScheduleBuilderHomeActivity monday = (ScheduleBuilderHomeActivity) PushNotificationTest.tapPush(push, ScheduleBuilderHomeActivity.class);
        MediaTestSupport.waitFor(monday, monday.getString(R.string.schedule_no_sessions));
        // The empty-state text together with zero rows shows that schedule 3 opened as itself.
        assertEquals(0, ((ListView) monday.findViewById(R.id.list_schedule)).getCount());
    }

    @Test
    public void sessionListsItsPresenters() throws Exception {
        MediaTestSupport.signIn("listener", 0);
        // The controller is kept so the test can later pause, stop, restart and resume this same
        // screen.
        ActivityController<ScheduleBuilderHomeActivity> controller = Robolectric.buildActivity(ScheduleBuilderHomeActivity.class).setup();
        ScheduleBuilderHomeActivity home = controller.get();
        // No fixture is stored in this test, so the session, presenter and "Team captain" text
        // must come from the server's seeded content.
        MediaTestSupport.tap(home, "Meet the players");
        PresenterListActivity presenters = MediaTestSupport.next(home, PresenterListActivity.class);
        MediaTestSupport.tap(presenters, "Sam Okafor");
        MediaTestSupport.waitFor(MediaTestSupport.next(presenters, PresenterDetailActivity.class), "Team captain");
        // the screen's drawer: its "Latest" opens the Feed; back from it, the drawer button opens this screen's drawer again
        tapDrawerButton(home);
        MediaTestSupport.tap(home, "Latest");
        // Pausing and stopping the home screen before the Feed closes, then restarting and
        // resuming it, matches leaving the screen and coming back.
        controller.pause().stop();
        MediaTestSupport.next(home, FeedActivity.class).finish();
        controller.restart().resume();
        assertTrue(tapDrawerButton(home).isDrawerVisible(Gravity.LEFT));
    }

    /** Taps the toolbar's drawer button, the screen drawn before and after (a drawer slides as it is drawn). */
    private static DrawerLayout tapDrawerButton(Activity screen) {
        // The clock is advanced and the window drawn before the tap, so the screen is settled when
        // the button is clicked.
        drawn(screen);
        screen.findViewById(R.id.home_button_ic).performClick();
        drawn(screen);
        return screen.findViewById(R.id.drawerLayout);
    }

    private static void drawn(Activity screen) {
        // Moving the main looper clock on by one second lets delayed work that is pending, such as
        // animation frames, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The window is laid out and drawn onto a 1080 by 1920 bitmap, so views that advance
        // during drawing get their draw pass.
        MediaTestSupport.laidOut(screen).draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        // Runs whatever the draw pass posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
