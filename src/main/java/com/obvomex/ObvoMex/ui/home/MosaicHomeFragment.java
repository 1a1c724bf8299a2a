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
import org.joda.time.format.DateTimeFormat;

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
    private boolean mIsProgressAnimated;
    private View layoutRegisteredUser;
    private View layoutTopHeader;
    private ImageView mProfileImage;
    private TextView mRegisterText;
    private TextView textviewUpgradeLevel;
    private Typeface typeface;
    private View topProfileStatus;
    private CScrollView mScrollView;

    private List<CustomSku> mskus;

    private String requestTag;
    private boolean doHaveMainFeed;

    private BaseActivity mBaseActivity;
    private LinearLayout layoutGuestUser;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private Activity mActivity;

    private int screenWidth;
    String latitude = null;
    String longitude = null;
    private boolean isAlreadyCalculated;
    /**
     * Taken from the instance hash so billing listener registration and SKU requests from this
     * fragment share one key; two fragment instances normally get different tokens.
     */
    private int billingManagerRequestToken = hashCode();

    private LinearLayout mainView;

    /**
     * These three flags are computed in onActivityCreated from the session client and default to
     * false, so a missing client hides the carousel, status bar and HTML widget.
     */
    private boolean isUserStatusBarshown = false;
    private boolean isCarouselShown = false;
    private boolean isHTMLWidgetVisble = false;

    private ImageView imageviewHeaderDc;
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();

    private Button buttonLogin;
    private Button buttonRegister;
    private ProgressBar carousalProgressBar;
    private List<CTARowBean> ctaRowBeanList;
    private View divider;
    private boolean isCalledFromCTAButton;
    private boolean isCalledFromCarouselFeeds;
    private boolean isFetchingSkuDetailAgain;
    private boolean isOpenUrl;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private ResponseList<CTAButtonBean> listCtaButtons;
    private ArrayList<String> listProductIdsOfCTA;
    private ArrayList<String> listProductIdsOfCarousal;
    private CarousalView mCarousalView;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private NewsFeedResponse pendingCarousalListData;
    private Timer timer;
    private SaleTimerTask customRunnable = null;
    private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
    private RecyclerView recyclerViewMerchandise = null;
    private List<NewsFeedItem> newsFeedItems = null;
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
    private WebView mWebview,mWebviewForPercent;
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
                            // Subtracting the birth year from the current date and taking the year
                            // yields the current year minus the birth year; a birth year 40 years
                            // back sends "40".
                            yearOfBirth = DateTime.now().minusYears(dateTime.year().get()).getYear()+"";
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
            mWebview.loadData(html, "text/html",null);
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
                        mWebviewForPercent.loadData(html, "text/html",null);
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

                    // The SSL handler is handed to the dialog, which decides whether the load
                    // continues or is cancelled.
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
        // The leading black run is taken as the margin on each side, so it is subtracted twice:
        // width 1080 with 140 black pixels before the content gives 1080 - 280 = 800.
        return imageWidth -(trasparentPixels*2);
    }
}
