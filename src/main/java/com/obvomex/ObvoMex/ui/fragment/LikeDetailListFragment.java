/*
 * One page of a like-detail pager, listing users as text rows: the display name, plus a check mark
 * when the user is followed. A page takes its users from its own list first, then from the
 * activity's map keyed by like type, and only then from the server's first page; every loaded list
 * goes into that map. A tap follows or unfollows the user on a background thread, and on success
 * updates the user, the activity's map and the rows.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.LikeDetailActivity;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who liked the item of LikeDetailActivity, of one like type (all types when none).
 * The list loads when its page is first shown and is kept in the activity's map, where a follow
 * change made on one page reaches the others. A tap follows or unfollows the user.
 */
public class LikeDetailListFragment extends Fragment {

    /**
     * Argument keys that newInstance writes and likeType reads back.
     */
    private static final String ARG_LIKE_TYPE = "like_type", ARG_FROM_MESSAGE = "is_from_message";

    private ArrayAdapter<String> adapter;
    private List<LikeUser> users;
    private boolean loading;

    public static LikeDetailListFragment newInstance(String likeType, boolean isFromMessage) {
        LikeDetailListFragment fragment = new LikeDetailListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LIKE_TYPE, likeType);
        args.putBoolean(ARG_FROM_MESSAGE, isFromMessage);
        fragment.setArguments(args);
        return fragment;
    }

    private String likeType() {
        return getArguments() != null ? getArguments().getString(ARG_LIKE_TYPE) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setId(R.id.list_like_users);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // position indexes users directly, because show builds the rows in the same order as users
        // and this list view has no header.
        list.setOnItemClickListener((parent, view, position, id) -> toggleFollow(users.get(position)));
        // When the view is recreated, users already loaded are shown without another request.
        if (users != null) show(users);
        else onFragmentSelected();
        return list;
    }

    /** Loads the page's users the first time it is shown. */
    public void onFragmentSelected() {
        // Returns unless the host is LikeDetailActivity, the view exists (adapter is set), nothing
        // is loaded yet and no request is in flight. A call made before onCreateView does nothing,
        // and onCreateView calls this again.
        if (!(getActivity() instanceof LikeDetailActivity) || adapter == null || users != null || loading) return;
        final LikeDetailActivity activity = (LikeDetailActivity) getActivity();
        // A null like type (all types) is stored under the empty-string key.
        final String key = likeType() != null ? likeType() : "";
        if (activity.getLikeUserData().containsKey(key)) {
            show(activity.getLikeUserData().get(key));
            return;
        }
        loading = true;
        // Only page 1 is requested, and the source is "message" or "card" depending on the
        // activity.
        RestContext.getLikeUsersAsync(activity.getGroupId(), likeType(), activity.isFromMessage() ? "message" : "card", 1,
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        loading = false;
                        // loading is cleared before this check, so a detached fragment can request
                        // again later, but this result is neither cached nor shown.
                        if (!isAdded()) return;
                        // A failed response becomes an empty list, and that empty list is cached,
                        // so the page stays empty while the map keeps the entry.
                        List<LikeUser> loaded = response.isSuccess() ? new ArrayList<>((ResponseList<LikeUser>) response) : new ArrayList<>();
                        activity.getLikeUserData().put(key, loaded);
                        show(loaded);
                    }
                });
    }

    private void show(List<LikeUser> likeUsers) {
        users = likeUsers;
        adapter.clear();
        for (LikeUser user : likeUsers) {
            // Followed users get two spaces and a check mark after their name.
            adapter.add(user.getDisplayName() + (user.isFollowed() ? "  \u2713" : ""));
        }
    }

    private void toggleFollow(final LikeUser user) {
        // The action is the opposite of the user's current follow state, read at tap time.
        final boolean follow = !user.isFollowed();
        new Thread(() -> {
            Response response = follow ? RestContext.followUser(user.getId()) : RestContext.unFollowUser(user.getId());
            // A null or failed response, or a fragment with no activity, leaves everything
            // unchanged.
            if (response != null && response.isSuccess() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // Local state changes only after the server accepts, and on the UI thread; the
                    // map update lets the other pages show the same follow state.
                    user.setFollowed(follow);
                    if (getActivity() instanceof LikeDetailActivity) {
                        ((LikeDetailActivity) getActivity()).updateUserFollowInMap(user);
                    }
                    if (users != null) show(users);
                });
            }
        }).start();
    }
}
