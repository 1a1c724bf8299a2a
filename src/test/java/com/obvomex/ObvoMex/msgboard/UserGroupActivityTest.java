package com.obvomex.ObvoMex.msgboard;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.WAIT;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.call;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.row;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.token;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.UserGroupActivity;
import com.obvomex.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job 6: another user's forum groups, one of which the viewer joins from the list. */
@RunWith(RobolectricTestRunner.class)
public class UserGroupActivityTest {

    static {
        StandInServer.start();
    }

    @Test
    public void joiningAGroupFromAProfilesListMakesTheViewerAMember() throws Exception {
        resetServer();
        JsonObject me = user("joiner");
        signIn(me);
        JsonArray all = call("GET", "api/v0/forum_groups", token(me), null).getAsJsonArray("forum_groups");
        ArrayList<GroupItem> groups = new ArrayList<>();
        groups.add(GroupItem.PARSER.parse(RequestType.GetForumGroup, new JSONObject(all.get(0).toString()), null));
        String title = groups.get(0).getTitle();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserGroupActivity.class)
                .putParcelableArrayListExtra(UserGroupActivity.EXTRA_GROUP_LIST, groups)
                .putExtra(UserGroupActivity.EXTRA_IS_MAIN_USER_PROFILE, false)
                .putExtra(UserGroupActivity.EXTRA_DISPLAY_NAME, "Sam");
        UserGroupActivity screen = Robolectric.buildActivity(UserGroupActivity.class, open).setup().get();
        assertEquals("Sam's Groups", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = screen.findViewById(R.id.rv_user_groups);
        StandInServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1, WAIT);

        row(rows, title).findViewById(R.id.item_group_btn_join).performClick();
        StandInServer.idleUntil(() -> row(rows, title).findViewById(R.id.item_group_btn_leave).getVisibility() == View.VISIBLE, WAIT);
        assertEquals(1, Store.get().find("forum_group_members", m -> Store.idOf(me).equals(m.get("user_id").getAsString())).size());
    }
}
