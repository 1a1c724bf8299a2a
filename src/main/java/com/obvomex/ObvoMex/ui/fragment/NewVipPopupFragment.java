/*
 * Shows a popup listing the ways to unlock a piece of locked content and acts on the option the
 * user taps. onCreate reads the AccessControlBean from the arguments and the subscription controls
 * from the session. It builds the option rows in onProductDetails, either right away or, for
 * unlock type 7, once the billing library calls back. onClick then routes each row type to its
 * flow: subscription packages, an alternate purchase link, an in-app purchase, a coin unlock, or a
 * web purchase with a discount, upgrade or downgrade step. packagePlan and the bean's digital
 * purchase are shared between the setup step, the checkbox toggle and the click handler, so those
 * three must agree on when a plan is kept or cleared.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.CompoundButtonCompat;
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
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.DigitalDiscountActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.adapter.NewVIPButtonAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PackageUpgradeDownHandler;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecoration;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the billing listener, the checkbox listener and the row click listener for its adapter,
 * so one instance drives the whole popup.
 */
public class NewVipPopupFragment extends BaseFragment implements BillingStateListener, CheckBoxListener, OnSubItemClickListener<CustomSku> {

    /**
     * Row type keys carried by each CustomSku; onClick switches on these strings, so changing a
     * value changes which branch a row takes.
     */
    public static final String ITEM_CAN_UNLOCK_WITH = "can_unlock_with";
    public static final String ITEM_CAN_ALSO_UNLOCK_WITH = "can_also_unlock_with";
    public static final String ITEM_TYPE_SUBS_NOW = "subs_now";
    public static final String ITEM_TYPE_WEB_PURCHASE_TYPE = "web_purchase";
    public static final String ITEM_TYPE_TRAIL_INFO = "trial_info";
    public static final String ITEM_TYPE_LOCKED_PACKAGES = "locked_packages";
    public static final String ITEM_TYPE_ALTERNATIVE = "alternative_subs";
    public static final String ITEM_TYPE_USER_LEVEL_STATUS = "user_level_status";
    private String inLineCSS;
    private static final String ITEM_TYPE_COIN_PURCHASE = "coin_purchase";
    private static final String ITEM_TYPE_IAP_PURCHASE = "iap_purchase";
    private SubscriptionControlBean subscriptionControl;
    private AccessControlBean accessControlBean;
    private List<CustomSku> mProductSkusList;
    /**
     * Captured once at construction, so addListener in onCreate and removeListener in onDestroy
     * use the same key.
     */
    private int billingManagerRequestToken = hashCode();
    private NewVIPButtonAdapter adapter;
    private WebView wvDetails;
    private WebView lableSubscriptionInfo;
    private boolean fromAvpPlayer;
    private boolean fromAapPlayer;
    private CheckBox checkboxBuyPackage;
    /**
     * Plan the web purchase may upgrade or downgrade to. It stays null when instantiatePackagePlan
     * finds no usable plan or disables it, and a null value sends web purchase clicks to the
     * discount screen.
     */
    private PackagePlan packagePlan=null;

    public void onProductDetails() {

        // Marks whether one of the unlock types 7, 10, 4 or 8 built its own rows; if none did, the
        // default package plan and web purchase rows are added below.
        boolean isHandled = false;

        // Rows collected here are appended after everything added directly to mProductSkusList. So
        // locked packages, subscribe now, the alternative link and, for type 7, the in-app and
        // coin rows always come after the header, trial and type-specific rows.
        List<CustomSku> list = new ArrayList<>();
        adapter.clear();

        // The "can unlock with" header appears only when the bean lists at least one locked
        // package plan.
        if (accessControlBean != null && accessControlBean.getLockedPackagePlan() != null && accessControlBean.getLockedPackagePlan().size() > 0) {
            addUnlockWithText();
        }
        addLockPackages(accessControlBean, list);

        checkIfToShowTrialInformation();

        // The subscribe-now row is always added; the alternative purchase row follows only when
        // the subscription controls enable it.
        list.add(new CustomSku(ITEM_TYPE_SUBS_NOW, subscriptionControl.getSubscription_url_text()));
        if (subscriptionControl.is_alt_purchase_enabled()) {
            list.add(new CustomSku("join_now", ITEM_TYPE_ALTERNATIVE, subscriptionControl.getAlt_puchase_url_text()));
        }
        if (accessControlBean != null) {
            // Type 7 is the only case that registers for billing in onCreate, so this branch runs
            // after store product details are loaded and can read the product price.
            if (accessControlBean.getUnlockType() == 7) {
                isHandled = true;
                addAlsoUnlockWithText();

                CustomSku product = accessControlBean.getProductSku();
                String productPrice = null;

                // CTA text from the digital purchase wins over the store price. Without a product
                // SKU, the formatted fallback text gets an empty price. Both paths read
                // getDigitalPurchase without a null check, so type 7 needs a digital purchase.
                if(product != null){
                    if (!TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text()))
                        productPrice = accessControlBean.getDigitalPurchase().getCta_text().trim();
                    else
                        productPrice = getString(R.string.or_purchase, product.getPrice());

                }
                else{
                    if (!TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text()))
                        productPrice = accessControlBean.getDigitalPurchase().getCta_text().trim();
                    else
                        productPrice = getString(R.string.or_purchase, "");
                }

                list.add(new CustomSku(ITEM_TYPE_IAP_PURCHASE, productPrice));

                // The coin row is added only for a positive cost. For example, a cost of 0 shows
                // no coin row here, while the type 4 branch below adds the coin row without
                // checking the cost.
                if (accessControlBean.getCoinCost() > 0)
                    list.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));

                instantiatePackagePlan();
                ContentAccessUtil.addUserStatusLevels(getActivity(), accessControlBean, mProductSkusList);
            } else if (accessControlBean.getUnlockType() == 10) {
                isHandled = true;
                addAlsoUnlockWithText();
                if (accessControlBean.getCoinCost() > 0)
                    mProductSkusList.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
                instantiatePackagePlan();
                ContentAccessUtil.addWebPurchase(getActivity(), accessControlBean, mProductSkusList);
                ContentAccessUtil.addUserStatusLevels(getActivity(), accessControlBean, mProductSkusList);
            } else if (accessControlBean.getUnlockType() == 4) {
                isHandled = true;
                addAlsoUnlockWithText();
                mProductSkusList.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));

                instantiatePackagePlan();

                ContentAccessUtil.addWebPurchase(getActivity(), accessControlBean, mProductSkusList);
                ContentAccessUtil.addUserStatusLevels(getActivity(), accessControlBean, mProductSkusList);

            } else if (accessControlBean.getUnlockType() == 8) {
                isHandled = true;
                addAlsoUnlockWithText();

                instantiatePackagePlan();
                ContentAccessUtil.addWebPurchase(getActivity(), accessControlBean, mProductSkusList);
                ContentAccessUtil.addUserStatusLevels(getActivity(), accessControlBean, mProductSkusList);
            }
        }
        // Unlock types other than 7, 10, 4 and 8, or a missing bean, still get the package plan
        // check and the web purchase row, but no user level rows.
        if (!isHandled) {
            instantiatePackagePlan();
            ContentAccessUtil.addWebPurchase(getActivity(), accessControlBean, mProductSkusList);
        }

        mProductSkusList.addAll(list);

        // mProductSkusList is the same list the adapter was constructed with in onCreate.
        adapter.addItems(mProductSkusList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The access control bean is optional. The two player flags default to false when absent,
        // and they choose the description source and the auto-dismiss timer.
        if (getArguments() != null) {
            if (getArguments().containsKey("access_control_bean")) {
                accessControlBean = getArguments().getParcelable("access_control_bean");
            }
            fromAvpPlayer = getArguments().getBoolean("fromAvpPlayer");
            fromAapPlayer = getArguments().getBoolean("fromAapPlayer");
        }

        mProductSkusList = new ArrayList<>();
        // The adapter receives this fragment both as row click listener and as checkbox listener.
        adapter = new NewVIPButtonAdapter(getActivity(), this, this, mProductSkusList);
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

        // HTML prefix for every snippet shown in the two WebViews; the link color and viewport
        // width inside it are rewritten by text replacement just below.
        inLineCSS = "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{margin:auto auto;text-align:center;font-family: Roboto-Light !important;}</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";
        // System display metrics give the physical screen width, so on a 1080-pixel-wide screen
        // the viewport becomes width=1080px.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenW = dm.widthPixels;
        inLineCSS = inLineCSS.replace("device-width", screenW + "px");
        // Link color becomes the CMS primary color string, so links in the CMS HTML match the app
        // theme.
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));

        // Type 7 needs store product details, so the rows are built only when billing calls
        // onProductDetails. Every other case builds them at once, before the view exists, which is
        // why onCreateView can attach an already filled adapter.
        if (shouldInitialiseBillingLibrary()) {
            ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
        } else {
            onProductDetails();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_become_vip, container, false);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.lvSkus);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setListHeader(rootView);
        setListBottom(rootView);
        setBuyPackageCheckbox(rootView);
        listView.setAdapter(adapter);
        listView.addItemDecoration(new SpacesItemDecoration(7));
        listView.setNestedScrollingEnabled(false);

        // Popups opened from either player close themselves after a fixed delay.
        if (fromAvpPlayer || fromAapPlayer)
            setTimerToDismiss();

        return rootView;
    }

    /**
     * set subcription info text
     */
    private void setListBottom(View viewParent) {
        lableSubscriptionInfo = (WebView) viewParent.findViewById(R.id.wvSubscriptionDetail);
        // Text zoom 90 renders the CMS HTML at 90 percent of its normal text size.
        lableSubscriptionInfo.getSettings().setTextZoom(90);
        setWebViewSetting(lableSubscriptionInfo);
        setSubcriptionInfoText();
    }

    private void setBuyPackageCheckbox(View viewParent) {
        checkboxBuyPackage = viewParent.findViewById(R.id.buy_package_checkbox);
        checkboxBuyPackage.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getApplicationContext()));
        CompoundButtonCompat.setButtonTintList(checkboxBuyPackage, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));
    }

    /**
     * set AAP Description
     */
    private void setAAPDescription() {
        // Any exception while reading the AAP settings is logged and leaves the description
        // WebView empty.
        try {
            if (AppUtils.getAapSetting() != null && !StringUtils.isBlank(AppUtils.getAapSetting().getAap_vip_desc())) {
                loadDataInWebView(wvDetails, AppUtils.getAapSetting().getAap_vip_desc());
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * set Avp Description
     */
    private void setAvpDescription() {
        // Blank descriptions are skipped, so the WebView keeps whatever the layout gives it.
        if (!StringUtils.isBlank(subscriptionControl.getAvp_description())) {
            loadDataInWebView(wvDetails, subscriptionControl.getAvp_description());
        }
    }

    /**
     * set General description
     */
    private void setGenralDescription() {
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_description())) {
            loadDataInWebView(wvDetails, subscriptionControl.getSubscription_overlay_description());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set by onClick when the alternate purchase URL opens in an external browser.
        // It is cleared first, so the status refresh runs once per return from that browser.
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;
            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

            // Network calls run on a new thread. An exception only logs and dismisses the progress
            // dialog, leaving the popup open.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With this constant on, only the alternate subscription status is fetched
                        // and the VIP flag is copied onto the session user. Otherwise the whole
                        // user is refetched and replaces the session user.
                        if (Constants.IS_MAROON5_ENABLE) {
                            Response response = RestContext.getAlternateSubscriptionInfo();
                            dismissProgressDialog();
                            AlternateSubscritionObject alternateSubscritionObject = null;
                            if (response.isSuccess()) {
                                alternateSubscritionObject = (AlternateSubscritionObject) response;
                                if(alternateSubscritionObject!=null){
                                    if(AppDelegate.getUserManager().getUser()!=null){
                                        // The analytics event fires only on a change from not VIP
                                        // locally to VIP on the server, so checking a user who was
                                        // already VIP sends nothing.
                                        if(!AppDelegate.getUserManager().getUser().isObvoMexVip()&&alternateSubscritionObject.is_obvomex_vip()){
                                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "");
                                        }
                                    }
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(alternateSubscritionObject.is_obvomex_vip());
                                    // Broadcast on the application context so other registered
                                    // receivers can refresh after the subscription check.
                                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent("alternate_subscription_response"));
                                }

                                // A user who is now VIP no longer needs the popup, so the host
                                // activity is finished.
                                if (alternateSubscritionObject.is_obvomex_vip()) {
                                    // close activity here
                                    getBaseActivity().finish();
                                }
                            }
                        } else {
                            Response response = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                // The fetched response itself becomes the session's main user.
                                AppSession.getInstance().setMainUser((MainUser) response);
                                getBaseActivity().getApplicationContext().sendBroadcast(new Intent("alternate_subscription_response"));
                                if (((MainUser) response).isObvoMexVip()) {
                                    // close activity here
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



    private void setTimerToDismiss() {
        // The Handler is bound to the thread running onCreateView, so the delayed finish runs on
        // that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity can be gone before the 15 seconds pass, so finish is called only
                // when one is still attached.
                if (getBaseActivity() != null) {
                    getBaseActivity().finish();
                }
            }
        }, 15000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as in onCreate, so the listener is removed only when it was added.
        if (shouldInitialiseBillingLibrary()) {
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
        }
    }

    private void unlockCoinCard(final String item_id, final double cost) {
        // Lower-cased default coin label; a non-blank CMS coin name replaces it as written.
        String coinsName = getString(R.string.label_coins).toLowerCase();

        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        // A cost above the balance is refused; an equal cost is allowed. For example, cost 50 with
        // balance 30 shows the shortfall dialog, while cost 50 with balance 50 goes to the
        // confirmation dialog.
        if (cost > AppSession.getInstance().getMainUser().getCoinBalance()) {
            // Copied into a final local so the OK listener can read it.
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
                        public void onClick(DialogInterface dialog, int id) {
                            // OK opens the coin purchase screen in ProfileActivity only when coin
                            // buying is allowed; otherwise it just dismisses the dialog.
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            // Cancel is offered only when OK leads somewhere, so a user who cannot buy coins sees
            // a single OK button.
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog alertDialog = builder.create();

            alertDialog.show();

            // AlertDialog buttons exist only after show(), so styling happens afterwards. The null
            // checks cover buttons that were never set.
            Button neutralBtn = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralBtn != null) {
                neutralBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                neutralBtn.setAllCaps(false);
            }
            Button cancelBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelBtn != null) {
                cancelBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                cancelBtn.setAllCaps(false);
            }
        } else {
            // Confirmation dialog stating the formatted cost. Only OK spends the coins, through
            // requestUnlockCard.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(cost), coinsName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestUnlockCard(item_id, cost);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.show();

            Button neutralBtn = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralBtn != null) {
                neutralBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                neutralBtn.setAllCaps(false);
            }
            Button cancelBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelBtn != null) {
                cancelBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                cancelBtn.setAllCaps(false);
            }

        }
    }

    private void requestUnlockCard(final String item_id, final double cost) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        // The balance is lowered through CoinManager first; the unlock is recorded only after that
        // call succeeds.
        CoinManager.decrementUserBalanceAsync(cost, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback can arrive after the fragment is gone, so nothing is touched unless
                // it is still alive.
                if (isAlive()) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        // Marks the item unlocked on the session user, then sends the
                        // UnlockContent request with the user id and item id as path ids; its
                        // result is not read here.
                        mainUser.addUnlockedContent(item_id);
                        APIRequest.Builder request = RequestBuilder.getBuilder();
                        request.setPathIds(mainUser.getId(), item_id);
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, request.build());
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        // Result code 5 is set on the host activity before it finishes, so the
                        // caller learns the unlock went through.
                        getBaseActivity().setResult(5);
                        getBaseActivity().finish();
                    } else {
                        showResponseError(response);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v, CustomSku skuDetails, int position) {
        if (skuDetails != null) {
            try {
                // Row types without a case, such as headers, locked packages and trial info, do
                // nothing when tapped. Any exception from a branch is logged and swallowed.
                switch (skuDetails.getType()) {
                    case ITEM_TYPE_IAP_PURCHASE:
                        // When the bean names an Android product but no product SKU was loaded, an
                        // error dialog is shown.
                        if (accessControlBean != null && accessControlBean.getAndroidProductId() != null) {
                            skuDetails = accessControlBean.getProductSku();
                            if (skuDetails == null) {
                                showErrorIAPFetch();
                            }
                        } else if (accessControlBean != null && accessControlBean.getItemId() != null) {
                            skuDetails = accessControlBean.getProductSku();
                        }
                        break;
                    case ITEM_TYPE_ALTERNATIVE:
                        String altPuchseUrl = subscriptionControl.getAlt_puchase_url();
                        if (!StringUtils.isBlank(altPuchseUrl)) {
                            // Opening in the internal WebView leaves the flag alone. Only the
                            // external browser path sets it, which triggers the status refresh in
                            // onResume.
                            if (subscriptionControl.isopenInternaly()) {
                                ApplicationPager.openInternalWebView(getActivity(), altPuchseUrl, true, null, true, false);
                            } else {
                                AppUtils.isAlternateBrowserClosed = true;
                                AppUtils.openUrl(getActivity(), altPuchseUrl, false, false, null);
                            }
                        }
                        break;
                    case ITEM_TYPE_COIN_PURCHASE:
                        if (accessControlBean != null) {
                            unlockCoinCard(accessControlBean.getItemId(), accessControlBean.getCoinCost());
                        }
                        break;
                    case ITEM_TYPE_SUBS_NOW:
                        // A DialogActivity host is finished before the packages screen starts, so
                        // the popup does not stay beneath it.
                        if (getActivity() != null && getActivity() instanceof DialogActivity && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                        startActivity(new Intent(getActivity(), SubscriptionPackagesActivity.class));
                        break;
                    case ITEM_TYPE_WEB_PURCHASE_TYPE:
                        MainUser user = AppDelegate.getInstance().getMainUser();
                        // With no plan kept, a cleared plan id, or a user without a package, the
                        // user goes to the discount screen. Otherwise the offered plan is compared
                        // with the user's current package.
                        if (packagePlan == null || TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getPackage_plan_id()) || TextUtils.isEmpty(user.getPackage_id())) {
                                getDiscountActivity(accessControlBean);

                        } else {
                            checkStripeUpgradeOrDowngrade(accessControlBean.getDigitalPurchase().getPlan_type());
                        }
                        break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    private void getDiscountActivity(AccessControlBean accessControlBean) {
        Intent intent = new Intent(getActivity(), DigitalDiscountActivity.class);
        intent.putExtra(getString(R.string.accesscontrolbeanobj), accessControlBean);
        // Started through the host activity with request code 5, so the result goes to the
        // activity's onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 5);
    }

    private void instantiatePackagePlan() {
        MainUser mainUser = AppDelegate.getInstance().getMainUser();
        // Runs only when the bean has a digital purchase that carries a package plan. Its plan id
        // must be numeric text, because Long.parseLong throws on anything else.
        if (accessControlBean != null && accessControlBean.getDigitalPurchase() != null && accessControlBean.getDigitalPurchase().getPackagePlan() != null) {
            // The plan is kept only when its id is among the app's known package ids; an unknown
            // id disables it.
            if(AppDelegate.getInstance().getPackageIds().containsKey(Long.parseLong(accessControlBean.getDigitalPurchase().getPackage_plan_id()))) {
                packagePlan = accessControlBean.getDigitalPurchase().getPackagePlan();
                // A user who already owns this package with the same plan type has nothing to
                // change, so it is disabled. For example, user package "12" monthly against plan
                // id "12" with plan type 0 is disabled, while plan type 1 is kept for an upgrade.
                if ((!TextUtils.isEmpty(mainUser.getPackage_id()) && mainUser.getPackage_id().equalsIgnoreCase(accessControlBean.getDigitalPurchase().getPackage_plan_id()))
                        && (!TextUtils.isEmpty(mainUser.getPackage_type())
                        && accessControlBean.getDigitalPurchase().getPlan_type() == getPlanType(mainUser.getPackage_type())))
                    disablePackage();
            }else {
                disablePackage();
            }
        }
    }

    private static int getPlanType(String packageType) {

        // Matching is case-insensitive against the subscription type keys. Any other string yields
        // -1, and a null string throws, so callers check for empty first.
        int plan_type = -1;

        // 0 monthly, 1 yearly, 2 season pass, 3 event/fixed date

        if (packageType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey())) {
            plan_type = 0;
        } else if (packageType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey())) {
            plan_type = 1;
        } else if (packageType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey())) {
            plan_type = 2;
        } else if (packageType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey())) {
            plan_type = 3;
        }

        return plan_type;
    }

    private void disablePackage() {
        // Clears both the field and the bean's plan and plan id. A later web purchase click then
        // sees an empty plan id and opens the discount screen.
        packagePlan = null;
        accessControlBean.getDigitalPurchase().setPackage_plan(null);
        accessControlBean.getDigitalPurchase().setPackage_plan_id(null);
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * set list header
     */
    private void setListHeader(View viewParent) {
        ImageView become_vip_logo = (ImageView) viewParent.findViewById(R.id.vip_logo_image);
        TextView become_vip_text = (TextView) viewParent.findViewById(R.id.become_vip_text);

        wvDetails = (WebView) viewParent.findViewById(R.id.wvDetails);
        wvDetails.getSettings().setTextZoom(90);
        setWebViewSetting(wvDetails);

        // An icon or title that is blank keeps the layout's own value. The description source is
        // the AVP text, then the AAP text, then the general overlay text, in that order of
        // precedence.
        if (subscriptionControl != null) {
            if (!StringUtils.isBlank(subscriptionControl.getSubscription_icon())) {
                ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_icon(), become_vip_logo);
            }

            if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_title())) {
                become_vip_text.setText(subscriptionControl.getSubscription_overlay_title());
            }
            if (fromAvpPlayer) {
                setAvpDescription();
            } else if (fromAapPlayer) {
                setAAPDescription();
            } else {
                setGenralDescription();
            }
        }
    }

    private void setSubcriptionInfoText() {
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_info_android())) {
            loadDataInWebView(lableSubscriptionInfo, subscriptionControl.getSubscription_info_android());
        }
    }

    private String getHTMLdataWithCSS(String htmlData) {

        // Wraps CMS HTML in the CSS prefix built in onCreate, so onCreate must have run before any
        // WebView is loaded.
        return inLineCSS + htmlData + "</body></html>";
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // JavaScript is enabled and all zooming and wide viewport handling is off, so the HTML
        // lays out at the viewport width set in the CSS prefix.
        settings.setJavaScriptEnabled(true);

        view.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links open an email chooser; any other non-blank URL goes through
                // AppUtils.openUrl.
                if (!StringUtils.isBlank(url) && url.startsWith("mailto:")) {
                    Activity mActivity = getActivity();
                    if (mActivity != null) {
                        MailTo mt = MailTo.parse(url);
                        mActivity.startActivity(Intent.createChooser(newEmailIntent(mt.getTo()), "Send email..."));
                    }
                } else if (!StringUtils.isBlank(url))
                    AppUtils.openUrl(getActivity(), url, true, true, null);
                // Always returns true, so the WebView never navigates away from the loaded
                // snippet.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL error handler is passed to the dialog, which cancels the load.
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);

            }
        });
    }

    private void loadDataInWebView(WebView view, String desc) {
        // The base URL lets relative references in the HTML resolve against the app's assets
        // folder.
        view.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(desc), "text/html", "UTF-8", "");
    }

    private boolean shouldInitialiseBillingLibrary() {
        // Only unlock type 7 needs store product details; this decides both the billing
        // registration and its removal.
        return accessControlBean != null && accessControlBean.getUnlockType() == 7;
    }

    private Intent newEmailIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
        intent.setData(Uri.fromParts("mailto", address, null));
        return intent;
    }

    private void addUnlockWithText() {
        mProductSkusList.add(new CustomSku(ITEM_CAN_UNLOCK_WITH, getString(R.string.can_unlock_with)));
    }

    private void addAlsoUnlockWithText() {
        mProductSkusList.add(new CustomSku(ITEM_CAN_ALSO_UNLOCK_WITH, getString(R.string.can_also_unlock_with)));
    }

    private void addLockPackages(AccessControlBean mItem, List<CustomSku> mProductSkusList) {

        // The parameter shadows the field, so rows go into the list passed in, which
        // onProductDetails appends last.
        if (mItem == null || mItem.getLockedPackagePlan() == null)
            return;

        for (LockedContentCard lockedContentCard : mItem.getLockedPackagePlan()) {
            // A package needs a non-blank title and an id among the app's known package ids to get
            // a row. getTitle must not return null, because it is trimmed before the check.
            if (!TextUtils.isEmpty(lockedContentCard.getTitle().trim())) {
                if(AppDelegate.getInstance().getPackageIds().containsKey(lockedContentCard.get_id())){
                    mProductSkusList.add(new CustomSku(ITEM_TYPE_LOCKED_PACKAGES, getString(R.string.package_text, lockedContentCard.getTitle().trim())));
                }
            }
        }
    }

    private void checkIfToShowTrialInformation() {
        // Trial info is considered only when the bean has VIP levels and at least one locked
        // package plan.
        if (accessControlBean == null || accessControlBean.getVipLevels() == null || accessControlBean.getLockedPackagePlan() == null || accessControlBean.getLockedPackagePlan().size() <= 0)
            return;

        boolean isTrialContent = false;
        // One trial-locked level is enough; at most one trial row is added however many levels
        // match.
        for (VipLevels vipLevels : accessControlBean.getVipLevels()) {
            if (vipLevels.isLock_for_trial())
                isTrialContent = true;
        }

        if (isTrialContent) {
            showTrailInformation();
        }
    }

    private void showTrailInformation() {
        mProductSkusList.add(new CustomSku(ITEM_TYPE_TRAIL_INFO));
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        // Receives checkbox changes through CheckBoxListener and forwards them to the plan toggle.
        togglePackagePlanCheck(isChecked);
    }

    private void togglePackagePlanCheck(boolean isChecked) {
        if(accessControlBean.getDigitalPurchase() != null) {
            // Checking restores the kept plan and its id on the digital purchase, and packagePlan
            // must then be non-null. Unchecking clears both, which sends a later web purchase
            // click to the discount screen.
            if (isChecked) {
                accessControlBean.getDigitalPurchase().setPackage_plan(packagePlan);
                accessControlBean.getDigitalPurchase().setPackage_plan_id(String.valueOf(packagePlan.get_id()));
            } else {
                accessControlBean.getDigitalPurchase().setPackage_plan(null);
                accessControlBean.getDigitalPurchase().setPackage_plan_id(null);
            }
        }
    }

    private void checkStripeUpgradeOrDowngrade(int plantype) {
        MainUser user = AppDelegate.getInstance().getMainUser();
        // The same package with a different plan type is decided by plan type. A different package
        // is decided by rank in the branch below.
        if ((packagePlan != null && user.getPackage_id().equalsIgnoreCase(accessControlBean.getDigitalPurchase().getPackage_plan_id()))) {
                switch (plantype){
                    // Offered plan type 3: a monthly user gets the upgrade dialog and a yearly or
                    // season pass user the downgrade dialog. A user on type 3 or an unknown type
                    // gets no dialog.
                    case 3:
                        if(getPlanType(user.getPackage_type()) == 0){
                           PackageUpgradeDownHandler.showUpgradePackageDialogue(getActivity(), accessControlBean);
                        }else if( getPlanType(user.getPackage_type()) == 1 || getPlanType(user.getPackage_type()) == 2){
                            PackageUpgradeDownHandler.showDownGradePackageDialogue(getActivity(), accessControlBean);
                        }
                    break;
                    // Offered plan type 2: a yearly user gets the downgrade dialog; every other
                    // current type gets the upgrade dialog.
                    case 2:
                        if(getPlanType(user.getPackage_type()) == 1){
                            PackageUpgradeDownHandler.showDownGradePackageDialogue(getActivity(), accessControlBean);
                        }else{
                            PackageUpgradeDownHandler.showUpgradePackageDialogue(getActivity(), accessControlBean);
                        }
                    break;
                    // Offered plan type 1 is always shown as an upgrade and type 0 always as a
                    // downgrade from the same package.
                    case 1:
                        PackageUpgradeDownHandler.showUpgradePackageDialogue(getActivity(), accessControlBean);
                    break;
                    case 0:
                        PackageUpgradeDownHandler.showDownGradePackageDialogue(getActivity(), accessControlBean);
                    break;
                }
        }else if(packagePlan != null && user.getPackage_id() != accessControlBean.getDigitalPurchase().getPackage_plan_id()){
            // A lower rank number counts as the higher package. For example, an offered rank of 1
            // against a user rank of 3 shows the upgrade dialog, and equal ranks show the
            // downgrade dialog.
            if(packagePlan.getPackage_rank() < user.getPackage_rank()){
                PackageUpgradeDownHandler.showUpgradePackageDialogue(getActivity(), accessControlBean);
            }else{
                PackageUpgradeDownHandler.showDownGradePackageDialogue(getActivity(), accessControlBean);
            }
        }
    }
}
