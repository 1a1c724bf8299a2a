/*
 * Shows the purchase options for one locked item and handles what happens when the user taps one.
 * The item arrives as an AccessControlBean argument, which also decides whether the 15-second
 * auto-close timer runs, whether a billing listener is registered and whether the
 * subscription-info WebView is shown. Taps come back from InAppCoinAndLevelButtonAdapter through
 * onClick, which branches on the SKU type. That leads to a coin unlock, an in-app product check, a
 * discount screen or a plan upgrade/downgrade dialog. When the user returns from an external
 * browser, onResume refreshes VIP status on a background thread and closes the screen once the
 * user is VIP.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DigitalDiscountActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.InAppCoinAndLevelButtonAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PackageUpgradeDownHandler;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;

public class CoinAndStatusLevelVipFragment extends BaseFragment implements BillingStateListener, CheckBoxListener, OnSubItemClickListener<CustomSku> {

    /**
     * Set to this fragment's hashCode in the constructor. It is the key for adding the billing
     * listener in initiateInlineCSS and removing it in onDestroy, so both calls must use the same
     * value.
     */
    private int billingManagerRequestToken;
    private String inLineCSS;
    /**
     * Copied from the bean in onCreateView. If either this flag or fromAapPlayer is true,
     * onViewCreated starts the timer that closes the activity.
     */
    private boolean fromAvpPlayer;
    private boolean fromAapPlayer;
    private InAppCoinAndLevelButtonAdapter adapter;
    private RecyclerView lvSkus;
    private Response item;
    private WebView lableSubscriptionInfo;
    private SubscriptionControlBean subscriptionControl;
    /**
     * The list given to the adapter at creation. notifyDataSetChanged is called on that adapter
     * after a coin unlock.
     */
    private List<CustomSku> mSkus;
    /**
     * Used both as the request code when starting the discount and credit-card screens and as the
     * result code set before finishing after a coin unlock.
     */
    private static final int OPEN_SUBSCRIPTION = 5;
    /**
     * The type strings below are matched against CustomSku.getType() in onClick. A SKU whose type
     * matches none of them is ignored.
     */
    public static final String ITEM_CAN_UNLOCK_WITH = "can_unlock_with";
    public static final String ITEM_TYPE_COIN_PURCHASE = "coin_purchase";
    public static final String ITEM_TYPE_USER_LEVEL_STATUS = "user_level_status";
    public static final String ITEM_TYPE_IAP_PURCHASE = "iap_purchase";
    public static final String ITEM_TYPE_WEB_PURCHASE_TYPE = "web_purchase";
    /**
     * Set only by instantiatePackagePlan and cleared by disablePackage. When null, a web purchase
     * tap goes to the discount screen instead of the upgrade/downgrade dialog.
     */
    private PackagePlan packagePlan = null;
    /**
     * Read from the "access_control_bean" argument. Most branches check it for null, because the
     * fragment can be created without that argument.
     */
    private AccessControlBean accessControlBean;

    public CoinAndStatusLevelVipFragment() {
        // Gives each fragment instance its own key among the billing manager's listeners.
        billingManagerRequestToken = this.hashCode();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_coin_and_level_user_status, container, false);
        // The bean is optional. Without it the player flags stay false, so no auto-close timer
        // starts.
        if (getArguments() != null && getArguments()
                .containsKey("access_control_bean")) {
            accessControlBean = getArguments().getParcelable("access_control_bean");
        }
        if (accessControlBean != null) {
            fromAvpPlayer = accessControlBean.isFromAvpPlayer();
            fromAapPlayer = accessControlBean.isFromAapPlayer();
        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lableSubscriptionInfo = view.findViewById(R.id.wvSubscriptionDetail);
        lvSkus = view.findViewById(R.id.lvSkus);
        // The RecyclerView needs a layout manager before the adapter can lay out rows.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        lvSkus.setLayoutManager(manager);
        // Read once here. setSubscriptionInfoText relies on this value being loaded before it
        // runs.
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        mSkus = new ArrayList<>();
        // The options come from the bean, as the VIP popup builds its rows: coins, the web
        // purchase and the status levels that open the item.
        if (accessControlBean != null) {
            mSkus.add(new CustomSku(ITEM_CAN_UNLOCK_WITH, getString(R.string.can_unlock_with)));
            if (accessControlBean.getCoinCost() > 0)
                mSkus.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
            instantiatePackagePlan();
            ContentAccessUtil.addWebPurchase(getActivity(), accessControlBean, mSkus);
            ContentAccessUtil.addUserStatusLevels(getActivity(), accessControlBean, mSkus);
        }
        // The fragment is passed twice, once as the click listener and once as the checkbox
        // listener, so SKU taps reach onClick and checkbox toggles reach onCheckChanged.
        adapter = new InAppCoinAndLevelButtonAdapter(getActivity(), this, this, mSkus);
        lvSkus.setAdapter(adapter);
        if (fromAvpPlayer || fromAapPlayer) {
            setTimerToDismiss();
        }
        // Must run before setSubscriptionInfoText, because the HTML wrapper it builds is prepended
        // to the info text. It also registers the billing listener when the unlock type needs it.
        initiateInlineCSS();
        // The info WebView is shown only when the digital purchase has both a web product id and a
        // package plan id. Otherwise it is removed from the layout.
        if (accessControlBean != null && accessControlBean.getDigitalPurchase() != null && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getWeb_product_id())
                && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getPackage_plan_id())) {
            lableSubscriptionInfo.setVisibility(View.VISIBLE);
            // Renders the subscription text at 90% of the normal size.
            lableSubscriptionInfo.getSettings().setTextZoom(90);
            setWebViewSetting(lableSubscriptionInfo);
            setSubscriptionInfoText();
        } else {
            lableSubscriptionInfo.setVisibility(View.GONE);
        }
    }

    private void initiateInlineCSS() {
        // Every HTML snippet shown in the WebView starts with this head. It sets the link colour,
        // forces the Roboto-Light font and centres the body text.
        this.inLineCSS = "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{margin:auto auto;text-align:center;font-family: Roboto-Light !important;}</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";
        // The physical screen width is written into the viewport instead of device-width. For
        // example, a width of 1080 gives "width=1080px".
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        this.inLineCSS = this.inLineCSS.replace("device-width", width + "px");
        // The link colour token in the style is replaced with the app's primary CMS colour string.
        this.inLineCSS = this.inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(this.getContext()));

        // Registering the billing listener here pairs with the removal in onDestroy, which checks
        // the same condition.
        if (shouldInitialiseBillingLibrary()) {
            ((BaseActivity) getBaseActivity()).getBilling().addListener(this.billingManagerRequestToken, this);
        }
    }

    private String getHTMLdataWithCSS(String data) {
        // Closes the body and html tags that inLineCSS opens, so the caller passes only body
        // content.
        return this.inLineCSS + data + "</body></html>";
    }

    @Override
    public void onClick(View view, CustomSku customSku, int position) {
        // Dispatches on the tapped SKU's type. The user-level-status type does nothing here.
        switch (customSku.getType()) {
            case ITEM_TYPE_COIN_PURCHASE:
                if (accessControlBean != null) {
                    // Uses the item id and coin cost from the bean. The tapped SKU itself carries
                    // neither.
                    unlockCoinCard(accessControlBean.getItemId(), accessControlBean.getCoinCost());
                }
                break;
            case ITEM_TYPE_USER_LEVEL_STATUS:
                break;
            case ITEM_TYPE_IAP_PURCHASE:
                if (accessControlBean != null && accessControlBean.getAndroidProductId() != null) {
                    // Having an Android product id but no resolved product SKU means the product
                    // could not be fetched, so a warning dialog is shown.
                    if (accessControlBean.getProductSku() == null) {
                        this.showErrorIAPFetch();
                    }
                } else {
                    if (accessControlBean.getItemId() != null) {
                        accessControlBean.getProductSku();
                    }
                }
                break;
            case ITEM_TYPE_WEB_PURCHASE_TYPE:
                MainUser mainUser = AppDelegate.getInstance().getMainUser();
                // Falls back to the discount screen when there is no package plan, when the
                // purchase has no plan id, or when the user holds no package. Only when all three
                // are present is the plan type compared for an upgrade or downgrade.
                if (packagePlan == null || TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getPackage_plan_id()) || TextUtils.isEmpty(mainUser.getPackage_id())) {
                    getDiscountActivity(accessControlBean);
                } else {
                    checkStripeUpgradeOrDowngrade(accessControlBean.getDigitalPurchase().getPlan_type());
                }
                break;
        }
    }

    private void getDiscountActivity(AccessControlBean accessControlBean) {
        Intent intent = new Intent(getActivity(), DigitalDiscountActivity.class);
        intent.putExtra(getString(R.string.accesscontrolbeanobj), accessControlBean);
        // Started from the host activity rather than the fragment, so the result goes to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, OPEN_SUBSCRIPTION);
    }

    /**
     * Keeps the purchase's package plan only if its id is one of the app's known package ids. The
     * plan id must parse as a long. If the user already owns that package with the same plan type,
     * the plan is dropped so it cannot be bought again.
     */
    private void instantiatePackagePlan() {
        if (accessControlBean != null && accessControlBean.getDigitalPurchase() != null && accessControlBean.getDigitalPurchase()
                .getPackagePlan() != null) {
            MainUser mainUser = AppDelegate.getInstance().getMainUser();
            if (AppDelegate.getInstance().getPackageIds()
                    .containsKey(Long.parseLong(accessControlBean.getDigitalPurchase().getPackage_plan_id()))) {
                packagePlan = accessControlBean.getDigitalPurchase().getPackagePlan();
                if (!TextUtils.isEmpty(mainUser.getPackage_id()) && mainUser.getPackage_id()
                        .equalsIgnoreCase(accessControlBean.getDigitalPurchase().getPackage_plan_id())) {
                    // A package type that getPlanType does not recognise maps to -1, which never
                    // equals a valid plan type, so the plan is kept.
                    if (!TextUtils.isEmpty(mainUser.getPackage_type()) && (accessControlBean.getDigitalPurchase().getPlan_type() == getPlanType(mainUser.getPackage_type()))) {
                        disablePackage();
                    }
                }
            } else {
                disablePackage();
            }
        }
    }

    /**
     * Clears the plan in both places, the field and the bean's digital purchase, so later checks
     * on either one see no plan.
     */
    private void disablePackage() {
        packagePlan = null;
        accessControlBean.getDigitalPurchase().setPackage_plan(null);
        accessControlBean.getDigitalPurchase().setPackage_plan_id(null);
    }

    private void togglePackagePlanCheck(boolean onOff) {
        if (accessControlBean.getDigitalPurchase() != null) {
            // Switching on requires packagePlan to be set, because its id is written back as the
            // plan id string.
            if (onOff) {
                accessControlBean.getDigitalPurchase().setPackage_plan(packagePlan);
                accessControlBean.getDigitalPurchase().setPackage_plan_id(String.valueOf(packagePlan.get_id()));
            } else {
                accessControlBean.getDigitalPurchase().setPackage_plan(null);
                accessControlBean.getDigitalPurchase().setPackage_plan_id(null);
            }
        }
    }

    private void openCreditCardActivity() {
        // The request carries the digital purchase from the bean. Nothing is started when the bean
        // or its digital purchase is missing.
        TicketPurchaseRequest req = new TicketPurchaseRequest();

        if (accessControlBean != null && accessControlBean.getDigitalPurchase() != null) {
            Bundle bundle = new Bundle();
            req.setDigitalPurchase(accessControlBean.getDigitalPurchase());
            Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
            bundle.putParcelable("purchase_ticket_req", req);
            bundle.putBoolean("is_from_digital_purchase", true);
            // The feed id, title and content id are added only when non-empty, so the receiving
            // screen sees them as absent rather than empty.
            if (!TextUtils.isEmpty(accessControlBean.getContent_id())) {
                bundle.putString("feed_id", accessControlBean.getContent_id());
            }
            if (!TextUtils.isEmpty(accessControlBean.getTitle())) {
                bundle.putString("news_feed_title", accessControlBean.getTitle());
            }
            if (!TextUtils.isEmpty(accessControlBean.getItemId())) {
                bundle.putString("content_id", accessControlBean.getItemId());
            }
            intent.putExtras(bundle);
            // Started from the fragment, unlike the discount screen, so the result comes back to
            // this fragment.
            startActivityForResult(intent, OPEN_SUBSCRIPTION);
        }
    }

    private boolean shouldInitialiseBillingLibrary() {
        boolean flag = false;
        // A billing listener is needed only for this one unlock type. Both registration and
        // removal go through this method, so they always agree.
        if (accessControlBean != null && (accessControlBean.getUnlockType() == 6)) {
            flag = true;
        }
        return flag;
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }


    // Asks to spend coins on the item, or warns when the balance is too low
    private void unlockCoinCard(String item_id, final double cost) {
        // The lower-cased default label is replaced by the client's own coin name when one is
        // configured.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // The check is strict. With a cost of 50 and a balance of 30 the warning is shown, while a
        // balance of exactly 50 goes to the confirmation.
        if (cost > AppSession.getInstance().getMainUser().getCoinBalance()) {
            // Captured as final so the button listener below can decide whether to open the coin
            // store.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message;
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                message = getString(R.string.warning_msg_not_enough_coins, coinsName);
            } else {
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK leads to the coin purchase screen only when buying coins is
                            // allowed. Otherwise OK just closes the warning.
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            // A Cancel button is offered only when OK can lead somewhere.
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The buttons are styled after show(), because AlertDialog creates its buttons only
            // when the dialog is shown. The null checks cover a button that was never added.
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(this.getContext()));
                btn.setAllCaps(false);
            }
            btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(this.getContext()));
                btn.setAllCaps(false);
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(cost),
                            coinsName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The coins are spent only after the user confirms. Cancel leaves the
                            // balance untouched.
                            requestUnlockCard(item_id, cost);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            alertDialog.show();
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(this.getContext()));
                btn.setAllCaps(false);
            }
            btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(this.getContext()));
                btn.setAllCaps(false);
            }
        }
    }

    // Spends the coins, unlocks the item and closes the screen
    private void requestUnlockCard(final String item_id, final double cost) {
        // The progress dialog stays up until the balance call answers.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(cost, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback can arrive after the fragment is gone. Returning early avoids
                // touching the activity or the views.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();

                // On failure the error is shown and nothing is unlocked locally.
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                MainUser user = AppSession.getInstance().getMainUser();
                // The item is marked unlocked in the local user first. The UnlockContent request
                // with the user id and item id then records it on the server, and its result is
                // not awaited.
                user.addUnlockedContent(item_id);
                APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                requestBuilder.setPathIds(user.getId(),item_id);
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, requestBuilder.build());
                try {

                    // Refreshes the buttons so they reflect the unlock. Any exception is logged
                    // rather than allowed to block the finish below.
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                // The result code lets the caller know the item was unlocked before this screen
                // closes.
                getBaseActivity().setResult(OPEN_SUBSCRIPTION);
                getBaseActivity().finish();
            }
        });
    }

    private void setTimerToDismiss() {
        // Closes the host activity 15 seconds after opening from a player. The null check covers a
        // fragment that is no longer attached by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getBaseActivity() != null) {
                    getBaseActivity().finish();
                }
            }
        }, 15000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so the refresh runs only once per return from the external
        // browser.
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;
            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
            // The status calls run off the main thread. Every path dismisses the progress dialog,
            // including the exception path.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Depending on this constant, VIP status comes either from the alternate
                        // subscription endpoint or from reloading the full user.
                        if (Constants.IS_MAROON5_ENABLE) {
                            Response response = RestContext.getAlternateSubscriptionInfo();
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                AlternateSubscritionObject alternateSubscritionObject = (AlternateSubscritionObject) response;
                                if (alternateSubscritionObject != null) {
                                    if (AppDelegate.getUserManager().getUser() != null) {
                                        // The analytics event is sent only on a change from
                                        // non-VIP to VIP, not when the user was already VIP.
                                        if (!AppDelegate.getUserManager().getUser().isObvoMexVip() && alternateSubscritionObject.is_obvomex_vip()) {
                                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "");
                                        }
                                    }
                                    // Only the VIP flag of the session user is updated. The
                                    // broadcast then lets other screens react to the new status.
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(alternateSubscritionObject.is_obvomex_vip());
                                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent("alternate_subscription_response"));
                                }
                                // Once the user is VIP there is nothing left to buy here, so the
                                // screen closes.
                                if (alternateSubscritionObject.is_obvomex_vip()) {
                                    getBaseActivity().finish();
                                }
                            }
                        } else {
                            Response response = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                MainUser mainUser = (MainUser) response;
                                // Here the whole session user is replaced by the freshly fetched
                                // one before the same broadcast and VIP check.
                                AppSession.getInstance().setMainUser(mainUser);
                                getBaseActivity().getApplicationContext().sendBroadcast(new Intent("alternate_subscription_response"));
                                if (mainUser.isObvoMexVip()) {
                                    getBaseActivity().finish();
                                }

                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                        dismissProgressDialog();
                    }
                }
            }).start();
        }
    }

    private void setWebViewSetting(final WebView webview) {
        WebSettings settings = webview.getSettings();
        // Zoom and wide-viewport modes are off, so the page uses the fixed pixel viewport written
        // in initiateInlineCSS.
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {//Opens links outside the web view
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is handled outside the WebView, and returning true stops the WebView
                // from loading it. Mailto links open an email chooser, and other non-blank URLs go
                // to AppUtils.openUrl.
                if (!StringUtils.isBlank(url) && url.startsWith("mailto:")) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        MailTo mt = MailTo.parse(url);
                        Intent i = newEmailIntent(mt.getTo());
                        activity.startActivity(Intent.createChooser(i, "Send email..."));
                    }
                } else {
                    if (!StringUtils.isBlank(url)) {
                        AppUtils.openUrl(getActivity(), url, true, true, null);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL error handler is passed to a dialog, which cancels the load.
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }
        });
    }

    private void setSubscriptionInfoText() {
        // A blank Android info string leaves the WebView empty.
        String lableSubscriptionInfoString = subscriptionControl.getSubscription_info_android();
        if (!StringUtils.isBlank(lableSubscriptionInfoString)) {
            loadDataInWebView(lableSubscriptionInfo, lableSubscriptionInfoString);
        }
    }

    private void loadDataInWebView(final WebView webview, String htmlString) {
        // Relative references in the HTML resolve against the app's asset folder. The snippet is
        // wrapped with the CSS head and the closing tags before loading.
        webview.loadDataWithBaseURL("file:///android_asset/", htmlString = getHTMLdataWithCSS(htmlString), "text/html", "UTF-8", "");

    }

    private Intent newEmailIntent(String address) {
        // ACTION_SENDTO with a mailto URI targets only apps that send email.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", address, null));
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener under the same token and the same condition as the registration in
        // initiateInlineCSS.
        if (shouldInitialiseBillingLibrary()) {
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
        }
    }

    @Override
    public void onCheckChanged(boolean onOff) {
        // Checking the box puts the package plan on the digital purchase, and unchecking removes
        // it.
        togglePackagePlanCheck(onOff);
    }

    private void checkStripeUpgradeOrDowngrade(int planType) {
        MainUser mainUser = AppDelegate.getInstance().getMainUser();
        // The user's package id must be non-null here. The switch uses codes from getPlanType: 0
        // monthly, 1 annually, 2 season pass, 3 fixed price.
        if (packagePlan != null && mainUser.getPackage_id().equalsIgnoreCase(accessControlBean.getDigitalPurchase().getPackage_plan_id())) {
            switch (planType) {
                case 0:
                    PackageUpgradeDownHandler.showDownGradePackageDialogue(getActivity(),accessControlBean);
                    break;
                case 1:
                    PackageUpgradeDownHandler.showUpgradePackageDialogue(getActivity(),accessControlBean);
                    break;
                case 2:
                    // A season pass counts as a downgrade from an annual plan and an upgrade from
                    // anything else.
                    if (getPlanType(mainUser.getPackage_type()) == 1) {
                        PackageUpgradeDownHandler.showDownGradePackageDialogue(getActivity(),accessControlBean);
                    }else{
                        PackageUpgradeDownHandler.showUpgradePackageDialogue(getActivity(),accessControlBean);
                    }
                    break;
                case 3:
                    // A fixed-price target is an upgrade from monthly and a downgrade from annual
                    // or season pass. An unrecognised current type (-1) shows no dialog.
                    if(getPlanType(mainUser.getPackage_type()) == 0){
                        PackageUpgradeDownHandler.showUpgradePackageDialogue(getActivity(),accessControlBean);
                    }else if(getPlanType(mainUser.getPackage_type()) == 1 || getPlanType(mainUser.getPackage_type()) == 2){
                        PackageUpgradeDownHandler.showDownGradePackageDialogue(getActivity(),accessControlBean);
                    }

                    break;
            }
        } else if(packagePlan != null && mainUser.getPackage_id() != accessControlBean.getDigitalPurchase().getPackage_plan_id()) {
            // A different package is ranked by package_rank, where a lower number is treated as
            // higher. For example, a target rank of 1 against the user's rank of 3 shows the
            // upgrade dialog, and an equal or higher rank shows the downgrade dialog.
            if (packagePlan.getPackage_rank() < mainUser.getPackage_rank())
                PackageUpgradeDownHandler.showUpgradePackageDialogue(getActivity(),accessControlBean);
            else
                PackageUpgradeDownHandler.showDownGradePackageDialogue(getActivity(),accessControlBean);
        }
    }

    /**
     * Maps a package type string to the order used above, ignoring case. Anything unrecognised
     * gives -1, and a null string throws NullPointerException.
     */
    private static int getPlanType(String planType){
        if(planType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey())){
            return 0;
        }else if(planType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey())){
            return 1;
        }else if(planType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey())){
            return 2;
        }else if(planType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey())){
            return 3;
        }else return -1;
    }

}
