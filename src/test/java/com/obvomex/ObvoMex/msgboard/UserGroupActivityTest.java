/*
 * Drives two flows under Robolectric that both end with the signed-in viewer joining a forum
 * group, checked in the server's Store. Each test calls resetServer, creates users through the
 * support helpers, then opens screens and polls with StandInServer.idleUntil, up to WAIT, until
 * asynchronous responses reach the views. The first test reaches UserGroupActivity from another
 * user's profile. The second reaches it from the home's groups CTA button. Both tests read Store
 * directly to count the membership rows the join request wrote.
 */
package com.obvomex.ObvoMex.msgboard;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.WAIT;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.call;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.next;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.row;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.token;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.UserGroupActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: another user's forum groups, opened from that user's profile; the viewer joins one from the list. */
@RunWith(RobolectricTestRunner.class)
public class UserGroupActivityTest {

    static {
        // The server starts once, when the class loads, before any test method runs; each test
        // still resets the data itself.
        StandInServer.start();
    }

    @Test
    public void aGroupJoinedIsListedOnTheProfilesGroupsPageWhereTheViewerJoinsIt() throws Exception {
        // Resetting first keeps memberships from earlier tests out of the counts asserted below.
        resetServer();
        JsonObject sam = user("sam");
        // sam joins group 1 with his own token before the viewer signs in, so sam, not the viewer,
        // is that group's member and his profile's group count becomes 1.
        call("POST", "api/v0/forum_groups/join_group?id=1", token(sam), null);
        JsonObject me = user("joiner");
        signIn(me);

        // The profile screen takes its user from the intent's extras: sam's Gson JSON is turned
        // into an org.json object, parsed into a MainUser, and bundled.
        Intent profileOfSam = new Intent().putExtras(MainUser.PARSER.parse(null, new JSONObject(sam.toString()), null).toBundle());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileOfSam).setup().get();
        // Polls until the count view exists and reads "1", which means the profile's group request
        // has answered.
        StandInServer.idleUntil(() -> profile.findViewById(R.id.profile_groups_count) != null
                && "1".equals(((TextView) profile.findViewById(R.id.profile_groups_count)).getText().toString()), WAIT);
        profile.findViewById(R.id.profile_groups_layout).performClick();
        // next returns the UserGroupActivity that the click started, built from the captured
        // intent.
        UserGroupActivity screen = next(profile, UserGroupActivity.class);
        assertEquals("sam's Groups", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = screen.findViewById(R.id.rv_user_groups);
        // Exactly one row is expected: the group sam joined.
        StandInServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1, WAIT);

        // row finds the row titled "Fans", and its join button sends the viewer's join request.
        row(rows, "Fans").findViewById(R.id.item_group_btn_join).performClick();
        // The leave button becomes visible only once the join response has been applied to that
        // row.
        StandInServer.idleUntil(() -> row(rows, "Fans").findViewById(R.id.item_group_btn_leave).getVisibility() == View.VISIBLE, WAIT);
        // Exactly one membership row with the viewer's id shows the join reached the server once.
        assertEquals(1, Store.get().find("forum_group_members", m -> Store.idOf(me).equals(m.get("user_id").getAsString())).size());
    }

    /** Issue 29: the home's groups button lists the community's groups, held or not, and the user joins one there. */
    @Test
    public void theHomesGroupsButtonListsTheCommunitysGroupsWhereTheUserJoinsOne() throws Exception {
        resetServer();
        JsonObject me = user("homejoiner");
        signIn(me);
        // The groups button's title is read from the cta_buttons row whose button_type is "mgs",
        // so the test follows whatever title the seeded data gives.
        String groups = Store.get().first("cta_buttons", "button_type", "mgs").get("title").getAsString();
        // home builds the home screen with that CTA, tap clicks it, and next captures the
        // UserGroupActivity it started.
        HomeActivity home = MediaTestSupport.home(groups);
        MediaTestSupport.tap(home, groups);
        UserGroupActivity screen = MediaTestSupport.next(home, UserGroupActivity.class);
        RecyclerView rows = screen.findViewById(R.id.rv_user_groups);
        // The expected count is the size of the whole forum_groups table, so every group is
        // listed, including groups the user does not belong to.
        StandInServer.idleUntil(() -> rows.getAdapter().getItemCount() == Store.get().list("forum_groups").size(), WAIT);
        // Looks up a row by each stored group's title; the results are not kept, so only row's own
        // lookup checks them.
        for (JsonObject group : Store.get().list("forum_groups")) row(rows, group.get("title").getAsString());

        // The first stored group is the one joined; its title is read rather than written in.
        String fans = Store.get().list("forum_groups").get(0).get("title").getAsString();
        row(rows, fans).findViewById(R.id.item_group_btn_join).performClick();
        StandInServer.idleUntil(() -> row(rows, fans).findViewById(R.id.item_group_btn_leave).getVisibility() == View.VISIBLE, WAIT);
        assertEquals(1, Store.get().find("forum_group_members", m -> Store.idOf(me).equals(m.get("user_id").getAsString())).size());
    }
}
