package com.obvomex.ObvoMex.ui.fragment.people;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import java.util.List;

/**
 * The users that the user of the arguments follows (app action 120, from the profile's friends
 * count, which is that user's following count).
 */
public class FriendsFragment extends UserListFragment {

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetUserFriends;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<GuestUser> usersOf(Response response) {
        return (ResponseList<GuestUser>) response;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_friends);
    }
}
