/*
 * Lists the gifts that can be given, reusing the profile list layout and its user row: the gift's
 * title goes in the name view and its image in the avatar view. Each onStart registers the API
 * listener, shows a progress dialog and requests GetSwags under its tag, and onStop unregisters
 * the listener. The reply replaces the list. A tap opens action 114 in send mode with this
 * fragment's own arguments, which hold the receiving user, and the tapped gift.
 */
package com.obvomex.ObvoMex.ui.fragment.gifts;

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
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * The gifts one can give (app action 117, "Give gift" on another user's profile, whose user is in
 * the arguments): a tap opens the gift to write a message and send it (action 114).
 */
public class BrowseGiftsFragment extends BaseFragment {

    /**
     * The listener subscribes to this tag, which ties the GetSwags reply to this fragment.
     */
    private static final String TAG_SWAGS = "browse_gifts";
    private ArrayAdapter<SwagContent> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        emptyView = view.findViewById(R.id.tv_profile_list_empty);
        ListView list = view.findViewById(R.id.lv_profile_list);
        adapter = new ArrayAdapter<SwagContent>(getActivity(), R.layout.item_profile_user) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list passes one and inflates a new one only
                // otherwise.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_profile_user, parent, false);
                SwagContent swag = getItem(position);
                ((TextView) row.findViewById(R.id.tv_user_name)).setText(swag.getTitle());
                ImageHelper.displayDefaultImage(swag.getImageUrl(), (ImageView) row.findViewById(R.id.iv_user_avatar));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            Bundle args = new Bundle();
            // The whole arguments bundle is passed as the recipient; GiftDetailFragment converts
            // it back into a GuestUser.
            args.putBundle(GiftDetailFragment.ARG_TO, getArguments());
            args.putBundle(GiftDetailFragment.ARG_SWAG, adapter.getItem(position).toBundle());
            args.putBoolean(GiftDetailFragment.ARG_SEND_MODE, true);
            getAppNavigator().onShowAppAction(114, args);
        });
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_give_gift);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before sending the request means the reply has a listener waiting for it.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        showProgressDialog(R.string.dialog_msg_wait);
        // The gifts are fetched again on every start, for example when coming back from a gift's
        // detail.
        AppDelegate.getAPIClient().request(RequestType.GetSwags, new APIRequest(), TAG_SWAGS);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_SWAGS);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onAPIResult(String tag, Response response) {
            // The progress dialog is closed first, whether or not the fragment is still alive.
            dismissProgressDialog();
            if (!isAlive()) {
                return;
            }
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // Clearing before adding replaces the list, so rows are not duplicated across
            // restarts.
            adapter.clear();
            adapter.addAll((ResponseList<SwagContent>) response);
            // An empty result shows the empty-list text instead of an empty list.
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
