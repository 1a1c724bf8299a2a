/*
 * Builds and runs the home screen: a carousel, a CTA category grid, an event banner button, an
 * HTML widget, optional events and merchandise sections, and a user status header. Android calls
 * the lifecycle in order: onAttach stores the host activity, onCreate registers
 * contentChangedReceiver and sets up the action bar, and onCreateView inflates the layout and
 * toggles sections from the client's home_screen config. onActivityCreated then reads the carousel
 * and widget flags, binds views in findViews, and starts the content requests in
 * executePendingOnActivityResult. onResume either refreshes the page or shows the header, restarts
 * carousel sliding and opens a card id saved in prefs. Purchases are applied to the shared
 * listCarousalCards and listCTAButton through updateCarousalAndCTAForPurchasedProduct.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.EventCTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.adapter.CategoryAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.ui.widget.ExpandableHeightGridView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick,
        BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {
    /**
     * One-shot flag read in onResume: when true it is cleared and refreshPage runs instead of the
     * normal action bar, header, carousel and saved-card steps.
     */
    private boolean doRefreshOnResume = false;

    private ViewPagerCustom mViewPager;
    private View mViewPagerLayout;
    private ImageView mViewPagerLayoutBg;

    private View mHtmlWidgetLayout;
    private WebView mWebview;
    private WebView mWebviewForPercent;
    /**
     * Bound in findViews to R.id.root_layout.
     */
    private View rooLayout;

    private CScrollView mScrollView;
    private CarousalView mCarousalView;
    private RelativeLayout carousalViewLayout;
    private ProgressBar carousalProgressBar;
    private RelativeLayout layoutTopHeader;
    private ImageView statusBarBg;
    private View topProfileStatus;
    private LinearLayout layoutGuestUser;
    private View layoutRegisteredUser;
    private ImageView imageviewHeaderDc;
    private TextView textview_lifetime;
    private RelativeLayout eventCTAButton;
    private RoundedImageView event_cta_button_bg_image;
    private TextView event_cta_button_text;

    private TextView mRegisterText;
    private Button buttonLogin;
    private Button buttonRegister;
    private View divider;

    private TextView mUserPoints;
    private ImageView mProfileImage;
    private TextView mUserPointsTxt;
    private TextView mSupporterMinLevelTxt;
    private TextView mSupporterMaxLevelTxt;
    private TextView mReachedMaxLevelText;
    private ProgressBar progressLevel;
    private TextView textviewUpgradeLevel;

    private Activity mActivity;
    private CategoryAdapter categoryAdapter;
    private ExpandableHeightGridView gridviewCategories;

    /**
     * Carousel cards searched first when a product purchase is applied; null until assigned, in
     * which case the carousel search is skipped.
     */
    private ArrayList<NewsFeedItem> listCarousalCards;
    /**
     * Replaced with a new empty list each time findViews runs, and that same instance is passed to
     * the CategoryAdapter that fills the category grid.
     */
    private ResponseList<CTAButtonBean> listCTAButton;

    /**
     * Cast once in onCreate and used for the action bar helpers and for opening the profile.
     */
    private BaseActivity mBaseActivity;

    //Measure time
    private long startTime;

    /**
     * Cleared on every onResume.
     */
    private boolean isInBackground = false;

    /**
     * Set in onActivityCreated, before executePendingOnActivityResult reads it; false whenever any
     * link of the client, home_screen or carousel config is null.
     */
    private boolean isCarouselShown = false;
    /**
     * Set together with isCarouselShown from home_screen.isHs_widget_enabled(); decides whether
     * the HTML widget is loaded or its layout hidden.
     */
    private boolean isHTMLWidgetVisible = false;

    /**
     * Attached to the carousel's parent layout in findViews, so it shares the carousel's area.
     */
    private CountDownTimerView countDownTimerView;

    // Dims the touched view while pressed and handles login, register and profile taps on release
    private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getActionMasked strips the pointer index bits, so the cases still match when more
            // than one finger is involved.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The view stays dimmed until ACTION_UP or ACTION_CANCEL restores full alpha.
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1f);
                    if (v == buttonLogin) {
                        // In OpenID mode outside a private community, login opens
                        // OpenIdLoginActivity with request code 23 instead of the in-app form.
                        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
                            startActivityForResult(new Intent(getActivity(), OpenIdLoginActivity.class), 23);
                        } else {
                            Bundle args = new Bundle();
                            // userform_state 0 opens UserFormFragment in its login state; the
                            // register branch below passes 1.
                            args.putInt("userform_state", 0);
                            ((BaseActivity) getActivity()).getSegueBuilderTo(UserFormFragment.class).withArgs(args).addToBackStack().segueTo();
                        }
                    } else if (v == buttonRegister) {
                        Bundle args = new Bundle();
                        args.putInt("userform_state", 1);
                        ((BaseActivity) getActivity()).getSegueBuilderTo(UserFormFragment.class).withArgs(args).addToBackStack().segueTo();
                    } else if (v == layoutTopHeader || v == layoutRegisteredUser) {
                        // The header and the registered-user block both open the profile with no
                        // extra arguments.
                        ApplicationPager.openProfile(mBaseActivity, null);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture only restores the alpha and triggers no navigation.
                    v.setAlpha(1f);
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the actions above run only from ACTION_UP
            // here and not through any click listener on the same view.
            return true;
        }
    };

    // Marks the first carousel card with the given productId as purchased;
    // only when no carousel card matches, the first matching CTA button card is marked
    private void updateCarousalAndCTAForPurchasedProduct(String productId) {
        // A null list skips its search; a card with an empty productId never matches, and neither
        // does a null productId argument, because equals is called on the card's id.
        if (listCarousalCards != null) {
            for (NewsFeedItem feedItem : listCarousalCards) {
                if (!TextUtils.isEmpty(feedItem.getProductId()) && feedItem.getProductId().equals(productId)) {
                    feedItem.setPurchased(true);
                    return;
                }
            }
        }

        if (listCTAButton != null) {
            for (CTAButtonBean ctaButtonBean : listCTAButton) {
                // CTA entries without a card are skipped.
                NewsFeedItem feedItem = ctaButtonBean.getCard();
                if (feedItem != null && !TextUtils.isEmpty(feedItem.getProductId()) && feedItem.getProductId().equals(productId)) {
                    feedItem.setPurchased(true);
                    // Only the first matching CTA card is marked; later duplicates keep their
                    // state.
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();

        // One filter for the purchase, unlocked-content, user-change and significant-location
        // actions, all delivered to contentChangedReceiver.
        IntentFilter filter = new IntentFilter("user_vip_purchase_success");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        filter.addAction("user_product_purchase_success");
        filter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");

        // The three-argument registerReceiver with flags exists from API 26, so on older versions
        // the receiver is not registered at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getBaseActivity().registerReceiver(contentChangedReceiver, filter, AppUtils.getReceiverNotExportedFlag());
        }
        // Tab-bar builds get an options menu and a home button; otherwise the action bar is
        // hidden, and onResume repeats the same choice.
        if (Constants.IS_TAB_BAR_ENABLED) {
            setHasOptionsMenu(true);
            ActionBarUtils.setHomeButtonEnabled(mBaseActivity, true);
        }else {
            ActionBarUtils.hide(mBaseActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootLayout = inflater.inflate(R.layout.fragment_home, container, false);
        // The events and merchandise sections are initialised only when a client exists and its
        // home_screen flag is set; otherwise they are hidden and never initialised.
        if(AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getHome_screen().isDisplay_events()) {
            rootLayout.findViewById(R.id.llEvents).setVisibility(View.VISIBLE);
            initializeEvents(rootLayout);
        }else{
            rootLayout.findViewById(R.id.llEvents).setVisibility(View.GONE);
        }
        if(AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getHome_screen().isDisplay_merchandise()) {
            rootLayout.findViewById(R.id.llMerchandise).setVisibility(View.VISIBLE);
            initializeMerchandiseSection(rootLayout);
        }else{
            rootLayout.findViewById(R.id.llMerchandise).setVisibility(View.GONE);
        }

        ImageView imageView = rootLayout.findViewById(R.id.home_bg_image);
        String applinknew=AppSession.getInstance().getObvoMexClient().getHome_screen().getBackground_image();
        // A blank background URL leaves the layout's own image in place.
        if(!StringUtils.isBlank(applinknew)){

            Glide.with(this.getActivity()).load(applinknew).into(imageView);

        }

        // Analytics and the viewed-screen event are sent every time the view is created, including
        // on return from the back stack.
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                GoogleAnalyticsProvider.NAV_LINKS_LABEL_HOME);
        AppUtils.setGenreList(getContext());
        AppUtils.attachAmplitudeAnalyticsViewedScreen("Home Screen");
        ((BaseActivity) requireActivity()).setBottomNavigationVisibility(true);

        // Show the header logo when a feed banner is configured
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
            ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), true);
        }
        // On API 33+ with notifications disabled, the host is asked to check the permission; the
        // cast requires the host to be a HomeActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                ((HomeActivity) requireActivity()).checkNotiPermission();
            }
        }
        return rootLayout;
    }

    private void findViews(View rootLayout) {
        mScrollView = (CScrollView) rootLayout.findViewById(R.id.scroll_view_home);

        mCarousalView = (CarousalView) rootLayout.findViewById(R.id.carousal_view_home);
        carousalViewLayout = (RelativeLayout) rootLayout.findViewById(R.id.carousal_view_home_parent);
        // Attaches the countdown view to the carousel's parent layout, which is sized just below.
        countDownTimerView = CountDownTimerView.attachToView(carousalViewLayout);

        // Carousel spans the screen width minus side margins, at a 2:1 aspect ratio
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int marginInDP = (int)getResources().getDimension(R.dimen.home_element_margin);
        // Width is the full display width less a margin on each side; getDimension already returns
        // pixels, so a 1080 px screen with a 32 px margin gives 1080 - 64 = 1016.
        width -= (2 * marginInDP);

        // Height is half the width, a 2:1 ratio: 1016 wide gives 508 high.
        int carousalHeight = width / 2;
        // The parent and the carousel get identical sizes so the carousel fills its container
        // exactly.
        carousalViewLayout.getLayoutParams().height = carousalHeight;
        carousalViewLayout.getLayoutParams().width = width;
        mCarousalView.getLayoutParams().height = carousalHeight;
        mCarousalView.getLayoutParams().width = width;

        mCarousalView.setOnImageClickListener(this);
        // The carousel gets the scroll view, which it can use to coordinate its horizontal swipes
        // with vertical scrolling.
        mCarousalView.setScrollViewRef(mScrollView);

        // progress bar
        carousalProgressBar = (ProgressBar) rootLayout.findViewById(R.id.carousalpbImageLoading);
        AppUtils.changeIndeterminateProgressColor(getContext(), carousalProgressBar);

        layoutTopHeader = (RelativeLayout) rootLayout.findViewById(R.id.layout_top_header);
        statusBarBg = rootLayout.findViewById(R.id.home_top_profile_bar_bg);
        // Same id as layoutTopHeader, so both fields refer to one view.
        topProfileStatus = rootLayout.findViewById(R.id.layout_top_header);

        layoutGuestUser = (LinearLayout) rootLayout.findViewById(R.id.layout_guest_user);
        layoutRegisteredUser = rootLayout.findViewById(R.id.layout_registered_user);
        imageviewHeaderDc = (ImageView) rootLayout.findViewById(R.id.imageview_header_dc);

        mRegisterText = (TextView) rootLayout.findViewById(R.id.register_text_home);
        buttonLogin = (Button) rootLayout.findViewById(R.id.button_login);
        buttonRegister = (Button) rootLayout.findViewById(R.id.button_register);
        divider = rootLayout.findViewById(R.id.divider);
        // In OpenID mode only one button is needed: register and its divider are hidden and login
        // is relabelled with the OpenID text and login reward message.
        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
            buttonRegister.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mRegisterText.setText(getString(R.string.login_now_reward));
            buttonLogin.setText(getString(R.string.OPENID_BUTTON_TEXT));
        }

        mSupporterMinLevelTxt = (TextView) rootLayout.findViewById(R.id.textview_min_level);
        mSupporterMaxLevelTxt = (TextView) rootLayout.findViewById(R.id.textview_max_level);
        mReachedMaxLevelText = (TextView) rootLayout.findViewById(R.id.textview_reach_max_level);
        int screenwidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Points and their label are each capped at 21% of the display width, e.g. 1080 px gives
        // (int) 226.8 = 226 px.
        int actualLengthToSet = (int) (screenwidth * 0.21f);
        mUserPoints = (TextView) rootLayout.findViewById(R.id.textview_points);
        mUserPointsTxt = (TextView) rootLayout.findViewById(R.id.textview_pt);
        textview_lifetime = (TextView) rootLayout.findViewById(R.id.textview_lifetime);
        mUserPoints.setMaxWidth(actualLengthToSet);
        mUserPointsTxt.setMaxWidth(actualLengthToSet);
        mProfileImage = (ImageView) rootLayout.findViewById(R.id.imageview_profile_image);
        progressLevel = (ProgressBar) rootLayout.findViewById(R.id.progress_level);
        textviewUpgradeLevel = (TextView) rootLayout.findViewById(R.id.textview_upgrade_level);

        // Only these two buttons get the dim listener in this method.
        buttonLogin.setOnTouchListener(mDimTouchListener);
        buttonRegister.setOnTouchListener(mDimTouchListener);

        // INIT TOP RAIL
        mViewPagerLayout = rootLayout.findViewById(R.id.view_pager_layout);
        mViewPagerLayoutBg = (ImageView) rootLayout.findViewById(R.id.view_pager_home_bg);
        mViewPager = (ViewPagerCustom) rootLayout.findViewById(R.id.view_pager_home);
        // Factor 2 slows the pager's page-change scroll.
        mViewPager.setScrollDurationFactor(2);
        mHtmlWidgetLayout = rootLayout.findViewById(R.id.html_widget_layout);

        rooLayout=rootLayout.findViewById(R.id.root_layout);
        mWebview = (WebView) rootLayout.findViewById(R.id.html_widget_web_view);
        mWebviewForPercent = (WebView) rootLayout.findViewById(R.id.html_widget_web_view_percent);
        // The percent web view starts hidden.
        mWebviewForPercent.setVisibility(View.GONE);
        eventCTAButton =(RelativeLayout) rootLayout.findViewById(R.id.event_cta_button);
        event_cta_button_bg_image = (RoundedImageView) rootLayout.findViewById(R.id.event_cta_bg_image);
        event_cta_button_text = (TextView) rootLayout.findViewById(R.id.event_cta_title_text);


        // Reads the event CTA config at click time and forwards it to onCTAButtonClickListener,
        // the same listener the category grid uses, so both follow one click path.
        eventCTAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("event cta button","Clicked");
                if (AppSession.getInstance().getObvoMexClient().getHome_screen() != null && AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_cta_button() != null){
                    onCTAButtonClickListener.onCTAButtonClick(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_cta_button().getCtaButtonBeanObject());
                }
            }
        });

        // INIT CATEGORY
        gridviewCategories = (ExpandableHeightGridView) rootLayout.findViewById(R.id.grid_view_category);

        // Theme updates run before the adapter is created.
        updateStatusBarTheme();
        updateFeedTopicsTheme();

        listCTAButton = new ResponseList<CTAButtonBean>();
        // mActivity comes from onAttach, which runs before onActivityCreated calls this method.
        categoryAdapter = new CategoryAdapter(listCTAButton, mActivity);
        categoryAdapter.setOnCTAButtonClickListener(onCTAButtonClickListener);
        gridviewCategories.setAdapter(categoryAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        // The fragment handles back presses only when its host is a BaseActivity.
        if (activity instanceof BaseActivity)
            ((BaseActivity)getBaseActivity()).setBackButtonListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both flags must be set before findViews and executePendingOnActivityResult, which depend
        // on them.
        isCarouselShown = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen()!= null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel().isEnabled();

        isHTMLWidgetVisible = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen()!= null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().isHs_widget_enabled();

        getBaseActivity().showPermissionAlert(getContext(), getString(R.string.permission_alert_message));


        // Start time recorded just before the views are bound and requests start.
        startTime = System.currentTimeMillis();
        // getView is null when no view was created; binding and the banner and web view setup are
        // skipped then.
        if (getView() != null) {
            findViews(getView());
            // The banner button appears only when the client enables it; its title and background
            // image come from home_screen's event_cta_button, and a blank image URL leaves the
            // existing background.
            if (AppSession.getInstance().getObvoMexClient().isBannerCTAButtonEnable()){
                eventCTAButton.setVisibility(View.VISIBLE);
                EventCTAButtonBean eventCTAButtonBean = AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_cta_button();
                if (!StringUtils.isBlank(eventCTAButtonBean.getCta_button_title())){
                    event_cta_button_text.setText(eventCTAButtonBean.getCta_button_title());
                }
                event_cta_button_text.setText(eventCTAButtonBean.getCta_button_title());
                if (!StringUtils.isBlank(eventCTAButtonBean.getCta_button_image())){
                    Glide.with(this.getActivity()).load(eventCTAButtonBean.getCta_button_image()).into(event_cta_button_bg_image);
                }
            }else{
                eventCTAButton.setVisibility(View.GONE);
            }

            // The web view is initialised before the content filter list is requested.
            initializeWebView();
            requestContentFilterList();
        }
        executePendingOnActivityResult();
    }

    /**
     * Starts the home loads: CTA list, forum first page, carousel feeds when enabled, featured
     * feeds, and the HTML widget when enabled. When the carousel or widget is disabled, its layout
     * is hidden instead, so findViews must already have bound carousalViewLayout and
     * mHtmlWidgetLayout.
     */
    private void executePendingOnActivityResult() {
        requestCTAButtonList();
        RestContext.loadForumFirstPageResponse();
        if(isCarouselShown) {
            requestHomeScreenCarouselFeeds();
        }else{
            carousalViewLayout.setVisibility(View.GONE);
        }
        requestFeaturedFeeds();

        if (isHTMLWidgetVisible) {
            loadHtmlWidget();
        } else {
            mHtmlWidgetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;

        // Lock state is updated on every resume, before either branch runs.
        updateLockContent();

        // The flag is cleared before refreshPage, so each request to refresh produces only one
        // refresh.
        if (doRefreshOnResume) {
            doRefreshOnResume = false;
            refreshPage();
        } else {
            // Repeats the action bar choice from onCreate, since another screen may have changed
            // it.
            if(Constants.IS_TAB_BAR_ENABLED){
                ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity, true);
                ActionBarUtils.show(mBaseActivity);
            }else {
                ActionBarUtils.hide(mBaseActivity);
            }

            // The user status header is shown only when client, home_screen and user_status_bar
            // all exist and the bar is enabled.
            if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getHome_screen()!= null &&
                    AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar()!= null &&
                    AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar()) {
                showRequriedView();
            }else{
                layoutTopHeader.setVisibility(View.GONE);
            }
            // Sliding restarts on every normal resume.
            mCarousalView.startAutoSliding();

            // The saved card id is trimmed and removed from prefs before the request, so each
            // saved id is fetched and opened once even if the request fails.
            if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn())) {
                showProgressDialog(R.string.dialog_msg_wait);
                String Card_ID = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn().trim();
                ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();
                RestContext.getSingleCardAsync(Card_ID, getActivity(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response apiResponse) {
                        // The progress dialog is dismissed first, for both success and failure.
                        dismissProgressDialog();
                        // A successful response is cast to SingleCard; a success with no card
                        // opens nothing and shows no message.
                        if (apiResponse != null && apiResponse.isSuccess()) {
                            SingleCard singleCard = (SingleCard) apiResponse;
                            if (singleCard.getCard() != null) {
                                NewsFeedItem feedItem = singleCard.getCard();
                                openFeedActivity(feedItem);
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                        }


                    }
                });
            }
        }
    }
}
