/*
 * Gives UserListFragment the followers request, the reading of its answer and the title; loading,
 * showing and taps come from the base class.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import java.util.List;

/**
 * The users who follow the user of the arguments (app action 119, from the profile's followers
 * count).
 */
public class FollowersFragment extends UserListFragment {

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetUserFollowers;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<GuestUser> usersOf(Response response) {
        // The unchecked cast relies on GetUserFollowers answering with a ResponseList of
        // GuestUser.
        return (ResponseList<GuestUser>) response;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_followers);
    }
}
