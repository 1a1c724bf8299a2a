/*
 * Builds the home screen. On creation it registers with billing under a per-instance token,
 * requests subscription SKU details and listens for purchase and location broadcasts; the inflated
 * view gets optional events and merchandise sections and a background image. Once the activity
 * exists, feature flags from the session client decide whether the carousel, user status bar and
 * HTML widget appear, and then feed filters, the main feed, carousel, forum and featured feeds are
 * requested. The HTML widget is drawn in a web view on a black page, measured once from a
 * screenshot and, when needed, reloaded at a computed scale into a second web view.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.utils.SharedPref;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.joda.time.format.DateTimeFormatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import android.content.res.Resources;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import com.obvomex.ObvoMex.api.model.response.MessageBoardTopic;
import com.obvomex.ObvoMex.ecourse.ui.activity.CoursesHomeActivity;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadListActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TopicListActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import android.net.Uri;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.TouchDelegate;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.visit_mobile.ui.dialogs.CityListDialog;
import org.json.JSONException;
import org.json.JSONObject;
import java.net.HttpURLConnection;
import androidx.recyclerview.widget.GridLayoutManager;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRight;
import java.util.Calendar;

/**
 * Besides showing the screen, the fragment is itself the listener for search queries, billing
 * state, merchandise clicks, the back button, sub-item clicks and IAP unlocks, so callbacks from
 * those sources land on this instance.
 */
public class MosaicHomeFragment extends BaseFragment implements
        SearchView.OnQueryTextListener,
        BillingStateListener,
        OnMerchandiseClick,
        BaseActivity.BackButtonListener,
        OnSubItemClickListener,
        ContentAccessUtil.IapUnlockCallback {

    public static final String TAG = "MosaicHomeFragment";

    /**
     * Request code passed with the OpenID login activity started from the login button.
     */
    private static final int REQUEST_CODE_OPEN_ID = 23;
    private static final int REQUEST_CODE_LOGIN = 36;
    private TextView mtextview_lifetime;
    private TextView mUserPointsTxt;
    private TextView mSupporterMinLevelTxt;
    private TextView mUserPoints;
    private TextView mSupporterMaxLevelTxt;
    private TextView mReachedMaxLevelText;
    private ProgressBar progressLevel;
    /**
     * Set on the first progress update so the bar animates only once per fragment instance; later
     * updates set the progress without animation.
     */
    private boolean mIsProgressAnimated;
    private View layoutRegisteredUser;
    private View layoutTopHeader;
    private ImageView mProfileImage;
    private TextView mRegisterText;
    private TextView textviewUpgradeLevel;
    private Typeface typeface;
    /**
     * Bound to the same view id as layoutTopHeader; updateUserStatusBarUI hides it when coins are
     * disabled and shows it otherwise.
     */
    private View topProfileStatus;
    /**
     * Scroll view reference handed to the carousel, so it should be assigned before
     * getCarousalView is called or the carousel receives null.
     */
    private CScrollView mScrollView;

    private List<CustomSku> mskus;

    /**
     * A fresh random UUID for each carousel request; a response whose captured tag no longer
     * matches is not rendered in the branch that checks it.
     */
    private String requestTag;
    /**
     * Negation of the server's hide_main_feed flag, set on every successful featured feeds
     * response and passed to makeVisibleHomeIcon.
     */
    private boolean doHaveMainFeed;

    /**
     * Host activity used for guest-user checks, forum and message-board launches and dialogs; many
     * CTA cases dereference it, so it must be non-null before a CTA is handled.
     *
     * mBaseActivity runs guest checks, warnings and URL opening, and hosts the in-app dialog.
     * mActivity is the context for plain video playback and feed-topic intents.
     *
     * Shows the progress dialog and server error messages for the coin reward and unlock
     * callbacks.
     */
    private BaseActivity mBaseActivity;
    private LinearLayout layoutGuestUser;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Activity used to start screens for the "ct", "el" and "mp" button types; it must be set
     * before those cases run.
     */
    private Activity mActivity;

    /**
     * Pixel width that getView and the widget builders use to turn percentage sizes into pixels;
     * it must be set before any widget is built.
     */
    private int screenWidth;
    /**
     * Shared by all three request methods, each of which overwrites them from HomeActivity's
     * location when one exists; otherwise the previous values, or null, are sent.
     */
    String latitude = null;
    String longitude = null;
    private boolean isAlreadyCalculated;
    /**
     * Taken from the instance hash so billing listener registration and SKU requests from this
     * fragment share one key; two fragment instances normally get different tokens.
     *
     * Fixed when the fragment is created and passed to the billing object in onDestroy, so it must
     * stay the same for the fragment's whole life to remove the right listener.
     */
    private int billingManagerRequestToken = hashCode();

    private LinearLayout mainView;

    /**
     * These three flags are computed in onActivityCreated from the session client and default to
     * false, so a missing client hides the carousel, status bar and HTML widget.
     *
     * When true, a successful login in onResponseRegister shows the required user status view
     * again.
     */
    private boolean isUserStatusBarshown = false;
    private boolean isCarouselShown = false;
    private boolean isHTMLWidgetVisble = false;

    private ImageView imageviewHeaderDc;
    /**
     * Holds menu indices that were already hidden before search expanded, so collapsing or closing
     * search shows only the items that were visible before.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();

    private Button buttonLogin;
    private Button buttonRegister;
    /**
     * Loading spinner for the carousel, recoloured through AppUtils when the carousel is set up.
     */
    private ProgressBar carousalProgressBar;
    /**
     * Set from the CTA row response and passed to getCtaRows, which replaces each row's button
     * list with a filtered one.
     */
    private List<CTARowBean> ctaRowBeanList;
    private View divider;
    /**
     * Set together with pendingCTAButtonBeans just before fetchSkuDetail is called for CTA
     * products.
     */
    private boolean isCalledFromCTAButton;
    /**
     * Set together with pendingCarousalListData just before fetchSkuDetail is called for carousel
     * products.
     */
    private boolean isCalledFromCarouselFeeds;
    /**
     * Set to true only by fetchSkuDetailAgain, when an unlock-type-6 card is tapped and has no SKU
     * attached.
     */
    private boolean isFetchingSkuDetailAgain;
    /**
     * Holds the boolean returned by AppUtils.showSubscription when a "subs" button is tapped.
     */
    private boolean isOpenUrl;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private ResponseList<CTAButtonBean> listCtaButtons;
    /**
     * Unpurchased product ids from the flattened CTA buttons, filled just before fetchSkuDetail is
     * called for them.
     */
    private ArrayList<String> listProductIdsOfCTA;
    /**
     * Product ids on carousel cards that are not yet in the purchased map; duplicates are kept.
     */
    private ArrayList<String> listProductIdsOfCarousal;
    // The CarousalView that will hold the image slider.
    private CarousalView mCarousalView;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private NewsFeedResponse pendingCarousalListData;
    /**
     * Drives customRunnable; when a new product response arrives, it is cancelled and purged
     * before a new Timer replaces it.
     */
    private Timer timer;
    /**
     * Stays null until a response with products arrives, so the scroll listener does nothing
     * before then. Its view-holder map is shared with the scroll listener.
     */
    private SaleTimerTask customRunnable = null;
    private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
    private RecyclerView recyclerViewMerchandise = null;
    /**
     * Holds the cards from the last successful response; this same list is handed to the adapter.
     */
    private List<NewsFeedItem> newsFeedItems = null;
    /**
     * -1 means no merchandise row is waiting for a lock re-check; updateLockContent consumes any
     * other value.
     *
     * Stays -1 until the first Buy Now tap, and is set even when the tapped item is null.
     */
    private int updateBuyNowPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The display's pixel width is captured once here; later layout code can use screenWidth
        // without querying the window again.
        mBaseActivity = (BaseActivity) getBaseActivity();
        Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        initMethod();
    }

    private void initMethod() {
        // The listener is registered under the token before SKU details are requested with the
        // same token, so a billing response for that request already has this fragment as a
        // listener.
        mBaseActivity.getBilling().addListener(billingManagerRequestToken, this);
        AppUtils.requestSkuDetailsForSubscrition(mBaseActivity,
                mBaseActivity.getBilling(), billingManagerRequestToken);

        // Listen for purchases, user changes and location changes
        IntentFilter filter = new IntentFilter("user_vip_purchase_success");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        filter.addAction("user_product_purchase_success");
        filter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        // The receiver is registered only on API 26 and above, with the not-exported flag; on
        // older versions none of these broadcasts reach this fragment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getBaseActivity().registerReceiver(contentChangedReceiver, filter, AppUtils.getReceiverNotExportedFlag());
        }

        // With the tab bar on, the fragment contributes options menu items and enables the home
        // button; otherwise the action bar is hidden entirely.
        if (Constants.IS_TAB_BAR_ENABLED) {
            setHasOptionsMenu(true);
            ActionBarUtils.setHomeButtonEnabled(mBaseActivity, true);
        }
        else{
            ActionBarUtils.hide(mBaseActivity);
        }
    }

    /**
     * Of the actions in the filter, only product purchases and significant location changes are
     * acted on here; other matching broadcasts fall through both branches and do nothing.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                // The purchased product id is first added to the purchased list and then used to
                // update the carousel and CTA buttons, so the update runs with the list already
                // including it.
                String productId = intent.getStringExtra("purchase_product_id");
                addPurchasedProductInPurchasedList(productId);
                updateCarousalAndCTAForPurchasedProduct(productId);
            }else if(null!=intent.getAction() && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")){
                // While the fragment is in the background the refresh is only flagged through
                // doRefreshOnResume rather than run at once; in the foreground the page refreshes
                // immediately.
                if(isInBackground) {
                    doRefreshOnResume  = true;
                }else
                    refreshPage();
            }
        }
    };
    /**
     * When set, the next onResume calls refreshPage and skips the rest of the resume work,
     * including the pending-card check.
     */
    private boolean doRefreshOnResume = false;
    private boolean isInBackground = false;
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    // Dims a view while pressed and handles the header, login and register taps on release
    private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masked actions are used so secondary-pointer events report plain down, up and cancel
            // codes.
            int action = event.getActionMasked();
            // A cancelled gesture restores full opacity without triggering any action, so a drag
            // off the view never opens a screen.
            if (action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
                return true;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                // Pressed views are dimmed to half opacity and restored on release; the action
                // runs only on ACTION_UP.
                v.setAlpha(0.5f);
            } else if (action == MotionEvent.ACTION_UP) {
                v.setAlpha(1.0f);
                if (v == buttonLogin) {
                    // OpenID login is used only when it is enabled and the community is not
                    // private; otherwise the in-app user form opens in login mode (state 0), while
                    // the register button opens it in state 1.
                    if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
                        startActivityForResult(new Intent(getActivity(), OpenIdLoginActivity.class), REQUEST_CODE_OPEN_ID);
                    } else {
                        Bundle args = new Bundle();
                        args.putInt("userform_state", 0);

                        ((BaseActivity) getActivity())
                                .getSegueBuilderTo(UserFormFragment.class)
                                .withArgs(args)
                                .addToBackStack()
                                .segueTo();
                    }
                } else if (v == buttonRegister) {
                    Bundle args = new Bundle();
                    args.putInt("userform_state", 1);

                    ((BaseActivity) getActivity())
                            .getSegueBuilderTo(UserFormFragment.class)
                            .withArgs(args)
                            .addToBackStack()
                            .segueTo();
                } else if (v == layoutTopHeader || v == layoutRegisteredUser) {
                    ApplicationPager.openProfile(mBaseActivity, null);
                }
            }
            // The listener consumes every event, so the views' own click handling is never reached
            // and all taps go through this code.
            return true;
        }
    };

    private View mHtmlWidgetLayout;
    private CountDownTimerView countDownTimerView;
    private ImageView statusBarBg;
    /**
     * Bound by getHomeScreenWidget and hidden there straight away, while mWebview stays as laid
     * out.
     */
    private WebView mWebview,mWebviewForPercent;
    /**
     * Container whose layout params the posted runnable in getCarousalView overwrites; it must be
     * non-null by the time that runnable runs.
     */
    private View carousalViewLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_homescreen_zbb, container, false);
        AppUtils.setGenreList(getContext());
        AppUtils.attachAmplitudeAnalyticsViewedScreen("Home Screen");
        // Each optional section needs both a session client and its home-screen flag; if either is
        // missing, the container is set to GONE and its initializer is skipped.
        if (null != AppSession.getInstance().getObvoMexClient() &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().isDisplay_events()) {
            rootView.findViewById(R.id.llEvents).setVisibility(View.VISIBLE);
            initializeEvents(rootView);
        } else {
            rootView.findViewById(R.id.llEvents).setVisibility(View.GONE);
        }

        if (null != AppSession.getInstance().getObvoMexClient() &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().isDisplay_merchandise()) {
            rootView.findViewById(R.id.llMerchandise).setVisibility(View.VISIBLE);
            initializeMerchandiseSection(rootView);
        } else {
            rootView.findViewById(R.id.llMerchandise).setVisibility(View.GONE);
        }
        setHomeScreenBgIfAvailable(rootView);
        ((BaseActivity) requireActivity()).setBottomNavigationVisibility(true);
        if (null != AppSession.getInstance().getObvoMexClient() && AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
            ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), true);
        }

        // On Android 13 and above, if notifications are currently disabled, the hosting activity
        // is asked to check the notification permission; this cast requires the host to be a
        // HomeActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
            ((HomeActivity) requireActivity()).checkNotiPermission();
        }
        return rootView;
    }

    /* Home Screen Bg Image rendering */
    private void setHomeScreenBgIfAvailable(View rootView) {
        ImageView bgImageView = rootView.findViewById(R.id.home_bg_image);
        String homeScreenBgUrl = AppSession.getInstance().getObvoMexClient().getHome_screen().getBackground_image();
        // A blank URL leaves the background image view untouched.
        if (!StringUtils.isBlank(homeScreenBgUrl))
            ImageHelper.displayDefaultImage(homeScreenBgUrl, bgImageView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each chain is checked level by level, so any missing client, home screen or sub-object
        // yields false rather than an exception.
        isUserStatusBarshown = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar();

        isCarouselShown = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel().isEnabled();

        isHTMLWidgetVisble = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().isHs_widget_enabled();

        // View lookup must follow the flag computation because findViewByIds reads isCarouselShown
        // to hide the carousel container.
        findViewByIds(getView());
        if(null!=getView()) {
            requestContentFilterList();
        }
        // These feeds are requested even when getView returned null; only the filter and main-feed
        // request above depend on the view.
        executePendingOnActivityResult();
    }

    private void findViewByIds(View view) {
        View mRootView = view;

        mScrollView = mRootView.findViewById(R.id.scroll_view_home);
        mainView = mRootView.findViewById(R.id.homeScreenMainView);
        carousalViewLayout = mRootView.findViewById(R.id.carousal_view_home_parent);
        // The countdown timer is attached to the carousel parent, which must be a RelativeLayout
        // for this cast to succeed.
        countDownTimerView = CountDownTimerView.attachToView((RelativeLayout) carousalViewLayout);
        getCarousalView(view);
        // The container is hidden after the carousel view is set up, so its child views are still
        // looked up when the carousel is disabled.
        if(!isCarouselShown)
        carousalViewLayout.setVisibility(View.GONE);
        getUserStatusBarView(view);
        getHomeScreenWidget(view);
        // CTA buttons start as an empty list each time the views are bound.
        listCtaButtons = new ResponseList<>();
    }

    private void requestContentFilterList(){
        RestContext.getMainFeedFiltersAsync(response->{
            // On failure the error is shown and no main feed is requested.
            if(!response.isSuccess()){
                showResponseError(response);
                return;
            }
            List<String> cardTypes = null;
            FeedFilterObject feedFilterObj = (FeedFilterObject) response;
            if(feedFilterObj.getFeed_filters() != null) {
                List<FeedFilter> list = feedFilterObj.getFeed_filters();
                // The whole filter list is stored in the session, while only the first filter's
                // card types are used for the first main-feed page.
                AppSession.getInstance().setFeedsFilterMap(list);
                cardTypes = list.get(0).getCardTypes();
            }
            // The response can arrive after the fragment is detached, so the main feed is
            // requested only while it is alive and attached; with the all-content filter on, null
            // is passed instead of the card types.
            if(isAlive() && getBaseActivity() != null)
                RestContext.loadFeedFirstPageResponse(
                        (BaseActivity) getBaseActivity(), feedFilterObj.isEnable_all_content_filter() ? null : cardTypes); // main feed
        });
    }

    private void executePendingOnActivityResult() {
        // The carousel is requested only when enabled, while forum and featured feeds are always
        // requested.
        if(isCarouselShown)
            requestHomeScreenCarouselFeeds();
        RestContext.loadForumFirstPageResponse();
        requestFeaturedFeeds();
    }

    private void loadHtmlWidget() {
        if(!isHTMLWidgetVisble){
            mHtmlWidgetLayout.setVisibility(View.GONE);
        }else{
            if(isAlive()) {
                // Coordinates are kept as strings and stay null when no location is available, so
                // the widget request is then sent without them.
                Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
                if (location != null) {
                    latitude = location.getLatitude() + "";
                    longitude = location.getLongitude() + "";
                }
            }
            // Profile values are read and the widget request is issued on a separate thread;
            // guests and signed-out users send null year and gender.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String yearOfBirth = null;
                    String gender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            // DateTime.parse throws if the formatted birth date does not match
                            // MM/dd/yyyy.
                            DateTime dateTime = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // The age in whole years from the full birth date is sent.
                            yearOfBirth = Years.yearsBetween(dateTime, DateTime.now()).getYears()+"";
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            // Gender is sent lower-cased.
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }
                    RestContext.getHtmlWidget(latitude, longitude, yearOfBirth, gender, new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            if (!response.isSuccess()) {
                                showResponseError(response);
                                return;
                            }
                            setWebView(response);
                        }
                    });

                }
            }).start();
        }
    }
    private void setWebView(Response response){
        HomeScreenHtmlWidget htmlWidgetResponse = (HomeScreenHtmlWidget) response;
        if(htmlWidgetResponse==null)
            return;
        // The first web view's visibility follows the response flag, while the surrounding layout
        // is shown only when the flag is on and widget markup is present.
        mWebview.setVisibility(htmlWidgetResponse.isHs_widget_enabled()?View.VISIBLE:View.GONE);
        if(htmlWidgetResponse.isHs_widget_enabled() && !StringUtils.isBlank(htmlWidgetResponse.getHs_widget())) {
            int strokeColor,paddingSiz=0;
            mHtmlWidgetLayout.setVisibility(View.VISIBLE);
            try{
                if(htmlWidgetResponse.isHtml_widget_outline_color()) {
                    // Color.parseColor throws on an unparseable border string; the catch then
                    // falls back to a gray border and padding from the stroke-size resource, or 1
                    // pixel when the fragment has no activity.
                    strokeColor = Color.parseColor(htmlWidgetResponse.getWidget_border());
                    paddingSiz = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }else
                    strokeColor = Color.TRANSPARENT;
            }catch(Exception ex){
                strokeColor = Color.parseColor("#A9A9A9");
                paddingSiz = getActivity() != null? AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size)):1;
            }
            mHtmlWidgetLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.WHITE, strokeColor,null));
            mHtmlWidgetLayout.setPadding(paddingSiz,paddingSiz,paddingSiz,paddingSiz);
            // The widget markup is wrapped in a page with a black background and no margin or
            // padding; resizeWithBitmap relies on that black to find where the content starts.
            String html = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<body>\n" +
                    "<style type=\"text/css\">\n" +
                    "html, body {\n" +
                    "width:100%;\n" +
                    "height: 100%;\n" +
                    "background: #000000;"+
                    "margin: 0px;\n" +"padding: 0px;\n" +"}\n"+
                    "</style>\n" +htmlWidgetResponse.getHs_widget()+
                    "</body>\n" +
                    "</html>";
            mWebview.loadDataWithBaseURL(null, html, "text/html","UTF-8",null);
            if(isAlive()) {
                mWebview.setPadding(0,0,0,0);

                // A nonzero scale from getScale is applied directly and marks the measurement as
                // done, so onPageFinished skips the screenshot; zero falls back to overview mode
                // at 100 percent and leaves measuring to onPageFinished.
                int percent = getScale(htmlWidgetResponse.getHs_widget(),0);
                if(percent == 0){
                    mWebview.getSettings().setLoadWithOverviewMode(true);
                    mWebview.setInitialScale(100);
                }else{
                    isAlreadyCalculated = true;
                    mWebview.setInitialScale(percent);
                }
            }

            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Measure the rendered widget once and reload it scaled in the second web view
                    if(!isAlreadyCalculated) {
                        // The flag is set before measuring and the shown code never clears it, so
                        // the screenshot-and-reload path runs at most once per fragment instance,
                        // even if the screenshot fails.
                        isAlreadyCalculated = true;
                        int imageWidth = resizeWithBitmap();
                        if(imageWidth==-1)
                            return;

                        // After measuring, the first web view is hidden and the same HTML is shown
                        // in the second one, scaled by getScale with the measured content width.
                        mWebview.setVisibility(View.GONE);

                        mWebviewForPercent.setVisibility(View.VISIBLE);
                        mWebviewForPercent.loadDataWithBaseURL(null, html, "text/html","UTF-8",null);
                        if(isAlive()) {
                            mWebviewForPercent.setPadding(0,0,0,0);
                            mWebviewForPercent.setInitialScale(getScale(htmlWidgetResponse.getHs_widget(),imageWidth));
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Guests get a warning and the link is blocked; signed-in users have it opened
                    // through AppUtils.openUrl.
                    if (AppSession.getInstance().getMainUser().isGuest()){
                        mBaseActivity.checkGuestUserWithWarning();
                        return true;
                    }
                    AppUtils.openUrl(mBaseActivity,url,false,true,null);

                    // Returning true in both branches means the widget web view never navigates
                    // itself; every link leaves through the code above.
                    return true;

                }
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                    // The SSL handler is handed to the dialog, which cancels the load.
                    DialogUtils.showWebViewSslHandlerDialog(getContext(),handler, error);
                }

            });
        }else{
            mHtmlWidgetLayout.setVisibility(View.GONE);
        }

    }

    // Returns the width of the content without the black margins on both sides, or -1 if nothing was drawn
    private int resizeWithBitmap(){
        // The screenshot of the first web view is taken at scale 1.0, so the bitmap width is in
        // the view's pixels.
        Bitmap bitmap = screenshot(mWebview,1.0f);

        if(bitmap == null)
            return -1;

        int imageWidth  = bitmap.getWidth();

        int imageHeight  = bitmap.getHeight();

        // The pixel count is width times height; a 1080 by 600 bitmap gives 648000 entries copied
        // row by row.
        int size= imageWidth*imageHeight;

        int[] pixels = new int[size];

        bitmap.getPixels(pixels,0,imageWidth,0,0,imageWidth, imageHeight);

        int trasparentPixels = 0;
        // Consecutive black pixels are counted from the first pixel of the top row, stopping at
        // the first non-black pixel or after half the pixels.
        for(int i= 0; i<size/2; i++) {
            if(pixels[i]== Color.BLACK) {
                trasparentPixels++;
            }else
                break;
        }
        // Whole black rows above the content are no margin; only the run in its first row counts.
        trasparentPixels = trasparentPixels % imageWidth;
        // The leading black run is taken as the margin on each side, so it is subtracted twice:
        // width 1080 with 140 black pixels before the content gives 1080 - 280 = 800.
        return imageWidth -(trasparentPixels*2);
    }

    /*
     * Builds the home screen from several server responses. requestFeaturedFeeds collects the user's
     * age and gender on a worker thread and fetches the featured feeds. Its callback then calls
     * requestCTARowList, which lays out the button rows, sets the home icon and loads the HTML widget.
     * requestHomeScreenCarouselFeeds fetches the carousel on its own thread and renders it through
     * onNewsFeedResponse. When items still need SKU details, the response is kept in the pending
     * fields with a flag set before fetchSkuDetail is called. UI work goes through runOnUiThread and
     * is skipped once isAlive is false.
     *
     * This is the MosaicHome
     * which renders the menu buttons
     * render the carousal view
     * render html widget
     */

    /**
     * Draws the whole scrollable content, not just the visible part, into a bitmap as wide as the
     * view. If bitmap creation or drawing throws, for example because the width or scaled height
     * is zero, it prints the trace and returns null.
     */
    public static Bitmap screenshot(WebView webview, float scale) {
        try {
            // Adding 0.5 before the int cast rounds to the nearest pixel: a content height of 300
            // at scale 1.5 gives 450.5, which becomes 450.
            int height = (int) (webview.getContentHeight() * scale + 0.5);
            Bitmap bitmap = Bitmap.createBitmap(webview.getWidth(), height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webview.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the percent zoom that makes HTML content of a given pixel width fit the space left
     * on screen, truncated toward zero. Example: display width 1080 minus 80 of padding leaves
     * 1000; a content width of 500 gives 1000 / 500 * 100 = 200. It needs an attached activity and
     * inflated views, because the first two statements sit outside the try.
     */
    private int getScale(final String html, int contentWidth) {
        int wm = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        // Subtracts both side paddings of the two containers but only the left padding of the
        // WebView.
        int availableWidth = (wm - (mainView.getPaddingLeft() + mainView.getPaddingRight() + mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() + mWebview.getPaddingLeft()));
        if (contentWidth != 0) {
            return Double.valueOf((Double.valueOf(new Double(availableWidth)
                    / new Double(contentWidth)) * 100)).intValue();
        }
        // Without a known width, falls back to the first pixel width attribute in the markup. It
        // returns 0 when none is found or when parsing throws, such as a number too large for an
        // int.
        try {
            double cw = getContentWidth(html);
            if (cw != 0) {
                return Double.valueOf((Double.valueOf(new Double(
                        availableWidth) / new Double(cw)) * 100)).intValue();
            } else {
                return 0;
            }

        } catch (Exception e) {
            return 0;

        }
    }

    /**
     * Returns the number from the first width="N" attribute, or 0 for null HTML. Example: markup
     * containing width="640" returns 640.
     */
    private double getContentWidth(final String html) {
        if (html == null) {
            return 0;
        }

        // Any percentage width anywhere in the markup makes the width unknown (0), even if a pixel
        // width appears earlier.
        if (Pattern.compile("width=\"\\d+%").matcher(html).find()) {
            return 0;
        }

        Matcher matcher = Pattern.compile("width=\"\\d+").matcher(html);
        if (matcher.find()) {
            String width = matcher.group();
            int begin = "width=\"".length();
            return Integer.parseInt(width.substring(begin));
        }

        return 0;
    }

    /**
     * The location is read on the calling thread. Age, gender and the request itself are handled
     * on a new thread, so the callback can run off the main thread. If the birth date does not
     * parse as MM/dd/yyyy, the thread ends with an exception before any request is sent.
     */
    private void requestFeaturedFeeds() {
        if (isAlive()) {
            final Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }
    new Thread(new Runnable() {
        @Override
        public void run() {
            String age = null;
            String gender = null;
            // Guests and sessions without a user send null age and gender.
            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                    String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                    DateTime birthDateTemp = DateTime.parse(birthDate, formatter);
                    // The age is counted in whole years from the full birth date, so a birthday not
                    // yet reached this year is not counted.
                    age = Years.yearsBetween(birthDateTemp, DateTime.now()).getYears() + "";
                }


                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                }
            }
            RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
                @Override
                public void onResult(Response element) {
                    // Drops the response once the fragment is gone, so nothing below runs against
                    // a detached view.
                    if (!isAlive()) {
                        return;
                    }
                    // A failed feed request still continues to the CTA rows, with no feeds, so the
                    // rest of the home screen is built.
                    if (!element.isSuccess()) {
                        requestCTARowList(null);
                        return;
                    }

                    FeaturedFeedsMain featureFeedsResponse = (FeaturedFeedsMain) element;

                    FeaturedFeeds mainFeed = featureFeedsResponse.getMain_feed();
                    // The main feed's theme is saved before the list is built. A blank header
                    // color falls back to the default themed action bar; otherwise the given color
                    // is applied and the status bar updated.
                    if(mainFeed != null ){
                        SharedPref.getInstance(getActivity()).saveMainThemeInfoObject(mainFeed);
                        if(StringUtils.isBlank(mainFeed.getHeader_theme_color()) ){
                            if(isAlive())
                                ActionBarUtils.makeActionBarThemeColored(mBaseActivity);
                        } else{
                            if(isAlive()) {
                                ActionBarUtils.setColor(mBaseActivity, mainFeed.getHeader_theme_color());
                                AppUtils.changeStatusBarStuff(getBaseActivity());

                            }
                        }

                    }


                    // When this list is null, the CTA rows are not requested from the success
                    // path.
                    List<FeaturedFeeds> featuredFeeds = featureFeedsResponse.getFeatured_feeds();
                    doHaveMainFeed = !featureFeedsResponse.isHide_main_feed();
                    if (featuredFeeds != null) {
                        // Adds the main feed at the front unless the server hides it or the first
                        // entry already has id -1, so repeated handling of one list does not
                        // insert it twice. Example: [A(5)] becomes [main(-1), A], and an empty
                        // list becomes [main(-1)].
                        if (!featureFeedsResponse.isHide_main_feed() && (featuredFeeds.size() == 0 || (featuredFeeds.size() >0 && featuredFeeds.get(0).get_id() != -1))) {
                            mainFeed = featureFeedsResponse.getMain_feed();
                            // With no main feed object in the response, a placeholder is built
                            // from the client name.
                            if(mainFeed == null){
                                mainFeed = new FeaturedFeeds();
                                mainFeed.setName(getString(R.string.client_name) + " (All News)");
                            }
                            // The id -1 is how the main feed entry is recognized in the list,
                            // including by the check above.
                            mainFeed.set_id(-1);
                            featuredFeeds.add(0, mainFeed);
                        }
                        // The feed topic theme is stored only when there is at least one feed and
                        // the client has feed topics enabled.
                        if(featuredFeeds.size() != 0 && AppSession.getInstance().getObvoMexClient().getHome_screen().isEnable_feed_topic()){
                            FTThemeBean ftThemeBean = new FTThemeBean();
                            ftThemeBean.setFtTitle(featureFeedsResponse.getFt_title());
                            ftThemeBean.setFtFont(featureFeedsResponse.getFt_font());
                            ftThemeBean.setFtBoxFill(featureFeedsResponse.getFt_box_fill());
                            ftThemeBean.setFtBoxBorder(featureFeedsResponse.getFt_box_border());
                            ftThemeBean.setFtApplyTexture(featureFeedsResponse.getFt_apply_texture());
                            ftThemeBean.setFt_box_bg_image(featureFeedsResponse.getFt_box_bg_image());
                            ftThemeBean.setFt_box_outline_color(featureFeedsResponse.isFt_box_outline_color());
                            AppSession.getInstance().setFtThemeBean(ftThemeBean);
                        }
                        requestCTARowList(featuredFeeds);
                    }

                }
            });
        }
    }).start();
    }

    /**
     * Unlike the other two requests, this one calls RestContext synchronously on its own thread
     * and catches every exception there, printing it.
     */
    private void requestHomeScreenCarouselFeeds() {
        // Written before the thread starts, so a newer call replaces the value any still-running
        // older thread compares against.
        requestTag = UUID.randomUUID().toString();
        final String tag = requestTag;

        if (isAlive()) {
            final Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }

        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken mOAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    // Without an access token, only a warning is shown and no request is made.
                    if (mOAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;

                    }
                    String age = null;
                    String gender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                            String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            DateTime birthDateTemp = DateTime.parse(birthDate, formatter);
                            age = Years.yearsBetween(birthDateTemp, DateTime.now()).getYears() + "";
                        }


                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }
                    Response responseCarousal = RestContext.getHomeScreenFeeds(mOAuthAccessToken.getAccessToken(), latitude, longitude, age, gender);

                    // On failure, the error is reported and the progress bar is hidden on the UI
                    // thread, since this code runs on the worker thread.
                    if (!responseCarousal.isSuccess()) {
                        showResponseError(responseCarousal);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (carousalProgressBar != null)
                                    carousalProgressBar.setVisibility(View.GONE);
                            }
                        });

                        return;
                    }

                    NewsFeedResponse newsFeedResponse = (NewsFeedResponse) responseCarousal;
                    // Cards with products not yet bought need SKU details first. In that branch
                    // the response is stored, and the tag comparison below is not applied.
                    listProductIdsOfCarousal = getProductIdFromCarousalList(newsFeedResponse.getCards());
                    if (listProductIdsOfCarousal.size() > 0) {
                        pendingCarousalListData = newsFeedResponse;
                        isCalledFromCarouselFeeds = true;
                        fetchSkuDetail(listProductIdsOfCarousal);
                    } else {
                        // only the latest request may update the carousel
                        if (tag.equals(requestTag)) {
                            addPurchasedProductsInCarousalFeedResponse(newsFeedResponse.getCards());
                            onNewsFeedResponse(newsFeedResponse);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        thread.start();
    }

    /**
     * Renders on the UI thread: a dark fill with an optional border, the slider cards, auto
     * rotation, and the optional countdown clock. The border width is also used as padding so the
     * content sits inside it.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if(!isAlive())
                return;
                int backgroundColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                // Both stay 0 when the outline flag is off, which gives no border and no padding.
                int strecksize = 0;
                int strokeColor = 0;
                try {
                    if(newsFeedResponse.isCarousel_box_outline_color()){
                        strokeColor = Color.parseColor(newsFeedResponse.getCarouselBorderColor());
                        strecksize = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                    }
                } catch (Exception e) {
                    strokeColor = Color.parseColor("#A9A9A9");
                    strecksize = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }
                Drawable backgroundDrawable = AppUtils.getFillDrawable(mBaseActivity, backgroundColor, strokeColor, null);
                mCarousalView.setBackground(backgroundDrawable);
                // The card list must be an ArrayList at runtime, or this cast throws.
                listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse.getCards();
                mCarousalView.addSlider(listCarousalCards, newsFeedResponse.isCarousel_auto_rotation(), newsFeedResponse.isCarousel_gradient());
                mCarousalView.setPadding(strecksize, strecksize, strecksize, strecksize);
                if (newsFeedResponse.isCarousel_auto_rotation())
                    mCarousalView.startAutoSliding();
                else
                    mCarousalView.stopAutoSliding();
                if (carousalProgressBar != null)
                    carousalProgressBar.setVisibility(View.GONE);
                // The slider is still given the empty or null list; the whole carousel area is
                // then hidden.
                if(newsFeedResponse.getCards() == null || newsFeedResponse.getCards().size() == 0){
                    carousalViewLayout.setVisibility(View.GONE);
                    }
                if (newsFeedResponse.isEnable_countdown_clock() && countDownTimerView != null) {
                    countDownTimerView.setPadding(strecksize, strecksize, strecksize, strecksize);
                    countDownTimerView.updateCountDownClockInfo(newsFeedResponse.getCountdown_clock_info());
                }
            }
        });
    }

    /**
     * Sets the purchased flag on each card whose product id is in the purchased map. It never
     * clears a flag, and it does nothing when either the list or the map is null.
     */
    private void addPurchasedProductsInCarousalFeedResponse(List<NewsFeedItem> carousalCards) {
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        if(carousalCards == null || purchasedItems == null)
            return;
        for (NewsFeedItem newsFeedItem : carousalCards) {
            String productId = newsFeedItem.getProductId();
            if (!TextUtils.isEmpty(productId)) {
                if (purchasedItems.containsKey(productId))
                    newsFeedItem.setPurchased(true);
            }

        }

    }

    /**
     * Collects product ids that are not empty and not yet purchased, keeping duplicates; two cards
     * with one id add it twice. Unlike the method above, it expects both the card list and the
     * purchased map to be non-null.
     */
    private ArrayList<String> getProductIdFromCarousalList(List<NewsFeedItem> carousalCards) {
        ArrayList<String> listProductIds = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem newsFeedItem : carousalCards) {
            String productId = newsFeedItem.getProductId();
            if (productId != null && !productId.equals("")) {
                if (!purchasedItems.containsKey(productId))
                    listProductIds.add(productId);

            }
        }
        return listProductIds;
    }

    /**
     * Runs on whatever thread calls it and computes age and gender the same way as the feed
     * requests. On failure it still loads the HTML widget and shows the home icon with a menu
     * count of 0.
     */
    private void requestCTARowList(final List<FeaturedFeeds> featuredFeeds) {
        if (isAlive()) {
            final Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }

        }
        String age = null;
        String gender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                DateTime birthDateTemp = DateTime.parse(birthDate, formatter);
                age = Years.yearsBetween(birthDateTemp, DateTime.now()).getYears() + "";
            }


            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }
        RestContext.getCTARowDataAsync(latitude, longitude,age,gender, new OnResultListener<Response>() {
            @Override
            public void onResult(final Response element) {

                if (!element.isSuccess()) {
                    showResponseError(element);
                    if(mBaseActivity != null){
                        loadHtmlWidget();
                        if(isAlive()) {
                            HomeActivity baseActivity = (HomeActivity) mBaseActivity;
                            baseActivity.makeVisibleHomeIcon(doHaveMainFeed, featuredFeeds != null ? featuredFeeds.size() : 0, 0);
                        }
                    }
                    return;
                }
                ResponseList<CTAButtonBean> listCTAButtons = null;
                // Assumes a successful response is itself the list of rows.
                ctaRowBeanList = (List) element;
                listCTAButtons = new ResponseList<>();
                // Flattens every row's buttons into one list. When portfolios are disabled,
                // buttons of type "ptf" (any case) are dropped. Example: rows [a, ptf] and [b]
                // give [a, b].
                for (CTARowBean ctaRowBean : ctaRowBeanList) {
                    if(!AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioEnabled()) {
                        ArrayList<CTAButtonBean> listCButtonBeans = new ArrayList<>();
                        for (CTAButtonBean buttonBean : ctaRowBean.getCta_buttons()) {
                            if (!buttonBean.getButton_type().equalsIgnoreCase("ptf"))
                                listCButtonBeans.add(buttonBean);
                        }
                        listCTAButtons.addAll(listCButtonBeans);
                    } else listCTAButtons.addAll(ctaRowBean.getCta_buttons());
                }
                // The button list is saved only when not empty. Rows are laid out here only when
                // no SKU lookup is needed; otherwise the buttons are kept as pending.
                if (listCTAButtons.size() > 0) {
                    SharedPref.getInstance(getActivity()).saveCTAButtonListObject(listCTAButtons);
                    listProductIdsOfCTA = getProductIdFromCTAButtonList(listCTAButtons);
                    if (listProductIdsOfCTA.size() > 0) {
                        pendingCTAButtonBeans = listCTAButtons;
                        isCalledFromCTAButton = true;
                        fetchSkuDetail(listProductIdsOfCTA);
                    } else {
                        addPurchasedProductsInCTAButtonResponse(listCTAButtons);
                        displayCTAButtonData(listCTAButtons);
                        getCtaRows(ctaRowBeanList);
                    }
                }

                // The hamburger menu takes the flagged buttons, plus whatever addForumInCTA adds.
                // Its size is passed to the home icon together with the feed count.
                ResponseList<CTAButtonBean> menuList = new ResponseList<>();
                if (listCTAButtons.size() > 0) {
                    Iterator<CTAButtonBean> itr = listCTAButtons.iterator();
                    while (itr.hasNext()) {
                        CTAButtonBean button = itr.next();
                        if (button.isInclude_in_ham_menu())
                            menuList.add(button);
                    }
                }
                addForumInCTA(menuList);
                if (mBaseActivity != null && isAlive()) {
                    HomeActivity baseActivity = (HomeActivity)mBaseActivity;
                    baseActivity.makeVisibleHomeIcon(doHaveMainFeed, featuredFeeds != null ? featuredFeeds.size() : 0, menuList.size());
                }
                // On success the widget loads even when mBaseActivity is null, whereas the failure
                // path checks it first.
                loadHtmlWidget();

            }
        });
    }

    /**
     * Adds a view for each row to mainView on the UI thread, and does nothing for a null or empty
     * list.
     */
    private void getCtaRows(final List<CTARowBean> ctaRowBeans) {
        if (ctaRowBeans != null && ctaRowBeans.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (CTARowBean ctaRowBean : ctaRowBeans) {
                        List<CTAButtonBean> allCTAButtons  = new ResponseList<>();
                        // Keeps only buttons marked for the home screen, then applies the same
                        // portfolio filter as requestCTARowList.
                        for (CTAButtonBean ctaButtonBean : ctaRowBean.getCta_buttons()) {
                            if(ctaButtonBean.isIncludeInHomeCTA())
                                allCTAButtons.add(ctaButtonBean);
                        }
                        if(!AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioEnabled()) {
                            ArrayList<CTAButtonBean> listCButtonBeans = new ArrayList<>();
                            for (CTAButtonBean buttonBean : allCTAButtons) {
                                if (!buttonBean.getButton_type().equalsIgnoreCase("ptf"))
                                    listCButtonBeans.add(buttonBean);
                            }
                            allCTAButtons.clear();
                            allCTAButtons.addAll(listCButtonBeans);
                        }
                        // Replaces the row's own button list, so ctaRowBeanList holds the filtered
                        // buttons from now on.
                        ctaRowBean.setCta_buttons(allCTAButtons);
                        // Rows whose height is 0 are skipped.
                        if(ctaRowBean.getRow_height() == 0)
                            continue;

                        // getView may return null for a row, and then nothing is added.
                        View miniIconsView = getView(ctaRowBean.getRow_type(), ctaRowBean.getCta_buttons(),ctaRowBean.getRow_height());
                        if (miniIconsView != null) {
                            mainView.addView(miniIconsView);
                        }

                    }
                }
            });
        }
    }

    /*
     * Drives the home screen: it keeps the purchase flags on carousel cards and CTA button cards in
     * step with the purchased map held by InAppItemsBean, and it runs the action-bar search item. It
     * also rebuilds the header on resume and opens any card whose id was left in prefs, and it tears
     * down the receiver, billing listener and sale timer on destroy. Purchase updates all work the
     * same way: they find a card by product id and set it purchased, and they never clear the flag.
     * updateStatusBarTheme paints the user status bar from CMS colours, and every unparsable colour
     * falls back to a fixed grey, white or black.
     *
     * Acts as the search listener, billing listener, merchandise and sub-item click handler,
     * back-button listener and IAP unlock callback, so the host activity and billing code call back
     * into this one object.
     */

    /**
     * Only ever sets cards to purchased, never back; a null list or a null purchased map makes
     * this a no-op, and buttons with no card or a blank product id are skipped.
     */
    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> listCtaButton) {
        HashMap<String, CustomSku> purchasedList = InAppItemsBean.getInstance().getPurchasedItems();
        if (listCtaButton != null && purchasedList != null) {
            for (CTAButtonBean reponse : listCtaButton) {
                NewsFeedItem card = reponse.getCard();
                if (card != null && !TextUtils.isEmpty(card.getProductId())) {
                    if (purchasedList.containsKey(card.getProductId())) {
                        card.setPurchased(true);
                    }

                }


            }
        }
    }
    /**
     * Collects the product ids still to be priced. For buttons A (card, p1, already purchased), B
     * (card, p2) and C (link, p3) it returns [p2]. A null purchased map yields an empty list,
     * because the check requires the map to be present. Repeated ids are kept.
     */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCtaButton) {
        ArrayList<String> listProductId = new ArrayList<>();
        HashMap<String, CustomSku> purchasedList = InAppItemsBean.getInstance().getPurchasedItems();
        for (CTAButtonBean reponse : listCtaButton) {
            NewsFeedItem card = reponse.getCard();
            if (reponse.getButton_type().equalsIgnoreCase("card") && card != null) {
                if (card.getProductId() != null && !card.getProductId().equals("") && purchasedList != null && !purchasedList.containsKey(card.getProductId())) {
                    listProductId.add(card.getProductId());
                }
            }


        }
        return listProductId;
    }

    /**
     * Stores the raw activity for prefs and resource lookups and, when the host is a BaseActivity,
     * registers this fragment to receive back presses.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.mActivity = act;
        if (act instanceof BaseActivity) {
            ((BaseActivity) getBaseActivity()).setBackButtonListener(this);
        }
    }
    /**
     * Marks the fragment as visible, then applies any pending lock re-check before a refresh can
     * rebuild the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        updateLockContent();
        if (doRefreshOnResume) {
            doRefreshOnResume = false;
            refreshPage();
        }else {
            // Collapses a search left open when the user navigated away, which also restores the
            // menu items through the collapse listener.
            if (searchMenuItem != null) {
                searchMenuItem.collapseActionView();
            }

            if (Constants.IS_TAB_BAR_ENABLED) {
                ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity, true);
                ActionBarUtils.show(mBaseActivity);

            } else {
                ActionBarUtils.hide(mBaseActivity);


            }
            // Shows the status header only if it was shown before; otherwise it stays hidden.
            if (isUserStatusBarshown) {
                showRequriedUserStatusView();

            } else {
                layoutTopHeader.setVisibility(View.GONE);

            }
            // Restarts the auto-sliding that onPause stopped.
            if (mCarousalView != null) {
                mCarousalView.startAutoSliding();
            }
            // A card id left in prefs means a card should be opened on arrival; it is removed
            // before the request so a later resume does not open it again.
            String cardId = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn();
            if (!StringUtils.isBlank(cardId)) {
                showProgressDialog(R.string.dialog_msg_wait);
                cardId = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn();
                ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();
                RestContext.getSingleCardAsync(cardId, (getActivity()), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        dismissProgressDialog();
                        // A successful response is treated as a SingleCard; a failure shows a
                        // toast only while the fragment is still attached.
                        if (response != null && response.isSuccess()) {
                            SingleCard singleCard = (SingleCard) response;
                            if (singleCard.getCard() != null) {
                                NewsFeedItem item = singleCard.getCard();
                                openFeedActivity(item);
                            }
                        } else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), getActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                        }


                    }

                });
            }
        }
    }
    /**
     * Re-runs the lock check on the merchandise row at updateBuyNowPosition so a purchase made
     * elsewhere unlocks it on return. If the row is off screen the holder is null and the check is
     * skipped, but the position is still reset.
     */
    private void updateLockContent(){
        if(updateBuyNowPosition == -1){
            return;
        }
        try {
            MerchandiseHomeScreenAdapter.EventsViewHolder holderView = null;
            // If this throws, for example while the list view is not yet built, the reset below is
            // skipped, so the position stays pending for the next resume.
            holderView = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerViewMerchandise.findViewHolderForLayoutPosition(updateBuyNowPosition);
            NewsFeedItem recommended = null;
            if (newsFeedItems != null && updateBuyNowPosition < newsFeedItems.size()) {
                recommended = newsFeedItems.get(updateBuyNowPosition);
                if(holderView != null)
                    ((LockLayout)holderView.locked_layout).checkLockCondition(recommended);
            }
            updateBuyNowPosition = -1;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * isOpenUrl marks a return from an opened URL; the user is refreshed once and the flag is
     * cleared.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isOpenUrl) {
            AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }

    }

    /**
     * Sliding stops while in the background and resumes in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        isInBackground = true;
        if (mCarousalView != null) {
            mCarousalView.stopAutoSliding();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("on stop");

    }

    /**
     * The cleanups sit in two try blocks, so a failure in the receiver or billing step does not
     * stop the timer from being cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("on destroy");
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            mBaseActivity.getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The timer is cancelled and purged only when a sale task exists, and finishTask then
            // ends that task itself.
            if (customRunnable != null) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Marks the first CTA card with a matching product id as purchased. A button with no card ends
     * the scan, so only buttons before it are checked; listCtaButtons must be non-null.
     */
    private void updateCTAData(String productId){
        for (CTAButtonBean cTAButtonBean : listCtaButtons) {
            NewsFeedItem newsFeedItem = cTAButtonBean.getCard();
            if (newsFeedItem == null)
                break;
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {
                newsFeedItem.setPurchased(true);
                break;
            }
        }
    }
    /**
     * Searches the carousel first and returns at the first match, so a product found there is not
     * also marked in the CTA list. Only when the carousel has no match do the CTA buttons get
     * scanned, skipping buttons without a card.
     */
    private void updateCarousalAndCTAForPurchasedProduct(String productId){

        if(listCarousalCards != null) {
            // update in carousal
            for (NewsFeedItem carousalItem : listCarousalCards) {

                if (!TextUtils.isEmpty(carousalItem.getProductId()) && carousalItem.getProductId().equals(productId)) {
                    carousalItem.setPurchased(true);
                    return;
                }
            }

        }
        if(listCtaButtons != null) {
            //update in cta
            for (CTAButtonBean cTAButtonBean : listCtaButtons) {
                NewsFeedItem newsFeedItem = cTAButtonBean.getCard();
                if (newsFeedItem == null)
                    continue;
                if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {
                    newsFeedItem.setPurchased(true);
                    break;
                }
            }
        }

    }
    /**
     * Records a bought product with a placeholder CustomSku that has empty strings, so later
     * containsKey checks treat it as purchased. An existing entry is left untouched, and a null
     * map records nothing.
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> purchasedList = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchasedList.containsKey(productId)) {
                CustomSku sku = new CustomSku(productId, "", "");
                purchasedList.put(productId, sku);
            }


        }
    }

    /**
     * Marks only the first carousel card whose product id matches; listCarousalCards must be
     * non-null.
     */
    private void updateCarousalData(String productId){
        for (NewsFeedItem card : listCarousalCards) {
            if (!TextUtils.isEmpty(card.getProductId()) && card.getProductId().equals(productId)) {
                card.setPurchased(true);
                break;
            }
        }
    }
    /**
     * Appends only the buttons flagged for the home CTA area. The list is not cleared first, so
     * calling this twice with the same response adds the buttons twice.
     */
    private void displayCTAButtonData(ResponseList<CTAButtonBean> response){
        for (CTAButtonBean ctaButtonBean : response) {
            if (ctaButtonBean.isIncludeInHomeCTA()) {
                listCtaButtons.add(ctaButtonBean);
            }
        }
    }
    private void showErrorIAPFetch(){
        mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));

    }

    /**
     * Builds the search menu. The search item is shown only when the tab bar is enabled, because
     * without it the action bar is hidden in onResume.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchMenuItem.setTitle(getResources().getString(R.string.ac_search_title));
        Drawable icon = searchMenuItem.getIcon();
        AppUtils.changeMenuItemColor(getContext(), icon);

        if (Constants.IS_TAB_BAR_ENABLED) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }

        // Expanding hides every menu item, noting which ones were already hidden. Collapsing
        // restores the rest only if this listener saw the expansion.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            private boolean isSearchViewExpanded;

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                invisibleMenuItem.clear();
                for (int i = 0; i < menu.size(); i++) {
                    if(!menu.getItem(i).isVisible()){
                        invisibleMenuItem.add(i);
                    }
                    menu.getItem(i).setVisible(false);
                }
                isSearchViewExpanded = true;
                // The header logo is switched off while the search field is open.
                ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), false);

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (isSearchViewExpanded) {
                    for (int i = 0; i < menu.size(); i++) {
                        if(!invisibleMenuItem.contains(i))
                            menu.getItem(i).setVisible(true);

                    }
                }
                isSearchViewExpanded = false;
                // The logo comes back only when the client has a feed banner to show.
                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
                    ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), true);
                }
                return true;
            }

        });
        // The search view is the item's action view, so query submits come back to
        // onQueryTextSubmit.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);

        // The hint follows the search target: feed search gets a fixed hint, and otherwise the
        // hint lists the dynamic song, album and genre plural names.
        if (AppUtils.isFeedSearch()) {
            searchView.setQueryHint(getString(R.string.search_hint_text1));
        } else {
            searchView.setQueryHint(String.format(getString(R.string.search_hint_aap), AppUtils.getSongPluralName(getContext()), AppUtils.getAlbumPluralDynamicName(getContext()), AppUtils.getGenrePluralDynamicName(getContext())));
        }
        // Closing the search view restores the same items as collapsing, using the recorded hidden
        // indices.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                for (int i = 0; i < menu.size(); i++) {
                    if(!invisibleMenuItem.contains(i))
                        menu.getItem(i).setVisible(true);
                }
                return true;  // OK to close
            }
        });


        // Assumes the host is a HomeActivity, since its toolbar is recoloured to match the search
        // view.
        AppUtils.changeBackColor(getContext(), ((HomeActivity) getBaseActivity()).getToolbar());
        AppUtils.changeSearchViewTextColor(getContext(), searchView);

    }

    /**
     * Collapses the search and starts a new screen with the query in "search_extra": FeedActivity
     * for feed search, which also sets the from-outside pref, and AdvanceAudioPlayerActivity
     * otherwise.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        searchView.clearFocus();
        boolean searchType = AppUtils.isFeedSearch();
        MenuItemCompat.collapseActionView(searchMenuItem);
        Intent intent = null;
        if (searchType) {

            ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
            intent = new Intent(getActivity(), FeedActivity.class);
        } else {
            intent = new Intent(getActivity(), AdvanceAudioPlayerActivity.class);
        }

        intent.putExtra("search_extra", newText);
        startActivity(intent);

        return true;
    }

    /**
     * Handles a tap on a carousel or CTA card. A card that fails the group check does nothing;
     * otherwise analytics are sent before the card is opened.
     */
    @Override
    public void onClick(View v, Object object, int position) {

        NewsFeedItem newsFeedItem = (NewsFeedItem) object;
        if (!RestContext.isCardValidateAsGroups(newsFeedItem)) {
            return;
        }
        String identifier = "";
        HashMap<String, Object> prop = new HashMap<String, Object>();
        if (newsFeedItem != null) {
            prop.put("Content Type", newsFeedItem.getTypeForClevertap());
            identifier = newsFeedItem.getDisplayTitle(getContext());
            // Caps the analytics title at 1024 characters, so a 1500-character title is sent as
            // its first 1024. The GA event below still gets the full title.
            if (!StringUtils.isBlank(identifier) && identifier.length() > 1024) {
                identifier = identifier.substring(0, 1024);
            }
            prop.put("Post Name Carousel", identifier);
            AppUtils.setCleverTabMetaTags(prop, AppDelegate.getInstance().getObvomexClient(), newsFeedItem);

            TammAnalyticsManager.callFeedInteraction(newsFeedItem.getId(),newsFeedItem.getType());
            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction", false, null, false, null, null, null, null, null);

            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", prop);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(newsFeedItem.getType(), "Feed Content Interactions", newsFeedItem.getDisplayTitle(getContext()));
            onCardClicked(newsFeedItem);
        }

     }


    /**
     * Styles the user status bar from the USB settings. Each CMS colour is parsed in its own try
     * block, so a missing or malformed value, which makes Color.parseColor throw, keeps that one
     * colour at its default without affecting the others.
     */
    private void updateStatusBarTheme() {
        USBBean usb = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();

        if (!StringUtils.isBlank(usb.getUsb_logo())) {
            imageviewHeaderDc.setVisibility(View.VISIBLE);
            ImageHelper.displayHomeAvatarImage(usb.getUsb_logo(), imageviewHeaderDc);
        }else{
            imageviewHeaderDc.setVisibility(View.GONE);
        }

        int backColor = Color.parseColor("#D3D3D3");

        // If the login font colour fails, both buttons fall back to white text rather than the
        // grey start value.
        try {
            backColor = Color.parseColor(usb.getLogin_font_color());
            buttonLogin.setTextColor(backColor);
            buttonRegister.setTextColor(backColor);
        } catch (Exception e) {
            buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
            buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
        }

        int supporDescColor = Color.parseColor("#D3D3D3");
        try {
            supporDescColor = Color.parseColor(usb.getFirst_font_color());
        } catch (Exception e) {

        }
        mSupporterMinLevelTxt.setTextColor(supporDescColor);
        mSupporterMaxLevelTxt.setTextColor(supporDescColor);
        mReachedMaxLevelText.setTextColor(supporDescColor);

        int supporPointsColor = Color.parseColor("#A9A9A9");
        // A bad second font colour turns the register text black, while the points texts below
        // keep the grey default.
        try {
            supporPointsColor = Color.parseColor(usb.getSecond_font_color());
            mRegisterText.setTextColor(supporPointsColor);
        } catch (Exception e) {
            mRegisterText.setTextColor(Color.BLACK);
        }

        mUserPoints.setTextColor(supporPointsColor);
        textviewUpgradeLevel.setTextColor(supporPointsColor);
        mtextview_lifetime.setTextColor(supporPointsColor);
        mUserPointsTxt.setTextColor(supporPointsColor);

        int buttonBgLogin = Color.parseColor("#555555");
        try {
            buttonBgLogin = Color.parseColor(usb.getLogin_button_color());
        } catch (Exception e) {

        }
        buttonLogin.setBackgroundColor(buttonBgLogin);

        int buttonBgReg = Color.parseColor("#555555");
        try {
            buttonBgReg = Color.parseColor(usb.getRegister_button_color());
        } catch (Exception e) {

        }
        buttonRegister.setBackgroundColor(buttonBgReg);

        int color_fill = Color.parseColor("#FFFFFF");
        int color_border = Color.parseColor("#A9A9A9");
        try {
            color_fill = Color.parseColor(usb.getUsb_fill());
        } catch (Exception e) {

        }
        // With the outline option off the border is transparent, and an unparsable border colour
        // keeps the grey default.
        try {
            if (usb.isUsb_outline_color()) {
                color_border = Color.parseColor(usb.getUsb_border());
            } else {
                color_border = Color.TRANSPARENT;
            }
        } catch (Exception e) {

        }

        Drawable pattern = null;
        if (usb.isUsb_apply_texture())
            pattern = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);

        // With a background image, the image fills statusBarBg, and the outline is drawn as
        // padding around a transparent-filled bordered drawable. Without one, the image view is
        // hidden and the header is painted with the fill, border and optional texture.
        if(!StringUtils.isBlank(usb.getUsb_bg_image())) {
            ImageHelper.displayDefaultImage(usb.getUsb_bg_image(), statusBarBg);
            if(usb.isUsb_outline_color()) {
                int padding = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                statusBarBg.setPadding(padding,padding,padding,padding);
                statusBarBg.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.TRANSPARENT, color_border, null));
            }
            layoutTopHeader.setBackgroundColor(Color.TRANSPARENT);
        }else{
            statusBarBg.setVisibility(View.GONE);
            layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity, color_fill, color_border, pattern));
        }

        int supporDescbackColor = Color.parseColor("#D3D3D3");
        int supporPbokcolor = Color.parseColor("#A9A9A9");
        try {
            supporDescbackColor = Color.parseColor(usb.getFirst_font_color());
        } catch (Exception e) {

        }
        // The progress bar track uses the first font colour and the progress uses the CMS primary
        // colour, each with a grey fallback.
        try {
            supporPbokcolor = AppUtils.getObvomexPrimaryColorCms(getActivity());
        } catch (Exception e) {

        }
        int finalSupporDescbackColor = supporDescbackColor;
        int finalSupporPbokcolor = supporPbokcolor;
        AppUtils.setProgressDrawable(progressLevel, finalSupporDescbackColor, finalSupporPbokcolor);
    }

    /*
     * Builds the home screen's user header and its tappable widget rows. The header shows either a
     * guest login prompt or a registered user's supporter level, score and progress bar.
     * getUserStatusBarView binds the header views and must run before showRequriedUserStatusView,
     * which picks guest or registered layout. For registered users it draws the cached user at once,
     * then refreshes the score from the server on a background thread and redraws on the UI thread.
     * updateUserStatusBarUI places the user's level in the R.array.constant_supportlevel list to find
     * the next level, the coins still needed and the progress fraction. getView turns a widget type
     * and a list of CTAButtonBean into either a horizontal row of CTA buttons or a scrolling carousel,
     * sized as percentages of screenWidth.
     */

    /**
     * Shows the registered layout and starts a server refresh when the session user is not a
     * guest; otherwise it shows the guest layout and removes the dim touch listeners from the
     * header.
     */
    private void showRequriedUserStatusView() {
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);
            // The dim touch feedback is attached to the header only when the tab bar is enabled;
            // the guest branch clears it again in either case.
            if (Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }
            // Cached user from the user manager; it is drawn immediately (see the call after the
            // thread starts) and updated in place once the server answers.
            MainUser mainUser = AppDelegate.getUserManager().getUser();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network call, which is why it runs on a new thread; the id comes
                    // from the session's main user, not from the user manager's copy.
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    // isAlive() is checked before posting so a fragment that has gone away is not
                    // updated; a failed response goes to the token check instead.
                    if (userResponse.isSuccess() && isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppSession.getInstance().getMainUser() != null && mainUser != null) {
                                    // Score and level are copied to both the user manager's user
                                    // and the session user so the two stay in step.
                                    mainUser.setScore(((MainUser) userResponse).getScore());
                                    mainUser.setLevel(((MainUser) userResponse).getLevel());
                                    AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                    AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());
                                    // The coin balance is taken from the response only when either
                                    // held balance is below 1100; if both are at 1100 or more, the
                                    // local balances are kept.
                                    if (mainUser.getCoinBalance() < 1100 || AppSession.getInstance().getMainUser().getCoinBalance() < 1100) {
                                        mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                        AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                    }
                                    updateUserStatusBarUI(mainUser);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only an invalid token ends the session; other failures leave the
                                // cached values on screen.
                                if (AppAuthTokenValidator.isTokenInValid(userResponse)) {
                                    ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                                }
                            }
                        });
                    }
                }
            }).start();
            // Runs right after the thread starts, so the header shows cached values first and is
            // redrawn when the refresh arrives.
            updateUserStatusBarUI(mainUser);
        } else {
            layoutGuestUser.setVisibility(View.VISIBLE);
            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);
        }

    }


    /**
     * Fills the registered-user header from mainUser. It returns early when there is no client, no
     * user, or the fragment is no longer alive.
     */
    private void updateUserStatusBarUI(MainUser mainUser) {
        if (AppDelegate.getInstance().getObvomexClient() == null || mainUser == null)
            return;
        if (!isAlive()) return;
        // Registered users of a client with coins disabled get no header at all; this early return
        // happens only when topProfileStatus is bound.
        if (!mainUser.isGuest() && AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            if (topProfileStatus != null) {
                topProfileStatus.setVisibility(View.GONE);
                return;
            }
        }
        topProfileStatus.setVisibility(View.VISIBLE);


        if (mainUser == null || getApplicationContext() == null) return;

        // The string array is treated as four ordered levels, lowest first; indexes 0 to 3 below
        // rely on it having at least four entries.
        List<String> listSupporterLevels = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.constant_supportlevel));
        String strSupportLevel = mainUser.getLevel();
        String nextLevel = "";
        // Display name for the current level, looked up from the lower-cased level string and
        // shown upper-cased on the left of the bar.
        String minLevelText = AppUtils.getSupporterLevelDisplayForHomeScreen(strSupportLevel.toLowerCase());

        ImageHelper.displayHomeAvatarImage(mainUser.getImgUrl(), mProfileImage);


        mSupporterMinLevelTxt.setText(minLevelText.toUpperCase());

        // Levels match case-insensitively. Levels 0 to 2 show both the current and next labels
        // with the next level as target. Level 3 hides them and shows the reached-max text
        // instead. A level matching no entry leaves nextLevel empty and the visibilities as they
        // were.
        if (strSupportLevel.equalsIgnoreCase(listSupporterLevels.get(0))) {
            nextLevel = listSupporterLevels.get(1);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (strSupportLevel.equalsIgnoreCase(listSupporterLevels.get(1))) {
            nextLevel = listSupporterLevels.get(2);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);

        } else if (strSupportLevel.equalsIgnoreCase(listSupporterLevels.get(2))) {
            nextLevel = listSupporterLevels.get(3);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (strSupportLevel.equalsIgnoreCase(listSupporterLevels.get(3))) {
            nextLevel = "";
            mReachedMaxLevelText.setVisibility(View.VISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
            mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, minLevelText));
        }

        // With nextLevel empty (top or unknown level), the display lookup gets an empty string,
        // and that result decides below whether the upgrade or the congrats text appears.
        String maxLevelText = AppUtils.getSupporterLevelDisplayForHomeScreen(nextLevel.toLowerCase());


        mSupporterMaxLevelTxt.setText(maxLevelText.toUpperCase());


        double userScore = mainUser.getScore();
        double pointToUpgradeLevel = 0;

        // A negative score is clamped to zero so the coins-needed value and progress never go
        // below their range.
        if (userScore < 0.0) {
            userScore = 0;
        }

        AppUtils.adjustEventReach10KPoint(mBaseActivity, userScore);

        // Progress is a fraction of the current band between level maximums. Example: bronze max
        // 1000, silver max 5000, score 3000, next level silver. Points needed are 5000 + 1 - 3000
        // = 2001, and progress is (3000 - 1000) / (5000 - 1000) = 0.5, shown as 50 of 100.
        double progressPercentage;
        if (nextLevel.equalsIgnoreCase(listSupporterLevels.get(1))) {
            pointToUpgradeLevel = AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount() + 1 - userScore;
            progressLevel.setMax(100);
            // The first band starts at zero, so the fraction is score over the bronze maximum; for
            // example 250 / 1000 = 0.25 and 751 coins to go.
            progressPercentage = (userScore / AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());

        } else if (nextLevel.equalsIgnoreCase(listSupporterLevels.get(2))) {
            pointToUpgradeLevel = AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() + 1 - userScore;
            progressLevel.setMax(100);
            progressPercentage = (userScore - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount()) /
                    (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());

        } else if (nextLevel.equalsIgnoreCase(listSupporterLevels.get(3))) {
            pointToUpgradeLevel = AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() + 1 - userScore;
            progressLevel.setMax(100);
            progressPercentage = (userScore - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount()) /
                    (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount());

        } else {
            // no next level left
            progressLevel.setMax(100);
            // With no next level this is 100 rather than 1.0, so the value passed on is 10000.
            // ProgressBar clamps it to the max of 100, which shows a full bar.
            progressPercentage = 100;
        }


        // Sizes are picked from the label lengths, so the labels must already be set before this
        // call.
        setTextSizeonUserStatusBar(minLevelText.length(), mSupporterMaxLevelTxt.getText().toString().length());


        // The "#,###" pattern adds grouping and drops decimals; for example 2001.0 becomes
        // "2,001".
        NumberFormat decimalFormat = new DecimalFormat("#,###");
        DecimalFormat supportLevelFormat = new DecimalFormat("#.#");
        // Defaults to the app's coins label and is replaced by the client's coin name when one is
        // configured and not blank.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // An empty next-level label means there is nothing to reach, so the congrats text replaces
        // the coins-to-next-level line.
        if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
            textviewUpgradeLevel.setText(decimalFormat.format(pointToUpgradeLevel) + " " + coinsName.toUpperCase() + " " + getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString());
        } else {
            textviewUpgradeLevel.setText(getString(R.string.congrats_text));
        }

        mUserPoints.setText(StringUtils.formatRelativeNumber(userScore, 1000L, 1));
        mUserPointsTxt.setText(coinsName.toUpperCase());

        // The fraction is scaled to the 0 to 100 range set as max; for example 0.5 gives 50.
        progressLevel.setProgress((int) (progressPercentage * 100));

        if (!mIsProgressAnimated) {
            AppUtils.progressBarAnimation(progressLevel, (int) (progressPercentage * 100));
            mIsProgressAnimated = true;
        }
    }

    /**
     * Treats the user as a guest whenever the lookup throws, for example when the session has no
     * main user yet, so the guest layout is the default.
     */
    private boolean isGuestUser() {
        boolean isGuest = true;
        try {
            isGuest = AppSession.getInstance().getMainUser().isGuest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGuest;
    }

    /**
     * Picks one text size for all header labels. Either label over 16 characters gives 8. Both at
     * 8 or fewer keeps 11; anything between gives 10. For example, lengths 10 and 6 give 10. A
     * coin name over 9 characters then overrides any of these with 9.2.
     */
    private void setTextSizeonUserStatusBar(int minSupportLevelLength, int maxSupportLevelLength) {
        float textSizeUpdated = 11;
        if (minSupportLevelLength > 16 || maxSupportLevelLength > 16) {
            textSizeUpdated = 8;
        } else if (!(minSupportLevelLength <= 8 && maxSupportLevelLength <= 8))
            textSizeUpdated = 10;

        // This default is fixed lower-case text, unlike updateUserStatusBarUI, which uses the
        // localised label; only its length matters here.
        String coinsName = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        if (coinsName.length() > 9) {
            textSizeUpdated = 9.2f;
        }
        mSupporterMinLevelTxt.setTextSize(textSizeUpdated);
        mReachedMaxLevelText.setTextSize(textSizeUpdated);
        mSupporterMaxLevelTxt.setTextSize(textSizeUpdated);
        textviewUpgradeLevel.setTextSize(textSizeUpdated);
        mUserPointsTxt.setTextSize(textSizeUpdated);
    }

    /**
     * The height is mWidgetWidth percent of screenWidth; for example 40 on a 1080 px screen gives
     * 432 px. Types 0, 4 and 5 build a carousel and 1, 2 and 3 a CTA row; any other type, or an
     * empty list, returns null.
     */
    private View getView(int widgetType, List<CTAButtonBean> widgetlist, float mWidgetWidth) {
        int mWidgetHeight = (int) (screenWidth * mWidgetWidth / 100);
        View view = null;
        switch (widgetType) {

            case 0:
            case 4:
            case 5:
                view = getSlidingWidget(widgetlist, mWidgetHeight);
                break;
            case 1:
            case 2:
            case 3:
                view = createCTAsView(widgetlist, mWidgetHeight, widgetType);
                break;
            default:
                break;

        }
        return view;
    }

    /**
     * Each bean's width is read as a percent of screenWidth; for example 50 on 1080 px becomes 540
     * px. withWidth and withHeight are called for their effect on the bean, since getCTAsWidget
     * later passes getWidth() on as the button's size. Returns null for a null or empty list.
     */
    private View createCTAsView(List<CTAButtonBean> widgetlist, int widgetHeight, int type) {
        if (widgetlist != null && widgetlist.size() > 0) {
            for (CTAButtonBean ctaButtonBean : widgetlist) {
                int width = screenWidth * ctaButtonBean.getWidth() / 100;
                ctaButtonBean.withWidth(width).withHeight(widgetHeight);
            }
            return getCTAsWidget(widgetlist, widgetHeight, type);
        }
        return null;

    }

    /**
     * Lays the buttons side by side in one row of the given height, each sized from its bean.
     */
    private View getCTAsWidget(List<CTAButtonBean> widgetlist, int mWidgetHeight, int type) {
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Disabling motion event splitting keeps a multi-touch gesture from reaching two buttons
        // at once.
        mainLayout.setMotionEventSplittingEnabled(false);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mWidgetHeight));
        for (CTAButtonBean ctaButtonBean : widgetlist) {
            final CTAButtonView ctaButtonView = new CTAButtonView(getContext());
            ctaButtonView.setCtaButtonBean(ctaButtonBean);
            ctaButtonView.setData(ctaButtonBean.getBackground_image(), ctaButtonBean.getTitle(), ctaButtonBean);
            ctaButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is read back from the view at click time, so whatever bean the view
                    // holds then is the one acted on.
                    performOperationWhenCtaClicked(ctaButtonView.getCtaButtonBean());
                }
            });
            mainLayout.addView(ctaButtonView);
            // Sizing happens after addView, when the button already belongs to the row.
            ctaButtonView.setViewHeightAndWidth(ctaButtonBean.getWidth(), mWidgetHeight);
        }
        return mainLayout;
    }

    /**
     * Builds a horizontal RecyclerView carousel with left and right arrows that scroll it one item
     * at a time. Returns null for a null or empty list.
     */
    private View getSlidingWidget(List<CTAButtonBean> argWidgetlist, int mWidgetHeight) {
        boolean updateWidth = false;
        if (argWidgetlist != null && argWidgetlist.size() > 0) {
            for (CTAButtonBean ctaButtonBean : argWidgetlist) {
                int width = screenWidth * ctaButtonBean.getWidth() / 100;
                // The height is lowered to the item's pixel width when it is larger, so each
                // bean's height is at most its own width. Example: 1080 px screen, height 432 and
                // an item of 30 percent gives 324 px, so the height becomes 324.
                if (mWidgetHeight > width) {
                    mWidgetHeight = width;
                }
                ctaButtonBean.withWidth(width).withHeight(mWidgetHeight);
            }
            View slidingView = View.inflate(getContext(), R.layout.layout_home_fragment_zbb_sliding_view, null);
            final LinearLayoutManager linearLayoutManager;
            final ImageView leftArrow, rightArrow;
            linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            leftArrow = (ImageView) slidingView.findViewById(R.id.left_arrow);
            rightArrow = (ImageView) slidingView.findViewById(R.id.right_arrow);
            final int padding = (int) this.getResources().getDimension(R.dimen.carousal_arrow_padding);
            leftArrow.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.carousal_arrow_width);
            leftArrow.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.carousal_arrow_height);
            leftArrow.setPadding(padding, padding, padding, padding);
            leftArrow.setImageResource(R.drawable.ic_left);
            rightArrow.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.carousal_arrow_width);
            rightArrow.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.carousal_arrow_height);
            rightArrow.setPadding(padding, padding, padding, padding);
            rightArrow.setImageResource(R.drawable.ic_right);
            // The arrows are small icons, so their touch area is enlarged beyond the drawn size.
            AppUtils.increaseTouchArea(leftArrow);
            AppUtils.increaseTouchArea(rightArrow);
            final RecyclerView mRecyclerView = (RecyclerView) slidingView.findViewById(R.id.home_sliding_view);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            HomeSlidingViewAdapter homeSlidingViewAdapter = new HomeSlidingViewAdapter(mActivity, argWidgetlist);
            // Carousel taps go through the same performOperationWhenCtaClicked path as taps in the
            // fixed CTA rows.
            homeSlidingViewAdapter.setCtaClickListener(ctaButtonBean -> performOperationWhenCtaClicked(ctaButtonBean));
            mRecyclerView.setAdapter(homeSlidingViewAdapter);
            // The list starts at its first item, so there is nothing to the left until it scrolls;
            // the scroll listener and click handlers update the arrows after that.
            leftArrow.setVisibility(View.GONE);
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int firstFullyVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

                        try {
                            // Moves to the item before the first visible one; the try block keeps
                            // a failing scroll from escaping the click handler.
                            linearLayoutManager.scrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        } catch (Exception e) {

                        }
                        // Arrow visibility is worked out again after every scroll, so the two
                        // arrows follow the new position.
                        AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, linearLayoutManager);
                    }
                }
            });

            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        int lastFullyVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        // When the last visible item is already fully shown, the carousel is at
                        // its end, so the right arrow is hidden before scrolling.
                        if (lastVisiblePosition == lastFullyVisiblePosition) {
                            rightArrow.setVisibility(View.GONE);
                        }
                        try {
                            // Moves to the item after the last fully visible one.
                            linearLayoutManager.scrollToPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1);
                        } catch (Exception e) {

                        }
                        AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, linearLayoutManager);

                    }
                }
            });
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Scrolling by swipe also updates the arrows, not only arrow clicks.
                    AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, linearLayoutManager);
                }


            });
            return slidingView;
        }
        return null;
    }

    /**
     * Binds the HTML widget container and its two web views and hides the percent web view;
     * nothing here loads content.
     */
    private void getHomeScreenWidget(View view) {
        mHtmlWidgetLayout = view.findViewById(R.id.html_widget_layout);
        mWebview = (WebView) view.findViewById(R.id.html_widget_web_view);
        mWebviewForPercent = (WebView) view.findViewById(R.id.html_widget_web_view_percent);
        mWebviewForPercent.setVisibility(View.GONE);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Binds the header views, applies the bold font and touch feedback, then applies the status
     * bar theme. Other header methods read these fields, so this must run first.
     */
    private void getUserStatusBarView(View view) {
        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        //using this constant value to set maxwidth for textview.
        int maxWidthForText = (int) (deviceWidth * 0.21f);

        layoutTopHeader = view.findViewById(R.id.layout_top_header);
        layoutGuestUser = (LinearLayout) view.findViewById(R.id.layout_guest_user);
        layoutRegisteredUser = view.findViewById(R.id.layout_registered_user);
        progressLevel = (ProgressBar) view.findViewById(R.id.progress_level);

        statusBarBg = (ImageView) view.findViewById(R.id.home_top_profile_bar_bg);
        topProfileStatus = view.findViewById(R.id.layout_top_header);
        imageviewHeaderDc = (ImageView) view.findViewById(R.id.imageview_header_dc);
        mProfileImage = (ImageView) view.findViewById(R.id.imageview_profile_image);
        mRegisterText = (TextView) view.findViewById(R.id.register_text_home);
        buttonLogin = (Button) view.findViewById(R.id.button_login);
        buttonRegister = (Button) view.findViewById(R.id.button_register);
        divider = view.findViewById(R.id.divider);
        // With OpenID on outside a private community, the separate register button and its divider
        // are hidden, and the login button and prompt switch to the OpenID texts.
        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
            buttonRegister.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mRegisterText.setText(getString(R.string.login_now_reward));
            buttonLogin.setText(getString(R.string.OPENID_BUTTON_TEXT));
        }
        mSupporterMinLevelTxt = (TextView) view.findViewById(R.id.textview_min_level);
        mSupporterMaxLevelTxt = (TextView) view.findViewById(R.id.textview_max_level);
        mReachedMaxLevelText = (TextView) view.findViewById(R.id.textview_reach_max_level);
        mUserPoints = (TextView) view.findViewById(R.id.textview_points);
        mtextview_lifetime = (TextView) view.findViewById(R.id.textview_lifetime);
        mUserPointsTxt = (TextView) view.findViewById(R.id.textview_pt);
        textviewUpgradeLevel = (TextView) view.findViewById(R.id.textview_upgrade_level);

        mUserPoints.setMaxWidth(maxWidthForText);
        mUserPointsTxt.setMaxWidth(maxWidthForText);
        // The font is loaded from the app's assets once per call and shared by all header labels
        // and buttons.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Bold.ttf");
        mSupporterMinLevelTxt.setTypeface(typeface);
        mSupporterMaxLevelTxt.setTypeface(typeface);
        mReachedMaxLevelText.setTypeface(typeface);
        mUserPoints.setTypeface(typeface);
        mUserPointsTxt.setTypeface(typeface);
        textviewUpgradeLevel.setTypeface(typeface);
        mRegisterText.setTypeface(typeface);
        buttonLogin.setTypeface(typeface);
        buttonRegister.setTypeface(typeface);
        buttonLogin.setOnTouchListener(mDimTouchListener);
        buttonRegister.setOnTouchListener(mDimTouchListener);
        updateStatusBarTheme();
    }

    /*
     * Sets up the home screen's image carousel and turns a tapped call-to-action button into
     * navigation, dialogs or analytics. getCarousalView finds the carousel, sizes its container once
     * layout has run, sends image clicks back to this fragment and hands it the scroll view.
     * performOperationWhenCtaClicked checks the button bean, records analytics, applies the gender
     * firewall and then switches on the button-type string to open the matching screen. The fragment
     * fields mBaseActivity, mActivity, mScrollView and carousalViewLayout are read here but assigned
     * elsewhere, so they must be set before these methods run. showEmojiKeyBoardPopup shows a
     * full-window dialog that leads to the system input-method settings.
     *
     * The implemented listener interfaces let this fragment act as the callback target itself; for
     * example, getCarousalView registers this instance as the carousel's image-click listener.
     */

    /**
     * Looks up the carousel in the given root view, queues a size adjustment for its container,
     * prepares the spinner and wires click and scroll-view references back to this fragment.
     */
    private void getCarousalView(View view) {
        mCarousalView = (CarousalView) view.findViewById(R.id.carousal_view_home);
        // Posting defers the sizing until the view has been measured; reading getMeasuredHeight
        // directly here could return 0 before the first layout pass.
        mCarousalView.post(new Runnable() {
            @Override
            public void run() {
                // Width comes from the system display metrics, i.e. the full screen width, not
                // this view's own width.
                int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                int maxAllowToHeight = deviceWidth / 2;
                int originalHeight = mCarousalView.getMeasuredHeight();
                // The container is always full screen width and its height is capped at half that
                // width; e.g. width 1080 gives a cap of 540, so a measured height of 400 stays 400
                // while 700 is reduced to 540.
                if (maxAllowToHeight > originalHeight) {
                    carousalViewLayout.getLayoutParams().height = originalHeight;
                    carousalViewLayout.getLayoutParams().width = deviceWidth;
                } else {
                    carousalViewLayout.getLayoutParams().height = maxAllowToHeight;
                    carousalViewLayout.getLayoutParams().width = deviceWidth;
                }
            }
        });
        carousalProgressBar = (ProgressBar) view.findViewById(R.id.carousalpbImageLoading);

        AppUtils.changeIndeterminateProgressColor(getContext(),carousalProgressBar);

        mCarousalView.setOnImageClickListener(this);

        // pass ScrollView
        mCarousalView.setScrollViewRef(mScrollView);
    }

    /**
     * Runs all checks and analytics for a tapped CTA button, then dispatches on its button type;
     * each case either launches a screen, shows a dialog or does nothing.
     */
    private void performOperationWhenCtaClicked(CTAButtonBean ctaBannerButtonBean) {


        // A null bean or an empty button type ends the call before any analytics are recorded or
        // any screen is opened.
        if(ctaBannerButtonBean == null || TextUtils.isEmpty(ctaBannerButtonBean.getButton_type()))
        {
            return;
        }
        // The availability check runs only when a card is attached; a button without a card skips
        // it.
        if(ctaBannerButtonBean.getCard() != null) {
            if (!AppUtils.isAvailableToUser(getBaseActivity(), ctaBannerButtonBean.getCard())) {
                return;
            }
        }

        HashMap<String, Object> buttonParam = new HashMap<>();
        buttonParam.put("Content Type", "CTA Button");
        // The title is passed through AppUtils.checkAndReturenMaxCharaterLimit before it becomes
        // an analytics parameter value.
        buttonParam.put("Post Name CTA Button", AppUtils.checkAndReturenMaxCharaterLimit(ctaBannerButtonBean.getTitle()));

        // Card metadata is added to the event only for the "card" type, compared here without
        // regard to case.
        if (ctaBannerButtonBean.getButton_type().equalsIgnoreCase("card")){
            AppUtils.setCleverTabMetaTags(buttonParam, AppDelegate.getInstance().getObvomexClient(), ctaBannerButtonBean.getCard());
        }

        // Both analytics events are sent before the gender firewall check, so a tap on restricted
        // content is still recorded.
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", buttonParam);

        //Setting Google Analytics for CTA Button
        AppDelegate.getInstance().getGoogleAnalyticsProvider()
                .sendGAEvent("CTA Button", "Feed Content Interactions",
                        ctaBannerButtonBean.getTitle());

        // When the firewall restricts the button, a warning dialog is shown and no screen is
        // opened.
        if (new Filters().new GenderFireWallFilter().isCardRestrictedByGenderFirewall(ctaBannerButtonBean)) {
            showWarningDialog(getString(R.string.you_can_not_access_this_content));
            return;
        }

        TammAnalyticsManager.callCtaInteractionAnalytics(ctaBannerButtonBean.getId());

        // The switch compares the type string exactly; a type that matches no case leaves the tap
        // with analytics only.
        switch (ctaBannerButtonBean.getButton_type()) {
            case "card":
                onCardClicked(ctaBannerButtonBean.getCard());
                break;
            case "ct":
                // Guests tapping a button restricted by age or gender get the guest warning and
                // the method returns; the same guard is repeated in most cases below.
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // With the tab bar disabled, a "ct" button does nothing further.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    String tab_title = ctaBannerButtonBean.getContent_type();
                    Intent intent = new Intent(mActivity, FeedActivity.class);
                    // String.valueOf turns a null content type into the text "null" rather than
                    // leaving the extra null.
                    intent.putExtra("TAB_NAME", String.valueOf(tab_title));
                    intent.putExtra("extra_from_class", HomeActivity.class.getName());
                    intent.putExtra("ct_btn_type", true);
                    mActivity.startActivity(intent);
                }
                break;
            case "el":
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Links starting with "mailto:" go to a mail client; all other links, including
                // blank ones, go to AppUtils.openUrl.
                if (!StringUtils.isBlank(ctaBannerButtonBean.getExternal_link_url()) && ctaBannerButtonBean.getExternal_link_url().startsWith("mailto:")) {
                    AppUtils.openMailClient(mActivity,ctaBannerButtonBean.getExternal_link_url());
                }else {
                    // extras stays null unless the button asks for a custom header, in which case
                    // the header key, value and user field are copied from its header setting.
                    Bundle extras = null;
                    if(ctaBannerButtonBean.isCustom_header()){
                        extras = new Bundle();
                        extras.putString("header_key",ctaBannerButtonBean.getCustom_header_setting().getHeader_key());
                        extras.putString("header_value",ctaBannerButtonBean.getCustom_header_setting().getHeader_value());
                        extras.putString("user_header_key",ctaBannerButtonBean.getCustom_header_setting().getHeader_user_filed());
                    }
                    // If "is_use_external_browser" is true then open external browser e.g. Chrome,
                    // else open in Application e.g. WebViewActivity

                    AppUtils.openUrl(mActivity, ctaBannerButtonBean.getExternal_link_url(), !ctaBannerButtonBean.isUse_external_browser(), true,extras);
                }
                break;
            case "mp":
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Title, CSS type 0 and the background and font colours are passed as extras so
                // the markdown page is drawn with the button's styling.
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", ctaBannerButtonBean.getIc_title());
                bundle.putInt("extra_css_type", 0);
                bundle.putString("extra_bg_color", ctaBannerButtonBean.getIc_background_color());
                bundle.putString("extra_font_color", ctaBannerButtonBean.getIc_text_color());

                // The markdown content is passed in the URL position of openUrl, with the in-app
                // flag true and the second flag false.
                AppUtils.openUrl(mActivity, ctaBannerButtonBean.getMarkdown_content(), true, false, bundle);
                break;
            case "la":
                // When IS_AAP_ENABLED is off, the guest check is skipped and a warning dialog is
                // shown instead.
                if (Constants.IS_AAP_ENABLED) {
                    if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    AppUtils.launchAAPTopic(ctaBannerButtonBean.getAap_screen(),getActivity());
                } else {
                    showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                }
                break;
            case "rl":
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                showLocationDialog();
                break;

            case "ft":

                // Without a featured feed the "ft" case does nothing.
                if (ctaBannerButtonBean.getFeatured_feed() != null) {
                    // The view event is sent before the access check, so a denied feed topic is
                    // still recorded; a denial leaves the switch with break.
                    AppUtils.sendFeedTopicViewEvent(ctaBannerButtonBean.getFeatured_feed().getName());
                    if (!userHasAccess(ctaBannerButtonBean.getFeatured_feed())) {
                        break;
                    }

                    launchFeedTopic(ctaBannerButtonBean.getFeatured_feed().get_id(), ctaBannerButtonBean.getFeatured_feed().getName());
                }

                break;

            case "ek":

                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                showEmojiKeyBoardPopup();

                break;
            case "sl":
                try {
                    // A non-zero feed item id with a card opens that card's own screen; a zero id
                    // opens the shows list with argument 1. Any exception here is printed and
                    // swallowed.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        }
                    }else {
                        ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ml":
                try {
                    // Same flow as "sl", but the fallback list is opened with argument 2.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        }
                    }else {
                        ShowsListActivity.start(getActivity(), ShowsListActivity.MOVIES_TYPE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "se":
                try {
                    // Same flow as "sl", except that a non-zero id without a card is only logged.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        } else {
                            Log.e("Card not prasent", "card not " + ctaBannerButtonBean.getCard());
                        }
                    }else{
                        ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ep":
                try {
                    // Same flow as "se": a missing card is logged and the fallback list uses
                    // argument 1.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        } else {
                            Log.e("Card not prasent", "card not " + ctaBannerButtonBean.getCard());
                        }
                    }else {
                        ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "me":
                try {
                    // Same flow as "ml", logging a missing card through AndroidLogger; the
                    // fallback list uses argument 2.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        } else {
                            AndroidLogger.logErrorMessage("card not " + ctaBannerButtonBean.getCard());
                        }
                    }else {
                        ShowsListActivity.start(getActivity(), ShowsListActivity.MOVIES_TYPE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "subs":
                // The result of showSubscription is kept in isOpenUrl for use elsewhere in the
                // fragment.
                isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                break;
            case "sml":
                ShareLocationActivity.start(getActivity(),ctaBannerButtonBean.getTitle(),ctaBannerButtonBean.getLocationAccuracy());
                break;
            case "sc":
                startActivity(new Intent(getActivity(), ScheduleBuilderHomeActivity.class));
                break;
            case "us":
                // checkGuestUserWithWarning gates navigation here: the search screen opens only
                // when it returns true.
                if(mBaseActivity.checkGuestUserWithWarning()){
                    ApplicationPager.openSearchActivity(mBaseActivity);
                }
                break;
            case "forum":
                // A non-empty message board label opens ForumActivity flagged as coming from a
                // CTA; otherwise the forum screen opens only when checkIfEntireForumIsLocked
                // returns true.
                if(AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                    // The from-login flag is cleared in shared preferences before the forum
                    // launch.
                    SharedPref.getInstance(mBaseActivity).setFromLogin(false);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider()
                            .sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_COMMUNITY);
                    Intent forumIntent = new Intent(mBaseActivity, ForumActivity.class);
                    forumIntent.putExtra(getString(R.string.is_from_cta_forum),true);
                    mBaseActivity.startActivity(forumIntent);

                }else {
                    if (AppUtils.checkIfEntireForumIsLocked(getActivity(), mBaseActivity)) {
                        AppUtils.openForumScreen1(mBaseActivity);
                    }
                }
                break;
            case "feed_all":
                AppUtils.openFeedScreen(mBaseActivity);
                break;
            case "favorites":
                if(mBaseActivity.checkGuestUserWithWarning()){
                    // Even when the guest check passes, guest settings that hide favourites show a
                    // warning and stop; null guest settings skip that check.
                    if(AppDelegate.getInstance().getObvomexClient().getGuestUserSettings()!=null) {
                        if (!AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {
                            showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                            return;
                        }
                    }
                    ApplicationPager.openMyActivityWithDesiredTab(getActivity(), getString(R.string.favorites));
                }
                break;
            case "spotify_single":
            {
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Nothing happens when SpotifyService reports no network; otherwise one playlist
                // id is sent with mode 0, or a warning appears if the id is empty.
                if(SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> playlistIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(ctaBannerButtonBean.getPlaylistId())) {
                        playlistIds.add(ctaBannerButtonBean.getPlaylistId());
                        SpotifyService.INSTANCE.authenticateSpotify(0,playlistIds);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
            }
            break;
            case "spotify_multiple":
            {
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Same as "spotify_single", but all configured playlist ids are sent with mode 1;
                // a null or empty list shows the warning.
                if(SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> playlistIds = new ArrayList<>();
                    if(ctaBannerButtonBean.getSpotify_playlists()!=null && ctaBannerButtonBean.getSpotify_playlists().size()>0) {
                        playlistIds.addAll(ctaBannerButtonBean.getSpotify_playlists());
                        SpotifyService.INSTANCE.authenticateSpotify(1,playlistIds);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
            }
            break;
            case "mgs":
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                ApplicationPager.openGroupActivity(getActivity());
                break;
            case "elp": {
                ApplicationPager.openScheduleEventActivity(getBaseActivity(), ctaBannerButtonBean.getScheduleBuilderId());
                break;
            }
            case "clp":
            {
                startActivity(new Intent(getActivity(), CoursesHomeActivity.class));
                break;
            }
            case "cdp":
                // A null course id shows a short toast instead of checking the course status.
                if(ctaBannerButtonBean.getCourseId() != null)
                getCheckCourseStatus(ctaBannerButtonBean.getCourseId());
                else
                    Toast.makeText(getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
                break;
            case "mb": {
                // This is the reverse of the "forum" case: a non-empty label opens the forum
                // screen, otherwise the topic list opens flagged as coming from a CTA.
                if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())){
                    AppUtils.openForumScreen(mBaseActivity);
                }else {
                    Intent messageBoardIntent = new Intent(mBaseActivity, TopicListActivity.class);
                    messageBoardIntent.putExtra(getString(R.string.is_from_cta_messageboard),true);
                    mBaseActivity.startActivity(messageBoardIntent);
                }
                break;
            }
            case "mbt":
            {
                MessageBoardTopic messageBoardTopic = ctaBannerButtonBean.getMessageBoardTopic();
                // The topic slug is stored in shared preferences before ThreadListActivity starts,
                // while the title travels as an intent extra; a null topic only prints a message.
                if(messageBoardTopic != null){
                    String mCurrentTitle = messageBoardTopic.getTitle();
                    String selectedSlug = messageBoardTopic.getSlug();
                    SharedPref.getInstance(getContext()).setSlugValue(selectedSlug);
                    Intent intent = new Intent(getContext(), ThreadListActivity.class);
                    intent.putExtra(getString(R.string.title), mCurrentTitle);
                    intent.putExtra(getString(R.string.is_from_cta_topic_btn), true);
                    startActivity(intent);
                }else{
                    System.out.println("MessageBoardTopic is null");
                }
                break;
            }
            case "rys":
                // Guests get a dialog whose "ok" button runs the guest warning and whose "cancel"
                // does nothing; signed-in users have the CTA flag set before the business details
                // are fetched.
                if(AppSession.getInstance().getMainUser().isGuest()){
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.message_want_to_register_business),
                            "ButtonDialogFragment");

                    builder.addButton("cancel", getString(R.string.button_cancel));
                    builder.addButton("ok", getString(R.string.text_login));
                    builder.setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String which) {
                            if (!which.equals("cancel")) {
                                if (which.equals("ok")) {
                                    mBaseActivity.checkGuestUserWithWarning();
                                }
                            }
                        }
                    }).showDialog(getBaseActivity());
                }else{
                    AppSession.getInstance().setISFromCTA(true);
                    getBusinessDetails();
                }
                break;
            case "cdb":
            {
                // The CTA flag is set on the session before the directory opens; the "Type" extra
                // tells the category list whether to show businesses or, in "cde", events.
                AppSession.getInstance().setISFromCTA(true);
                Intent intent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
                intent.putExtra("Type", "Business");
                startActivity(intent);
                break;
            }
            case "cde":
            {
                AppSession.getInstance().setISFromCTA(true);
                Intent intent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
                intent.putExtra("Type", "Event");
                startActivity(intent);
                break;
            }
            case "blbc":
            {
                // Sets the CTA flag, then fetches business categories using the button's category
                // and sub-category ids; "elbc" does the same for events.
                AppSession.getInstance().setISFromCTA(true);
                getCategories("Business", ctaBannerButtonBean.getBusiness_category_id(), ctaBannerButtonBean.getBusiness_sub_category_id());
                break;
            }
            case "elbc":
            {
                AppSession.getInstance().setISFromCTA(true);
                getCategories("Event", ctaBannerButtonBean.getEvent_category_id(), ctaBannerButtonBean.getEvent_sub_category_id());
                break;
            }
            case "ptf":
                startActivity(new Intent(getActivity(), PortfolioExplorerActivity.class));
                break;

        }
    }

    /**
     * Shows a transparent dialog that fills the window and explains how to turn on the emoji
     * keyboard; its button closes the dialog and opens the system input-method settings.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog dialog = new Dialog(mBaseActivity);
        // Removing the title bar must happen before setContentView, otherwise the window feature
        // request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_emojikeyboard);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Copying the current window attributes first keeps their other values while width and
        // height are changed to MATCH_PARENT.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);


        // The dialog is shown before its views are looked up, so the findViewById calls below run
        // after the content view is in place.
        dialog.show();

        TextView txtEmojiKeyboardText = (TextView) dialog.findViewById(R.id.emoji_pop_up_text);
        // root layout height is half the screen width
        LinearLayout mRootLayout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams params = mRootLayout.getLayoutParams();
        // Screen width is read as the base for the height; e.g. a width of 1080 gives a root
        // layout height of 540.
        int mHeight = Resources.getSystem().getDisplayMetrics().widthPixels;

        params.height = (mHeight / 2);

        // The prompt text is formatted with the client name taken from the session.
        txtEmojiKeyboardText.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button button = (Button) dialog.findViewById(R.id.button_activate_emoji_keyboard);
        // The click closes the dialog first and then starts the system input-method settings
        // screen.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /*
     * Handles taps on home feed cards by first running an access check on the card and then sending
     * it, by its type string, to a player, article, web page, image viewer, audio player, schedule
     * screen, course check or a generic feed screen. The two userHasAccess overloads look at guest
     * state and the unlock type; when a card is locked they start the matching unlock flow and return
     * false, so the caller stops. openFeedActivity chooses between FeaturedFeedActivity and
     * FeedActivity and marks shop cards with GET_TIME. mBaseActivity and mActivity are shared by most
     * methods and are used without null checks, so both must be set before any card is handled.
     *
     * The fragment passes itself as the callback to the AppUtils playback helpers, so those helpers
     * report back through the interfaces listed here.
     */

    /**
     * Returns true only when the card needs no unlock. A guest on an age- or gender-restricted
     * card gets the result of the guest warning, and the unlock switch is skipped. For the other
     * cases, each listed unlock type starts its unlock flow, but only if the guest check passes,
     * and then returns false. Types not listed fall through to true. Example: a registered user
     * taps a type 1 card, unlockCoinCard runs, the method returns false, and onCardClicked returns
     * without opening the card.
     */
    private boolean userHasAccess(NewsFeedItem item) {

        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {

            return mBaseActivity.checkGuestUserWithWarning();
        }
        // The saved feed item is cleared before every unlock decision, but not on the
        // guest-restricted path, which has already returned.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        switch (item.getUnlockType()) {
            // Types 4, 7 and 10 open the VIP pop-up with the card's AccessControlBean under the
            // key "access_control_bean". Types 2 and 8, below, open the same pop-up without
            // extras.
            case 4:
            case 7:
            case 10:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("access_control_bean", AccessControlBean.from(item));
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .withExtras(extras)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 3:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
                }
                return false;

            case 2:
            case 8:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 1:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                }
                return false;
            // Type 6 needs a SKU for the purchase pop-up. Without one, no dialog is shown and only
            // the refetch flag is set.
            case 6:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    if (item.getSku() == null) {
                        fetchSkuDetailAgain();
                    } else {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(item));
                    }
                }
                return false;

            // Type 11 opens the purchase pop-up without checking for a SKU, and it uses
            // getBaseActivity() instead of the cached mBaseActivity.
            case 11:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
                }
                return false;
        }

        return true;
    }

    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
    }

    /**
     * Builds a titleless dialog that fills the window and has a transparent background. The price
     * is put into the inapp_purchase_title text only when sku is non-null. Otherwise the layout's
     * own text stays.
     */
    public void showInAppPurchasePopup(CustomSku sku) {
        Dialog inAppDialog = new Dialog(mBaseActivity);
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // copyFrom keeps the window's other attributes, so only width and height change to
        // MATCH_PARENT before they are written back.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();

        // The header layout takes the primary colour from the CMS settings, so the dialog matches
        // the client's theme.
        TextView popUpText = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        ((LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout))
                .setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buyButton = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);
        if (sku != null) {
            popUpText.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomSku selectedSku = sku;
                inAppDialog.dismiss();
            }
        });
        ((Button) inAppDialog.findViewById(R.id.button_cancel_inapp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppDialog.dismiss();
            }
        });
    }

    /**
     * This check for featured-feed topics covers fewer types than the card version: only 4, 2, 8,
     * 1 and 3 are blocked. Types 6, 7, 10 and 11 fall through to true here. It does not clear the
     * saved feed item. A guest on a restricted topic again gets only the guest warning result.
     */
    private boolean userHasAccess(FeaturedFeeds feeds) {

        if (AppSession.getInstance().getMainUser().isGuest() && feeds.isRestrictedByAgeOrGender()) {

            return mBaseActivity.checkGuestUserWithWarning();
        }
        switch (feeds.getUnlockType()) {
            case 4:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("access_control_bean", AccessControlBean.from(feeds));
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .withExtras(extras)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 2:
            case 8:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 1:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(feeds));
                }
                return false;

            case 3:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(feeds));
                }
                return false;
        }

        return true;
    }

    /**
     * A progress dialog covers the request, and the callback dismisses it before branching. A
     * response that succeeds but is not a ScheduleModel opens nothing.
     */
    private void openScheduleLandingPage(NewsFeedItem newsFeedItem) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getScheduleFromFeedId(newsFeedItem.getId(), baseResponse -> {
            dismissProgressDialog();
            if (!baseResponse.isSuccess()) {
                showResponseError(baseResponse);
            } else if (baseResponse instanceof ScheduleModel) {
                ApplicationPager.openScheduleEventActivity(getBaseActivity(), ((ScheduleModel) baseResponse).getId());
            }
        });
    }

    /**
     * A null item is ignored. The branches are checked in order, and the first type that matches
     * wins. Types are compared without regard to case. LandingPage cards are handled before the
     * access check, so schedule landing pages skip unlock handling. Any type not matched below
     * ends in openFeedActivity.
     */
    private void onCardClicked(NewsFeedItem item) {

        if (item != null) {

            if (item.getType().equalsIgnoreCase("LandingPage")) {
                //Open the landing page as it is from a schedule card
                openScheduleLandingPage(item);
                return;
            }

            // check access lock
            if (!userHasAccess(item))
                return;

            // The video branch rewards coins and may open the live discussion instead of the
            // player (see playVideo).
            if (item.getType().toLowerCase().equals("video")) {
                // play video
                playVideo(item);
            } else if (item.getType().toLowerCase().equals("episode")) {
                // Episodes and season extras both use the series player. Movies and movie extras
                // use the movie player with a first argument of 0. Any exception from these
                // helpers is only printed.
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(
                            item,
                            getBaseActivity(),
                            this
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("movieextra")) {
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(
                            0,
                            item,
                            getBaseActivity(),
                            this,
                            null
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("seasonextra")) {
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(
                            item,
                            getBaseActivity(),
                            this
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("movie")) {
                // play video
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(
                            0,
                            item,
                            getBaseActivity(),
                            this,
                            null
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("series")) {
                // When the client's series settings turn on the season intermediate page, the card
                // opens ShowsListActivity with 11. Otherwise the card is wrapped in a
                // NewsFeedResponse and played through the "shows" route with the content id and
                // slug. Adding "" turns the slug into a String, so a null slug is passed as the
                // text null.
                try {
                    if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                        Bundle params = new Bundle();
                        params.putLong("id", item.getContent().getId());
                        params.putString("series_title", item.getContent().getTitle());
                        params.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                        ShowsListActivity.start(getBaseActivity(), ShowsListActivity.SEASON_TYPE, item);
                    } else {
                        showProgressDialog(R.string.dialog_msg_wait);
                        NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                        newsFeedResponse.setCard(item);
                        AppUtils.playVideoForMoviesAndSeries("shows", item.getContent().getId(), 0,
                                newsFeedResponse, getBaseActivity(), this, item.getSlug() + "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("article")) {
                openArticle(item);

            } else if (item.getType().toLowerCase().equals("comic")) {
                // Comics try the external URL first, then internal HTML content, and then the feed
                // screen. On the first two paths, read_article coins are rewarded before opening,
                // and only if the client has a coin configuration.
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                item.getType(), "");

                    // The fourth argument is the inverse of the content's
                    // open_externally_on_android flag.
                    AppUtils.openUrl(
                            mBaseActivity,
                            item.getContent().isUse_restricted_internal_browser(),
                            item.getContent().getUrl(),
                            !item.getContent().isOpen_externally_on_android(),
                            true, null);

                } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                item.getType(), "");

                    ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "comic", item.getContent().getIc_title());
                } else {
                    openFeedActivity(item);
                }
            } else if (item.getType().toLowerCase().equals("socialitem")) {
                // Social items follow the same URL, internal content, feed screen order as comics,
                // but give no coin reward.
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    AppUtils.openUrl(
                            mBaseActivity,
                            item.getContent().isUse_restricted_internal_browser(),
                            item.getContent().getUrl(),
                            !item.getContent().isOpen_externally_on_android(),
                            true, null);
                } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {

                    ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "socialitem", item.getContent().getIc_title());
                } else {
                    openFeedActivity(item);
                }
            } else if (item.getType().toLowerCase().equals("product")) {

                // Products are checked in this order: the photo viewer, when a filter exists for
                // the type and does not lock photos to content; then merchandise_item and
                // concert_ticket categories, which go to the feed screen, where GET_TIME is added;
                // then URL; then internal content; then the feed screen. Only the URL and
                // internal-content paths record the buy analytics event.
                FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
                if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {

                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    // A child_card_type of 1 shows the card image. Any other value shows the large
                    // discussion photo URL.
                    String url = (item.getContent().getChild_card_type() == 1) ? item.getContent().getCard_image() : item.getAftyDiscussionImageUrlForLargePhoto();

                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (item != null && !TextUtils.isEmpty(item.getContent().getCategory()) && item.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                    openFeedActivity(item);
                } else if (item != null && !TextUtils.isEmpty(item.getContent().getCategory()) && item.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                    openFeedActivity(item);
                } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(item);
                    AppUtils.openUrl(
                            mBaseActivity,
                            item.getContent().isUse_restricted_internal_browser(),
                            item.getContent().getUrl(),
                            !item.getContent().isOpen_externally_on_android(),
                            true, null);

                } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(item);
                    ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "product", item.getContent().getIc_title());
                } else {
                    openFeedActivity(item);
                }
            } else if (item.getType().toLowerCase().equals("audiotrack")) {
                // A Google Play URL always wins and is opened with false as the fourth argument,
                // after listen_to_song coins are rewarded. Without one, the in-app audio player is
                // used when IS_AAP_ENABLED is set: album, then playlist, then a single track.
                // Otherwise the card goes to the feed screen.
                String googlePlayStoreUrl = item.getContent().getGooglePlayUrl();
                if (!StringUtils.isBlank(googlePlayStoreUrl)) {

                    //  coins reward
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "");

                    AppUtils.openUrl(
                            mBaseActivity,
                            item.getContent().isUse_restricted_internal_browser(),
                            googlePlayStoreUrl,
                            false,
                            true, null);
                } else if (Constants.IS_AAP_ENABLED) {

                    if (item.isAudioAlbum()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForAlbum(item, getActivity());
                    } else if (item.isAudioPlaylist()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForPlaylist(item, getActivity());
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());
                    }
                } else {
                    openFeedActivity(item);
                }
            } else if (item.getType().toLowerCase().equals("photo") && item.getContent().getChild_card_type() != 1) {

                if (item.getContent().isVr_photo()) {
                    // VR photos are not opened here
                } else {
                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    String url = item.getAftyDiscussionImageUrlForLargePhoto();
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            } else if (item.getType().toLowerCase().equals("clientchallenge")) {

                // Challenges need a signed-in user. If the guest check fails, nothing opens.
                if (!mBaseActivity.checkGuestUserWithWarning()) {
                    return;
                }

                // A child_card_type of 1 marks a referral challenge, and that card is sent to the
                // detail screen as JSON.
                if (item.getContent().getChild_card_type() == 1) {
                    Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                    intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                    startActivity(intent);
                } else {
                    // A challenge already unlocked by the user, with no instant reward, shows a
                    // warning instead of reopening. The CMS alert_description replaces the default
                    // message when it is non-empty.
                    if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())) && item.getContent().getInstantReward() == null) {

                        String message = getString(R.string.message_challenge_already_completed);
                        String title = "";

                        if (item.getContent().getAlert_description() != null && item.getContent().getAlert_description().length() > 0) {
                            message = item.getContent().getAlert_description();
                        }

                        if (item.getContent().getAlert_button_title() != null && item.getContent().getAlert_button_title().length() > 0) {
                            title = item.getContent().getAlert_button_title();
                        }

                        mBaseActivity.showWarningDialog(message);
                    } else {
                        openFeedActivity(item);
                    }

                }

            } else if (item.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
                // Featured-feed cards are handled here only when the tab bar is on. With it off
                // they fall to openFeedActivity, which also does nothing without the tab bar, so
                // the tap has no effect.
                AppUtils.sendFeedTopicViewEvent(item.getThemeInfo().getName());

                launchFeedTopic(item.getThemeInfo().getId(), item.getThemeInfo().getName());
            } else if (item.getType().equalsIgnoreCase("course")) {
                // The course content ID is passed as a string to the course status check.
                getCheckCourseStatus(String.valueOf(item.getContent().getID()));
            } else {
                openFeedActivity(item);
            }
        }
    }


    /**
     * A layout of 1 opens the article as a discussion thread. Any other layout opens the standard
     * article screen.
     */
    private void openArticle(NewsFeedItem item) {
        if (item.getContent().getLayout() == 1) {
            getBaseActivity().openDiscussion(item, false, null, null);
        } else {
            ApplicationPager.openArticle(getBaseActivity(), item);
        }
    }

    /**
     * Watch_video coins go only to non-guest users with a coin configuration, and they are given
     * before the branch below. So a live-commenting video still earns coins even though it opens
     * the discussion instead of the player.
     */
    private void playVideo(NewsFeedItem item) {
        if (!AppSession.getInstance().getMainUser().isGuest()) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "");
        }

        item.getContent().getUrl();

        if (item.getContent().isLive_commentingEnable()) {
            getBaseActivity().openDiscussion(item, false, null, null);
            return;
        } else if (!item.getContent().isVREnabled()) {
            // The progress dialog is shown before playback starts, and this fragment is passed as
            // the callback to AppUtils.playVideo.
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(item, mActivity, this);
        } else {
            AppDelegate.getInstance().getObvomexClient();
            item.getContent().isEnable_live_streaming();
        }
    }


    /**
     * Does nothing unless IS_TAB_BAR_ENABLED is set. Cards that belong in a feed topic need that
     * topic to exist in the session and to pass the featured-feed access check. If it is missing,
     * the method returns silently. Other cards open FeedActivity with the card bundle.
     */
    private void openFeedActivity(NewsFeedItem item) {
        if (Constants.IS_TAB_BAR_ENABLED) {

            if (AppUtils.shouldOpenInFeedtopicScreen(item)) {
                FeaturedFeeds feedTopic = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                if (feedTopic == null) {
                    return;
                }

                if (!userHasAccess(feedTopic)) return;

                Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);

                // The topic's logo-or-title toggle and logo image travel with the intent, along
                // with the card, so the topic screen can draw its header.
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());
                intent.putExtra("newsfeed_show_logo_or_title", feedTopic.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", feedTopic.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                intent.setFlags(0);
                setGetTimeIfRequired(intent, item);
                startActivity(intent);

            } else {
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                setGetTimeIfRequired(intent, item);
                startActivity(intent);
            }
        }

    }

    /**
     * Sets GET_TIME to true only for cards whose content category equals merchandise_item or
     * concert_ticket, ignoring case. For any other category the extra is left unset. getContent()
     * is called without a null check, so a card with a non-null item and null content would throw
     * here.
     */
    private void setGetTimeIfRequired(Intent intent, NewsFeedItem item) {
        boolean shouldFetchTime = (item != null && !TextUtils.isEmpty(item.getContent().getCategory())
                && item.getContent().getCategory().equalsIgnoreCase("merchandise_item")) ||
                (item != null && !TextUtils.isEmpty(item.getContent().getCategory())
                        && item.getContent().getCategory().equalsIgnoreCase("concert_ticket"));

        if (shouldFetchTime) {
            intent.putExtra("GET_TIME", true);
        }
    }

    /**
     * Opens a featured-feed topic by id, but only if the session still knows it. Otherwise it
     * shows the disabled-from-CMS warning. The source class recorded here is HomeActivity, while
     * openFeedActivity records NewsFeedFragment.
     */
    private void launchFeedTopic(int selected_feed_id, String selected_feed_name) {


        if (AppSession.getInstance().getFeaturedFeedByID(selected_feed_id) == null) {
            showWarning(R.string.error_disable_from_cms);
            return;
        }


        Intent intent = new Intent(mActivity, FeaturedFeedActivity.class);
        intent.putExtra("selected_featured_feed_id", selected_feed_id);
        intent.putExtra("selected_featured_feed_name", selected_feed_name);
        intent.putExtra("extra_from_class", HomeActivity.class.getName());
        intent.setFlags(0);
        startActivity(intent);
    }

    /*
     * Drives the home screen's side logic: coin rewards for viewed content, coin-paid unlocking of
     * feed cards, routing movie and series feed items to players, finishing an OAuth login returned by
     * another activity, and building the events section. Most work is asynchronous: CoinManager,
     * RestContext and Glide report back through listeners. Those listeners check isAlive before
     * touching the UI, except the events list callback. Login and coin paths share mBaseActivity for
     * dialogs and messages. A successful login writes the user into AppDelegate, the user manager and
     * AppSession, which the reward and unlock code later read back.
     *
     * Registers as several callback types. ContentAccessUtil calls back into onIapUnlock when
     * openRelevantScreenForMoviesAndSeries passes this fragment to its access check.
     */

    /**
     * Rewards nothing when there is no user or the user is a guest. Products and articles are
     * capped at two rewards per calendar day, using counters in SharedPref keyed by the stored
     * date. Videos are rate limited by a stored timestamp. Any type that passes is mapped to an
     * event code and credited asynchronously. contentType must be non-null because toLowerCase is
     * called on it, while eventType is only read for "socialitem".
     */
    private void rewardCoins(double coinsToReward, String contentType, final String eventType) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest())
            return;
        String todayDate = DateUtils.getTodayDate();
        if (contentType.toLowerCase().equals("product") || contentType.toLowerCase().equals("article")) {
            // Same day with the counter already at 2: for example productCount is 2 and another
            // product is viewed, so the method returns before any coin request.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && todayDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                if ((contentType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) || (contentType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) {
                    //Do nothing.
                    return;
                }
            } else {
                // A new day, or no stored date yet, resets both counters to 0. The first article
                // of the day therefore moves articleCount from 0 to 1.
                SharedPref.getInstance(getActivity()).setCurrentDate(todayDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }
            // The counter is raised before the coin request is sent, so a failed request still
            // uses up one of the two daily slots.
            if (contentType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (contentType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }

        } else if (contentType.toLowerCase().equals("video") || (contentType.toLowerCase().equals("socialitem") && eventType.equalsIgnoreCase("video"))) {
            long reTimeOfvideo = SharedPref.getInstance(getActivity()).getTimeofVedioReward();
            // The timestamp is saved only when the check passes, so a rejected view does not
            // restart the waiting period.
            if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), reTimeOfvideo)) {
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            } else return;
        }
        // Types other than product, article, video and audiotrack keep -1 and are still credited,
        // with no daily cap. Audiotrack likewise has no cap or cooldown.
        int eventCode = -1;
        if (contentType.toLowerCase().equals("product")) {
            eventCode = 9;//9=Product Viewed
        } else if (contentType.toLowerCase().equals("article")) {
            eventCode = 7;//7=Article Viewed
        } else if (contentType.toLowerCase().equals("video") || (contentType.toLowerCase().equals("socialitem") && eventType.equalsIgnoreCase("video"))) {
            eventCode = 6;//6=Video Viewed
        } else if (contentType.toLowerCase().equals("audiotrack")) {
            eventCode = 8;//8=Audio Listened
        }
        // The result is dropped if the fragment is gone. A success is silent, and only a failure
        // shows the coin API error message.
        CoinManager.incrementUserBalanceAsync(coinsToReward, false, eventCode, new OnResultListener<Response>() {
            @Override
            public void onResult(Response coinsResponse) {
                if (!isAlive())
                    return;

                if (!coinsResponse.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }

    /**
     * Charges the card's coin access cost, then on success records the unlock locally under
     * getIDWithName() and fires an UnlockContent request for the user id and that same key without
     * reading its result. On failure the response error is shown. The progress dialog is dismissed
     * in both branches, but only while the fragment is alive.
     */
    private void requestUnlockCard(final FeaturedFeeds homeCard) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(homeCard.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response coinsResponse) {
                if (!isAlive())
                    return;

                dismissProgressDialog();

                if (coinsResponse.isSuccess()) {

                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(homeCard.getIDWithName());

                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), homeCard.getIDWithName());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                } else {
                    showResponseError(coinsResponse);
                }
            }
        });
    }

    /**
     * Same flow as the FeaturedFeeds overload, except the key is the item's numeric id. It is
     * stored as a string in the user's unlocked list and passed as an id in the request path.
     */
    private void requestUnlockCard(final NewsFeedItem homeCard) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(homeCard.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response coinsResponse) {
                if (!isAlive())
                    return;

                dismissProgressDialog();

                if (coinsResponse.isSuccess()) {

                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(homeCard.getId()));

                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), homeCard.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                } else {
                    showResponseError(coinsResponse);
                }
            }
        });
    }

    public void showLocationDialog() {
        // Casts the host to BaseActivity, so this only works in a BaseActivity.
        if (getActivity() != null)
            new CityListDialog((BaseActivity) getActivity()).show();
    }

    /**
     * Posting to the parent delays the work until after layout, so getHitRect returns real bounds.
     * Each side grows by 50 px: a child at left 10, top 10, right 110, bottom 50 gets a hit rect
     * of left -40, top -40, right 160, bottom 100. The parent holds a single TouchDelegate, so
     * extending a second child of the same parent replaces the first.
     */
    public static void increaseTouchArea(final View viewToExtend) {
        final View parent = (View) viewToExtend.getParent();
        parent.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                viewToExtend.getHitRect(rect);
                rect.top -= 50;    // increase top hit area
                rect.left -= 50;   // increase left hit area
                rect.bottom += 50; // increase bottom hit area
                rect.right += 50;  // increase right hit area
                parent.setTouchDelegate(new TouchDelegate(rect, viewToExtend));
            }
        });
    }


    /**
     * Appends the forum button only while the fragment is alive, the client config exists and its
     * forum menu flag is on. Otherwise the list is left unchanged.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> dataList) {
        if (isAlive()) {
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (obvomexClient != null && obvomexClient.isShow_forum_ham_menu())
                dataList.add(AppUtils.getCTAButtonObjectForForum(getActivity(), obvomexClient.getShow_forum_ham_image()));
        }
    }



    /**
     * A null item is only logged. Otherwise ContentAccessUtil must grant access first, with this
     * fragment as the in-app purchase callback. The item type is matched lowercased, getType must
     * be non-null, and unknown types do nothing.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem feedItem, Fragment fragment) {
        if (feedItem != null) {
            if (ContentAccessUtil.userHasAccess(getBaseActivity(), feedItem, this)) {
                switch (feedItem.getType().toLowerCase()) {
                    case "episode":
                        // "episode" and "seasonextra" both go to the series player from the feed
                        // after showing the wait dialog.
                        showProgressDialog(R.string.dialog_msg_wait);
                        AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), fragment);
                        break;
                    case "series":
                        try {
                            // With the season intermediate page enabled, the series opens in
                            // ShowsListActivity with request value 11. Otherwise the item is
                            // wrapped in a NewsFeedResponse and played directly from position 0
                            // using its slug. Any exception, for example missing series settings,
                            // is only printed and nothing opens.
                            if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", feedItem.getContent().getId());
                                bundle.putString("series_title", feedItem.getContent().getTitle());
                                bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                                ShowsListActivity.start(getBaseActivity(), ShowsListActivity.SEASON_TYPE, feedItem);
                            } else {
                                showProgressDialog(R.string.dialog_msg_wait);
                                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                                newsFeedResponse.setCard(feedItem);
                                AppUtils.playVideoForMoviesAndSeries("shows", feedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, "" + feedItem.getSlug(), null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "seasonextra":
                        showProgressDialog(R.string.dialog_msg_wait);
                        AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), fragment);
                        break;
                    case "movie":
                        showProgressDialog(R.string.dialog_msg_wait);
                        try {
                            AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), fragment, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Unlike "movie", this call has no try block, so its exceptions reach the
                    // caller.
                    case "movieextra":
                        showProgressDialog(R.string.dialog_msg_wait);
                        AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), fragment, null);
                        break;

                }
            }
        } else {
            AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + feedItem);
        }
    }

    /*
     * Activity result callbacks start here.
     * */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 23 with RESULT_OK continues into login. Other results are passed to
        // the superclass only.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            loginUser(data);
        }
    }

    /*
     * Activity result callback related methods
     * */

    private void loginUser(Intent data) {
        // Builds an OpenID login request from the "code" extra of the returned intent, the device
        // UDID and the "android" device type. A notification token is added only when GCM is
        // enabled. An ErrorFilling from the builder is shown to the user, and a JSONException is
        // only logged.
        showProgressDialog(R.string.dialog_msg_wait);

        try {
            RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("provider_name", getString(R.string.OAUTH_PROVIDER));
            builder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            builder.setAuthorizationCode(data.getStringExtra("code"));
            builder.setDeviceId(AppDelegate.getUserManager().getUDID());
            builder.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                builder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            APIRequest request = builder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());

            // The response arrives asynchronously and is ignored if the fragment is no longer
            // alive.
            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive())
                        return;

                    onResponseRegister(response);
                }
            });

        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessage(errorFilling);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Assumes a successful response is a MainUser. It is stored in all three holders so later
     * reads from any of them see the same user. Error code 422 goes to the block check, 404 to the
     * username message, and anything else shows the generic login warning.
     */
    private void onResponseRegister(Response response) {
        dismissProgressDialog();

        if (response.isSuccess()) {
            AppDelegate.getInstance().setMainUser((MainUser) response);
            AppDelegate.getUserManager().setUser((MainUser) response);
            AppSession.getInstance().setMainUser((MainUser) response);
            if (isUserStatusBarshown){
                showRequriedUserStatusView();
            }

        } else if (response.getRestError().getErrorCode() == 422) {
            checkIfUserIsBlock(response);
        } else if (response.getRestError().getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            checkIfUsernameNotFound(response);
        } else {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }

    /*
    * If user name is not found
    * */
    private void checkIfUsernameNotFound(Response response) {
        // Expects the status message to be JSON shaped like {"username":{"message":"..."}} and
        // shows that message. If either key is absent, nothing is shown. A parse failure, or a
        // "username" value that is not an object, falls back to the generic warning.
        try {
            String jsonResponse = response.getHttpStatusMsg();
            String msgKey = "username";
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if (jsonObject.has(msgKey)) {
                JSONObject jsonObjectWithUsername = jsonObject.getJSONObject(msgKey);
                if (jsonObjectWithUsername != null) {
                    if (jsonObjectWithUsername.has("message")) {
                        String msg = jsonObjectWithUsername.optString("message");
                        showWarningDialog(msg);
                    }
                }
            }
        } catch (Exception e) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }


    /*
    * Detaching screen for refresh
    * */
    private void refreshPage() {
        // Detaching and reattaching the same fragment in one transaction recreates its view.
        // Errors, such as committing after state was saved, are only logged.
        try {
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    @Override
    public void onIapUnlock(CustomSku sku) {
        // A null SKU means the purchase product could not be fetched. Otherwise the VIP popup
        // opens for an access bean with unlock type 6 carrying that SKU.
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(sku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), accessControlBean);

        }
    }



    private void initializeEvents(View rootView) {
        // The list id comes from a different R class than the other views. Nested scrolling is
        // turned off so the list moves with its scrolling parent.
        RecyclerView recyclerView = rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.rvEvents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);

        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name())) {
            ((TextView) rootView.findViewById(R.id.tvTitleEvents)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name());
        }
        // One configured color tints the title, the "view all" text and the underline together.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color())) {
            ((TextView) rootView.findViewById(R.id.tvTitleEvents)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));

            ((TextView) rootView.findViewById(R.id.tvViewAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            rootView.findViewById(R.id.underlineView).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
        }
        ((TextView) rootView.findViewById(R.id.tvViewAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ItineraryListActivity.class);
                startActivity(intent);
            }
        });
        // Rounds the background drawable by 30 when it is a GradientDrawable, so the fallback
        // color shape matches the image radius.
        RoundedImageView eventsBack = rootView.findViewById(R.id.iv_events_background);
        final Drawable backgroundDrawable = eventsBack.getBackground();
        if (backgroundDrawable != null && backgroundDrawable instanceof GradientDrawable) {
            ((GradientDrawable) backgroundDrawable).setCornerRadius(30);
        }
        // If loading fails, the gradient background gets the configured event color instead. Both
        // listener methods return false, so Glide still applies its default handling to
        // eventsBack.
        Glide.with(getActivity())
                .load(AppSession.getInstance().getObvoMexClient().getHome_screen().getMobile_event_bg_image())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        setEventBackgroundColor(backgroundDrawable);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        eventsBack.setRadius(30);
                        eventsBack.setImageBitmap(resource);
                        eventsBack.setRadius(30);
                        return false;
                    }
                })
                .into(eventsBack);
        // The adapter is set only for a non-null successful response, and the response is cast to
        // ItineraryResponse. On failure the list stays empty.
        RestContext.getHomeScreenEventsDataAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response != null && response.isSuccess()) {

                    ItineraryResponse eventsResponse = (ItineraryResponse) response;
                    EventsItineraryAdapter itineraryAdapter = new EventsItineraryAdapter(getContext(), eventsResponse, eventsResponse.getItinerary_events(), true);
                    recyclerView.setAdapter(itineraryAdapter);
                }
            }
        });

    }

    /**
     * Colors the background only when it is a GradientDrawable, the client config exists and an
     * event background color is set. A color string that cannot be parsed is printed and the
     * background is left unchanged.
     */
    private void setEventBackgroundColor(Drawable background) {
        if (background != null && background instanceof GradientDrawable && AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color())) {
            try {
                ((GradientDrawable) background).setColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Builds the home screen's merchandise grid. It takes the title text and colour from the session's
     * home-screen settings, gathers location, age and gender, and requests product cards from
     * RestContext. When the response arrives, the cards feed a MerchandiseHomeScreenAdapter, and if
     * the response reports products, a SaleTimerTask starts on a one-second Timer. A scroll listener
     * keeps that task's shared map of visible merchandise view holders current, locking the map while
     * it rebuilds it. Buy Now taps reach onBuyNowClicked, which sends the card to a product-variant
     * screen, a concert screen or a URL.
     *
     * Home screen fragment; sets up the merchandise section and handles taps on its items.
     */

    /**
     * Must run after the view is inflated, because it assigns recyclerViewMerchandise, which
     * openDetailScreen and getViewByPosition read later.
     */
    private void initializeMerchandiseSection(View view) {

        recyclerViewMerchandise = (RecyclerView) view.findViewById(R.id.rvMerchandise);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);

        recyclerViewMerchandise.setLayoutManager(mLayoutManager);
        recyclerViewMerchandise.setNestedScrollingEnabled(false);
        recyclerViewMerchandise.addItemDecoration(new SpacesItemDecorationLeftRight(15));


        // The title keeps its layout text unless the session supplies a non-empty merchandise
        // name.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name())) {
            ((TextView) view.findViewById(R.id.tvTitle)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name());
        }
        // One colour string tints the title, the view-all link and the underline. Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color())) {
            ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
            ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
            view.findViewById(R.id.underlineView_merchandise).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
        }

        ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedActivity.class);
                // FeedActivity receives the tab to show through this extra.
                intent.putExtra("TAB_NAME", "Product");
                startActivity(intent);
            }
        });

        Location location = AppDelegate.getInstance().getCurrentLocation();
        String lat = null;
        String log = null;
        String gender = null;
        String age = null;

        // Without a known location, lat and log stay null and are sent as null.
        if (location != null) {
            lat = "" + location.getLatitude();
            log = "" + location.getLongitude();
        }

        // Age and gender are sent only for a signed-in non-guest user; with no user or a guest,
        // both stay null.
        if (AppSession.getInstance().getMainUser()!=null && !AppSession.getInstance().getMainUser().isGuest()){
            try {
                String birthdayStr = AppSession.getInstance().getMainUser().getBirthDate();
                if (!StringUtils.isBlank(birthdayStr)) {
                    birthdayStr = DateUtils.formatBirthDate(birthdayStr);
                    // The formatted birth date must match MM/dd/yyyy; otherwise parse throws, the
                    // catch logs it, and age stays null.
                    DateTime dtOrg = DateTime.parse(birthdayStr, DateTimeFormat.forPattern("MM/dd/yyyy"));
                    DateTime dtNow = DateTime.now();
                    // The age is counted in whole years from the full birth date, so a birthday not
                    // yet reached this year is not counted.
                    age = "" + Years.yearsBetween(dtOrg, dtNow).getYears();
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }

            gender = AppSession.getInstance().getMainUser().getGender();
            if (gender!=null){
                gender = gender.toLowerCase();
            }
        }

        // The request is asynchronous and the callback runs later. A null or unsuccessful result
        // leaves the grid without an adapter.
        RestContext.getHomeScreenProductDataAsync((BaseActivity) getBaseActivity(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (result != null && result.isSuccess()) {
                    NewsFeedResponse res = (NewsFeedResponse) result;
                    newsFeedItems = res.getCards();
                    // Each successful response gets a fresh adapter built over the new card list.
                    merchandiseHomeScreenAdapter = new MerchandiseHomeScreenAdapter(getBaseActivity(), MosaicHomeFragment.this, newsFeedItems);

                    try {
                        if (res.isHasProduct()) {
                            // The previous task is finished and its timer cancelled first, so two
                            // tasks never tick over the same grid.
                            if (customRunnable != null) {
                                customRunnable.finishTask();
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                            // Offset between the local clock and the device time reported by the server
                            long diff = Calendar.getInstance().getTimeInMillis() - res.getDeviceTime();
                            customRunnable = new SaleTimerTask(getActivity(), recyclerViewMerchandise, merchandiseHomeScreenAdapter);
                            // The task receives the clock offset; a local time of 1,000,500 ms
                            // against a reported 1,000,000 ms gives 500.
                            customRunnable.setElapsed_time(diff);
                            timer = new Timer();
                            // The first run is immediate, then one every 1000 ms on the Timer's
                            // own background thread.
                            timer.scheduleAtFixedRate(customRunnable, 0L, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The adapter is set even when timer setup threw, so the cards still appear
                    // without a countdown.
                    recyclerViewMerchandise.setAdapter(merchandiseHomeScreenAdapter);
                }
            }
        }, lat, log, age, gender);

        // This listener is registered on every call, before the response arrives, and only acts
        // once customRunnable exists.
        recyclerViewMerchandise.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (customRunnable != null) {
                    // Track the view holders of the visible merchandise items for the sale timer
                    synchronized (customRunnable.getEventsViewHolderHashMap()) {

                        // The map is cleared and refilled on each scroll event inside the lock.
                        // Other code that synchronises on the same map sees either the old set or
                        // the new one.
                        final HashMap<Integer, MerchandiseHomeScreenAdapter.EventsViewHolder> stringHashMap = customRunnable.getEventsViewHolderHashMap();
                        stringHashMap.clear();

                        // The grid uses a GridLayoutManager, which is a LinearLayoutManager
                        // subclass, so this cast holds.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = layoutManager != null ? layoutManager.getChildCount() : 0;
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int totalVisibleItemPosition = firstVisibleItemPosition + visibleItemCount;
                        if(firstVisibleItemPosition != -1 && totalVisibleItemPosition != -1) {
                            // The range is inclusive at both ends. With the first visible position
                            // 4 and 6 children, positions 4 to 10 are checked, and any index at or
                            // past the card count is skipped by the size test below.
                            for(int i = firstVisibleItemPosition; i <=totalVisibleItemPosition ; i++) {
                                if ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter() != null
                                        && ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems() != null) {
                                    if (i < ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().size()) {
                                        NewsFeedItem newsFeedItem = ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().get(i);
                                        // Only merchandise cards are keyed into the map, by their
                                        // adapter index.
                                        if (isMerchandiseItem(newsFeedItem)) {
                                            stringHashMap.put(i, (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerView.findViewHolderForLayoutPosition(i));
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

        });

    }

    /**
     * Accepts three product types, compared ignoring case. Internal and Shopify items also need
     * category merchandise_item or concert_ticket, so InternalMerchandise with category "video"
     * returns false. A null item or null product type returns false.
     */
    private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
        if (newsFeedItem != null && newsFeedItem.getContent().getProductType() != null
                && (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
            if (newsFeedItem.getContent().getCategory() != null
                    && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")
                    || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                return true;
            }
            // ExternalMerchandise qualifies whatever its category, including null.
            if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                return true;
            }
        }
        return false;
    }

    private void requestFetchPurchases() {
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }


    @Override
    public boolean onBackButtonPressed() {
        return false;
    }


    @Override
    public void onBuyNowClicked(int position, NewsFeedItem newsFeedItem) {
        // The position is recorded before the null check, so it updates even when nothing opens.
        updateBuyNowPosition = position;
        if (newsFeedItem == null)
            return;

        openDetailScreen(newsFeedItem, position);

    }

    /**
     * Three gates run in order before routing: the visible Buy button must be enabled, the user
     * must have access, and for native screens the guest check must pass.
     */
    private void openDetailScreen(NewsFeedItem feedItem, final int position) {

        // When the item is not laid out, no holder is found and the button check is skipped, so
        // the tap proceeds.
        if (getViewByPosition(position, recyclerViewMerchandise)!=null){
            if (!((MerchandiseHomeScreenAdapter.EventsViewHolder) getViewByPosition(position, recyclerViewMerchandise)).btnBuy.isEnabled()){
                return;
            }
        }

        if (!userHasAccess(feedItem)) {
            return;
        }

        // Only Internal or Shopify items whose type is "product", ignoring case, open native
        // screens. ExternalMerchandise and everything else fall to the URL branch.
        if (feedItem.getContent().getProductType() != null
                && (feedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || feedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))
                && feedItem.getType().toLowerCase().equals("product")) {
            /*
               Category:
               merchandise_item :ProductVariantActivity
               concert_ticket :ConcertActivity
            */
            if (feedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                // The analytics interaction event is sent only for Shopify items, and before the
                // guest check, so it fires even if the screen does not open.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getBaseActivity(), null, feedItem);

            }

            // A category other than merchandise_item or concert_ticket passes this check but opens
            // nothing.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                if (!TextUtils.isEmpty(feedItem.getContent().getCategory()) && feedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                    ProductVariantActivity.start(getBaseActivity(), feedItem);
                } else if (!TextUtils.isEmpty(feedItem.getContent().getCategory()) && feedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                    ConcertActivity.start(getBaseActivity(), feedItem);
                }
            }

        } else {
            String url = null;
            url = feedItem.getContent().getUrl();
            // An item with a blank URL does nothing.
            if (StringUtils.isBlank(url)) {
                return;
            }
            // Passes the item's restricted-browser flag unchanged and its
            // open-externally-on-Android flag inverted.
            AppUtils.openUrl(getBaseActivity(), feedItem.getContent().isUse_restricted_internal_browser(), url, !feedItem.getContent().isOpen_externally_on_android(), true, null);

        }

    }


    private void openConcertOrMerchandiseScreen(NewsFeedItem feedItem) {
    }

    private void fetchSkuDetail(ArrayList<String> listSkus) {
    }

    public void getCheckCourseStatus(final String courseId) {
        showProgressDialog(R.string.dialog_msg_wait);
        new CourseStatusThread(this, courseId).start();
    }

    public void getBusinessDetails() {
        showProgressDialog(R.string.dialog_msg_wait);
        new BusinessAccountThread(this).start();
    }

    public void getCategories(final String businessId, final int offset, final int limit) {
        showProgressDialog(R.string.dialog_msg_wait);
        new CategoriesThread(this, offset, limit, businessId).start();
    }

    /**
     * Looks the holder up by adapter position in recyclerViewMerchandise, not in the recyclerView
     * argument, and returns null when no holder is bound at that position.
     */
    public RecyclerView.ViewHolder getViewByPosition(int pos, RecyclerView recyclerView) {

        final int firstListItemPosition;
        if (recyclerViewMerchandise.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());

            firstListItemPosition = layoutManager.findFirstVisibleItemPosition();
        } else {
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            firstListItemPosition = layoutManager.findFirstVisibleItemPosition();
        }
        return recyclerViewMerchandise.findViewHolderForAdapterPosition(pos);
    }
}
