package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.PresenterListActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A session of the schedule builder, opened from its home and added to the user's schedule. */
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
        StandInServer.idleUntil(() -> home.findViewById(R.id.list_schedule) != null
                && ((ListView) home.findViewById(R.id.list_schedule)).getCount() == 2, 5000);
        ListView sessions = home.findViewById(R.id.list_schedule);
        sessions.performItemClick(null, 0, 0);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PresenterListActivity.class.getName(), opened.getComponent().getClassName());
        PresenterListActivity presenters = Robolectric.buildActivity(PresenterListActivity.class, opened).setup().get();
        presenters.findViewById(R.id.fl_button_container).performClick();
        StandInServer.idleUntil(() -> !Store.get().find("user_schedules", s -> user.getId().equals(s.get("user_id").getAsString())
                && "1".equals(s.get("schedule_id").getAsString())).isEmpty(), 5000);
    }
}
