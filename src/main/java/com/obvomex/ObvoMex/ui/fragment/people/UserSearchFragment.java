/*
 * Reuses UserListFragment's list, listener and taps, but shows the search field of the shared
 * layout. It overrides load to do nothing, so onStart never sends a request by itself. search
 * sends SearchUsers with the typed text as the q parameter through request. The answer is read as
 * a MainUserList rather than a plain list.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.KeyBoard;

import java.util.List;

/**
 * Finds users by name (app action 122): the words typed are sent as the search when the keyboard's
 * search key is pressed.
 */
public class UserSearchFragment extends UserListFragment {

    private EditText etSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        etSearch = view.findViewById(R.id.et_profile_search);
        // The search field is part of the shared layout and is made visible only here.
        etSearch.setVisibility(View.VISIBLE);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Both the keyboard's search action and a hardware Enter key-down start a search. The
            // event may be null for editor actions, hence the check. Returning true consumes the
            // event, while Enter key-up falls through as false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                search();
                return true;
            }
            return false;
        });
        return view;
    }

    /** Nothing is listed until something is searched for. */
    @Override
    protected void load() {
    }

    private void search() {
        // Trimming sends "  ann " as "ann"; blank input sends nothing and keeps the previous
        // results.
        String q = etSearch.getText().toString().trim();
        if (q.isEmpty()) {
            return;
        }
        KeyBoard.hide(getActivity());
        APIRequest request = new APIRequest();
        // Only q is set; unlike the base load, no user id goes into the path.
        request.setQueryParameter("q", q);
        request(request);
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.SearchUsers;
    }

    @Override
    protected List<GuestUser> usersOf(Response response) {
        // The search answer wraps its users in a MainUserList.
        return ((MainUserList) response).getUsers();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_search_users);
    }
}
