/*
 * start passes the card's discussion id, and onCreate fetches that group's friends with
 * RestContext.getGroupFriends on a background thread. It then returns to the UI thread to list the
 * friends' display names. A failed request shows the server error. A successful one with no
 * friends shows the "no one watched" text, and a tap on a row opens that friend's profile.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GroupFriendsResponse;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends who watched a video card (who viewed its discussion group); a tap opens a
 * friend's profile.
 */
public class WhoWatchedActivity extends BaseActivity {

    private static final String EXTRA_GROUP_ID = "who_watched_group_id";

    public static void start(Context context, NewsFeedItem item) {
        Intent intent = new Intent(context, WhoWatchedActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, item.getAftyDiscussionId());
        // Starting from a context that is not an Activity, such as the application, needs a new
        // task, or startActivity throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hub_list);
        setBottomNavigationVisibility(false);
        ActionBarUtils.setTitle(this, R.string.hub_who_watched);
        final String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        showProgressDialog(R.string.dialog_msg_wait);
        // getGroupFriends returns its response directly, so it runs on its own thread, and the
        // result comes back through runOnUiThread for the view work.
        new Thread(() -> {
            final Response response = RestContext.getGroupFriends(groupId);
            runOnUiThread(() -> {
                // The dialog is dismissed first. A screen that is already finishing then skips the
                // error and list work.
                dismissProgressDialog();
                if (isFinishing()) return;
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                // A successful response that is not a GroupFriendsResponse, or that has a null
                // list, is shown as an empty list.
                List<GuestUser> friends = response instanceof GroupFriendsResponse && ((GroupFriendsResponse) response).getFriends() != null
                        ? ((GroupFriendsResponse) response).getFriends() : new ArrayList<>();
                showFriends(friends);
            });
        }).start();
    }

    private void showFriends(final List<GuestUser> friends) {
        List<String> names = new ArrayList<>();
        // names is filled in the same order as friends, so an adapter position picks the same
        // friend in the click listener.
        for (GuestUser friend : friends) names.add(friend.getDisplayName());
        ListView list = findViewById(R.id.hub_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> ApplicationPager.openProfile(this, friends.get(position).toBundle()));
        TextView empty = findViewById(R.id.hub_list_empty);
        empty.setText(R.string.hub_no_one_watched);
        // The empty text is visible only when the list has zero friends.
        empty.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
