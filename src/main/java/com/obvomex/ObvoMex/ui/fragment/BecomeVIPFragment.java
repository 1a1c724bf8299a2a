/*
 * Shows a VIP or unlock screen: a header WebView and a footer WebView are filled with CMS HTML
 * wrapped in shared inline CSS, and a RecyclerView lists CustomSku buttons through
 * NewVIPButtonAdapter. A tap is routed by the SKU's type string to an alternate purchase URL, a
 * coin-spend confirmation, the credit card screen, or an in-app fetch error. onCreate registers
 * the fragment with the host activity's billing object under a token, and onDestroy removes it
 * with the same token. When the user comes back from an external purchase browser, onResume
 * refetches VIP status on a background thread, broadcasts the result and closes the host once the
 * user is VIP. When opened from either player, the host is closed after 15 seconds.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.NewVIPButtonAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.utils.ContentNotAccessDialougeFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecoration;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BecomeVIPFragment extends BaseFragment implements BillingStateListener, OnSubItemClickListener<CustomSku> {

    private RecyclerView lvSkus;
    private WebView wvDetails;
    private NewVIPButtonAdapter adapter;
    /**
     * Identity hash of this instance, fixed at construction; the same value is passed to
     * addListener in onCreate and removeListener in onDestroy, so the two calls always match.
     */
    private int billingManagerRequestToken = this.hashCode();
    /**
     * The same list instance is handed to the adapter in onCreate, so rows appended here, as in
     * addUnlockWithText, are what the adapter reads.
     */
    private List<CustomSku> mProductSkuList;
    /**
     * Read from the "access_control_bean" argument; stays null when that key is absent, and the
     * coin, web and IAP branches of onClick then do nothing.
     */
    private AccessControlBean accessControlBean;
    private int subsCriptionType = 0;
    private String inLineCSS;
    private WebView lableSubscriptionInfo;
    /**
     * Set from arguments; picks the AVP description in setListHeader and turns on the 15-second
     * auto-close.
     */
    private boolean fromAvpPlayer;
    /**
     * Read from the client in onCreate; settingVIPDetailTextIfTextNotAvilableonCMS falls back to
     * SKU descriptions only when this is null.
     */
    private SubscriptionControlBean subscriptionControl;
    /**
     * Set from arguments; picks the AAP description when fromAvpPlayer is false, and also turns on
     * the auto-close.
     */
    private boolean fromAapPlayer;

    /**
     * Type strings compared against CustomSku.getType() in the onClick switch.
     */
    public static final String ITEM_TYPE_IN_APP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String ITEM_TYPE_ALTERNATIVE = "alternative_subs";
    public static final String ITEM_TYPE_COIN_PURCHASE = "coin_purchase";
    public static final String ITEM_TYPE_WEB_PURCHASE_TYPE = "web_purchase";
    public static final String ITEM_TYPE_IAP_PURCHASE = "iap_purchase";
    public static final String ITEM_TYPE_USER_LEVEL_STATUS = "user_level_status";
    public static final String ITEM_CAN_UNLOCK_WITH = "can_unlock_with";


    /**
     * Broadcast from onResume after the VIP status has been refreshed from the server.
     */
    public static final String ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE = "alternate_subscription_response";
    /**
     * Broadcast by showSucessDialogueFromTAMMServer when a fixed-price user gains content access.
     */
    public static final String ACTION_VIP_PURCHASE_SUCCESS = "user_vip_purchase_success";
    public static final String ACTION_PRODUCT_PURCHASE_SUCCESS = "user_product_purchase_success";
    public static final String PURCHASED_PRODUCT_ID = "purchase_product_id";

    //test skus
    private static final String TEST_VIP_SKU_MONTH = "test_vip_sku_month";
    private static final String TEST_VIP_SKU_YEARLY = "test_vip_sku_year";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created before the adapter so the adapter is built around this exact
        // instance.
        mProductSkuList = new ArrayList<>();
        adapter = new NewVIPButtonAdapter(getActivity(), this, null,mProductSkuList);
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // Opens html, head and body but leaves them unclosed; getHTMLdataWithCSS appends the
        // content and the closing tags.
        inLineCSS = "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{margin:auto auto;text-align:center;font-family: Roboto-Light !important;}</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "</head>" +
                "<body>";
        // Uses the whole screen's pixel width, not the fragment's, so on a 1080-pixel-wide screen
        // the viewport becomes "width=1080px".
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        inLineCSS = inLineCSS.replace("device-width", width + "px");
        // Fills the anchor color in the style block with the CMS primary color string, so links in
        // every loaded page use it.
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));
        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated first because the header and footer setup below look up views
        // inside it.
        View view = inflater.inflate(R.layout.fragment_become_vip, container, false);

        // Arguments are read before setListHeader runs, because the header picks its description
        // from fromAvpPlayer and fromAapPlayer.
        if (getArguments() != null) {
            if (getArguments().containsKey("access_control_bean")) {
                accessControlBean = getArguments().getParcelable("access_control_bean");
            }
            fromAvpPlayer = getArguments().getBoolean("fromAvpPlayer");
            fromAapPlayer = getArguments().getBoolean("fromAapPlayer");
        }
        lvSkus = (RecyclerView) view.findViewById(R.id.lvSkus);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getActivity());
        lvSkus.setLayoutManager(mLayoutManager);
        // Puts a 7-unit gap, in the units SpacesItemDecoration uses, between SKU rows.
        lvSkus.addItemDecoration(new SpacesItemDecoration(7));

        // setListHeader assigns wvDetails, so it must run before any description is loaded into
        // that view.
        setListHeader(view);
        setListBottom(view);
        lvSkus.setAdapter(adapter);

        // Dismiss dialog after 15 seconds
        if (fromAvpPlayer || fromAapPlayer) {
            setTimerToDismiss();
        }

        return view;
    }

    private void setAAPDescription() {
        // Any exception while reading the AAP setting or loading it is logged, and the description
        // is simply left empty.
        try {
            if (AppUtils.getAapSetting() != null && !StringUtils.isBlank(AppUtils.getAapSetting().getAap_vip_desc())) {
                loadDataInWebView(wvDetails, AppUtils.getAapSetting().getAap_vip_desc());
            }

        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

    }

    private void setAvpDescription() {

        // A blank AVP description leaves wvDetails unloaded instead of showing the empty CSS
        // shell.
        if (!StringUtils.isBlank(subscriptionControl.getAvp_description()))
            loadDataInWebView(wvDetails, subscriptionControl.getAvp_description());

    }

    private void setGenralDescription() {
        // Default description, used when the screen was not opened from either player.
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_description()))
            loadDataInWebView(wvDetails, subscriptionControl.getSubscription_overlay_description());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set only by the external-browser branch of onClick; it is cleared at once so
        // each browser trip triggers one refresh.
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;
            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
            // The REST calls block, so they run off the main thread; the progress dialog shown
            // above covers the wait.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With this constant on, only the alternate subscription info is fetched;
                        // otherwise the whole user is reloaded by id.
                        if (Constants.IS_MAROON5_ENABLE) {
                            Response response = RestContext.getAlternateSubscriptionInfo();
                            // The dialog is dismissed before the success check so it closes
                            // whether or not the call succeeded; the catch block dismisses it on
                            // exceptions too.
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                AlternateSubscritionObject alternateSubscritionObject = (AlternateSubscritionObject) response;
                                if (alternateSubscritionObject != null) {
                                    // The analytics event fires only on a change, when the local
                                    // user is not yet VIP and the server now reports VIP.
                                    if (AppDelegate.getUserManager().getUser() != null && !AppDelegate.getUserManager().getUser().isObvoMexVip() && alternateSubscritionObject.is_obvomex_vip())
                                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "");
                                    // Stores the server's VIP flag on the session user in both
                                    // directions, true or false.
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(alternateSubscritionObject.is_obvomex_vip());
                                    // Broadcast the subscription response
                                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE));
                                }
                                // Closes the host only when the server reports VIP; otherwise the
                                // purchase screen stays open.
                                if (alternateSubscritionObject.is_obvomex_vip())
                                    getBaseActivity().finish();
                            }
                        } else {
                            Response response = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                MainUser mainUser = (MainUser) response;
                                // Replaces the session user as a whole with the freshly fetched
                                // one before the broadcast, so receivers see the new state.
                                AppSession.getInstance().setMainUser(mainUser);
                                // Broadcast the subscription response
                                getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE));
                                // Same exit rule as the other branch: the host closes only for a
                                // VIP user.
                                if (mainUser.isObvoMexVip())
                                    getBaseActivity().finish();
                            }
                        }
                    } catch (Exception ex) {
                        AndroidLogger.logException(ex.getMessage());
                        // Logs the failure and still closes the progress dialog so the screen is
                        // not left blocked.
                        dismissProgressDialog();
                    }
                }
            }).

                    start();

        }
    }

    private void setTimerToDismiss() {
        // The Handler binds to the looper of the calling thread, the main thread when called from
        // onCreateView, and fires after 15000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks for a null activity so a timer that fires after detach does nothing.
                if (getBaseActivity() != null)
                    getBaseActivity().finish();
            }
        }, 15000L);
    }

    @Override
    public void onDestroy() {
        // Removes the listener with the same token used in onCreate, so billing callbacks stop
        // after destruction.
        super.onDestroy();
        ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
    }

    /**
     * Acts only for fixed-price subscribers. With content access, it marks the user VIP,
     * broadcasts success, closes a hosting DialogActivity and shows a thank-you dialog. Without
     * access, it shows a purchase-success dialog naming the subscription start date. Other users
     * get nothing.
     */
    public void showSucessDialogueFromTAMMServer() {
        MainUser mainUser = AppSession.getInstance().getMainUser();

        if (mainUser != null && mainUser.isFixed_price_subscription()) {
            if (mainUser.isCan_access_content()) {
                mainUser.setIs_obvomex_vip(true);
                // Broadcasts only while attached; the dialog below still needs getActivity() to be
                // non-null.
                if (getBaseActivity() != null)
                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_VIP_PURCHASE_SUCCESS));
                // Title and message are passed as extras to ContentNotAccessDialougeFragment
                // through the DialogActivity builder.
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getString(R.string.title_thank_you));
                bundle.putString("msg", getActivity().getString(R.string.message_now_vip_user));
                try {
                    // Closes the current host only when it is a DialogActivity not already
                    // finishing, so the new dialog replaces it rather than stacking.
                    if (getActivity() != null && getActivity() instanceof DialogActivity) {
                        if (!getActivity().isFinishing())
                            getActivity().finish();
                    }
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }


                new DialogActivity.Builder(getActivity())
                        .transparentBackground(true)
                        .enableCloseButton(false)
                        .fragmentClass(ContentNotAccessDialougeFragment.class)
                        .dimBackground(true)
                        .withExtras(bundle)
                        .show();
                mainUser.setIs_obvomex_vip(true);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.text_purchase_successfull));
                // The message is formatted with the fixed-price start date taken from
                // subscriptionControl.
                bundle.putString("msg", getString(R.string.subcription_will_began_on, subscriptionControl.getFixed_price_start_date()));

                try {
                    if (getActivity() != null && getActivity() instanceof DialogActivity) {
                        if (!getActivity().isFinishing())
                            getActivity().finish();
                    }
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }


                new DialogActivity.Builder(getActivity())
                        .fragmentClass(ContentNotAccessDialougeFragment.class)
                        .transparentBackground(true)
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(false)
                        .show();
            }
        }
    }

    /**
     * Compares cost with the user's coin balance. If cost is greater, it shows a "not enough
     * coins" notice; otherwise it asks for confirmation before spending. For example, a cost of 50
     * against a balance of 30 gets the notice, while 50 against 50 gets the confirmation.
     */
    private void unlockCoinCard(final String item_id, final double cost) {
        // Uses the lowercase default label unless the client defines its own non-blank coin name.
        String coins = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()))
            coins = AppSession.getInstance().getObvoMexClient().getCoins_name();
        if (cost > AppSession.getInstance().getMainUser().getCoinBalance()) {
            // Read once into a final so the click listener and the Cancel button follow the same
            // value used to pick the message.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message;

            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins())
                message = getString(R.string.warning_msg_not_enough_coins, coins);
            else
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coins, coins);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // With purchase allowed, OK opens ProfileActivity with action
                            // "show_purchase_coin"; otherwise OK only dismisses.
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (canPurchaseCoins)
                builder.setNegativeButton(R.string.cancel, null);

            // The buttons are styled after show(), because AlertDialog creates its buttons only
            // when shown and getButton returns null before that.
            final AlertDialog dialog = builder.create();
            dialog.show();

            // NEUTRAL BUTTON -> OK
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                neutralButton.setAllCaps(false);
            }

            // NEGATIVE BUTTON -> CANCEL
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }

        } else {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(cost), coins))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Coins are debited only after the user confirms with OK; Cancel just
                            // closes the dialog.
                            requestUnlockCard(item_id, cost);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.show();

            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                neutralButton.setAllCaps(false);
            }

            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }

        }
    }

    private void requestUnlockCard(final String item_id, final double cost) {
        // The progress dialog stays up until the async debit reports back.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(cost, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
            @Override
            public void onResult(com.obvomex.ObvoMex.api.model.response.Response response) {
                // Ignores the result when the fragment is no longer alive, so no dialog or
                // finish() is called on a torn-down screen.
                if (!isAlive())
                    return;
                dismissProgressDialog();
                if (response.isSuccess()) {
                    // AFTER DEBITING CUST BALANCE, SAVE THE CONTENT AS HAVING BEEN PURCHASED
                    MainUser user = AppSession.getInstance().getMainUser();
                    // The item is recorded as unlocked on the session user only after the server
                    // accepted the debit.
                    user.addUnlockedContent(item_id);

                    // REPORT THE UNLOCKED CONTENT
                    APIRequest.Builder request = RequestBuilder.getBuilder();
                    // The UnlockContent request uses the user id and the item id as path ids; its
                    // response is not awaited before the host closes.
                    request.setPathIds(user.getId(), item_id);
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, request.build());
                    getBaseActivity().finish();
                } else {
                    showResponseError(response);
                }
            }
        });
    }


    @Override
    public void onClick(View view, CustomSku sku, int position) {
        // A null SKU is ignored; a SKU whose type is null makes the String switch throw, and the
        // catch below logs it.
        if (sku != null)
            try {
                switch (sku.getType()) {
                    case ITEM_TYPE_ALTERNATIVE:
                        String puchaseUrl = subscriptionControl.getAlt_puchase_url();
                        // A blank URL does nothing. Internal links open in the app's WebView;
                        // external ones set isAlternateBrowserClosed so onResume refetches status
                        // on return.
                        if (!StringUtils.isBlank(puchaseUrl)) {
                            if (subscriptionControl.isopenInternaly())
                                ApplicationPager.openInternalWebView(getActivity(), puchaseUrl, true, null, true, false);
                            else {
                                AppUtils.isAlternateBrowserClosed = true;
                                AppUtils.openUrl(getActivity(), puchaseUrl, false, false, null);
                            }
                        }
                        break;
                    case ITEM_TYPE_COIN_PURCHASE:
                        if (accessControlBean != null) {
                            // Passes the bean's item id together with its coin cost.
                            unlockCoinCard(accessControlBean.getItemId(), accessControlBean.getCoinCost());
                        }
                        break;
                    case ITEM_TYPE_SUBS:
                        // Subscription and in-app SKUs are not acted on in this method beyond this
                        // log line.
                        Log.e("BecomeVip subs", sku.toString());
                        break;
                    case ITEM_TYPE_IN_APP:
                        break;
                    case ITEM_TYPE_WEB_PURCHASE_TYPE:
                        openCreditCardActivity();
                        break;
                    case ITEM_TYPE_IAP_PURCHASE:
                        // Shows the fetch error only when an Android product id is configured but
                        // no product SKU was loaded for it; otherwise this branch does nothing.
                        if (accessControlBean != null && accessControlBean.getAndroidProductId() != null && accessControlBean.getProductSku() == null) {
                            showErrorIAPFetch();
                        }
                        break;
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
    }

    private void openCreditCardActivity() {
        Bundle bundle = new Bundle();
        TicketPurchaseRequest ticketPurchaseRequest = new TicketPurchaseRequest();
        // Without a digital purchase on the bean nothing opens, so the tap is silently ignored.
        if (accessControlBean != null && accessControlBean.getDigitalPurchase() != null) {
            ticketPurchaseRequest.setDigitalPurchase(accessControlBean.getDigitalPurchase());
            Intent addCreditCardIntent = new Intent(getActivity(), AddCreditCardActivity.class);
            bundle.putParcelable("purchase_ticket_req", ticketPurchaseRequest);
            bundle.putBoolean("is_from_digital_purchase", true);
            // Feed id and title extras are added only when non-empty, so the receiving activity
            // may find them absent.
            if (!TextUtils.isEmpty(accessControlBean.getContent_id())) {
                bundle.putString("feed_id", accessControlBean.getContent_id());
            }
            if (!TextUtils.isEmpty(accessControlBean.getTitle())) {
                bundle.putString("news_feed_title", accessControlBean.getTitle());
            }
            addCreditCardIntent.putExtras(bundle);
            // Started with request code 5, so the result is delivered to this fragment under that
            // code.
            startActivityForResult(addCreditCardIntent, 5);
        }
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }


    /**
     * Wires the logo, title and description. The description comes from the AVP text when
     * fromAvpPlayer is set, else the AAP text when fromAapPlayer is set, else the general overlay
     * text. A null subscriptionControl leaves all of these at their layout defaults.
     */
    private void setListHeader(View view) {
        final ImageView logoImage = (ImageView) view.findViewById(R.id.vip_logo_image);
        final TextView textView = (TextView) view.findViewById(R.id.become_vip_text);
        wvDetails = (WebView) view.findViewById(R.id.wvDetails);
        // Sets text to 90 percent of normal size in the description view only; the footer view
        // keeps the default.
        wvDetails.getSettings().setTextZoom(90);
        setWebViewSetting(wvDetails);
        if (subscriptionControl != null) {
            if (!StringUtils.isBlank(subscriptionControl.getSubscription_icon()))
                ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_icon(), logoImage);
            if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_title()))
                textView.setText(subscriptionControl.getSubscription_overlay_title());
            if (fromAvpPlayer)
                setAvpDescription();
            else if (fromAapPlayer)
                setAAPDescription();
            else
                setGenralDescription();
        }
    }

    private void setListBottom(View view) {
        // The footer WebView gets the same link handling as the header before its text is loaded.
        lableSubscriptionInfo = (WebView) view.findViewById(R.id.wvSubscriptionDetail);
        setWebViewSetting(lableSubscriptionInfo);
        setSubcriptionInfoText();
    }

    private void setSubcriptionInfoText() {
        // The Android-specific subscription info is loaded only when non-blank.
        if (subscriptionControl != null && !StringUtils.isBlank(subscriptionControl.getSubscription_info_android()))
            loadDataInWebView(lableSubscriptionInfo, subscriptionControl.getSubscription_info_android());
    }

    /**
     * Loads the first SKU with a non-blank description into wvDetails, and only when there are no
     * subscription controls; the loop stops at the first match.
     */
    private void settingVIPDetailTextIfTextNotAvilableonCMS(List<CustomSku> obvomexVIP) {
        if (subscriptionControl == null) {
            for (CustomSku mainBean : obvomexVIP) {
                if (!StringUtils.isBlank(mainBean.getDescription())) {
                    loadDataInWebView(wvDetails, mainBean.getDescription());
                    break;
                }

            }

        }

    }

    /**
     * Same behavior as settingVIPDetailTextIfTextNotAvilableonCMS: the first non-blank SKU
     * description, only when subscriptionControl is null.
     */
    private void mSettingVIPDetailTextIfTextNotAvilableonCMS(List<CustomSku> obvomexVIP) {
        if (subscriptionControl == null) {
            for (CustomSku mainBean : obvomexVIP) {
                if (!StringUtils.isBlank(mainBean.getDescription())) {
                    loadDataInWebView(wvDetails, mainBean.getDescription());
                    break;
                }

            }

        }

    }


    private String getHTMLdataWithCSS(String data) {
        // Closes the body and html tags that inLineCSS left open, so every page shares the same
        // styles and viewport.
        return inLineCSS + data + "</body></html>";
    }

    private void setWebViewSetting(WebView webView) {
        WebSettings webViewSetting = webView.getSettings();
        // Wide viewport, overview mode and zoom are all off, so the pixel viewport width set in
        // inLineCSS governs the layout.
        webViewSetting.setLoadWithOverviewMode(false);
        webViewSetting.setUseWideViewPort(false);
        webViewSetting.setSupportZoom(false);

        webViewSetting.setBuiltInZoomControls(false);
        webViewSetting.setDisplayZoomControls(false);
        // JavaScript is turned on for the CMS HTML loaded into these views.
        webViewSetting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tap is intercepted. mailto links open an email chooser addressed to
                // the parsed recipient, and any other non-blank URL goes to AppUtils.openUrl.
                if (!StringUtils.isBlank(url) && url.startsWith("mailto:")) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        MailTo mt = MailTo.parse(url);
                        Intent i = newEmailIntent(mt.getTo());
                        activity.startActivity(Intent.createChooser(i, "Send email..."));
                    }
                } else if (!StringUtils.isBlank(url)) {
                    AppUtils.openUrl(getActivity(), url, true, true, null);
                }

                // Always returns true, so the WebView never navigates on its own, even for a blank
                // URL.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors are handed to DialogUtils together with the handler, and the
                // superclass method is not called.
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }

        });
    }


    private void loadDataInWebView(WebView webView, String htmlSting) {
        // The asset base URL lets relative references in the CMS HTML resolve against the app's
        // bundled assets; the history URL is empty.
        webView.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(htmlSting),
                "text/html", "UTF-8", "");
    }

    private Intent newEmailIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Builds a SENDTO intent whose data is a mailto URI for the given address, so only email
        // apps can handle it.
        intent.setData(Uri.fromParts("mailto", address, null));
        return intent;
    }


    private void addUnlockWithText() {
        // Appends a label row of type can_unlock_with to the shared list; the adapter is not
        // notified here.
        mProductSkuList.add(new CustomSku(ITEM_CAN_UNLOCK_WITH, getString(R.string.can_unlock_with)));
    }
}
