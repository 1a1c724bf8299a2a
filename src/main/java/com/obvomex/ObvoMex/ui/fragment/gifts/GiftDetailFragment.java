/*
 * Has two modes, chosen by ARG_SEND_MODE. The gift bundle is turned back into an object: a
 * SwagContent shows its title and image, a Badge only its title. View mode shows who gave the
 * gift, how long ago and their message, and hides the message box and Send. Send mode names the
 * recipient from ARG_TO. Send first deducts the gift's coins through CoinManager when its price is
 * above zero, then requests AddUserGift. The listener registered between onStart and onStop
 * handles the result: it logs an analytics event, shows a confirmation and pops back.
 */
package com.obvomex.ObvoMex.ui.fragment.gifts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import org.joda.time.DateTime;

/**
 * One gift (app action 114, or the show_gift_details action a gift's notification opens). Given
 * to the user: who gave it, when, and their message. To give (send mode, from BrowseGiftsFragment):
 * a message box and Send, which first takes the gift's coins from the giver (refused when the
 * balance is short) and then gives it.
 */
public class GiftDetailFragment extends BaseFragment {

    /** the argument keys, as the gift notification sends them */
    public static final String ARG_FROM = "from";
    /**
     * In send mode, holds the recipient as a bundle.
     */
    public static final String ARG_TO = "to";
    public static final String ARG_SWAG = "swag";
    /**
     * Parsed with Joda's DateTime, so it must be a string Joda accepts, such as ISO 8601.
     */
    public static final String ARG_DATE = "gift_date";
    public static final String ARG_MESSAGE = "gift_message";
    /**
     * Defaults to false, which is view mode.
     */
    public static final String ARG_SEND_MODE = "send_gift_mode_enabled";

    private static final String TAG_SEND_GIFT = "gift_detail_send";
    private EditText etMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_detail, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // An absent bundle gives null; an object of neither type leaves the layout's title.
        Object swag = args.getBundle(ARG_SWAG) == null ? null : ConversionHelper.objectFromBundle(args.getBundle(ARG_SWAG));
        TextView title = view.findViewById(R.id.tv_gift_title);
        if (swag instanceof SwagContent) {
            title.setText(((SwagContent) swag).getTitle());
            ImageHelper.displayDefaultImage(((SwagContent) swag).getImageUrl(), (ImageView) view.findViewById(R.id.iv_gift_image));
        } else if (swag instanceof Badge) {
            title.setText(((Badge) swag).getTitle());
        }
        boolean sendMode = args.getBoolean(ARG_SEND_MODE, false);
        TextView details = view.findViewById(R.id.tv_gift_details);
        etMessage = view.findViewById(R.id.et_gift_message);
        TextView send = view.findViewById(R.id.btn_gift_send);
        if (sendMode) {
            // Without a recipient bundle the name shows empty and Send does nothing.
            GuestUser to = args.getBundle(ARG_TO) == null ? null : ConversionHelper.objectFromBundle(args.getBundle(ARG_TO));
            details.setText(getString(R.string.text_gift_to, to != null ? to.getDisplayName() : ""));
            send.setOnClickListener(v -> send(to, (SwagContent) swag));
        } else {
            GuestUser from = args.getBundle(ARG_FROM) == null ? null : ConversionHelper.objectFromBundle(args.getBundle(ARG_FROM));
            String message = args.getString(ARG_MESSAGE);
            details.setText(getString(R.string.text_gift_received, from != null ? from.getDisplayName() : "",
                    DateUtils.timeDiffBetweenNow(new DateTime(args.getString(ARG_DATE)).toDate(), getContext()), message != null ? message : ""));
            etMessage.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_gift);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    private void send(GuestUser to, SwagContent swag) {
        // Without a recipient or a gift, nothing happens and no progress dialog appears.
        if (to == null || swag == null) {
            return;
        }
        KeyBoard.hide(getActivity());
        showProgressDialog(R.string.dialog_msg_wait);
        // Free gifts skip the coin step. For example, a price of 0 goes straight to give; a price
        // of 50 first deducts 50 and gives only if that succeeds. A failed deduction closes the
        // progress dialog, shows the error and sends nothing.
        if (swag.getCoins() > 0) {
            CoinManager.decrementUserBalanceAsync(swag.getCoins(), response -> {
                if (response.isSuccess()) {
                    give(to, swag);
                } else {
                    dismissProgressDialog();
                    showResponseError(response);
                }
            });
        } else {
            give(to, swag);
        }
    }

    private void give(GuestUser to, SwagContent swag) {
        APIRequest request = new APIRequest();
        // The path ids go in this order: recipient first, then the gift.
        request.setPathIds(to.getId(), swag.getId());
        // The message is read and trimmed at send time and may be empty.
        request.setKeyValue("message", etMessage.getText().toString().trim());
        AppDelegate.getAPIClient().request(RequestType.AddUserGift, request, TAG_SEND_GIFT);
    }

    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_SEND_GIFT);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // The progress dialog is closed before the alive check, so it closes even if the view
            // is gone.
            dismissProgressDialog();
            if (!isAlive()) {
                return;
            }
            if (response.isSuccess()) {
                // The analytics event is logged only for a gift that was sent.
                TammAnalyticsManager.callNewTammAnalytics(TammAnalyticsManager.ENTITY_POST_GIFT_DIRECTMSG, TammAnalyticsManager.GIFT_SENT,
                        false, null, false, null, null, null, null, null);
                showWarning(R.string.message_gift_sent);
                // Leaves the detail screen and goes back to the previous one, such as the gift
                // list.
                popBackStack();
            } else {
                showResponseError(response);
            }
        }
    };
}
