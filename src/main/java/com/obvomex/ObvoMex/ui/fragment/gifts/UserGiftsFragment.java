/*
 * Lists the gifts the signed-in user received, one row per gift with its title, the giver's
 * display name and the gift image. Each onStart registers the API listener, shows a progress
 * dialog and sends a GetGifts request under TAG_GIFTS. The listener subscribes to that same tag,
 * closes the dialog and replaces the adapter's rows with the answer. A tap packs the tapped gift
 * into a Bundle for the detail action.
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
import com.obvomex.ObvoMex.api.model.response.UserGift;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * The gifts the signed-in user was given (app action 116, "My gifts" on the own profile, or the
 * show_gifts action): a tap shows the gift (action 114).
 */
public class UserGiftsFragment extends BaseFragment {

    /**
     * Used both as the request tag in onStart and as the listener's one subscription in init,
     * which ties the answer to this screen.
     */
    private static final String TAG_GIFTS = "user_gifts";
    private ArrayAdapter<UserGift> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        emptyView = view.findViewById(R.id.tv_profile_list_empty);
        ListView list = view.findViewById(R.id.lv_profile_list);
        adapter = new ArrayAdapter<UserGift>(getActivity(), R.layout.item_profile_user) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused; a new row is inflated with attach false because the
                // ListView adds it itself.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_profile_user, parent, false);
                UserGift gift = getItem(position);
                // A missing giver or gift gives an empty string, so a gift "Rose" with no giver
                // formats text_gift_from with ("Rose", "").
                String from = gift.getFrom() != null ? gift.getFrom().getDisplayName() : "";
                String title = gift.getSwag() != null ? gift.getSwag().getTitle() : "";
                ((TextView) row.findViewById(R.id.tv_user_name)).setText(getString(R.string.text_gift_from, title, from));
                // Without a gift the image URL passed is null.
                ImageHelper.displayDefaultImage(gift.getSwag() != null ? gift.getSwag().getImageUrl() : null, (ImageView) row.findViewById(R.id.iv_user_avatar));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            UserGift gift = adapter.getItem(position);
            Bundle args = new Bundle();
            // The giver and gift bundles are added only when present, while date and message are
            // always put, even when null.
            if (gift.getFrom() != null) {
                args.putBundle(GiftDetailFragment.ARG_FROM, gift.getFrom().toBundle());
            }
            if (gift.getSwag() != null) {
                args.putBundle(GiftDetailFragment.ARG_SWAG, gift.getSwag().toBundle());
            }
            args.putString(GiftDetailFragment.ARG_DATE, gift.getCreatedAt());
            args.putString(GiftDetailFragment.ARG_MESSAGE, gift.getMessage());
            // Send mode is off for these received gifts.
            args.putBoolean(GiftDetailFragment.ARG_SEND_MODE, false);
            getAppNavigator().onShowAppAction(114, args);
        });
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_my_gifts);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        showProgressDialog(R.string.dialog_msg_wait);
        // The request is sent on every start, so coming back to the screen reloads the list.
        AppDelegate.getAPIClient().request(RequestType.GetGifts, new APIRequest(), TAG_GIFTS);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_GIFTS);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onAPIResult(String tag, Response response) {
            // The dialog is closed before the isAlive check, so it does not stay up when the
            // fragment is gone.
            dismissProgressDialog();
            if (!isAlive()) {
                return;
            }
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // Clearing first replaces the rows, so repeated loads from onStart do not add
            // duplicates.
            adapter.clear();
            // The unchecked cast relies on GetGifts answering with a ResponseList of UserGift.
            adapter.addAll((ResponseList<UserGift>) response);
            // The empty text shows only after a successful answer with no gifts; an error leaves
            // the list and empty text as they were.
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
