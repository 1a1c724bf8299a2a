/*
 * Drives the subscription packages screen: it reads the user's current plan, fetches package
 * details, lets the user pick a package under an Individual or Business tab, and routes the chosen
 * option to a gift, in-app or card purchase path. When onActivityCreated runs, a background thread
 * loads the user's subscriptions, folds the first one into currentPackagePlan, and only then
 * starts the package-details request, whose result arrives in onPostExecute.
 * setSubscriptionDetails keeps the enabled, Android-visible plans in allPackagePlans, and each tab
 * narrows them into filteredPackagePlans, which selected_pkg indexes. A bottom sheet switches
 * between initial_layout, which holds up to three action buttons tagged with
 * SubscriptionPurchaseType values, and subscription_option_layout, which holds one radio row per
 * enabled tier. The buttons and rows set isGift, isTrialSelected and selectedSubscriptionType, and
 * Buy Now reads them.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PackageSubscription;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.Plan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PlanSkus;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPackagesDetail;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.asynctask.AsyncTaskCallBack;
import com.obvomex.ObvoMex.asynctask.PerformNetworkOperation;
import com.obvomex.ObvoMex.billing.Billing;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ecourse.util.ExtensionsKt;
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType;
import com.obvomex.ObvoMex.listeners.newsubscriptionimpl.PackageSelectionListener;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.newsubscriptionimpl.AvailablePackageAdapter;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.EnterGiftCodeDialog;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.AnchorBottomSheetBehavior;
import com.obvomex.ObvoMex.ui.widget.CustomWebView;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.GeoWebChromeClient;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as its own click handler, as the network callback for the package-details request, as the
 * billing listener, as the package-row selection listener for AvailablePackageAdapter, and as the
 * scroll listener of the description web view.
 */
public class SubscriptionPackagesActivity extends BaseActivity implements
        View.OnClickListener, AsyncTaskCallBack, BillingStateListener,
        PackageSelectionListener, CustomWebView.WebViewListener {
    /**
     * FREE_TRIAL, GIVE_GIFT and SUBSCRIPTION_OPTIONS must keep the values 1, 2 and 3 that
     * SubscriptionPurchaseType carries, because checkButtonVisibility stores those values as
     * button tags and handleSchemeButtonClick switches on them.
     */
    private static final int FREE_TRIAL = 1;
    /**
     * IN_APP, PACKAGE_SCREEN, OPEN_GIFT_DIALOG and OPEN_REDEMPTION_DIALOG are openScreen codes
     * that tell showCrossPlatformPackageChangeDialog and checkStripeUpgradeOrDowngrade where to
     * continue. They live in a separate switch from the purchase-type tags, so OPEN_GIFT_DIALOG
     * and GIVE_GIFT can share the value 2 without clashing.
     */
    private static final int IN_APP = 5;
    /**
     * Passed as the type argument of getSubscriptionOption to choose between the trial rows and
     * the paid rows.
     */
    private static final int IS_TRIAL = 1;
    private static final int IS_PAID = 2;
    private static final int GIVE_GIFT = 2;
    private static final int SUBSCRIPTION_OPTIONS = 3;
    private static final int OPEN_GIFT_DIALOG = 2;
    private static final int OPEN_REDEMPTION_DIALOG = 3;
    private static final int PACKAGE_SCREEN = 1;
    /**
     * Any broadcast with this action finishes the activity through closeActivityReciever.
     */
    public static final String ACTION_CLOSE_ACTIVITY = "action_close_activity";

    /**
     * Holds the SKU that requestPurchaseWithInAPP picked. It is reset to null on every call so
     * that a SKU from an earlier selection cannot carry over.
     */
    private String querySku = null;
    private static final String PACKAGES = "packages";
    /**
     * IAP and STRIPE are compared case-insensitively with currentPackagePlan's payment mode. When
     * the user's current mode differs from the route being taken, a cross-platform confirmation
     * dialog appears first.
     */
    private static final String IAP = "1";
    private static final String STRIPE = "2";
    /**
     * These hold the same text as the literal extra keys read in getIntentData.
     */
    private static final String CURRUNT_PLAN = "currentPlan";
    private static final String GET_USER_SUBSCRIPTIONS = "getUserSubscription";
    /**
     * initiateSelectedPackage prepends mCssString1, gapcss and datecss to each package
     * description. Their relative hrefs resolve against the asset base URL passed to
     * loadDataWithBaseURL there.
     */
    private final String mCssString = "<link rel=\"stylesheet\" href=\"css/black_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String mCssString2 = "<link rel=\"stylesheet\" href=\"css/dark_gray_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString3 = "<link rel=\"stylesheet\" href=\"css/gray_bg_white_text.css\" type=\"text/css\" />\n";
    private final String gapcss = "<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";
    private final String datecss = "<link rel=\"stylesheet\" href=\"https://code.jquery.com/ui/1.12.1/themes/base/jquery-ui.css\" />\n";
    private final String jsString = "<script src=\"http://ajax.googleapis.com/ajax/libs/jquery/1.7/jquery.js\"></script>\n" +
            "<script src=\"https://cdnjs.cloudflare.com/ajax/libs/jquery.form/3.51/jquery.form.min.js\"></script>\n" +
            "<script src=\"https://code.jquery.com/ui/1.12.1/jquery-ui.js\"></script>\n" +
            "<script src=\"css/js_form_file.js\"></script>";
    /**
     * Stays null until a successful package-details response arrives. Many methods test it as the
     * "details loaded" gate, and getSelectedPackage returns null while it is null.
     */
    private SubscriptionPackagesDetail subscriptionPackagesDetail = null;
    private RecyclerView rv_available_packages = null;

    private TextView package_title;

    private LinearLayout ll_gift_code;
    private LinearLayout lay_linear_redemption_code;

    private AppCompatImageView iv_gift_icon;
    private AppCompatImageView iv_redemption_icon;
    private AppCompatImageView hero_image;

    private TextView tv_have_a_gift;
    private TextView tv_have_a_redemption;

    /**
     * Index into filteredPackagePlans. onPackageClick sets it, and both tab clicks reset it to 0
     * because the newly filtered list can be shorter than the old one.
     */
    private int selected_pkg = 0;
    private TextView btn_one;
    private TextView btn_two;
    private TextView btn_three;
    private TextView btn_buy_now;
    private LinearLayout initial_layout, subscription_option_layout;
    private ConstraintLayout btn_close;
    private CoordinatorLayout bottomSheet;
    private NestedScrollView tv_terms_condition_subscription_main_parent;
    private ScrollView scrollView;
    /**
     * mWebView renders the selected package's description. tv_terms_condition renders the general,
     * trial or paid terms, depending on which view the sheet shows.
     */
    private CustomWebView mWebView, tv_terms_condition;
    private NestedScrollView nestedScrollView;
    private AnchorBottomSheetBehavior bottomSheetBehavior;
    private View invisible_view;
    /**
     * Comes either from the intent or from the first subscription in
     * setCurrentPlanStatusInPackageList. Its package_id and type are compared with the selected
     * package and tier to decide upgrade or downgrade, auto-selection and the Buy Now state.
     */
    private CurrentPackagePlan currentPackagePlan;
    private SubscriptionResponse userSubscriptionResponse;
    private RobotoMediumTextView tvIndividual, tvBusiness;

    private LoaderView loaderview;

    private TextView tv_membership_name;

    private Billing billingManager;
    /**
     * billingManagerRequestToken is this instance's hash code. It is the key under which the
     * activity registers itself as a billing listener.
     */
    private boolean needRequestToPurchase;
    private int billingManagerRequestToken = this.hashCode();

    private LinearLayout fl_subscription_option;
    /**
     * isTrialSelected and isGift record which action button opened the options view, and
     * selectedSubscriptionType records the tier: 0 monthly, 1 annual, 2 season pass, 3 fixed
     * period. isGift starts as true, so Buy Now takes the gift path until a button sets it.
     */
    private boolean isTrialSelected = false;
    private boolean isGift = true;
    private int selectedSubscriptionType;
    private boolean fromManageScreen = false;

    /**
     * allPackagePlans holds every plan that passed the activity and platform filter.
     * filteredPackagePlans is the subset for the active tab, and the recycler view and
     * selected_pkg refer to it.
     */
    private ArrayList<PackagePlan> allPackagePlans = new ArrayList<>();
    private ArrayList<PackagePlan> filteredPackagePlans = new ArrayList<>();

    LinearLayout llButton, ll_btn_trial_subs;
    /**
     * bottomSheetAnimIsFirstTime makes the first checkButtonVisibility delay the collapse by two
     * seconds. isAnimationCompleted turns true when that delayed collapse runs, and
     * handleSchemeButtonClick ignores the action buttons until then.
     */
    private boolean bottomSheetAnimIsFirstTime = true;
    /**
     * getSubscriptionOption sets these flags when a row matches the user's current plan. The
     * option builders reset them before adding rows, so after the last row they tell whether any
     * row matched.
     */
    private boolean isTrialPackagePurchased = false;
    private boolean isPaidPackagePurchased = false;
    private boolean isAnimationCompleted = false;
    private SubscriptionPackageData subscriptionPackageData;
    /**
     * The option rows are inflated separately into fl_subscription_option, not into the
     * RadioGroup, so only one button stays checked because this field tracks the checked button by
     * hand.
     */
    private RadioButton mCurrentlyCheckedRB;

    /**
     * Unregisters itself and nulls the field before finishing, so that onDestroy does not
     * unregister it a second time. A second unregister would throw IllegalArgumentException.
     */
    BroadcastReceiver closeActivityReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isDestroyed()) {
                unregisterReceiver(this);
                closeActivityReciever = null;
                finish();
            }
        }
    };

    /**
     * Set to true when setSubscriptionDetails collects at least one SKU. While it is true,
     * requestPurchaseWithInAPP records the pending request but does not call
     * requestForProductPurchase.
     */
    private boolean isWaitingForSkuDetails = false;
    /**
     * Gathers the regular and trial Android SKUs of every plan tier kept by
     * setSubscriptionDetails.
     */
    private ArrayList<String> querySkuList = new ArrayList<>();
    private Plan planSKUInfoData;

    /**
     * The order matters here. The content view must exist before initView looks up views. initView
     * must assign mWebView and tv_terms_condition before setUpWebViewForPkgDetails and setListener
     * use them. The close receiver is registered last, with the not-exported flag from AppUtils on
     * O and later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription_pkgs_available);
        TammAnalyticsManager.callScreenImpressionAnalytic(ScreenImpressionAnalyticType.PACKAGE);
        setActionBar();
        getIntentData();
        initiatePackageSubscriptionData();
        initView();
        setUpWebViewForPkgDetails();
        setListener();
        initiateBillingManager();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE_ACTIVITY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(closeActivityReciever, filter, AppUtils.getReceiverNotExportedFlag());
        } else {
            registerReceiver(closeActivityReciever, filter);
        }
    }

    /**
     * If the lookup throws, the exception is only printed and subscriptionPackageData stays null.
     * setCurrentPlanStatusInPackageList checks for that null before it uses the field.
     */
    private void initiatePackageSubscriptionData() {
        try {
            subscriptionPackageData = AppDelegate.getInstance().getSubscriptionPlans();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing extra leaves its field null or false. getUserSubscription later overwrites
     * userSubscriptionResponse when the network call succeeds. It also updates currentPackagePlan,
     * creating one only when none was passed in.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            fromManageScreen = getIntent().getBooleanExtra("fromManageScreen", false);

            if (getIntent().getBundleExtra("currentPlan") != null)
                currentPackagePlan = (CurrentPackagePlan) ConversionHelper
                        .objectFromBundle(getIntent().getBundleExtra("currentPlan"));

            if (getIntent().getBundleExtra("getUserSubscription") != null)
                {
                    userSubscriptionResponse = (SubscriptionResponse) ConversionHelper
                            .objectFromBundle(getIntent().getBundleExtra("getUserSubscription"));
                }
        }
    }

    /**
     * Registers this activity with the billing manager under billingManagerRequestToken.
     */
    private void initiateBillingManager() {
        billingManager = getBilling();
        billingManager.addListener(billingManagerRequestToken, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Requests the package details only when an access token exists. The response comes back
     * through onPostExecute, which also dismisses the progress dialog shown by
     * getUserSubscription.
     */
    private void initNetworkRequest() {
        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (accessToken != null) {
            PerformNetworkOperation performNetworkOperation = new PerformNetworkOperation(this,
                    RequestType.GetSubscriptionPackageDetails,
                    RestContext.getSubscriptionPackageDetails(accessToken.getAccessToken()));
            performNetworkOperation.execute();
        }
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getUserSubscription();
    }

    /**
     * The subscription call is synchronous, so it runs on a plain background thread. On success,
     * the current plan is merged before initNetworkRequest starts. As a result, currentPackagePlan
     * is already in place when onPostExecute builds the package list and option rows. If there is
     * no token or the call fails, the package-details request is never started.
     */
    private void getUserSubscription() {
        showProgressDialog(R.string.dialog_msg_wait);

        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                AppDelegate.getInstance();
                if (accessToken != null) {
                    Response response = RestContext.getSubscription();
                    if (response != null && response.isSuccess()) {
                        userSubscriptionResponse = (SubscriptionResponse) response;
                        setCurrentPlanStatusInPackageList();
                        initNetworkRequest();
                    }
                }
            }
        }).start();
    }

    /**
     * Central click dispatcher. The action buttons carry their purchase type as a tag, and the
     * tabs rebuild the list. The close button returns from the options view to the initial view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_gift_code:
                showGiftCodeDialog();
                break;

            case R.id.lay_linear_redemption_code:
                showRedemptionCodeDialog();
                break;

            case R.id.btn_two:
                // A tag is present only once checkButtonVisibility has configured the button.
                // Until then a click does nothing.
                if (btn_two.getTag() != null) {
                    Integer openDialog = (Integer) btn_two.getTag();
                    handleSchemeButtonClick(openDialog);
                }
                break;

            case R.id.btn_one:
                if (btn_one.getTag() != null) {
                    Integer openDialog = (Integer) btn_one.getTag();
                    handleSchemeButtonClick(openDialog);
                }
                break;

            case R.id.btn_three:
                if (btn_three.getTag() != null) {
                    Integer openDialog = (Integer) btn_three.getTag();
                    handleSchemeButtonClick(openDialog);
                }
                break;

            case R.id.btn_buy_now:
                onBuyNowClicked();
                break;
            // Tints the Individual tab with the primary color and the Business tab white. It then
            // rebuilds filteredPackagePlans with "Default" and "Individual" plans and shows the
            // first one.
            case R.id.tvIndividual:
                ExtensionsKt.setTintColor(tvIndividual, AppUtils.getObvomexPrimaryColorCms(this));
                tvIndividual.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white_color, null));
                ExtensionsKt.setTintColor(tvBusiness, ResourcesCompat.getColor(getResources(), R.color.white_color, null));
                tvBusiness.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dark_grey, null));
                selected_pkg = 0;
                // getFilteredPackagePlans returns a new list, so the field is replaced rather than
                // refilled after the clear.
                filteredPackagePlans.clear();
                filteredPackagePlans = getFilteredPackagePlans(allPackagePlans, true);
                setAvailablePackages(filteredPackagePlans);
                initiateSelectedPackage();
                break;
            case com.obvomex.ObvoMex.Nflpa.R.id.tvBusiness:
                ExtensionsKt.setTintColor(tvBusiness, AppUtils.getObvomexPrimaryColorCms(this));
                tvBusiness.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white_color, null));
                ExtensionsKt.setTintColor(tvIndividual, ResourcesCompat.getColor(getResources(), R.color.white_color, null));
                tvIndividual.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dark_grey, null));
                selected_pkg = 0;
                filteredPackagePlans.clear();
                filteredPackagePlans = getFilteredPackagePlans(allPackagePlans, false);
                setAvailablePackages(filteredPackagePlans);
                initiateSelectedPackage();
                break;
            // Hides the options view and dim overlays, shows the initial view again and lets the
            // user drag the sheet. It puts the selected package's general Android terms back in
            // place of the trial or paid terms and hides Buy Now, which belongs to the options
            // view only. It then collapses the sheet.
            case R.id.btn_close:
                if (subscription_option_layout != null) {
                    subscription_option_layout.setVisibility(View.GONE);
                    findViewById(R.id.dim_background).setVisibility(View.GONE);
                    findViewById(R.id.dim_background_action_bar).setVisibility(View.GONE);

                    if (initial_layout != null) {
                        initial_layout.setVisibility(View.VISIBLE);
                        bottomSheetBehavior.setAllowUserDragging(true);
                        AppUtils.setHtmlTextToWebView(tv_terms_condition, getAndroidTnc(getSelectedPackage()));
                        if (btn_buy_now != null) {
                            btn_buy_now.setVisibility(View.GONE);
                        }
                        collapseBottomSheet();
                    }
                }
                break;

            case R.id.home_button_ic:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a custom header whose back icon goes through onClick to onBackPressed. The header's
     * parent is read only after setCustomView has attached it. Its padding and content insets are
     * zeroed so the custom view spans the full toolbar width.
     */
    private void setActionBar() {
        View headerView;
        ImageView homeIconImageView;
        TextView customHeaderTitle;

        headerView = LayoutInflater.from(this).inflate(
                R.layout.custom_action_bar_concert, null);
        homeIconImageView = (ImageView) headerView.findViewById(R.id.home_button_ic);
        customHeaderTitle = (TextView) headerView.findViewById(R.id.custom_header_title);
        customHeaderTitle.setText(getString(R.string.text_subscriptions));
        customHeaderTitle.setTextColor(AppUtils.getTitleTextColor(this));
        FontManager.setFont(this, "Roboto-Medium.ttf", customHeaderTitle);
        homeIconImageView.setImageResource(R.drawable.ic_action_back);
        homeIconImageView.setOnClickListener(this);

        ActionBarUtils.setCustomView(this, headerView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);

        Toolbar parent = (Toolbar) headerView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, homeIconImageView);
        AppUtils.setTextColorOnToggle(this, customHeaderTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, headerView);
        AppUtils.changeStatusBarStuff(this);

    }

    /**
     * Binds the views and colors btn_two and Buy Now with the CMS primary color. The recycler view
     * has nested scrolling disabled so it scrolls with its outer container. The sheet height is
     * 70% of the display and the terms scroll view half of that: for a 2000 px display, the sheet
     * is 1400 px and the scroll view 700 px. The sheet starts GONE and hidden, and onEndReached
     * later makes it visible.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        lay_linear_redemption_code = findViewById(R.id.lay_linear_redemption_code);
        ll_gift_code = findViewById(R.id.ll_gift_code);
        tv_have_a_gift = findViewById(R.id.tv_have_a_gift);
        tv_have_a_redemption = findViewById(R.id.tv_have_a_redemption);

        iv_gift_icon = findViewById(R.id.iv_gift_icon);
        iv_redemption_icon = findViewById(R.id.iv_redemption_icon);
        hero_image = findViewById(R.id.im_hero_image);

        package_title = findViewById(R.id.package_title);
        package_title.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        rv_available_packages = findViewById(R.id.rv_available_packages);
        btn_one = findViewById(R.id.btn_one);
        btn_one.setOnClickListener(this);

        btn_two = findViewById(R.id.btn_two);
        btn_two.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        btn_two.setOnClickListener(this);

        btn_three = findViewById(R.id.btn_three);
        btn_three.setOnClickListener(this);

        subscription_option_layout = findViewById(R.id.subscription_option_layout);
        subscription_option_layout.setVisibility(View.GONE);

        initial_layout = findViewById(R.id.initial_layout);
        initial_layout.setVisibility(View.VISIBLE);
        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        ll_gift_code.setOnClickListener(this);
        lay_linear_redemption_code.setOnClickListener(this);
        fl_subscription_option = findViewById(R.id.fl_subscription_option);
        llButton = findViewById(R.id.llButton);
        tvIndividual = findViewById(R.id.tvIndividual);
        tvIndividual.setOnClickListener(this);
        tvBusiness = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvBusiness);
        tvBusiness.setOnClickListener(this);


        btn_buy_now = (TextView) findViewById(R.id.btn_buy_now);
        btn_buy_now.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);

        btn_buy_now.setOnClickListener(this);

        ll_btn_trial_subs = findViewById(R.id.ll_btn_trial_subs);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        rv_available_packages.setLayoutManager(layoutManager);
        rv_available_packages.setNestedScrollingEnabled(false);

        mWebView = findViewById(R.id.wv_package_description);
        bottomSheet = findViewById(R.id.bottomSheetLayout);

        scrollView = findViewById(R.id.scroll_view_tnc);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        int fractionHeight = (int) (height * 0.7);
        int scrollFractionHeight = fractionHeight / 2;
        bottomSheet.setVisibility(View.GONE);
        bottomSheetBehavior = AnchorBottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetHeight(fractionHeight);
        bottomSheetBehavior.setHideable(true);
        initializeBottomSheetStateListener();


        // With setAnimateParentHierarchy(false), content changes inside the sheet animate without
        // also animating the sheet's ancestors.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimateParentHierarchy(false);
        bottomSheet.setLayoutTransition(layoutTransition);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        nestedScrollView = findViewById(R.id.scroll_view);
        invisible_view = findViewById(R.id.invisible_view);
        tv_terms_condition = findViewById(R.id.tv_terms_condition);
        // Gives the terms web view access to the sheet and its behavior.
        tv_terms_condition.setBottomSheet(bottomSheet);
        tv_terms_condition.setBottomSheetBehavior(bottomSheetBehavior);

        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollFractionHeight));

        loaderview = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);

    }

    /**
     * Does nothing until the details have loaded, because getSelectedPackage returns null before
     * then. Gift mode goes to the gift screen. Otherwise, a plan whose platform is Android goes
     * through in-app billing and any other plan goes through the card flow.
     */
    private void onBuyNowClicked() {
        Log.e("clicked", "clicked");
        PackagePlan selectedPackage = getSelectedPackage();
        if (selectedPackage == null) {
            return;
        }

        if (isGift) {
            giveSubscriptionGift();
        } else {
            if (selectedPackage.getPlatform().isAndroid()) {
                buySubscriptionWithIap();
            } else {
                buySubscriptionWithCard();
            }
        }
    }

    /**
     * Opens the gift screen with purchase_type 0. The plan objects travel through the
     * PackageInformation singleton rather than the intent, and this activity's onDestroy clears
     * that singleton.
     */
    private void giveSubscriptionGift() {


        Intent intent = new Intent(this, GiveGiftSubscriptionActivity.class);
        intent.putExtra("purchase_type", 0);
        intent.putExtra("subscription_type", selectedSubscriptionType);
        intent.putExtra("is_trial", isTrialSelected);
        PackageInformation.getInstance().setPackagePlan(getSelectedPackage());
        intent.putExtra("subscription_type", selectedSubscriptionType);
        if (currentPackagePlan != null) {
            PackageInformation.getInstance().setCurrentPackagePlan(currentPackagePlan);
        }

        if (subscriptionPackagesDetail != null)
            PackageInformation.getInstance().setSubscriptionPackagesDetail(this.subscriptionPackagesDetail);
        if (subscriptionPackagesDetail != null && subscriptionPackagesDetail.getGift_code_icon() != null)
            intent.putExtra("gift_image_url", subscriptionPackagesDetail.getGift_code_icon());
        startActivity(intent);
    }

    /**
     * If the user's current plan was paid with the STRIPE mode ("2"), a cross-platform dialog asks
     * first, and Proceed continues in requestPurchaseWithInAPP. A mode of "1", an empty mode or no
     * current plan goes straight to the purchase.
     */
    private void buySubscriptionWithIap() {
        if (currentPackagePlan != null && !TextUtils.isEmpty(currentPackagePlan.getPayment_mode()) && currentPackagePlan.getPayment_mode().equalsIgnoreCase(STRIPE)) {
            showCrossPlatformPackageChangeDialog(IN_APP);
        } else {
            requestPurchaseWithInAPP();
        }
    }

    /**
     * Reads the trial SKU or the regular SKU of the selected tier from the selected package. A
     * missing or blank SKU shows a purchase-failed warning that includes the support emails.
     * Otherwise the request is marked pending, and it is sent now only when no SKU details are
     * being awaited.
     */
    private void requestPurchaseWithInAPP() {
        querySku = null;
        if (isTrialSelected) {
            if (getSelectedPackage() != null) {
                querySku = getSelectedPackage().getPlan().getSelectedPlan(selectedSubscriptionType).getAndroid_trial_sku();
            }

        } else {
            querySku = (getSelectedPackage() != null ?
                    getSelectedPackage().getPlan().getSelectedPlan(selectedSubscriptionType).getAndroid_sku() : null);
        }

        if (querySku == null || StringUtils.isBlank(querySku)) {
            showWarningDialog(getString(R.string.error_purchase_failed, AppUtils.getSupporterEmails()));
        } else {
            needRequestToPurchase = true;
            if (!isWaitingForSkuDetails) {
                requestForProductPurchase();
            }
        }
    }

    /**
     * Mirrors buySubscriptionWithIap. A current plan paid in the IAP mode ("1") triggers the
     * cross-platform dialog with PACKAGE_SCREEN, and every other case goes to the upgrade and
     * downgrade check.
     */
    private void buySubscriptionWithCard() {
        if (currentPackagePlan != null && !TextUtils.isEmpty(currentPackagePlan.getPayment_mode()) && currentPackagePlan.getPayment_mode().equalsIgnoreCase(IAP)) {
            showCrossPlatformPackageChangeDialog(PACKAGE_SCREEN);
        } else {
            checkStripeUpgradeOrDowngrade(PACKAGE_SCREEN);
        }
    }

    /**
     * Opens the purchase screen with purchase_type 1, as opposed to 0 for gifting, and hands the
     * plans over through PackageInformation.
     */
    private void openPackageDetailScreen() {
        Intent intent = new Intent(this, GiveGiftSubscriptionActivity.class);
        intent.putExtra("purchase_type", 1);
        intent.putExtra("subscription_type", selectedSubscriptionType);
        intent.putExtra("is_trial", isTrialSelected);
        intent.putExtra("subscription_type", selectedSubscriptionType);
        PackageInformation.getInstance().setPackagePlan(getSelectedPackage());
        intent.putExtra("subscription_type", selectedSubscriptionType);
        if (currentPackagePlan != null) {
            PackageInformation.getInstance().setCurrentPackagePlan(currentPackagePlan);
        }

        if (subscriptionPackagesDetail != null)
            PackageInformation.getInstance().setSubscriptionPackagesDetail(this.subscriptionPackagesDetail);
        if (subscriptionPackagesDetail != null && subscriptionPackagesDetail.getGift_code_icon() != null)
            intent.putExtra("gift_image_url", subscriptionPackagesDetail.getGift_code_icon());
        startActivity(intent);
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread. It needs
     * subscriptionPackagesDetail to be loaded, because it reads the dialog texts from it without a
     * check. Only "Proceed", compared case-insensitively, continues, and Cancel just closes the
     * dialog.
     */
    private void showUpgradePackageDialogue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                        subscriptionPackagesDetail.getPackage_upgrade_title_label(),
                        subscriptionPackagesDetail.getPackage_upgrade_description_text(),
                        "ButtonDialogFragment");
                builder.addButton("Cancel", getString(R.string.cancel_btn_text));
                builder.addButton("Proceed", "Proceed");

                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String dialogTag, String actionId) {
                        if (actionId.equalsIgnoreCase("Proceed")) {
                            openPackageDetailScreen();
                        }
                    }
                });

                builder.showDialog(SubscriptionPackagesActivity.this);
            }
        });
    }

    /**
     * On Proceed, continues to the target named by openScreen. The IN_APP target calls
     * requestPurchaseWithInAPP rather than buySubscriptionWithIap, so the payment-mode check is
     * not repeated and the dialog does not appear again.
     */
    private void showCrossPlatformPackageChangeDialog(int openScreen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                        subscriptionPackagesDetail.getCross_platform_popup_title(),
                        subscriptionPackagesDetail.getCross_platform_popup_text(),
                        "ButtonDialogFragment");
                builder.addButton("Cancel", getString(R.string.cancel));
                builder.addButton("Proceed", "Proceed");

                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String dialogTag, String actionId) {
                        if (actionId.equalsIgnoreCase("Proceed")) {
                            if (openScreen == PACKAGE_SCREEN) {
                                openPackageDetailScreen();
                            } else if (openScreen == OPEN_GIFT_DIALOG) {
                                openEnterGiftCodeDialog();
                            } else if (openScreen == OPEN_REDEMPTION_DIALOG) {
                                openEnterRedemptionCodeDialog();
                            } else if (openScreen == IN_APP) {
                                requestPurchaseWithInAPP();
                            }
                        }
                    }
                });

                builder.showDialog(SubscriptionPackagesActivity.this);
            }
        });
    }


    /**
     * Unlike the upgrade dialog, this one is not posted to the UI thread. Its callers reach it
     * from click handling, which already runs on the main thread.
     */
    private void showDownGradePackageDialogue() {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                subscriptionPackagesDetail.getPackage_downgrade_title_label(),
                subscriptionPackagesDetail.getPackage_downgrade_description_text(),
                "ButtonDialogFragment");

        builder.addButton("Cancel", getString(R.string.cancel_btn_text));
        builder.addButton("Proceed", "Proceed");

        builder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String dialogTag, String actionId) {
                if (actionId.equalsIgnoreCase("Proceed")) {
                    openPackageDetailScreen();
                }
            }
        });

        builder.showDialog(this);
    }

    /**
     * Blanks the image and shows the shared loader while loading. A null bitmap or a failure hides
     * both the image view and the loader, and a success sets the bitmap and hides the loader.
     */
    private void loadImageViewFromUrl(final ImageView imageView, String imageUrl) {
        ImageHelper.displayMovieImage(imageUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                imageView.setImageResource(android.R.color.transparent);
                loaderview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage == null) {
                    imageView.setVisibility(View.GONE);
                    loaderview.setVisibility(View.GONE);
                } else {
                    imageView.setImageBitmap(loadedImage);
                    loaderview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                imageView.setVisibility(View.GONE);
                loaderview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Underlines the label by wrapping it in u tags for Html.fromHtml and colors it with the
     * primary color. An empty label leaves the view unchanged.
     */
    private void setThemeAppCompactTextView(TextView tv, String strTag) {
        if (tv != null) {

            if (!TextUtils.isEmpty(strTag)) {
                tv.setText(Html.fromHtml("<u>" + strTag + "</u>"));
                tv.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }
        }
    }

    /**
     * Builds a fresh adapter each time and passes this activity as both the context and the
     * selection listener. An empty list keeps whatever adapter is already attached, and a null
     * list is only logged.
     */
    private void setAvailablePackages(ArrayList<PackagePlan> plans) {
        if (rv_available_packages != null) {
            if (plans != null) {
                if (plans.size() > 0) {
                    AvailablePackageAdapter availablePackageAdapter = new AvailablePackageAdapter(this, this, currentPackagePlan, plans);
                    rv_available_packages.setAdapter(availablePackageAdapter);

                }
            } else {
                Log.e(SubscriptionPackagesActivity.class.getCanonicalName(), "No package available");
            }
        }
    }

    /**
     * Both web views get JavaScript, file access and script-opened windows. The terms view also
     * exposes WebViewResizer under the same name that MyWebViewClientA's height script calls. SSL
     * errors on either view are handed to a DialogUtils dialog that receives the handler.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void setUpWebViewForPkgDetails() {
        AppUtils.setProgressColor(getBaseContext(), this, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);

        WebSettings webSettings_Terms_Condition = tv_terms_condition.getSettings();
        webSettings_Terms_Condition.setJavaScriptEnabled(true);
        webSettings_Terms_Condition.setPluginState(WebSettings.PluginState.ON);
        webSettings_Terms_Condition.setAllowFileAccess(true);
        webSettings_Terms_Condition.setJavaScriptCanOpenWindowsAutomatically(true);
        tv_terms_condition.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
        webSettings.setGeolocationEnabled(true);

        // On Lollipop and later, the description cache is cleared without its disk files and the
        // terms cache including them. Both views use mixed-content compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.clearCache(false);
            tv_terms_condition.clearCache(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings_Terms_Condition.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        MyWebViewClient myWebViewClient = new MyWebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DialogUtils.showWebViewSslHandlerDialog(SubscriptionPackagesActivity.this, handler, error);
            }
        };

        // initiateSelectedPackage later replaces mWebView's clients with fresh MyWebViewClient and
        // GeoWebChromeClient instances.
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setWebChromeClient(new GeoWebChromeClient());

        MyWebViewClientA myWebViewClient1 = new MyWebViewClientA();
        tv_terms_condition.setWebViewClient(myWebViewClient1);
        tv_terms_condition.setWebChromeClient(new GeoWebChromeClient());
    }

    @Override
    public void onScrollToTop() {

    }

    /**
     * Runs when the description web view reports its end and also directly from
     * setSubscriptionDetails. Posting to bottomSheet defers the work until pending layout has run.
     * The sheet is hidden, invisible_view is sized to the current peek height, and then the sheet
     * is made visible.
     */
    @Override
    public void onEndReached() {
        if (mWebView != null) {
            bottomSheet.post(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;

                    int fractionHeight = height / 3;
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    LinearLayout.LayoutParams invisibleLayoutParams = (LinearLayout.LayoutParams) invisible_view.getLayoutParams();
                    invisibleLayoutParams.height = bottomSheetBehavior.getPeekHeight();
                    invisible_view.setLayoutParams(invisibleLayoutParams);
                    invisible_view.requestLayout();

                    bottomSheet.requestLayout();
                    bottomSheet.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onPreExecute() {

    }

    /**
     * On success, stores and renders the details. On failure, a response without a rest error, or
     * with an error code other than 41, is split by HTTP status: 500 to 599, for example 503,
     * shows a server error and a dialog that finishes the activity, while others, for example 404,
     * go to showResponseError. A null response or code 41 shows the same finishing dialog. The
     * progress dialog is dismissed in every case.
     */
    @Override
    public void onPostExecute(Response response) {
        Log.e(SubscriptionPackagesActivity.class.getSimpleName(), response + "");
        if (response != null && response.isSuccess()) {
            subscriptionPackagesDetail = (SubscriptionPackagesDetail) response;
            setSubscriptionDetails(subscriptionPackagesDetail);
        } else {
            if (response != null && (response.getRestError() == null || response.getRestError().getErrorCode() != 41)) {
                if (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600) {
                    showMsgServerError(getString(R.string.vr_something_went_wrong));
                    showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                            getString(R.string.button_ok), new IDialogListener() {
                                @Override
                                public void onDialogAction(String dialogTAG, String Action) {
                                    SubscriptionPackagesActivity.this.finish();
                                }
                            }, false);
                } else {
                    showResponseError(response);
                }
            } else {
                showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                        getString(R.string.button_ok), new IDialogListener() {
                            @Override
                            public void onDialogAction(String dialogTAG, String Action) {
                                SubscriptionPackagesActivity.this.finish();
                            }
                        }, false);
            }
        }
        dismissProgressDialog();
    }

    /**
     * Fills the header, tab labels, gift and redemption rows from the response, then builds the
     * plan list and selects a tab.
     */
    private void setSubscriptionDetails(SubscriptionPackagesDetail subscriptionPackagesDetail) {

        if (subscriptionPackagesDetail != null) {
            // The hero image is shown only when it is enabled and has a non-empty URL; otherwise
            // it is hidden.
            if (hero_image != null) {
                if (subscriptionPackagesDetail.isHero_image_enabled() && !TextUtils.isEmpty(subscriptionPackagesDetail.getHero_image())) {
                    hero_image.setVisibility(View.VISIBLE);
                    loadImageViewFromUrl(hero_image, subscriptionPackagesDetail.getHero_image());
                } else {
                    hero_image.setVisibility(View.GONE);
                }
            }

            // btn_one and btn_three get the outlined, unselected style, while btn_two keeps the
            // filled primary tint set in initView.
            setUnselectedStateOfButton(btn_one);
            setUnselectedStateOfButton(btn_three);

            if (!TextUtils.isEmpty(subscriptionPackagesDetail.getIndividual_membership_label())) {
                tvIndividual.setText(subscriptionPackagesDetail.getIndividual_membership_label());
            }
            if (!TextUtils.isEmpty(subscriptionPackagesDetail.getBusiness_membership_label())) {
                tvBusiness.setText(subscriptionPackagesDetail.getBusiness_membership_label());
            }

            if (!TextUtils.isEmpty(subscriptionPackagesDetail.getTop_header_title())) {
                package_title.setText(subscriptionPackagesDetail.getPackage_page_title_label());
            }

            if (subscriptionPackagesDetail.isEnable_gift_code()) {
                if (!TextUtils.isEmpty(subscriptionPackagesDetail.getGift_code_icon())) {
                    loadImageViewFromUrl(iv_gift_icon, subscriptionPackagesDetail.getGift_code_icon());
                }
                ll_gift_code.setVisibility(View.VISIBLE);
            } else {
                ll_gift_code.setVisibility(View.GONE);
            }

            if (subscriptionPackagesDetail.isEnable_redemption_code()) {
                lay_linear_redemption_code.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(subscriptionPackagesDetail.getRedemption_code_icon())) {
                    loadImageViewFromUrl(iv_redemption_icon, subscriptionPackagesDetail.getRedemption_code_icon());
                }
            } else {
                lay_linear_redemption_code.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(subscriptionPackagesDetail.getGift_title_label())) {
                setThemeAppCompactTextView(tv_have_a_gift, subscriptionPackagesDetail.getGift_title_label());
            }


            if (!TextUtils.isEmpty(subscriptionPackagesDetail.getRedemption_title_label())) {
                setThemeAppCompactTextView(tv_have_a_redemption, subscriptionPackagesDetail.getRedemption_title_label());
            }


            // Reveals the sheet and resets the first-time flag, so the checkButtonVisibility
            // triggered by the tab click below performs the delayed two-second collapse.
            onEndReached();
            bottomSheetAnimIsFirstTime = true;

            // A plan is kept when is_active equals "Enable" ignoring case, its platform is Android
            // or for-all, and hide_on_android is false. For example, an "enable" plan marked
            // for-all is kept, but the same plan with hide_on_android set is dropped even if it is
            // also marked Android.
            if (subscriptionPackagesDetail.getPackage_plans() != null) {
                allPackagePlans = new ArrayList<>();
                for (int i = 0; i < subscriptionPackagesDetail.getPackage_plans().size(); i++) {
                    if (subscriptionPackagesDetail.getPackage_plans().get(i).getIs_active().equalsIgnoreCase("Enable")
                            && (subscriptionPackagesDetail.getPackage_plans().get(i).getPlatform().isAndroid() ||
                            subscriptionPackagesDetail.getPackage_plans().get(i).getPlatform().isIs_for_all())
                            && !subscriptionPackagesDetail.getPackage_plans().get(i).getPlatform().isHide_on_android()
                    ) {
                        allPackagePlans.add(subscriptionPackagesDetail.getPackage_plans().get(i));

                        // Collects the regular and trial SKU of each tier of each kept plan,
                        // skipping null and empty SKUs.
                        for (PlanSkus planSKU : subscriptionPackagesDetail.getPackage_plans().get(i).getPlan().getPlanSkusList()) {
                            if (planSKU != null && planSKU.getAndroid_sku() != null && !planSKU.getAndroid_sku().isEmpty()) {
                                querySkuList.add(planSKU.getAndroid_sku());
                            }
                            if (planSKU != null && planSKU.getAndroid_trial_sku() != null && !planSKU.getAndroid_trial_sku().isEmpty()) {
                                querySkuList.add(planSKU.getAndroid_trial_sku());
                            }
                        }
                    }
                }
                if (!querySkuList.isEmpty()) {
                    isWaitingForSkuDetails = true;
                }

                // Counts the plans per tab. The Individual tab is selected when it has plans, and
                // the Business tab is selected only when Individual has none. For example, 2
                // individual and 0 business plans click Individual and leave the Business tab
                // untouched. callOnClick goes through onClick, which fills filteredPackagePlans
                // and calls initiateSelectedPackage.
                if (!allPackagePlans.isEmpty()) {
                    llButton.setVisibility(View.VISIBLE);
                    ArrayList<PackagePlan> packagePlans = getFilteredPackagePlans(allPackagePlans, true);
                    int individualLength = packagePlans.size();

                    packagePlans = getFilteredPackagePlans(allPackagePlans, false);
                    int businessLength = packagePlans.size();

                    if (individualLength > 0) {
                        tvIndividual.setVisibility(View.VISIBLE);
                        tvIndividual.callOnClick();
                    }
                    if (businessLength > 0) {
                        tvBusiness.setVisibility(View.VISIBLE);
                    }
                    if (individualLength == 0 && businessLength > 0) {
                        tvBusiness.callOnClick();
                    }
                }
            }

        }
    }

    /**
     * The individual list takes plans whose membership type is "Default" or "Individual", and the
     * business list takes "Business", ignoring case. A plan with an empty membership type falls
     * into neither list. Callers pass literal true or false, so unboxing the Boolean cannot fail
     * here.
     */
    private ArrayList<PackagePlan> getFilteredPackagePlans(ArrayList<PackagePlan> allPackagePlans, Boolean isIndividual) {
        ArrayList<PackagePlan> filteredPackageList = new ArrayList<>();
        for (PackagePlan packagePlan : allPackagePlans) {
            if (isIndividual) {
                if (!TextUtils.isEmpty(packagePlan.getMembership_type()) && (packagePlan.getMembership_type().equalsIgnoreCase("Default") ||
                        packagePlan.getMembership_type().equalsIgnoreCase("Individual"))) {
                    filteredPackageList.add(packagePlan);
                }
            } else {
                if (!TextUtils.isEmpty(packagePlan.getMembership_type()) && packagePlan.getMembership_type().equalsIgnoreCase("Business")) {
                    filteredPackageList.add(packagePlan);
                }
            }
        }
        return filteredPackageList;
    }

    /**
     * When collapsed, the sheet becomes non-hideable and draggable. When expanded, dragging is
     * turned off while the options view is showing, so the option rows cannot be dragged away.
     * While sliding with the initial view hidden, the dim overlays take the slide offset as alpha,
     * so an offset of 0.4 gives 40% opacity, and an offset of 0 or below hides them.
     */
    private void initializeBottomSheetStateListener() {
        bottomSheetBehavior.addBottomSheetCallback(new AnchorBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View insideBottomSheetView, int oldState, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    insideBottomSheetView.requestLayout();
                    bottomSheetBehavior.setHideable(false);

                    bottomSheetBehavior.setAllowUserDragging(true);

                }
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {

                    if (subscription_option_layout != null && subscription_option_layout.getVisibility() == View.VISIBLE) {
                        bottomSheetBehavior.setAllowUserDragging(false);
                    } else {
                        bottomSheetBehavior.setAllowUserDragging(true);

                    }
                    insideBottomSheetView.requestLayout();
                    insideBottomSheetView.invalidate();
                }
            }

            @Override
            public void onSlide(View insideBottomSheetView, float slideOffset) {
                if (initial_layout != null && initial_layout.getVisibility() != View.VISIBLE) {
                    if (slideOffset <= 1) {
                        if (slideOffset <= 0) {
                            findViewById(R.id.dim_background).setVisibility(View.GONE);
                            findViewById(R.id.dim_background_action_bar).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.dim_background).setVisibility(View.VISIBLE);
                            findViewById(R.id.dim_background_action_bar).setVisibility(View.VISIBLE);
                            findViewById(R.id.dim_background).setAlpha(slideOffset);
                            findViewById(R.id.dim_background_action_bar).setAlpha(slideOffset);

                        }
                    }
                }
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (subscription_option_layout != null && subscription_option_layout.getVisibility() == View.VISIBLE) {
                        bottomSheetBehavior.setAllowUserDragging(false);
                    } else {
                        bottomSheetBehavior.setAllowUserDragging(true);
                    }
                }

            }
        });
    }

    /**
     * Connects mWebView's end-reached and scroll-to-top callbacks to this activity.
     */
    private void setListener() {
        if (mWebView != null) {
            mWebView.setListener(this);
        }
    }

    /**
     * Package click listener
     */
    @Override
    public void onPackageClick(int selected_pkg) {
        // The index is stored at once, but the description and buttons refresh 200 ms later on the
        // sheet's queue.
        this.selected_pkg = selected_pkg;
        bottomSheet.postDelayed(new Runnable() {
            @Override
            public void run() {
                initiateSelectedPackage();
                bottomSheet.requestLayout();
                bottomSheet.invalidate();
            }
        }, 200);
    }

    /**
     * Guards against an index past the end of filteredPackagePlans. An empty description still
     * loads the CSS-only page, so the previous package's text is cleared. Toggling invisible_view
     * GONE and then VISIBLE forces a fresh layout pass. Buy Now is hidden because it belongs to
     * the options view, and the terms view is reset to the package's general Android terms.
     */
    private void initiateSelectedPackage() {
        if (subscriptionPackagesDetail != null && filteredPackagePlans != null && filteredPackagePlans.size() > selected_pkg) {
            PackagePlan packagePlan = filteredPackagePlans.get(selected_pkg);

            if (mWebView != null && !TextUtils.isEmpty(packagePlan.getAndroid_description())) {
                String myHtmlString = mCssString1 + gapcss + datecss + packagePlan.getAndroid_description();
                mWebView.loadDataWithBaseURL("file:///android_asset/", myHtmlString, "text/html", "UTF-8", "");

            } else {
                if (mWebView != null) {
                    mWebView.loadDataWithBaseURL("file:///android_asset/", mCssString1 + gapcss + datecss, "text/html", "UTF-8", "");
                }
            }
            if (mWebView != null) {
                mWebView.setWebViewClient(new MyWebViewClient());
                mWebView.setWebChromeClient(new GeoWebChromeClient());
            }

            if (initial_layout != null) {
                invisible_view.setVisibility(View.GONE);
                invisible_view.setVisibility(View.VISIBLE);
                invisible_view.requestLayout();
                bottomSheet.requestLayout();
                bottomSheet.invalidate();
            }
            checkButtonVisibility();
            if (btn_buy_now != null) {
                btn_buy_now.setVisibility(View.GONE);
            }
            AppUtils.setHtmlTextToWebView(tv_terms_condition, getAndroidTnc(packagePlan));
        }
    }

    /**
     * Needs selected_pkg to be a valid index, since the plan is read without a bounds check. Adds
     * a trial row for each enabled tier in the order monthly, annual, season pass, fixed period,
     * with row indexes 0 to 3. The trial terms replace the general ones when present. The options
     * view then replaces the initial view, and the terms view is reloaded.
     */
    private void setTrialSubscriptionOptions() {
        if (subscriptionPackagesDetail != null) {
            PackagePlan packagePlan = filteredPackagePlans.get(selected_pkg);
            setPackageTitle();
            fl_subscription_option.removeAllViews();
            RadioGroup radioGroup = new RadioGroup(this);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.setOrientation(radioGroup.VERTICAL);
            // Reset before any rows are built, because getSubscriptionOption sets it when a row
            // matches the user's current plan.
            isTrialPackagePurchased = false;
            if (packagePlan.getTrial() != null) {
                if (packagePlan.isMonthly_enabled()) {
                    // Formats the trial title, trimmed, the tier amount and the period word into
                    // the trial description resource.
                    String description = getString(R.string.trial_subcription_description, packagePlan.getTrial().getTitle().trim(), packagePlan.getMonthly_amount(), "Month");
                    View monthlyOption = getSubscriptionOption(IS_TRIAL, 0, description,
                            packagePlan, radioGroup, lp);
                    fl_subscription_option.addView(monthlyOption);
                }

                if (packagePlan.isAnnually_enabled()) {
                    String description = getString(R.string.trial_subcription_description, packagePlan.getTrial().getTitle().trim(), packagePlan.getAnnually_amount(), "Year");
                    View monthlyOption = getSubscriptionOption(IS_TRIAL, 1, description,
                            packagePlan, radioGroup, lp);
                    fl_subscription_option.addView(monthlyOption);
                }

                if (packagePlan.isSeason_pass_enabled()) {
                    String description = getString(R.string.trial_subcription_description, packagePlan.getTrial().getTitle().trim(), packagePlan.getSeason_pass_amount(), packagePlan.getSeason_pass_label().trim());
                    View monthlyOption = getSubscriptionOption(IS_TRIAL, 2, description,
                            packagePlan, radioGroup, lp);
                    fl_subscription_option.addView(monthlyOption);
                }

                if (packagePlan.isFixed_period_enabled()) {
                    String description = getString(R.string.trial_subcription_description, packagePlan.getTrial().getTitle().trim(), packagePlan.getFixed_period_amount(), packagePlan.getFixed_period_label().trim());
                    View monthlyOption = getSubscriptionOption(IS_TRIAL, 3, description,
                            packagePlan, radioGroup, lp);
                    fl_subscription_option.addView(monthlyOption);
                }
                if (tv_terms_condition != null && packagePlan.getTrial() != null && packagePlan.getTrial().getAndroid_trial_tnc() != null) {
                    AppUtils.setHtmlTextToWebView(tv_terms_condition, packagePlan.getTrial().getAndroid_trial_tnc());
                }
            }

            // The RadioGroup is added after the rows and contains none of them, so exclusive
            // checking comes from mCurrentlyCheckedRB.
            fl_subscription_option.addView(radioGroup);

            if (btn_buy_now != null) {
                btn_buy_now.setText(getString(R.string.start_free_trial));
            }

            if (subscription_option_layout != null) {
                subscription_option_layout.setVisibility(View.VISIBLE);
                tv_terms_condition.setVisibility(View.VISIBLE);
                tv_terms_condition.reload();
                if (btn_buy_now != null) {
                    btn_buy_now.setVisibility(View.VISIBLE);
                }

                if (initial_layout != null) {
                    initial_layout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * The paid counterpart of setTrialSubscriptionOptions. It builds rows 0 to 3 for the enabled
     * tiers with suffixes "/Monthly" and "/Yearly", or the season-pass or fixed-period label after
     * a space, and shows the plan's paid terms.
     */
    private void setSubscriptionOptions() {
        if (subscriptionPackagesDetail != null) {
            PackagePlan packagePlan = filteredPackagePlans.get(selected_pkg);
            isPaidPackagePurchased = false;
            if (packagePlan != null) {

                setPackageTitle();
                fl_subscription_option.removeAllViews();
                RadioGroup radioGroup = new RadioGroup(this);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                radioGroup.setOrientation(radioGroup.VERTICAL);

                if (packagePlan.isMonthly_enabled()) {
                    String description = getString(R.string.paid_subcription_description, packagePlan.getMonthly_amount(), "/Monthly");
                    View monthlyOption = getSubscriptionOption(IS_PAID, 0, description,
                            packagePlan, radioGroup, lp);
                    fl_subscription_option.addView(monthlyOption);
                }

                if (packagePlan.isAnnually_enabled()) {
                    String description = getString(R.string.paid_subcription_description, packagePlan.getAnnually_amount(), "/Yearly");
                    View monthlyOption = getSubscriptionOption(IS_PAID, 1, description,
                            packagePlan, radioGroup, lp);
                    fl_subscription_option.addView(monthlyOption);
                }

                if (packagePlan.isSeason_pass_enabled()) {
                    String description = getString(R.string.paid_subcription_description, packagePlan.getSeason_pass_amount(), " " + packagePlan.getSeason_pass_label());
                    View monthlyOption = getSubscriptionOption(IS_PAID, 2, description,
                            packagePlan, radioGroup, lp);
                    fl_subscription_option.addView(monthlyOption);
                }

                if (packagePlan.isFixed_period_enabled()) {
                    String description = getString(R.string.paid_subcription_description, packagePlan.getFixed_period_amount(), " " + packagePlan.getFixed_period_label());
                    View monthlyOption = getSubscriptionOption(IS_PAID, 3, description,
                            packagePlan, radioGroup, lp);
                    fl_subscription_option.addView(monthlyOption);
                }
                if (tv_terms_condition != null && packagePlan.getAndroid_paid_tnc() != null) {
                    AppUtils.setHtmlTextToWebView(tv_terms_condition, packagePlan.getAndroid_paid_tnc());
                }
            }

            // The Buy Now text comes from the plan's gift or buy-now label, depending on isGift.
            // An empty label leaves the button's previous text.
            if (btn_buy_now != null) {
                if (isGift) {
                    if (getSelectedPackage() != null && !TextUtils.isEmpty(getSelectedPackage().getGive_gift())) {
                        btn_buy_now.setText(getSelectedPackage().getGive_gift());
                    }
                } else {
                    if (getSelectedPackage() != null && !TextUtils.isEmpty(getSelectedPackage().getBuy_now())) {
                        btn_buy_now.setText(getSelectedPackage().getBuy_now());
                    }
                }
            }

            if (subscription_option_layout != null) {
                subscription_option_layout.setVisibility(View.VISIBLE);
                if (btn_buy_now != null) {
                    btn_buy_now.setVisibility(View.VISIBLE);
                }

                if (initial_layout != null) {
                    initial_layout.setVisibility(View.GONE);
                }
                bottomSheet.requestLayout();
            }
        }


    }

    /**
     * Runs only when the selected plan has a trial object; for other plans, the buttons, tags and
     * sheet keep their previous state. It builds an ordered map from purchase type to button label
     * and lays the entries onto btn_one to btn_three in insertion order: trial, gift, then
     * subscription options.
     */
    private void checkButtonVisibility() {

        if (subscriptionPackagesDetail != null) {
            if (filteredPackagePlans.get(selected_pkg).getTrial() != null) {
                LinkedHashMap<Integer, String> titleOptions = new LinkedHashMap<>();

                boolean hasTakenTrial = false;

                MainUser mainUser = AppSession.getInstance().getMainUser();

                if (mainUser != null) {
                    hasTakenTrial = mainUser.isHas_taken_trial();
                }

                // A trial is offered when it is enabled, the signed-in user has not taken a trial,
                // and the selected package is not the user's current package.
                if (filteredPackagePlans.get(selected_pkg).getTrial() != null && filteredPackagePlans.get(selected_pkg).getTrial().isEnabled()
                        && !hasTakenTrial && (getSelectedPackage() == null || currentPackagePlan == null || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()))) {
                    titleOptions.put(SubscriptionPurchaseType.FREE_TRIAL.getValue(), SubscriptionPurchaseType.FREE_TRIAL.getKey());
                    if (ll_btn_trial_subs != null) {
                        ll_btn_trial_subs.invalidate();
                    }
                }
                // Gifting is offered only for plans whose platform is not Android and that have
                // gifting enabled.
                if (!filteredPackagePlans.get(selected_pkg).getPlatform().isAndroid() && filteredPackagePlans.get(selected_pkg).getEnable_give_gift()) {
                    if (subscriptionPackagesDetail != null && getSelectedPackage() != null) {
                        titleOptions.put(SubscriptionPurchaseType.GIVE_GIFT.getValue(), "" + getSelectedPackage().getGive_gift());
                    }
                    if (ll_btn_trial_subs != null) {
                        ll_btn_trial_subs.invalidate();
                    }
                }
                if (subscriptionPackagesDetail != null && getSelectedPackage() != null) {
                    titleOptions.put(SubscriptionPurchaseType.SUBSCRIPTION_OPTIONS.getValue(), "" + SubscriptionPurchaseType.SUBSCRIPTION_OPTIONS.name);
                }

                // With a trial offered and no gift, the map has two entries, so btn_one gets tag 1
                // (FREE_TRIAL), btn_two gets tag 3 (SUBSCRIPTION_OPTIONS), and btn_three is
                // hidden. Any size other than 1 to 3 hides all three buttons.
                switch (titleOptions.size()) {
                    case 1:
                        Integer firstKey = (Integer) titleOptions.keySet().toArray()[0];
                        String firstString = titleOptions.get(firstKey);
                        btn_one.setText(firstString);
                        btn_one.setTag(firstKey);
                        btn_one.setVisibility(View.VISIBLE);
                        btn_two.setVisibility(View.GONE);
                        btn_three.setVisibility(View.GONE);
                        btn_one.requestLayout();
                        btn_two.requestLayout();
                        btn_three.requestLayout();
                        break;

                    case 2:
                        firstKey = (Integer) titleOptions.keySet().toArray()[0];
                        firstString = titleOptions.get(firstKey);

                        Integer secondKey = (Integer) titleOptions.keySet().toArray()[1];
                        String secondString = titleOptions.get(secondKey);
                        btn_one.setText(firstString);
                        btn_one.setTag(firstKey);
                        btn_one.setVisibility(View.VISIBLE);

                        btn_two.setText(secondString);
                        btn_two.setTag(secondKey);
                        btn_two.setVisibility(View.VISIBLE);

                        btn_three.setVisibility(View.GONE);
                        btn_one.requestLayout();
                        btn_two.requestLayout();
                        btn_three.requestLayout();
                        break;

                    case 3:
                        firstKey = (Integer) titleOptions.keySet().toArray()[0];
                        firstString = titleOptions.get(firstKey);

                        secondKey = (Integer) titleOptions.keySet().toArray()[1];
                        secondString = titleOptions.get(secondKey);

                        Integer thirdKey = (Integer) titleOptions.keySet().toArray()[2];
                        String thirdString = titleOptions.get(thirdKey);
                        btn_one.setText(firstString);
                        btn_one.setTag(firstKey);
                        btn_one.setVisibility(View.VISIBLE);

                        btn_two.setText(secondString);
                        btn_two.setTag(secondKey);
                        btn_two.setVisibility(View.VISIBLE);

                        btn_three.setText(thirdString);
                        btn_three.setTag(thirdKey);

                        btn_three.setVisibility(View.VISIBLE);
                        btn_one.requestLayout();
                        btn_two.requestLayout();
                        btn_three.requestLayout();
                        break;

                    default:
                        btn_one.setVisibility(View.GONE);
                        btn_two.setVisibility(View.GONE);
                        btn_three.setVisibility(View.GONE);
                        btn_two.requestLayout();
                        btn_two.requestLayout();
                        btn_three.requestLayout();
                        break;

                }

                // Ends with the initial view shown and the options view hidden. A zero-delay post
                // then sets the peek height to the initial layout's height plus 200 px, and
                // invisible_view to the peek height plus 165 px: a 600 px layout gives a peek of
                // 800 px and a spacer of 965 px. On later calls that post also collapses the sheet
                // straight away.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (subscription_option_layout != null) {

                            subscription_option_layout.setVisibility(View.VISIBLE);
                            initial_layout.setVisibility(View.GONE);
                            if (initial_layout != null) {
                                subscription_option_layout.setVisibility(View.GONE);
                                initial_layout.setVisibility(View.VISIBLE);
                                initial_layout.requestLayout();
                                initial_layout.invalidate();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!bottomSheetAnimIsFirstTime)
                                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        bottomSheetBehavior.setPeekHeight(initial_layout.getHeight() + 200);
                                        bottomSheet.requestLayout();
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) invisible_view.getLayoutParams();
                                        layoutParams.height = bottomSheetBehavior.getPeekHeight() + 165;
                                        invisible_view.setLayoutParams(layoutParams);
                                        invisible_view.requestLayout();

                                    }
                                }, 0);

                                // On the first pass after details load, the collapse waits two
                                // seconds. That collapse then enables the action buttons through
                                // isAnimationCompleted and allows dragging.
                                if (bottomSheetAnimIsFirstTime) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                            isAnimationCompleted = true;
                                            bottomSheetBehavior.setAllowUserDragging(true);
                                        }
                                    }, 2000);
                                    bottomSheetAnimIsFirstTime = false;
                                }

                                bottomSheet.requestLayout();

                            }
                        }
                    }
                });
                // Requests one more sheet layout after initial_layout's next layout pass, so the
                // sheet picks up the new button sizes.
                initial_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheet.requestLayout();
                    }
                });


            }
        }
    }

    /**
     * mutate gives this view its own drawable state, so recoloring does not alter other views that
     * share the same background resource. Shape and color backgrounds turn white, and gradient
     * backgrounds also get a 1 dp primary-colored stroke. Other background types are only logged,
     * but the text still takes the primary color.
     */
    private void setUnselectedStateOfButton(TextView textView) {
        if (textView != null) {


            Drawable bgShape = textView.getBackground();
            if (bgShape instanceof ShapeDrawable) {
                Paint paint = ((ShapeDrawable) bgShape.mutate()).getPaint();
                paint.setColor(ContextCompat.getColor(this, R.color.white));
            } else if (bgShape instanceof GradientDrawable) {
                ((GradientDrawable) bgShape.mutate()).setColor(ContextCompat.getColor(this, R.color.white));
                ((GradientDrawable) bgShape.mutate()).setStroke(AppUtils.dpToPx(this, 1), AppUtils.getObvomexPrimaryColorCms(this));

            } else if (bgShape instanceof ColorDrawable) {
                ((ColorDrawable) bgShape.mutate()).setColor(ContextCompat.getColor(this, R.color.white));
            } else {
                Log.w(SubscriptionPackagesActivity.class.getCanonicalName(), "Not a valid background type");
            }


            textView.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

        }
    }

    /**
     * Returns an empty string instead of null for a missing plan or empty terms, so
     * setHtmlTextToWebView always receives a non-null string.
     */
    private String getAndroidTnc(PackagePlan packagePlan) {
        if (packagePlan != null && !TextUtils.isEmpty(packagePlan.getAndroid_tnc())) {
            return packagePlan.getAndroid_tnc();
        } else {
            return "";
        }
    }


    /**
     * Inflates one option row. Its radio tag is the SELECTED_SUBSCRIPTION_TYPE ordinal: 0 to 3 for
     * trial rows and 4 to 7 for paid rows. The first row is auto-checked when nothing is checked
     * yet and the selected package is not the current one; paid rows are also auto-checked in gift
     * mode. A row matching the current plan's tier is marked through ifPackageAlreadyPurchased.
     */
    private View getSubscriptionOption(int type, int index, String optionString, PackagePlan packagePlan,
                                       RadioGroup radioGroup, RadioGroup.LayoutParams lp) {
        View view = LayoutInflater.from(this).inflate(R.layout.subscription_option_item, (ViewGroup) findViewById(R.id.parent_view), false);
        view.setClickable(true);
        TextView tv_package_description = view.findViewById(R.id.tv_package_description);
        AppCompatRadioButton rb_package = view.findViewById(R.id.rb_package);
        CompoundButtonCompat.setButtonTintList(rb_package, new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                new int[]{R.color.highlight, AppUtils.getObvomexPrimaryColorCms(this)}
        ));
        MainUser mainUser = AppSession.getInstance().getMainUser();

        // For example, if the current plan is package 7, annual, not in trial, and package 7 shows
        // paid monthly and annual rows: row 0 is not auto-checked and enables Buy Now, while row 1
        // matches and gets checked. isPaidPackagePurchased then disables Buy Now outside gift
        // mode.
        if (type == IS_TRIAL) {
            switch (index) {
                case 0:
                    rb_package.setTag(SELECTED_SUBSCRIPTION_TYPE.TRIAL_MONTHLY.ordinal());
                    if (mCurrentlyCheckedRB == null && (currentPackagePlan == null || currentPackagePlan.getPackage_id() == 0
                            || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()))) {
                        setSelectedRadioButton(rb_package);
                    }
                    if (currentPackagePlan != null && getSelectedPackage() != null && currentPackagePlan.getType() == 0 && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) {
                        if (mainUser != null && (mainUser.isHas_taken_trial())) {
                            ifPackageAlreadyPurchased(0, tv_package_description, rb_package);
                            isTrialPackagePurchased = true;
                        } else if (!isTrialPackagePurchased) {
                            enableBuyNowButton();
                        }
                    }
                    break;

                case 1:
                    rb_package.setTag(SELECTED_SUBSCRIPTION_TYPE.TRIAL_ANNUALLY.ordinal());
                    if (mCurrentlyCheckedRB == null && (currentPackagePlan == null || currentPackagePlan.getPackage_id() == 0
                            || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()))) {
                        setSelectedRadioButton(rb_package);
                    }
                    if (currentPackagePlan != null && getSelectedPackage() != null && currentPackagePlan.getType() == 1 && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) {
                        if (mainUser != null && (mainUser.isHas_taken_trial())) {
                            ifPackageAlreadyPurchased(1, tv_package_description, rb_package);
                            isTrialPackagePurchased = true;
                        } else if (!isTrialPackagePurchased) {
                            enableBuyNowButton();
                        }
                    }
                    break;

                case 2:
                    rb_package.setTag(SELECTED_SUBSCRIPTION_TYPE.TRIAL_SEASON_PASS.ordinal());
                    if (mCurrentlyCheckedRB == null && (currentPackagePlan == null || currentPackagePlan.getPackage_id() == 0
                            || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()))) {
                        setSelectedRadioButton(rb_package);
                    }
                    // Unlike the other trial rows, the season-pass trial row decides by the
                    // current plan's in-trial flag rather than the user's has-taken-trial flag.
                    if (currentPackagePlan != null && getSelectedPackage() != null && currentPackagePlan.getType() == 2 && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) {
                        if (currentPackagePlan.isIs_in_trial()) {
                            ifPackageAlreadyPurchased(2, tv_package_description, rb_package);
                            isTrialPackagePurchased = true;
                        } else if (!isTrialPackagePurchased) {
                            enableBuyNowButton();
                        }
                    }
                    break;

                case 3:
                    rb_package.setTag(SELECTED_SUBSCRIPTION_TYPE.TRIAL_FIXED.ordinal());
                    if (mCurrentlyCheckedRB == null && (currentPackagePlan == null || currentPackagePlan.getPackage_id() == 0
                            || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()))) {
                        setSelectedRadioButton(rb_package);
                    }
                    if (currentPackagePlan != null && getSelectedPackage() != null && currentPackagePlan.getType() == 3 && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) {
                        if (mainUser != null && (mainUser.isHas_taken_trial())) {
                            ifPackageAlreadyPurchased(3, tv_package_description, rb_package);
                            isTrialPackagePurchased = true;
                        } else if (!isTrialPackagePurchased) {
                            enableBuyNowButton();
                        }
                    }
                    break;
            }
            // Re-evaluated after every row. Because the flag is never reset between rows, a single
            // match keeps Buy Now disabled for all later rows.
            if (isTrialPackagePurchased) {
                disableBuyNowButton();
            } else {
                enableBuyNowButton();
            }
        } else if (type == IS_PAID) {
            switch (index) {
                case 0:

                    rb_package.setTag(SELECTED_SUBSCRIPTION_TYPE.PAID_MONTHLY.ordinal());
                    if (mCurrentlyCheckedRB == null && (currentPackagePlan == null || currentPackagePlan.getPackage_id() == 0
                            || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) || isGift)) {
                        setSelectedRadioButton(rb_package);
                    }
                    if (currentPackagePlan != null) {
                        if (getSelectedPackage() != null && currentPackagePlan.getType() == 0 && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id() && !currentPackagePlan.isIs_in_trial()) {
                            ifPackageAlreadyPurchased(0, tv_package_description, rb_package);
                            isPaidPackagePurchased = true;
                        } else if (!isPaidPackagePurchased) {
                            enableBuyNowButton();
                        }
                    }
                    break;

                case 1:
                    rb_package.setTag(SELECTED_SUBSCRIPTION_TYPE.PAID_ANNUALLY.ordinal());

                    if (mCurrentlyCheckedRB == null && (currentPackagePlan == null || currentPackagePlan.getPackage_id() == 0
                            || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) || isGift)) {
                        setSelectedRadioButton(rb_package);
                    }
                    if (currentPackagePlan != null) {
                        if (getSelectedPackage() != null && currentPackagePlan.getType() == 1 && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id() && !currentPackagePlan.isIs_in_trial()) {
                            ifPackageAlreadyPurchased(1, tv_package_description, rb_package);
                            isPaidPackagePurchased = true;
                        } else if (!isPaidPackagePurchased) {
                            enableBuyNowButton();
                        }
                    }

                    break;

                case 2:
                    rb_package.setTag(SELECTED_SUBSCRIPTION_TYPE.PAID_SEASON_PASS.ordinal());
                    if (mCurrentlyCheckedRB == null && (currentPackagePlan == null || currentPackagePlan.getPackage_id() == 0
                            || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) || isGift)) {
                        setSelectedRadioButton(rb_package);
                    }
                    if (currentPackagePlan != null) {
                        if (getSelectedPackage() != null && currentPackagePlan.getType() == 2 && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id() && !currentPackagePlan.isIs_in_trial()) {
                            ifPackageAlreadyPurchased(2, tv_package_description, rb_package);
                            isPaidPackagePurchased = true;
                        } else if (!isPaidPackagePurchased) {
                            enableBuyNowButton();
                        }


                    }
                    break;

                case 3:
                    rb_package.setTag(SELECTED_SUBSCRIPTION_TYPE.PAID_FIXED.ordinal());

                    if (mCurrentlyCheckedRB == null && (currentPackagePlan == null || currentPackagePlan.getPackage_id() == 0
                            || !(currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) || isGift)) {
                        setSelectedRadioButton(rb_package);
                    }
                    if (currentPackagePlan != null) {
                        if (getSelectedPackage() != null && currentPackagePlan.getType() == 3 && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id() && !currentPackagePlan.isIs_in_trial()) {
                            ifPackageAlreadyPurchased(3, tv_package_description, rb_package);
                            isPaidPackagePurchased = true;
                        } else if (!isPaidPackagePurchased) {
                            enableBuyNowButton();
                        }
                    }
                    break;
            }
            // In gift mode the user's own purchase does not block Buy Now, since the gift is for
            // someone else.
            if (isPaidPackagePurchased && !isGift) {
                disableBuyNowButton();
            } else {
                enableBuyNowButton();
            }
        }
        // A tap checks this row, unchecks the previous one, records the tier and re-evaluates Buy
        // Now against the current plan.
        rb_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedRadioButton(rb_package);
                setSelectedSubscriptionType(rb_package);
                ifCurrentPlan(selectedSubscriptionType);
            }
        });
        tv_package_description.setText(optionString);
        return view;
    }

    /**
     * For the user's current package with a trial tier selected, Buy Now is disabled when the tier
     * matches the current one and the user has not taken a trial; otherwise it is left as it was.
     * A paid tier on the current package enables it. For another package with a trial tier, Buy
     * Now is disabled when a current plan exists and the trial was already taken. A paid tier on
     * another package leaves the button unchanged.
     */
    private void ifCurrentPlan(int selectedSubscriptionType) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (getSelectedPackage() != null && currentPackagePlan != null && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) {
            if (isTrialSelected && currentPackagePlan != null) {
                if (currentPackagePlan.getType() == selectedSubscriptionType && mainUser != null && !mainUser.isHas_taken_trial()) {
                    if (btn_buy_now != null) {
                        btn_buy_now.setEnabled(false);
                        btn_buy_now.setAlpha(.7f);
                    }
                } else {
                    return;
                }
            } else if (isTrialSelected && currentPackagePlan == null) {
                if (btn_buy_now != null) {
                    btn_buy_now.setEnabled(true);
                    btn_buy_now.setAlpha(1.0f);
                }
            } else {

                if (btn_buy_now != null) {
                    btn_buy_now.setEnabled(true);
                    btn_buy_now.setAlpha(1.0f);
                }
            }
        } else if (isTrialSelected) {
            if (currentPackagePlan != null && mainUser != null && mainUser.isHas_taken_trial()) {
                if (btn_buy_now != null) {
                    btn_buy_now.setEnabled(false);
                    btn_buy_now.setAlpha(.7f);
                }
            } else {
                if (btn_buy_now != null) {
                    btn_buy_now.setEnabled(true);
                    btn_buy_now.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Outside gift mode, shows the matching row as the active choice: darker text, checked and
     * tracked as the checked button, its tier recorded, and Buy Now enabled. In gift mode the row
     * looks like any other.
     */
    private void ifPackageAlreadyPurchased(int selectedType, TextView textView, AppCompatRadioButton radioButton) {
        if (textView != null) {
            if (!isGift) {
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.c_343434, null));
                radioButton.setEnabled(true);
                radioButton.setChecked(true);
                CompoundButtonCompat.setButtonTintList(radioButton, new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                        new int[]{R.color.highlight, AppUtils.getObvomexPrimaryColorCms(this)}
                ));
                selectedSubscriptionType = selectedType;
                mCurrentlyCheckedRB = radioButton;
                mCurrentlyCheckedRB.setChecked(true);
                if (btn_buy_now != null && !isGift) {
                    btn_buy_now.setEnabled(true);
                    btn_buy_now.setAlpha(1f);
                }
            }
        }
    }

    /**
     * The disabled state is shown at 70% opacity, and enableBuyNowButton restores full opacity.
     */
    private void disableBuyNowButton() {
        if (btn_buy_now != null) {
            btn_buy_now.setEnabled(false);
            btn_buy_now.setAlpha(.7f);
        }
    }

    private void enableBuyNowButton() {
        if (btn_buy_now != null) {
            btn_buy_now.setEnabled(true);
            btn_buy_now.setAlpha(1.0f);
        }
    }

    /**
     * The first call adopts the button. After that, the previously checked button is unchecked and
     * the new one becomes current. For example, with annual checked, tapping monthly unchecks
     * annual, checks monthly and sets the tier to 0.
     */
    private void setSelectedRadioButton(RadioButton rb_plan) {
        if (mCurrentlyCheckedRB == null) {
            mCurrentlyCheckedRB = rb_plan;
        }
        mCurrentlyCheckedRB.setChecked(true);
        if (mCurrentlyCheckedRB == rb_plan) {
            setSelectedSubscriptionType((AppCompatRadioButton) mCurrentlyCheckedRB);
        } else {
            mCurrentlyCheckedRB.setChecked(false);
            rb_plan.setChecked(true);
            mCurrentlyCheckedRB = rb_plan;
            setSelectedSubscriptionType((AppCompatRadioButton) mCurrentlyCheckedRB);
        }
    }

    /**
     * Hands the plan, tier, trial flag and subscription id to the congratulations screen and
     * finishes, so Back does not return to the package list.
     */
    private void inAppPurchaseSuccess(long subscriptionId) {
        Intent intent = new Intent(this, CongratulationsActivity.class);
        intent.putExtra("package_plans", getSelectedPackage());
        intent.putExtra("subscription_type", selectedSubscriptionType);
        intent.putExtra("is_trial", isTrialSelected);
        PackageInformation.getInstance().setPackagePlan(getSelectedPackage());
        intent.putExtra("subscription_type", selectedSubscriptionType);
        intent.putExtra("is_trial", isTrialSelected);
        intent.putExtra("subscriptionId", subscriptionId);
        startActivity(intent);
        finish();
    }

    private void showGiftCodeDialog() {
        openEnterGiftCodeDialog();
    }

    private void showRedemptionCodeDialog() {
        openEnterRedemptionCodeDialog();
    }

    /**
     * Callers need subscriptionPackagesDetail to be loaded, because the icon URL is read from it
     * directly. setRedemptionCode(false) opens the shared dialog in gift-code mode, with the title
     * and description trimmed.
     */
    private void openEnterGiftCodeDialog() {
        EnterGiftCodeDialog giftCodeDialog = new EnterGiftCodeDialog(this);
        giftCodeDialog.setRedemptionCode(false);
        if (subscriptionPackagesDetail != null && subscriptionPackagesDetail.getGift_title_label() != null)
            giftCodeDialog.setDialogTitle(subscriptionPackagesDetail.getGift_title_label().trim());
        if (subscriptionPackagesDetail != null && subscriptionPackagesDetail.getGift_description_text() != null)
            giftCodeDialog.setDescription(subscriptionPackagesDetail.getGift_description_text().trim());

        giftCodeDialog.setImageUrl(subscriptionPackagesDetail.getGift_code_icon());

        if (currentPackagePlan != null)
            giftCodeDialog.setUserCurrentPlan(currentPackagePlan);

        if (subscriptionPackagesDetail != null)
            giftCodeDialog.setSubscriptionDetail(subscriptionPackagesDetail);
        giftCodeDialog.show();
    }

    /**
     * Opens the same dialog class in redemption mode, with the redemption title, description and
     * icon. The same loaded-details requirement applies.
     */
    private void openEnterRedemptionCodeDialog() {
        EnterGiftCodeDialog giftCodeDialog = new EnterGiftCodeDialog(this);
        giftCodeDialog.setRedemptionCode(true);
        if (subscriptionPackagesDetail != null && subscriptionPackagesDetail.getRedemption_title_label() != null)
            giftCodeDialog.setDialogTitle(subscriptionPackagesDetail.getRedemption_title_label().trim());
        if (subscriptionPackagesDetail != null && subscriptionPackagesDetail.getRedemption_description_text() != null)
            giftCodeDialog.setDescription(subscriptionPackagesDetail.getRedemption_description_text().trim());

        giftCodeDialog.setImageUrl(subscriptionPackagesDetail.getRedemption_code_icon());

        if (currentPackagePlan != null)
            giftCodeDialog.setUserCurrentPlan(currentPackagePlan);

        if (subscriptionPackagesDetail != null)
            giftCodeDialog.setSubscriptionDetail(subscriptionPackagesDetail);
        giftCodeDialog.show();
    }

    /**
     * Ignored until the first delayed collapse has set isAnimationCompleted, although the sheet is
     * still expanded 200 ms later either way. Counting the enabled tiers leaves
     * selectedSubscriptionType on the last enabled one in the order annual, monthly, season,
     * fixed. If only the season pass is enabled, the count is 1 and the tier is 2.
     */
    private void handleSchemeButtonClick(int openDialog) {
        if (isAnimationCompleted) {
            int typesToShow = 0;
            PackagePlan packagePlan = null;
            if (filteredPackagePlans != null && filteredPackagePlans.size() > 0) {
                packagePlan = filteredPackagePlans.get(selected_pkg);
            }


            if (packagePlan != null) {
                if (packagePlan.isAnnually_enabled()) {
                    typesToShow += 1;
                    selectedSubscriptionType = 1;
                }
                if (packagePlan.isMonthly_enabled()) {
                    typesToShow += 1;
                    selectedSubscriptionType = 0;
                }
                if (packagePlan.isSeason_pass_enabled()) {
                    typesToShow += 1;
                    selectedSubscriptionType = 2;
                }
                if (packagePlan.isFixed_period_enabled()) {
                    typesToShow += 1;
                    selectedSubscriptionType = 3;
                }
            }
            // Each case sets the mode flags and clears the checked row. A single tier on a package
            // other than the current one skips the options view and buys directly. Otherwise the
            // options view opens, and showOverLay dims only if the sheet is already expanded;
            // onSlide handles the dimming during the later expand.
            switch (openDialog) {
                case FREE_TRIAL:
                    isGift = false;
                    isTrialSelected = true;
                    mCurrentlyCheckedRB = null;
                    if (typesToShow == 1) {
                        if (getSelectedPackage() != null && currentPackagePlan != null && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) {
                            setTrialSubscriptionOptions();
                            showOverLay();
                        } else {
                            onBuyNowClicked();
                        }
                    } else {
                        setTrialSubscriptionOptions();
                        showOverLay();
                    }

                    break;

                case GIVE_GIFT:
                    isGift = true;
                    isTrialSelected = false;
                    mCurrentlyCheckedRB = null;
                    if (typesToShow == 1) {
                        if (getSelectedPackage() != null && currentPackagePlan != null && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) {
                            setSubscriptionOptions();
                            showOverLay();
                        } else {
                            onBuyNowClicked();
                        }
                    } else {
                        setSubscriptionOptions();
                        showOverLay();
                    }

                    break;

                case SUBSCRIPTION_OPTIONS:
                    isGift = false;
                    isTrialSelected = false;
                    mCurrentlyCheckedRB = null;
                    if (typesToShow == 1) {
                        if (currentPackagePlan != null && currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) {
                            setSubscriptionOptions();
                            showOverLay();
                        } else {
                            onBuyNowClicked();
                        }
                    } else {
                        setSubscriptionOptions();
                        showOverLay();
                    }

                    break;

                default:
                    break;
            }
        }
        // Runs even when the click was ignored, so the sheet still expands.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomSheet.requestLayout();
                expandBottomSheet();
            }
        }, 200);
    }

    /**
     * Fills the options header with the selected package's title through a format resource; a
     * missing title leaves the header unchanged.
     */
    private void setPackageTitle() {
        if (getSelectedPackage() != null && getSelectedPackage().getTitle() != null) {
            String title = getString(R.string.select_subscription_options, getSelectedPackage().getTitle());
            RobotoMediumTextView textView = findViewById(R.id.select_subscription_options);
            textView.setText(title);
        }
    }

    /**
     * Client for the terms view. Links tapped in the terms load in mWebView after
     * AppUtils.setLocationInUrl adjusts the URL, and returning true stops the terms view from
     * navigating itself.
     */
    private class MyWebViewClientA extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Once a page finishes, a script reports the body's offset height to the WebViewResizer
         * interface registered under that exact name.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //call javascript code after finished.
            tv_terms_condition.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String editedUrl = AppUtils.setLocationInUrl(SubscriptionPackagesActivity.this, url);
            mWebView.loadUrl(editedUrl);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DialogUtils.showWebViewSslHandlerDialog(SubscriptionPackagesActivity.this, handler, error);
        }
    }

    /**
     * Methods annotated with JavascriptInterface are called on a WebView thread rather than the
     * main thread, which is why processHeight hops to runOnUiThread.
     */
    private class WebViewResizer {

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHeight(final String value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Runs on the background thread started by getUserSubscription. Only the first subscription is
     * read. It qualifies when package_type is "Active" and it is the current active one, or when
     * package_type is "Cancelled" (both case-sensitive). Its fields then go into
     * currentPackagePlan, which is created if the intent supplied none.
     */
    private void setCurrentPlanStatusInPackageList() {
        if (userSubscriptionResponse != null) {
            List<PackageSubscription> subscriptions = userSubscriptionResponse.getSubscriptions();
            if (subscriptions != null) {
                // Only the first subscription in the list is considered
                Iterator<PackageSubscription> iterator = subscriptions.iterator();
                if (iterator.hasNext()) {
                    PackageSubscription subscription = iterator.next();
                    if ((subscription.isIs_current_active() &&
                            subscription.getPackage_type().equals("Active"))
                            || subscription.getPackage_type().equals("Cancelled")) {
                        if (currentPackagePlan == null) {
                            currentPackagePlan = new CurrentPackagePlan();
                        }
                        currentPackagePlan.setPackage_id(subscription.getPackageID());
                        currentPackagePlan.setSku_Id(subscription.getProduct_sku_id());
                        currentPackagePlan.setCanceled(subscription.isIs_canceled());
                        currentPackagePlan.setIs_in_trial(subscription.isIs_in_trial());
                        currentPackagePlan.setPackage_rank(subscription.getPackage_rank());
                        currentPackagePlan.setPayment_mode(subscription.getPayment_mode());

                        // Maps the type text to the tier index. An unrecognised type string leaves
                        // the stored type unchanged.
                        switch (subscription.getType()) {
                            case "Annually":
                                currentPackagePlan.setType(Constants.SubscriptionTypeOrderedValue.ANNUALLY.getValue());
                                break;
                            case "Season Pass":
                                currentPackagePlan.setType(2);
                                break;
                            case "Monthly":
                                currentPackagePlan.setType(Constants.SubscriptionTypeOrderedValue.MONTHLY.getValue());
                                break;
                            case "Fixed Period":
                                currentPackagePlan.setType(Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getValue());
                                break;
                        }
                    }
                    // subscriptionPackageData is updated even when the first subscription did not
                    // qualify; in that case, currentPackagePlan may still be null.
                    if (subscriptionPackageData != null) {
                        subscriptionPackageData.setCurrentPlan(subscription.getPackageID(), subscription.getProduct_sku_id(), subscription.getPackage_type(), currentPackagePlan);
                    }
                }
            }
        }
    }

    /**
     * Client for the description view. Links open in the same view after AppUtils.setLocationInUrl
     * adjusts the URL, and SSL errors go to the DialogUtils dialog.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String editedUrl = AppUtils.setLocationInUrl(SubscriptionPackagesActivity.this, url);
            mWebView.loadUrl(editedUrl);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DialogUtils.showWebViewSslHandlerDialog(SubscriptionPackagesActivity.this, handler, error);
        }
    }


    /**
     * Javascript interface
     */
    class WebAppInterface {
        /**
         * Sets the sheet height to the visible layout's height plus the reported height, truncated
         * to an int: a 600 px initial layout and 120.7 give 720.
         */
        @JavascriptInterface
        public void resize(float height) {
            Log.e("###h", height + "");
            if (initial_layout.getVisibility() == View.VISIBLE) {
                bottomSheet.getLayoutParams().height = initial_layout.getHeight() + (int) height;
            } else {
                bottomSheet.getLayoutParams().height = subscription_option_layout.getHeight() + (int) height;
            }
        }
    }

    /**
     * Ordinals are stored as radio button tags, so the order must not change: trial entries 0 to
     * 3, paid entries 4 to 7, each group ordered monthly, annual, season pass, fixed.
     */
    enum SELECTED_SUBSCRIPTION_TYPE {
        TRIAL_MONTHLY,
        TRIAL_ANNUALLY,
        TRIAL_SEASON_PASS,
        TRIAL_FIXED,
        PAID_MONTHLY,
        PAID_ANNUALLY,
        PAID_SEASON_PASS,
        PAID_FIXED
    }

    /**
     * Expanding also sets the drag rule: it is locked while the options view is visible and
     * allowed otherwise.
     */
    private void expandBottomSheet() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (subscription_option_layout != null && subscription_option_layout.getVisibility() == View.VISIBLE) {
                bottomSheetBehavior.setAllowUserDragging(false);
            } else {
                bottomSheetBehavior.setAllowUserDragging(true);

            }
        }
    }

    private void collapseBottomSheet() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Needs selected_pkg to be a valid index into filteredPackagePlans, since ArrayList.get throws
     * IndexOutOfBoundsException otherwise. Returns null only while the details are not yet loaded.
     */
    private PackagePlan getSelectedPackage() {
        if (subscriptionPackagesDetail != null) {
            return filteredPackagePlans.get(selected_pkg);
        }
        return null;
    }

    /**
     * Clears the pending-purchase flag that requestPurchaseWithInAPP set.
     */
    private void requestForProductPurchase() {
        needRequestToPurchase = false;
    }

    /**
     * Clears the plan data shared through PackageInformation. The receiver is unregistered only if
     * it has not already unregistered itself, which closeActivityReciever signals by nulling the
     * field.
     */
    @Override
    protected void onDestroy() {
        PackageInformation.getInstance().clearData();

        if (closeActivityReciever != null) {
            unregisterReceiver(closeActivityReciever);
        }
        super.onDestroy();
    }

    /**
     * Same package and tier: open the purchase screen. Same package, other tier: monthly is a
     * downgrade and annual an upgrade. Season pass is a downgrade from annual and an upgrade
     * otherwise. Fixed period is an upgrade from monthly, a downgrade from annual or season pass,
     * and does nothing from any other type. Another package: a lower rank number than the current
     * one is an upgrade; an equal or higher number is a downgrade. With no current plan,
     * openScreen picks the target.
     */
    private void checkStripeUpgradeOrDowngrade(int openScreen) {
        if (getSelectedPackage() != null && currentPackagePlan != null &&
                (currentPackagePlan.getPackage_id() == getSelectedPackage().get_id()) &&
                selectedSubscriptionType == currentPackagePlan.getType()) {
            openPackageScreen();
        } else if (getSelectedPackage() != null && currentPackagePlan != null &&
                (currentPackagePlan.getPackage_id() == getSelectedPackage().get_id())) {
            switch (selectedSubscriptionType) {
                case 0:
                    showDownGradePackageDialogue();
                    break;
                case 1:
                    showUpgradePackageDialogue();
                    break;
                case 2:

                    if (currentPackagePlan.getType() == 1) {
                        showDownGradePackageDialogue();
                    } else {
                        showUpgradePackageDialogue();
                    }
                    break;
                case 3:
                    if (currentPackagePlan.getType() == 0) {
                        showUpgradePackageDialogue();
                    } else if (currentPackagePlan.getType() == 1
                            || currentPackagePlan.getType() == 2) {
                        showDownGradePackageDialogue();
                    }
                    break;
            }
        } else if (getSelectedPackage() != null && currentPackagePlan != null
                && currentPackagePlan.getPackage_id() != getSelectedPackage().get_id()) {
            // For example, a current rank of 3 and a selected rank of 1 give the upgrade dialog.
            if (getSelectedPackage().getPackage_rank() < currentPackagePlan.getPackage_rank()) {
                showUpgradePackageDialogue();
            } else {
                showDownGradePackageDialogue();
            }
        } else if (openScreen == PACKAGE_SCREEN) {
            openPackageScreen();
        } else if (openScreen == OPEN_GIFT_DIALOG) {
            openEnterGiftCodeDialog();
        } else if (openScreen == OPEN_REDEMPTION_DIALOG) {
            openEnterRedemptionCodeDialog();
        }
    }

    /**
     * Opens the purchase screen with purchase_type 1 for the selected tier and trial flag, passing
     * the plans through PackageInformation.
     */
    private void openPackageScreen() {
        Intent intent = new Intent(this, GiveGiftSubscriptionActivity.class);
        intent.putExtra("purchase_type", 1);
        PackageInformation.getInstance().setPackagePlan(getSelectedPackage());
        intent.putExtra("subscription_type", selectedSubscriptionType);
        intent.putExtra("is_trial", isTrialSelected);
        if (currentPackagePlan != null) {
            PackageInformation.getInstance().setCurrentPackagePlan(currentPackagePlan);
        }
        if (subscriptionPackagesDetail != null)
            PackageInformation.getInstance().setSubscriptionPackagesDetail(subscriptionPackagesDetail);
        if (subscriptionPackagesDetail != null && subscriptionPackagesDetail.getGift_code_icon() != null)
            intent.putExtra("gift_image_url", subscriptionPackagesDetail.getGift_code_icon());
        startActivity(intent);
    }

    /**
     * Converts a row tag back to the tier index. A trial row and a paid row of the same period
     * give the same index, so tag 5 (PAID_ANNUALLY) and tag 1 (TRIAL_ANNUALLY) both give 1;
     * isTrialSelected keeps the trial and paid distinction. A missing tag leaves the tier
     * unchanged.
     */
    private void setSelectedSubscriptionType(AppCompatRadioButton btn) {
        if (btn.getTag() != null) {
            SELECTED_SUBSCRIPTION_TYPE selected_subscription_type = SELECTED_SUBSCRIPTION_TYPE.values()[(int) btn.getTag()];

            switch (selected_subscription_type) {
                case PAID_FIXED:
                    selectedSubscriptionType = 3;
                    break;
                case PAID_MONTHLY:
                    selectedSubscriptionType = 0;
                    break;
                case PAID_ANNUALLY:
                    selectedSubscriptionType = 1;
                    break;
                case PAID_SEASON_PASS:
                    selectedSubscriptionType = 2;
                    break;
                case TRIAL_FIXED:
                    selectedSubscriptionType = 3;
                    break;
                case TRIAL_MONTHLY:
                    selectedSubscriptionType = 0;
                    break;
                case TRIAL_ANNUALLY:
                    selectedSubscriptionType = 1;
                    break;
                case TRIAL_SEASON_PASS:
                    selectedSubscriptionType = 2;
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dims the screen only when the sheet is already expanded at the time of the call.
     */
    private void showOverLay() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            findViewById(R.id.dim_background).setVisibility(View.VISIBLE);
            findViewById(R.id.dim_background_action_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Labels are read from string resources through the application context when the enum class
     * first initializes, so they stay fixed afterwards. The values 1 to 3 become button tags and
     * must match FREE_TRIAL, GIVE_GIFT and SUBSCRIPTION_OPTIONS above.
     */
    enum SubscriptionPurchaseType {
        FREE_TRIAL(AppDelegate.getInstance().getContext().getString(R.string.start_free_trial), 1),
        GIVE_GIFT(AppDelegate.getInstance().getContext().getString(R.string.give_gift), 2),
        SUBSCRIPTION_OPTIONS(AppDelegate.getInstance().getContext().getString(R.string.purchase_subscription), 3);

        private final String name;
        private final Integer value;

        private SubscriptionPurchaseType(String name, Integer value) {
            this.name = name;
            this.value = value;
        }

        public String getKey() {
            return this.name;
        }

        public Integer getValue() {
            return this.value;
        }
    }
}
