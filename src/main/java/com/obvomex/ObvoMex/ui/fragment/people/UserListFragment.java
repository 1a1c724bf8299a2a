/*
 * Shared base of the user lists. onCreate picks the user. onStart registers the listener and calls
 * load only while the adapter is empty. load sends the request through request, which shows the
 * progress dialog and uses this instance's tag. The listener, subscribed to that tag, fills the
 * adapter with whatever usersOf reads from the answer. Subclasses supply the request type, usersOf
 * and the title, and may replace load.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.List;

/**
 * A list of users of the profile screens (followers, the users one follows, a search): loaded
 * from the back end for the user in the arguments, a tap opens that user's profile (app action
 * 121).
 */
abstract class UserListFragment extends BaseFragment {

    /**
     * Class name plus hashCode gives FollowersFragment and FriendsFragment different tags and
     * normally separates two instances of the same class, so each listener receives only its own
     * answers.
     */
    private final String tag = getClass().getSimpleName() + hashCode();
    protected GuestUser user;
    protected ArrayAdapter<GuestUser> adapter;
    protected TextView emptyView;

    /** what to ask the back end for */
    protected abstract RequestType getRequestType();

    /** the users of the answer */
    protected abstract List<GuestUser> usersOf(Response response);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or when no user can be read from them, the signed-in user of the user
        // manager is listed instead.
        user = getArguments() == null ? null : ConversionHelper.objectFromBundle(getArguments());
        if (user == null) {
            user = AppDelegate.getUserManager().getUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        emptyView = view.findViewById(R.id.tv_profile_list_empty);
        ListView list = view.findViewById(R.id.lv_profile_list);
        adapter = new ArrayAdapter<GuestUser>(getActivity(), R.layout.item_profile_user) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_profile_user, parent, false);
                GuestUser item = getItem(position);
                ((TextView) row.findViewById(R.id.tv_user_name)).setText(item.getDisplayName());
                ImageHelper.displayAvatarImage(item.getThumbImgUrl(), (ImageView) row.findViewById(R.id.iv_user_avatar));
                return row;
            }
        };
        list.setAdapter(adapter);
        // The tapped user's bundle is the data of action 121.
        list.setOnItemClickListener((parent, row, position, id) ->
                getAppNavigator().onShowAppAction(121, adapter.getItem(position).toBundle()));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        // Returning to the screen keeps the loaded rows without another request. The adapter is
        // created anew in onCreateView, so a rebuilt view loads again, and so does each start
        // after an empty answer.
        if (adapter.isEmpty()) {
            load();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    /** Asks for the list; a subclass may add to the request. */
    protected void load() {
        APIRequest request = new APIRequest();
        // Requires user to be non-null; with neither arguments nor a signed-in user, getId throws
        // a NullPointerException.
        request.setPathIds(user.getId());
        request(request);
    }

    protected final void request(APIRequest request) {
        // Because request is final, every subclass request shows the dialog and carries this
        // instance's tag.
        showProgressDialog(R.string.dialog_msg_wait);
        AppDelegate.getAPIClient().request(getRequestType(), request, tag);
    }

    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(tag);
        }

        @Override
        protected void onAPIResult(String requestTag, Response response) {
            // The dialog is closed before the isAlive check so it never outlives the fragment.
            dismissProgressDialog();
            if (!isAlive()) {
                return;
            }
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // Clear then add replaces the list rather than appending to it.
            adapter.clear();
            // Each subclass decides how the answer yields its users.
            adapter.addAll(usersOf(response));
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
