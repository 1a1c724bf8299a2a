/*
 * Holds the state and widgets of a home screen built from a carousel, CTA buttons, a category
 * grid, a merchandise list, web views and a countdown timer, with flags that track which responses
 * have arrived. The fragment registers itself as the listener for search queries, billing state,
 * merchandise and sub-item clicks, back presses and in-app unlock results. A broadcast receiver
 * feeds outside events into this state. A purchase-success broadcast updates the carousel and CTA
 * entries for the bought product, and a location-change broadcast either refreshes the page at
 * once or marks it for refresh on resume.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.CategoryAdapter;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.ui.widget.ExpandableHeightGridView;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MessageBoardTopic;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ecourse.ui.activity.CoursesHomeActivity;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadListActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TopicListActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import androidx.core.app.NotificationManagerCompat;
import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.EventCTAButtonBean;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ImageHelper;
import java.text.DecimalFormat;
import java.util.Arrays;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.http.SslError;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import java.util.UUID;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRight;
import java.util.Calendar;

/**
 * Implements six listener interfaces, so one instance handles every one of those callbacks and
 * they all read and write the same fields below.
 */
public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener,
        OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener,
        ContentAccessUtil.IapUnlockCallback {

    private static final String SEND_PURCHASE_DETAIL = "SEND_PURCHASE_DETAIL.homefragment";
    /**
     * These two request codes have different values, so a result can be matched to the request
     * that started it.
     */
    private static final int REQUEST_CODE_OPEN_ID = 23;
    private static final int REQUEST_CODE_LOGIN = 36;
    /**
     * Used for guest warnings, the location dialog, forum screens and search; like mActivity it
     * must be non-null when a tap arrives.
     *
     * Cast once in onCreate and used for the action bar helpers and for opening the profile.
     *
     * Host activity for dialogs, progress spinners and guest checks; it must be set before any popup
     * or unlock method runs.
     *
     * Host activity for URL opening, web views, the guest-user check and warning dialogs in
     * onCardClicked. It must be set before comic, social, product, audio or challenge cards are
     * tapped, because those branches dereference it.
     */
    private BaseActivity mBaseActivity;
    // Carousal
    private CarousalView mCarousalView;
    private List<CustomSku> mskus;
    /**
     * Bound in findViews to R.id.root_layout.
     */
    private View rooLayout;
    private View divider;
    private TextView mSupporterMinLevelTxt;
    private View mHtmlWidgetLayout;
    private LinearLayout layoutGuestUser;
    /**
     * Written by the pager adapter's getCount and read by its getItem, so it reflects the page
     * count of the last getCount call.
     */
    private int mNumPages;
    /**
     * Strings of the last known location; null until a fix exists, and left at their previous
     * values when a later read returns no location.
     *
     * Shared by both request methods and never reset, so when no location is available the last
     * known coordinates (or null on the first call) are sent.
     */
    String latitude = null;
    String longitude = null;
    /**
     * Used as the Context for the tab-feed intent, mail client and URL opening; it is dereferenced
     * without a null check.
     *
     * Used as the context for app preferences when a search is submitted.
     *
     * Context for the FeaturedFeedActivity intent built in launchFeedTopic.
     */
    private Activity mActivity;
    private WebView mWebview;
    /**
     * Second WebView that receives the widget again, at a measured scale, when the first load
     * could not get a width from the markup.
     */
    private WebView mWebviewForPercent;
    /**
     * Attached to the carousel's parent layout in findViews, so it shares the carousel's area.
     */
    private CountDownTimerView countDownTimerView;
    // Title Bar
    private RelativeLayout layoutTopHeader;
    /**
     * The timer and the task below always change together: a new product response finishes the old
     * task and cancels the old timer before creating both again.
     */
    private Timer timer;
    /**
     * Carousel response held back while SKU details for its unpurchased products are fetched.
     */
    private NewsFeedResponse pendingCarousalListData;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    /**
     * Indexed by the same layout positions as the rows of recyclerViewMerchandise, so
     * updateLockContent bounds-checks the index before using it.
     *
     * Holds the cards from the latest successful product response; stays null until the first one
     * arrives.
     */
    private List<NewsFeedItem> newsFeedItems = null;
    private RelativeLayout carousalViewLayout;
    /**
     * Counts passed to the host activity's home-icon logic; feedtopicListSize is computed from the
     * featured feed response.
     */
    private int shortcutListSize;
    private int feedtopicListSize;
    private View mViewPagerLayout;
    private ImageView mViewPagerLayoutBg;
    private ImageView mProfileImage;
    private TextView mUserPointsTxt;
    private TextView mUserPoints;
    private View topProfileStatus;
    private View layoutRegisteredUser;
    private ProgressBar progressLevel;
    private TextView mReachedMaxLevelText;
    // profileInfo UI
    private TextView mSupporterMaxLevelTxt;
    private TextView textviewUpgradeLevel;
    private ExpandableHeightGridView gridviewCategories;
    private RoundedImageView event_cta_button_bg_image;
    private TextView event_cta_button_text;
    private ImageView statusBarBg;
    private RelativeLayout eventCTAButton;
    /**
     * Replaced with a new empty list each time findViews runs, and that same instance is passed to
     * the CategoryAdapter that fills the category grid.
     */
    private ResponseList<CTAButtonBean> listCTAButton;
    /**
     * Carousel cards searched first when a product purchase is applied; null until assigned, in
     * which case the carousel search is skipped.
     *
     * Carousel cards that updateCarousalData scans to mark a purchased product; it must be non-null
     * before that call.
     */
    private ArrayList<NewsFeedItem> listCarousalCards;
    private CategoryAdapter categoryAdapter;
    private ViewPagerCustom mViewPager;
    /**
     * Holds the value returned by AppUtils.showSubscription; the "subs" CTA branch is the only
     * place in this listener that writes it.
     *
     * When true at onStart, the user is refreshed once and the flag is cleared, so the refresh
     * does not repeat on later starts.
     */
    private boolean isOpenUrl;
    private ImageView imageviewHeaderDc;
    /**
     * Passed unchanged, with shortcutListSize, to makeVisibleHomeIcon once both response flags are
     * true.
     *
     * Set after the first progress animation, so later updateUI calls only set the progress value
     * and do not animate again.
     */
    private boolean doHaveMainFeed, mIsProgressAnimated;
    /**
     * Product IDs from the latest carousel response that have no entry in the purchased-items map.
     */
    private ArrayList<String> listProductIdsOfCarousal;
    /**
     * Product ids of unpurchased card buttons; fetchSkuDetail appends the VIP SKU ids to this same
     * list.
     */
    private ArrayList<String> listProductIdsOfCTA;
    /**
     * Starts as an empty list rather than null, so it can be added to before any other setup runs.
     *
     * Menu indices that were already hidden when search expanded; rebuilt on every expand and read
     * on collapse and close so those items stay hidden.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    /**
     * Evaluated once, during field initialization. Each fragment instance therefore keeps its own
     * token for its whole lifetime, and a new instance gets a new one.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * Starts empty, so it is never null, even before any SKU lookup has run.
     *
     * Product ids for which no SKU was found; fetchSkuDetailAgain logs this list.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private RecyclerView recyclerViewMerchandise = null;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Random tag set at the start of each carousel request; a worker thread compares its captured
     * copy against this field and drops its result if a newer request has replaced the tag.
     */
    private String requestTag;
    private Button buttonLogin;
    private Button buttonRegister;
    private ProgressBar carousalProgressBar;
    /**
     * Becomes true once a scale has been chosen, either from the markup or from the first
     * onPageFinished, so the bitmap measurement runs at most once per flag reset.
     */
    private boolean isAlreadyCalculated;
    /**
     * Set when the CTA response arrives, on success or failure; together with
     * isFeedTopicResponrecieve it gates the call to makeVisibleHomeIcon, which needs both.
     *
     * Readiness flags for the home icon: it is updated only when both the CTA and feed-topic flags
     * are true, and doHaveMainFeed is true unless the response asks to hide the main feed.
     */
    private boolean isCTAButtonResponserecieve;
    private boolean isCalledFromCTAButton;
    private boolean isCalledFromCarouselFeeds;
    private boolean isFeedTopicResponrecieve;
    /**
     * Set to true by fetchSkuDetailAgain.
     */
    private boolean isFetchingSkuDetailAgain;
    private TextView mRegisterText;
    private CScrollView mScrollView;
    //Measure time
    /**
     * Set when a carousel request thread starts, before the access-token lookup.
     */
    private long startTime;
    private TextView textview_lifetime;
    /**
     * Set to true by the receiver when a location change arrives while isInBackground is true. It
     * records that a refresh is owed but has not yet been done.
     *
     * One-shot flag read in onResume: when true it is cleared and refreshPage runs instead of the
     * normal action bar, header, carousel and saved-card steps.
     */
    private boolean doRefreshOnResume = false;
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
     * When non-null, onDestroy cancels and purges timer and then calls finishTask on this task.
     */
    private SaleTimerTask customRunnable = null;
    private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
    /**
     * A value of -1 means no position is set, because RecyclerView adapter positions start at 0.
     *
     * Adapter layout position of the merchandise row whose lock state must be rechecked; -1 means
     * nothing is pending.
     *
     * Set to -1 until a buy-now tap records the tapped index.
     */
    private int updateBuyNowPosition = -1;

    // Reacts to completed purchases and significant location changes
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        // Only two actions are handled: a product purchase success and a significant location
        // change. Any other action falls through both branches and is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                // The purchased product id is taken from the intent extra. It is first added to
                // the purchased list and only then used to update the carousel and CTA, and both
                // steps use the same id.
                String productid = intent.getStringExtra("purchase_product_id");
                addPurchasedProductInPurchasedList(productid);
                updateCarousalAndCTAForPurchasedProduct(productid);
            } else if (intent.getAction() != null
                    && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
                // Defer the refresh until the fragment is resumed
                if (isInBackground) {
                    // While the fragment is in the background, the refresh is only flagged here,
                    // so no page reload runs for a screen that is not visible.
                    doRefreshOnResume = true;
                } else {
                    // While the fragment is in the foreground, the page is refreshed at once for
                    // the new location.
                    refreshPage();
                }
            }
        }
    };

    /*
     * Handles taps on home-screen call-to-action buttons by opening the screen, dialog, link or
     * service that matches each button's type string. The fragment keeps one listener object that
     * receives a CTAButtonBean. The listener first drops buttons whose attached card the user may not
     * see or that the gender firewall blocks, then records an interaction event, then checks
     * button_type against a long if-else chain. Many branches share one guest gate: a guest tapping a
     * button restricted by age or gender gets the activity's guest warning instead of the action.
     * Intents and dialogs go through mActivity and mBaseActivity, so both must be set before any tap
     * arrives.
     *
     * Implements several callback interfaces so the fragment itself can be registered as the listener
     * for search queries, billing state, merchandise taps, the back button, sub-item clicks and
     * in-app-purchase unlocks.
     */

    /**
     * A single listener handles every CTA type, so supporting a new type means adding another
     * branch to the chain below; a type with no branch still gets its analytics call and nothing
     * else.
     */
    private CategoryAdapter.OnCTAButtonClickListener onCTAButtonClickListener = new CategoryAdapter.OnCTAButtonClickListener() {
        @Override
        public void onCTAButtonClick(CTAButtonBean ctaButtonBean) {
            // A null bean or an empty type is ignored silently, and this guard is also what keeps
            // the many getButton_type().equalsIgnoreCase calls below from throwing on null.
            if (ctaButtonBean != null && !TextUtils.isEmpty(ctaButtonBean.getButton_type())) {

                // A button with no card skips this check. When a card is attached and AppUtils
                // reports it unavailable to the user, the tap ends here with no analytics.
                if (ctaButtonBean.getCard()!=null && !AppUtils.isAvailableToUser(getBaseActivity(), ctaButtonBean.getCard())) {
                    return;
                }
                // The firewall check runs before the analytics call, so blocked taps show the
                // warning but are never counted.
                if (new Filters().new GenderFireWallFilter().isCardRestrictedByGenderFirewall(ctaButtonBean)){
                    showWarningDialog(getString(R.string.you_can_not_access_this_content));
                    return;
                }

                // Counted after both access checks and before dispatch, so it also covers unknown
                // types and branches that later return early, such as a "card" button whose card
                // fails validation.
                TammAnalyticsManager.callCtaInteractionAnalytics(ctaButtonBean.getId());

                // Type matching is case-insensitive, so "RL" and "rl" take the same branch. A
                // branch with an extra condition, like "ft" needing a featured feed, lets a
                // failing button fall through every later branch and do nothing.
                if (ctaButtonBean.getButton_type().equalsIgnoreCase("rl")) {
                    // Both parts must hold to block: a guest on an unrestricted button, or a
                    // signed-in user on a restricted one, goes straight to the action. The boolean
                    // returned by checkGuestUserWithWarning is ignored in these gated branches.
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        mBaseActivity.showLocationDialog();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ek")) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        showEmojiKeyBoardPopup();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ct")) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        // When the tab bar flag is off, a "ct" button does nothing after the
                        // analytics call.
                        if (Constants.IS_TAB_BAR_ENABLED) {
                            //Open relevant tab.
                            String tabName = ctaButtonBean.getContent_type();
                            Intent intent = new Intent(mActivity, FeedActivity.class);
                            // String.valueOf turns a null content type into the text "null", so
                            // the extra is always a non-null string.
                            intent.putExtra("TAB_NAME", String.valueOf(tabName));
                            intent.putExtra("extra_from_class", HomeActivity.class.getName());
                            intent.putExtra("ct_btn_type", true);
                            mActivity.startActivity(intent);
                        }
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("el")) { // el-> external link
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        // Only links that start with "mailto:" go to the mail client; any other
                        // link, including a blank one, goes to openUrl.
                        if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url()) && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                            AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
                        } else {
                            // The bundle stays null unless custom headers are enabled for this
                            // button.
                            Bundle b = null;
                            if (ctaButtonBean.isCustom_header()) {
                                b = new Bundle();
                                // Whenever isCustom_header is true, getCustom_header_setting must
                                // return non-null, because it is dereferenced three times with no
                                // check.
                                b.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                                b.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                                b.putString("user_header_key", ctaButtonBean.getCustom_header_setting().getHeader_user_filed());
                            }
                            // The third argument is the inverse of the browser flag:
                            // use_external_browser true passes false, and false passes true.
                            AppUtils.openUrl(mActivity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, b);
                        }
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mp")) { // mp -> markdown page
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        // The markdown body is passed where a link goes, together with title, a
                        // CSS type of 0 and the button's colours.
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_page_title", ctaButtonBean.getIc_title());
                        bundle.putInt("extra_css_type", 0);
                        bundle.putString("extra_bg_color", ctaButtonBean.getIc_background_color());
                        bundle.putString("extra_font_color", ctaButtonBean.getIc_text_color());
                        // The boolean arguments here are true, false, while the external-link
                        // branch passes the inverted browser flag and true.
                        AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true, false, bundle);
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
                    // The "card" branch has no guest gate; it needs a card that RestContext
                    // accepts as valid for groups, otherwise it returns silently.
                    NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
                    if (newsFeedItem == null || !RestContext.isCardValidateAsGroups(newsFeedItem)) {
                        return;
                    }
                    onCardClicked(newsFeedItem);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ar")) {
                    // AR buttons take no action here
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ft") && ctaButtonBean.getFeatured_feed() != null) {
                    // The view event is sent before the access check, so attempts that
                    // userHasAccess then refuses are still recorded.
                    AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
                    if (!userHasAccess(ctaButtonBean.getFeatured_feed())) {
                        return;
                    }
                    launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(), ctaButtonBean.getFeatured_feed().getName());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("la")) {
                    // Depends on a build-wide flag; when it is off the user gets the same warning
                    // as the "ge" branch.
                    if (Constants.IS_AAP_ENABLED) {
                        launchAAPTopic(ctaButtonBean.getAap_screen());
                    } else {
                        showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ge")) {
                    // Needs both the build flag and the client's genre setting; either one off
                    // shows the warning.
                    if (Constants.IS_AAP_ENABLED && AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
                        launchAAPGener();
                    } else {
                        showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sl") || ctaButtonBean.getButton_type().equalsIgnoreCase("ml")) {

                    // Exceptions from the launch calls are only printed, so a failure leaves the
                    // user on the home screen with no message.
                    try {
                        // A feed item id of 0 opens a list instead of an item: "ml" passes 2 to
                        // ShowsListActivity.start and "sl" passes 1.
                        if (ctaButtonBean.getFeed_item_id() != 0) {

                            // A nonzero id with no card opens nothing and only logs.
                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                // Concatenating a null card always logs the text "card not null".
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            if (ctaButtonBean.getButton_type().equalsIgnoreCase("ml")) {
                                ShowsListActivity.start(getActivity(), ShowsListActivity.MOVIES_TYPE);
                            } else {
                                ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("me")) {
                    try {
                        // Same item-or-list rule as above, but a zero id always passes 2.
                        if (ctaButtonBean.getFeed_item_id() != 0) {

                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            ShowsListActivity.start(getActivity(), ShowsListActivity.MOVIES_TYPE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("se") || ctaButtonBean.getButton_type().equalsIgnoreCase("ep")) {
                    try {
                        // For "se" and "ep" a zero id passes 1, matching "sl".
                        if (ctaButtonBean.getFeed_item_id() != 0) {

                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                                ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("subs")) {
                    // Subscription, share-location and schedule buttons have no guest gate.
                    isOpenUrl = AppUtils.showSubscription(getBaseActivity());

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sml")) {
                    // Passes the button's title and location accuracy straight to the
                    // share-location screen.
                    ShareLocationActivity.start(getActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sc")) {
                    startActivity(new Intent(getActivity(), ScheduleBuilderHomeActivity.class));

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.USER_SEARCH.getCtaType())) {
                    try {
                        // Here the guest check's return value is the gate: search opens only when
                        // it returns true.
                        if (mBaseActivity.checkGuestUserWithWarning()) {
                            ApplicationPager.openSearchActivity(mBaseActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FORUM_CTA.getCtaType())) {
                    // TextUtils.isEmpty also returns true for null, so the label test comes down
                    // to non-empty. With a label, the forum screen opens with the CTA flag;
                    // without one, openForumScreen1 runs only if the whole-forum lock check
                    // returns true.
                    if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                        // Clears the from-login flag before the forum is launched from here.
                        SharedPref.getInstance(mBaseActivity).setFromLogin(false);
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_COMMUNITY);
                        Intent intent = new Intent(mBaseActivity, ForumActivity.class);
                        intent.putExtra(getString(R.string.is_from_cta_forum), true);
                        mBaseActivity.startActivity(intent);
                    } else {
                        if (AppUtils.checkIfEntireForumIsLocked(getActivity(), mBaseActivity)) {
                            AppUtils.openForumScreen1(mBaseActivity);
                        }
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.MESSAGEBOARD_CTA.getCtaType())) {
                    // Same label test as the forum branch, but a missing label opens the topic
                    // list instead.
                    if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                        AppUtils.openForumScreen(mBaseActivity);
                    } else {
                        Intent intent = new Intent(mBaseActivity, TopicListActivity.class);
                        intent.putExtra(getString(R.string.is_from_cta_messageboard), true);
                        mBaseActivity.startActivity(intent);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.MESSAGEBOARDTOPIC_CTA.getCtaType())) {
                    MessageBoardTopic messageBoardTopic = ctaButtonBean.getMessageBoardTopic();
                    if (messageBoardTopic != null) {
                        String messageTitle = messageBoardTopic.getTitle();
                        String messageID = messageBoardTopic.getSlug();
                        // The slug travels through SharedPref while only the title rides in the
                        // intent, so the preference must be written before startActivity.
                        SharedPref.getInstance(getContext()).setSlugValue(messageID);
                        Intent intent = new Intent(getContext(), ThreadListActivity.class);
                        intent.putExtra(getString(R.string.title), messageTitle);
                        intent.putExtra(getString(R.string.is_from_cta_topic_btn), true);
                        startActivity(intent);
                    } else {
                        // A null topic only prints to standard output and opens nothing.
                        System.out.println("MessageBoardTopic is null");
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.ALL_FEED_CTA.getCtaType())) {
                    AppUtils.openFeedScreen(mBaseActivity);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_SINGLE_PLAYLIST.getCtaType()) || ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_MULTIPLE_PLAYLIST.getCtaType())) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        // With no network connection the tap does nothing and shows no message.
                        if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                            ArrayList<String> list = new ArrayList<>();
                            // Multiple-playlist buttons pass mode 1 with every playlist id; single
                            // buttons pass mode 0 with one id. An empty list or blank id shows the
                            // same warning.
                            if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_MULTIPLE_PLAYLIST.getCtaType())) {
                                if (ctaButtonBean.getSpotify_playlists() != null && ctaButtonBean.getSpotify_playlists().size() > 0) {
                                    list.addAll(ctaButtonBean.getSpotify_playlists());
                                    SpotifyService.INSTANCE.authenticateSpotify(1, list);
                                } else {
                                    showWarningDialog("No playlist is added yet.");
                                }
                            } else {
                                if (!TextUtils.isEmpty(ctaButtonBean.getPlaylistId())) {
                                    list.add(ctaButtonBean.getPlaylistId());
                                    SpotifyService.INSTANCE.authenticateSpotify(0, list);
                                } else {
                                    showWarningDialog("No playlist is added yet.");
                                }
                            }
                        }
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FAVORITE_CTA.getCtaType())) {
                    // Uses the fragment's own guest check rather than the activity's, and goes on
                    // only when it returns true.
                    if (checkGuestUserWithWarning()) {
                        // Null guest settings open favorites; the warning appears only when
                        // settings exist and show_favorite is false.
                        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && !AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {
                            showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                        } else {
                            ApplicationPager.openMyActivityWithDesiredTab(getActivity(), getString(R.string.favorites));
                        }
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mgs")) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        ApplicationPager.openGroupActivity(getActivity());
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("elp")) {
                    // Opens the schedule event screen for the button's schedule builder id, with
                    // no guest gate.
                    ApplicationPager.openScheduleEventActivity(getBaseActivity(), ctaButtonBean.getScheduleBuilderId());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("clp")) {
                    startActivity(new Intent(getActivity(), CoursesHomeActivity.class));
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cdp")) {
                    // A null course id shows a toast instead of checking course status.
                    if (ctaButtonBean.getCourseId()!=null) {
                        getCheckCourseStatus(ctaButtonBean.getCourseId());
                    }else {
                        Toast.makeText(getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("rys")) {
                    // Guests get a two-button dialog instead of the business lookup; only
                    // signed-in users reach getBusinessDetails.
                    if (AppSession.getInstance().getMainUser().isGuest()) {
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                                getString(R.string.client_name),
                                getString(R.string.message_want_to_register_business),
                                "ButtonDialogFragment");
                        builder.addButton("cancel", getString(R.string.button_cancel));
                        builder.addButton("ok", getString(R.string.text_login));
                        builder.setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                // Switching on a String throws if action is null. "cancel" closes
                                // without effect, and "ok" runs the guest check again.
                                switch (action) {
                                    case "cancel":
                                        break;
                                    case "ok":
                                        checkGuestUserWithWarning();
                                        break;
                                }
                            }
                        }).showDialog(getBaseActivity());

                    } else {
                        // check for business details
                        AppSession.getInstance().setISFromCTA(true);
                        // The CTA flag is set before the lookup, the same order the directory
                        // branches below use.
                        getBusinessDetails();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cdb")) {
                    // open business directory
                    AppSession.getInstance().setISFromCTA(true);
                    // Business and event directories open the same activity; only the "Type" extra
                    // tells them apart.
                    Intent mIntent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
                    mIntent.putExtra("Type", "Business");
                    startActivity(mIntent);

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cde")) {
                    // open event directory
                    AppSession.getInstance().setISFromCTA(true);
                    Intent mIntent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
                    mIntent.putExtra("Type", "Event");
                    startActivity(mIntent);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("blbc")) {
                    // open business by category id and subcategory id
                    AppSession.getInstance().setISFromCTA(true);
                    // Business and event category lookups share getCategories, with the type
                    // string and that type's category and subcategory ids.
                    getCategories("Business", ctaButtonBean.getBusiness_category_id(), ctaButtonBean.getBusiness_sub_category_id());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("elbc")) {
                    // open events by category id and subcategory id
                    AppSession.getInstance().setISFromCTA(true);
                    getCategories("Event", ctaButtonBean.getEvent_category_id(), ctaButtonBean.getEvent_sub_category_id());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ptf")) {
                    // The last branch; any type not matched above falls through with only the
                    // analytics call recorded.
                    startActivity(new Intent(getActivity(), PortfolioExplorerActivity.class));
                }
            }
        }

    };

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

    /*
     * Drives the home screen's header area: it themes the user status bar and the feed-topics box from
     * CMS settings held in AppSession, and shows the user's level, coin count and progress toward the
     * next level. Each colour is parsed from a CMS string, with a hard-coded fallback used when
     * parsing fails. updateUI matches the user's level against a four-entry string-array resource to
     * find the next level, and reads the level thresholds from the client held by AppDelegate. The
     * lifecycle hooks refresh the user after a URL was opened, collapse search and stop carousel
     * sliding on pause, and release the receiver and sale timer on destroy.
     */

    /**
     * Re-runs the lock check for the one pending row, passing the holder's lock layout the feed
     * item at the same position. A row that is not currently laid out gives a null holder and is
     * skipped, but the position is still reset, so it is not retried. An exception, such as a
     * failed cast, is printed and leaves the position pending.
     */
    private void updateLockContent() {
        if(updateBuyNowPosition!=-1) {
            try {
                // findViewHolderForLayoutPosition returns null for rows that are not laid out; the
                // cast assumes the row at this position uses EventsViewHolder.
                MerchandiseHomeScreenAdapter.EventsViewHolder holder = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerViewMerchandise.findViewHolderForLayoutPosition(updateBuyNowPosition);
                if(newsFeedItems != null && updateBuyNowPosition < newsFeedItems.size()) {
                    NewsFeedItem feedItem = newsFeedItems.get(updateBuyNowPosition);

                    if(holder != null) {
                        LockLayout lockLayout = (LockLayout) holder.locked_layout;
                        lockLayout.checkLockCondition(feedItem);
                    }
                }
                updateBuyNowPosition = -1;
            }catch (Exception e ) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isOpenUrl) {
            AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
        // Collapsing the search action view means the screen does not come back with search still
        // expanded.
        if(searchMenuItem!=null)searchMenuItem.collapseActionView();
        // Stops the carousel from advancing while the fragment is not in the foreground.
        mCarousalView.stopAutoSliding();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the failure is logged instead of crashing teardown.
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
        }catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        try {
            // cancel stops further runs of the timer and purge drops the cancelled tasks from its
            // queue; the timer is only touched when a task exists.
            if (customRunnable != null) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Updates the status bar (logo, login/register buttons, level and points) to the theme
     * configured in the CMS on the ObvoMexClient object
     */
    private void updateStatusBarTheme() {

        // Expects the client, its home screen and its user status bar to be present; the logo is
        // shown only when the CMS gives a non-blank URL.
        USBBean bean = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();
        if(!StringUtils.isBlank(bean.getUsb_logo())) {
            imageviewHeaderDc.setVisibility(View.VISIBLE);
            ImageHelper.displayHomeAvatarImage(bean.getUsb_logo(), imageviewHeaderDc);
        } else {
            imageviewHeaderDc.setVisibility(View.GONE);
        }
        // Color.parseColor throws on null or unrecognised strings, so every CMS colour below is
        // parsed inside a try with its own default.
        @ColorInt int color = Color.parseColor("#D3D3D3");

        try {
            color = Color.parseColor(bean.getLogin_font_color());
            buttonLogin.setTextColor(color);
            buttonRegister.setTextColor(color);
        } catch (Exception ignored) {
            buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
            buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // The first font colour styles the level labels; if it cannot be parsed, they stay light
        // grey.
        @ColorInt  int firstColor =  Color.parseColor("#D3D3D3");

        try {
            firstColor =  Color.parseColor(bean.getFirst_font_color());
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        mSupporterMinLevelTxt.setTextColor(firstColor);
        mSupporterMaxLevelTxt.setTextColor(firstColor);
        mReachedMaxLevelText.setTextColor(firstColor);

        // If the second font colour fails to parse (for example "#12"), only the register text
        // turns black, while points, upgrade and lifetime texts keep the grey default.
        @ColorInt  int secondColor = Color.parseColor("#A9A9A9");
        try {
            secondColor =  Color.parseColor(bean.getSecond_font_color());
            mRegisterText.setTextColor(secondColor);
        } catch (Exception e) {
            mRegisterText.setTextColor(Color.BLACK);
        }

        mUserPoints.setTextColor(secondColor);
        textviewUpgradeLevel.setTextColor(secondColor);
        mUserPointsTxt.setTextColor(secondColor);
        textview_lifetime.setTextColor(secondColor);

        int loginColor = Color.parseColor("#555555");
        try {
            loginColor = Color.parseColor(bean.getLogin_button_color());
        }catch (Exception ignore){}

        int registerColor = Color.parseColor("#555555");
        try {
            registerColor = Color.parseColor(bean.getRegister_button_color());
        }catch (Exception ignore){}

        buttonLogin.setBackgroundColor(loginColor);
        buttonRegister.setBackgroundColor(registerColor);

        // The fill colour and texture are used only in the no-background-image branch below.
        int fillColor = Color.parseColor("#FFFFFF");
        int borderColor = Color.parseColor("#A9A9A9");
        boolean enableTexture = bean.isUsb_apply_texture();
        try {
            fillColor = Color.parseColor(bean.getUsb_fill());
        } catch (Exception e) {}

        try {
            // A border of 0 (transparent) is used when outlining is off; if outlining is on but
            // the border string is invalid, the grey default remains.
            borderColor = bean.isUsb_outline_color()?Color.parseColor(bean.getUsb_border()):0;
        } catch (Exception e) {}

        Drawable drawable = null;
        if(enableTexture) {
            drawable = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);
        }


        // With a background image, it is loaded into statusBarBg and the header's own colour is
        // cleared. Without one, the image view is hidden and the header is painted with the fill,
        // border and optional texture.
        if(!StringUtils.isBlank(bean.getUsb_bg_image())) {
            Glide.with(getActivity()).load(bean.getUsb_bg_image()).into(statusBarBg);
            if(bean.isUsb_outline_color()) {
                // The padding equals the stroke width in pixels, converted from a dip resource, so
                // the border drawable shows as a ring of that width around the image.
                int paddingPixel = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                statusBarBg.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                statusBarBg.setBackground(AppUtils.getFillDrawable(mBaseActivity,0, borderColor,null));
            }
            layoutTopHeader.setBackgroundColor(0);
        } else {
            statusBarBg.setVisibility(View.GONE);
            layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity, fillColor, borderColor, drawable));
        }

        // The progress foreground reuses the first font colour, with light grey as the default.
        @ColorInt int progressColor = Color.parseColor("#D3D3D3");
        // secondColor is reset here so the earlier font colour does not carry into the progress
        // background, which comes from the CMS primary colour.
        secondColor = Color.parseColor("#A9A9A9");
        try {
            progressColor = Color.parseColor(bean.getFirst_font_color());
        } catch (Exception ignore) {}
        try {
            secondColor =  AppUtils.getObvomexPrimaryColorCms(getActivity());
        } catch (Exception ignore) {}
        AppUtils.setProgressDrawable(progressLevel, progressColor, secondColor );
    }

    /** Updates the feed topics outer box theme upon CMS Configuration **/
    private void updateFeedTopicsTheme() {
        FTThemeBean themeBean = AppSession.getInstance().getFtThemeBean();
        int fillColor = Color.parseColor("#FFFFFF");
        int borderColor = Color.parseColor("#A9A9A9");

        // With no theme bean, the method returns and leaves the box unstyled.
        if(themeBean == null) {
            return;
        }

        // A null fill is skipped, not parsed, so the white default stays.
        if(themeBean.getFtBoxFill()!=null) {
            try {
                fillColor = Color.parseColor(themeBean.getFtBoxFill());
            } catch (Exception e) {
            }
        }

        try {
            borderColor = themeBean.isFt_box_outline_color()?Color.parseColor(themeBean.getFtBoxBorder()):0;
        } catch (Exception e) {
        }

        Drawable drawable = null;
        // The texture needs the activity as context, so it is skipped when mBaseActivity is null.
        if(themeBean.isFtApplyTexture() && mBaseActivity!=null) {
            drawable = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);
        }

        // Same two branches as the status bar, wrapped in one catch. A failure partway through
        // silently leaves the box partly styled.
        try {
            if (!StringUtils.isBlank(themeBean.getFt_box_bg_image())) {
                mViewPagerLayout.setBackgroundColor(0);
                if(themeBean.isFt_box_outline_color()) {
                    int paddingPixel = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                    mViewPagerLayoutBg.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                    mViewPagerLayoutBg.setBackground(AppUtils.getFillDrawable(mBaseActivity,0, borderColor,null));
                }
                Glide.with(getActivity()).load(themeBean.getFt_box_bg_image()).into(mViewPagerLayoutBg);
            } else {
                // No image: the image view is hidden and the layout itself carries fill, border
                // and texture.
                mViewPagerLayoutBg.setVisibility(View.GONE);
                mViewPagerLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, fillColor, borderColor, drawable));
            }
        } catch (Exception e) {}

    }

    /** Update UI elements such as Status Bar, Level metres, User point with new values **/
    private void updateUI(MainUser selectedUser) {
        // Nothing is updated without a client or user, or once isAlive reports false.
        if(AppDelegate.getInstance().getObvomexClient() == null || selectedUser==null) return;
        if(!isAlive()) return;

        // Signed-in users on a client with coins disabled get the whole status panel hidden;
        // guests still see it.
        if(!selectedUser.isGuest() && AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            if(topProfileStatus != null) {
                topProfileStatus.setVisibility(View.GONE);
                return;
            }
        }
        topProfileStatus.setVisibility(View.VISIBLE);

        double calculatedPercentage = 0;
        double currentLevelPercentage = 0;
        double currentScore = 0;
        String calculatedPercentageTxt = "";

        Resources resources = getResources();

        if(selectedUser != null && resources != null){

            // The array must hold at least four levels ordered lowest to highest. A user at entry
            // 0, 1 or 2 gets the next entry as maxLevel, and a user at entry 3 gets an empty
            // maxLevel and the reached-max message. If no entry matches, maxLevel stays empty and
            // label visibility is left unchanged.
            List<String> supportLevelArray = Arrays.asList(getApplicationContext().getResources()
                    .getStringArray(R.array.constant_supportlevel));

            String selectedUserSupportLevel = selectedUser.getLevel();
            String userProfileLevel = AppUtils.getSupporterLevelDisplayForHomeScreen(selectedUserSupportLevel.toLowerCase());

            // Update Avatar
            AppUtils.loadThumbnailImage(mProfileImage, selectedUser.getImgUrl(), selectedUser.getImgFullUrl(), true, false);

            // Update User Level
            mSupporterMinLevelTxt.setText(userProfileLevel.toUpperCase());

            String maxLevel = "";

            if (selectedUserSupportLevel.equalsIgnoreCase(supportLevelArray.get(0))) {
                maxLevel = supportLevelArray.get(1);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (selectedUserSupportLevel.equalsIgnoreCase(supportLevelArray.get(1))) {
                maxLevel = supportLevelArray.get(2);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (selectedUserSupportLevel.equalsIgnoreCase(supportLevelArray.get(2))) {
                maxLevel = supportLevelArray.get(3);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (selectedUserSupportLevel.equalsIgnoreCase(supportLevelArray.get(3))) {
                maxLevel = "";
                mReachedMaxLevelText.setVisibility(View.VISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
                mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, userProfileLevel));

            }

            mSupporterMaxLevelTxt.setText(AppUtils.getSupporterLevelDisplayForHomeScreen(maxLevel.toLowerCase()).toUpperCase());

            //Score
            double score = selectedUser.getScore();

            // Negative scores are clamped to 0 so neither the remaining coins nor the progress can
            // exceed their level span.
            if (score < 0) {
                score = 0;
            }

            currentScore = score;

            AppUtils.adjustEventReach10KPoint(mBaseActivity,score);

            // Update Score and Level Percentage
            if (maxLevel.equalsIgnoreCase(supportLevelArray.get(1))) {

                //bronze
                calculatedPercentage = (AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount() +1) - score;
                // calculatedPercentage holds coins still needed, not a percentage: with a bronze
                // maximum of 999 and score 250, it is (999 + 1) - 250 = 750, and the fraction is
                // 250 / 999 ≈ 0.25.
                progressLevel.setMax(100);
                currentLevelPercentage = score / AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount();
            } else if (maxLevel.equalsIgnoreCase(supportLevelArray.get(2))) {
                //Silver
                calculatedPercentage = (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() + 1) - score;
                // The progress is measured within the level band: with bronze max 999, silver max
                // 4999 and score 2999, the fraction is (2999 - 999) / 4000 = 0.5, shown as 50.
                progressLevel.setMax(100);
                currentLevelPercentage = (score - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount())
                        / (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());

            } else if (maxLevel.equalsIgnoreCase(supportLevelArray.get(3))) {
                //Gold
                calculatedPercentage = (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() + 1) - score;
                progressLevel.setMax(100);
                currentLevelPercentage = (score - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount()) /
                        (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount());

            } else {
                //Gold , Reach Max Level, So set to 100
                progressLevel.setMax(100);
                // 100 becomes 10000 at setProgress, which ProgressBar clamps to the max of 100,
                // giving a full bar.
                currentLevelPercentage = 100;
            }
            
            setTextSizeonUserStatusBar(userProfileLevel.length(),
                    mSupporterMaxLevelTxt.getText().toString().length()
            );
            
            // "#,###" drops decimals with half-even rounding and groups thousands, so 1234.0
            // becomes "1,234".
            DecimalFormat myFormatter = new DecimalFormat("#,###");
            String output = myFormatter.format(calculatedPercentage);

            // The coin label defaults to the string resource in lower case, replaced by the CMS
            // coins name when that is non-blank.
            String coinsName = getString(R.string.label_coins).toLowerCase();
            if(AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            // An empty next-level label means the top level, so a congratulation replaces the
            // "coins to next level" text.
            if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
                calculatedPercentageTxt = output + " " + coinsName.toUpperCase() + " " +
                        getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString();
                textviewUpgradeLevel.setText(calculatedPercentageTxt);

            } else {
                textviewUpgradeLevel.setText(getString(R.string.congrats_text));
            }

            mUserPoints.setText(StringUtils.formatRelativeNumber(currentScore, 1000L, 1));
            mUserPointsTxt.setText(coinsName.toUpperCase());
            // The fraction is scaled by 100 to match the max of 100 set above.
            progressLevel.setProgress((int) (currentLevelPercentage * 100));
            // Only the first update animates the bar; later ones just set the value.
            if (!mIsProgressAnimated) {
                AppUtils.progressBarAnimation(progressLevel, (int) (currentLevelPercentage * 100));
                mIsProgressAnimated = true;
            }
        }
    }

    /*
     * Builds the home screen from three server calls and the current session user. CTA buttons are
     * requested with the user's location, age and gender, filtered, cached and either shown in the
     * category grid or first routed through product-id collection for unpurchased card items; their
     * ham-menu subset plus an optional forum entry sets a shortcut count. An HTML widget is wrapped in
     * a black page and scaled to the screen, either from a pixel width in its markup or by measuring a
     * rendered snapshot and reloading into a second WebView. The header shows a guest or registered
     * layout, refreshing score, level and coins in the background.
     *
     * Implements several listener interfaces, so instances of this fragment receive search,
     * billing-state, merchandise, back-button, sub-item and IAP-unlock callbacks in addition to the
     * screen logic below.
     */

    /**
     * Location is read only while the fragment is alive; otherwise the request goes out with
     * whatever latitude and longitude were stored before.
     */
    private void requestCTAButtonList() {
        if (isAlive()) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            Location currentLocation = homeActivity.getCurrentLoacationObject();
            if (currentLocation != null) {
                latitude = "" + currentLocation.getLatitude();
                longitude = "" + currentLocation.getLongitude();
            }
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();
        String age = null;
        String gender = null;
        // Age and gender are sent only for a registered user; guests and a null user send nulls
        // for both.
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                // formatBirthDate output must match MM/dd/yyyy; an IllegalArgumentException from a
                // non-matching string is not caught in this method.
                DateTime birthdate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                DateTime now = DateTime.now();
                // The age is counted in whole years from the full birth date.
                age = "" + Years.yearsBetween(birthdate, now).getYears();
            }

            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }

        RestContext.getCTAButtonDataAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    gridviewCategories.setVisibility(View.GONE);
                    showResponseError(response);
                } else {
                    // This local shadows the listCTAButton field, which is the list the grid
                    // adapter is notified about in displayCTAButtonData.
                    ResponseList<CTAButtonBean> listCTAButton = (ResponseList<CTAButtonBean>) response;
                    if (listCTAButton != null && listCTAButton.size() > 0) {

                        /*Do not show portfolio*/
                        if (!AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioEnabled()) {
                            ArrayList<CTAButtonBean> tempList = new ArrayList<>();
                            for (CTAButtonBean bean : listCTAButton) {
                                if (!bean.getButton_type().equalsIgnoreCase("ptf")) {
                                    tempList.add(bean);
                                }
                            }
                            listCTAButton.clear();
                            listCTAButton.addAll(tempList);
                        }

                        // The cache receives the filtered list before any card is marked
                        // purchased.
                        SharedPref.getInstance(getActivity()).saveCTAButtonListObject(listCTAButton);

                        listProductIdsOfCTA = getProductIdFromCTAButtonList(listCTAButton);
                        // If any card product is still unpurchased, the list is parked in
                        // pendingCTAButtonBeans with isCalledFromCTAButton set, and the grid is
                        // not filled on this path; otherwise purchased flags are applied and the
                        // grid is shown directly.
                        if (listProductIdsOfCTA.size() > 0) {
                            pendingCTAButtonBeans = listCTAButton;
                            isCalledFromCTAButton = true;
                            fetchSkuDetail(listProductIdsOfCTA);
                        } else {
                            addPurchasedProductsInCTAButtonResponse(listCTAButton);
                            displayCTAButtonData(listCTAButton);
                        }
                    } else {
                        gridviewCategories.setVisibility(View.GONE);

                    }

                    // Shortcuts are built from the filtered list regardless of which display path
                    // was taken, and on failure shortcutListSize keeps its earlier value.
                    ResponseList<CTAButtonBean> shortcutList = new ResponseList<>();
                    if (listCTAButton != null && listCTAButton.size() > 0) {
                        for (CTAButtonBean bean : listCTAButton) {
                            if (bean.isInclude_in_ham_menu()) {
                                shortcutList.add(bean);
                            }
                        }
                    }

                    // The forum entry is added before counting, so it is included in
                    // shortcutListSize.
                    addForumInCTA(shortcutList);
                    shortcutListSize = shortcutList.size();
                }

                // Set on both success and failure, so the home icon can still be made visible
                // after a failed request.
                isCTAButtonResponserecieve = true;

                if (mBaseActivity != null) {
                    if (isCTAButtonResponserecieve && isFeedTopicResponrecieve) {
                        if (isAlive()) {
                            ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feedtopicListSize, shortcutListSize);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends a forum button only when the fragment is alive and the client config enables the
     * forum in the ham menu.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> shortcutList) {
        if (isAlive()) {
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (obvomexClient != null && obvomexClient.isShow_forum_ham_menu()) {

                /*Forum information*/
                CTAButtonBean forumButtonBean = AppUtils.getCTAButtonObjectForForum(getActivity(), obvomexClient.getShow_forum_ham_image());
                shortcutList.add(forumButtonBean);
            }
        }
    }

    /**
     * Marks each card whose product id is a key of the purchased map; nothing changes when either
     * the list or the map is null.
     */
    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> data) {
        HashMap<String, CustomSku> purchasedProductMap = InAppItemsBean.getInstance().getPurchasedItems();

        if (data != null && purchasedProductMap != null)
            for (CTAButtonBean object : data) {
                NewsFeedItem card = object.getCard();
                if (card != null) {
                    if (!TextUtils.isEmpty(card.getProductId()) && purchasedProductMap.containsKey(card.getProductId())) {
                        card.setPurchased(true);
                    }
                }
            }
    }

    /**
     * Appends the monthly and yearly VIP SKU ids to the given list when their resources are not
     * empty, then logs the combined list at error level; the list passed in is modified, not
     * copied.
     */
    private void fetchSkuDetail(ArrayList<String> listProductIdsOfCTA) {
        String SKU_VIP_Monthly = getString(R.string.IAP_VIP_MONTHLY);
        String SKU_VIP_Yearly = getString(R.string.IAP_VIP_YEARLY);

        if (!SKU_VIP_Monthly.isEmpty())
            listProductIdsOfCTA.add(SKU_VIP_Monthly);

        if (!SKU_VIP_Yearly.isEmpty())
            listProductIdsOfCTA.add(SKU_VIP_Yearly);

        Log.e("fetchSkuDetail", listProductIdsOfCTA.toString());
    }

    /**
     * Collects product ids only from buttons of type card with a non-empty id not yet purchased;
     * if the purchased map is null no id is added, so the caller takes the direct display path.
     */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCTAButton) {
        ArrayList<String> listProductIds = new ArrayList<>();

        HashMap<String, CustomSku> purchasedProductMap = InAppItemsBean.getInstance().getPurchasedItems();

        for (CTAButtonBean object : listCTAButton) {
            NewsFeedItem card = object.getCard();
            if (object.getButton_type().equalsIgnoreCase("card")) {
                if (card != null && card.getProductId() != null && !card.getProductId().equals("")) {
                    if (purchasedProductMap != null) {
                        if (!purchasedProductMap.containsKey(card.getProductId()))
                            listProductIds.add(card.getProductId());
                    }
                }
            }
        }

        return listProductIds;
    }

    /**
     * Only buttons flagged for the home CTA are appended to the field list, which is added to, not
     * replaced, before the adapter is refreshed.
     */
    private void displayCTAButtonData(ResponseList<CTAButtonBean> listCTAButton) {
        gridviewCategories.setVisibility(View.VISIBLE);
        ResponseList<CTAButtonBean> mainDispList = new ResponseList<CTAButtonBean>();

        for (CTAButtonBean bean : listCTAButton) {
            if (bean.isIncludeInHomeCTA()) {
                mainDispList.add(bean);
            }
        }

        this.listCTAButton.addAll(mainDispList);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when login skipping is enabled or the user is registered; a guest instead gets
     * TransparentActivity opened for result with request code 36, and false tells the caller to
     * stop.
     */
    public boolean checkGuestUserWithWarning() {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        } else if (AppSession.getInstance().getMainUser().isGuest()) {
            Intent intent = new Intent(getActivity(), TransparentActivity.class);
            intent.putExtra("SplashContainerFragmentGuestSignIn", true);
            // CLEAR_TOP with SINGLE_TOP reuses an existing TransparentActivity in the task instead
            // of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 36);
            return false;
        } else {
            return true;
        }
    }

    private void launchAAPGener() {
        AppUtils.openAlbumActivity(getActivity(), 0, true);
    }

    /**
     * Location is read on the calling thread; age, gender and the widget request run on a new
     * background thread.
     */
    private void loadHtmlWidget() {
        if (isAlive()) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            Location currentLocation = homeActivity.getCurrentLoacationObject();
            if (currentLocation != null) {
                latitude = "" + currentLocation.getLatitude();
                longitude = "" + currentLocation.getLongitude();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                String age = null;
                String gender = null;
                if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        DateTime birthdate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                        DateTime now = DateTime.now();
                        age = "" + Years.yearsBetween(birthdate, now).getYears();
                    }

                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }

                RestContext.getHtmlWidget(latitude, longitude, age, gender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!response.isSuccess()) {
                            showResponseError(response);
                        } else {
                            setWebView(response);
                        }
                    }
                });
            }
        }).start();
    }

    private void setWebView(Response response) {
        final HomeScreenHtmlWidget data = (HomeScreenHtmlWidget) response;
        if (data == null) return;

        // The first WebView's visibility follows the enabled flag alone; the container is shown
        // only when the widget body is also non-blank.
        mWebview.setVisibility(data.isHs_widget_enabled() ? View.VISIBLE : View.GONE);

        if (data.isHs_widget_enabled() && !StringUtils.isBlank(data.getHs_widget())) {
            mHtmlWidgetLayout.setVisibility(View.VISIBLE);

            int strokeColor = 0;
            int stroke = 0;

            // With outline disabled both values stay 0, giving no border and no padding; a border
            // colour that Color.parseColor rejects falls back to grey with the configured stroke,
            // or 1 px when the activity is gone.
            try {
                if (data.isHtml_widget_outline_color()) {
                    strokeColor = Color.parseColor(data.getWidget_border()); //validation may needed
                    stroke = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }
            } catch (Exception e) {
                strokeColor = Color.parseColor("#A9A9A9");
                stroke = getActivity() != null ? AppUtils.getPxFromDip(getContext(), (getResources().getInteger(R.integer.home_stroke_size))) : 1;
            }

            mHtmlWidgetLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.WHITE, strokeColor, null));
            mHtmlWidgetLayout.setPadding(stroke, stroke, stroke, stroke);

            // The black page background is what resizeWithBitmap later counts as empty margin, so
            // it must stay in step with the colour checked there.
            final String html = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<body>\n" +
                    "<style type=\"text/css\">\n" +
                    "html, body {\n" +
                    "width:100%;\n" +
                    "height: 100%;\n" +
                    "background: #000000;" +
                    "margin: 0px;\n" +
                    "padding: 0px;\n" +
                    "}\n" +
                    "</style>\n" +
                    data.getHs_widget() +
                    "</body>\n" +
                    "</html>";

            mWebview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            if (isAlive()) {
                mWebview.setPadding(0, 0, 0, 0);

                int defaultVideoWidth = 0;

                // A width of 0 makes getScale read the width from the widget markup instead of a
                // measurement.
                int defaultZoom = getScale(data.getHs_widget(), defaultVideoWidth);

                // Zero means the markup had a percentage width, no width or an unparsable one; the
                // page then loads at 100% in overview mode and isAlreadyCalculated stays false so
                // onPageFinished measures it.
                if (defaultZoom == 0) {
                    mWebview.getSettings().setLoadWithOverviewMode(true);
                    mWebview.setInitialScale(100);
                } else {
                    isAlreadyCalculated = true;
                    mWebview.setInitialScale(defaultZoom);
                }
            }

            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Runs only on the first finished load without a markup width; later finish
                    // events skip it because the flag is already set.
                    if (!isAlreadyCalculated) {
                        isAlreadyCalculated = true;

                        int updatedVideoWidth = resizeWithBitmap();

                        // A failed snapshot leaves the first WebView shown at 100% and does not
                        // retry, since the flag is already true.
                        if (updatedVideoWidth == -1) {
                            return;
                        }

                        // The same HTML is reloaded into the second WebView at a scale computed
                        // from the measured content width.
                        mWebview.setVisibility(View.GONE);
                        mWebviewForPercent.setVisibility(View.VISIBLE);

                        mWebviewForPercent.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

                        if (isAlive()) {
                            mWebviewForPercent.setPadding(0, 0, 0, 0);

                            int zoom = getScale(data.getHs_widget(), updatedVideoWidth);

                            mWebviewForPercent.setInitialScale(zoom);
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link tap is consumed by returning true, so the WebView never navigates
                    // itself; guests get the sign-in prompt and registered users get the URL
                    // opened through AppUtils.openUrl.
                    if (AppSession.getInstance().getMainUser().isGuest()) {
                        mBaseActivity.checkGuestUserWithWarning();
                        return true;
                    }

                    AppUtils.openUrl(mBaseActivity, url, false, false, null);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
                    // The SSL error handler is handed to the dialog, which cancels the load.
                    DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, er);
                }
            });

        } else {
            mHtmlWidgetLayout.setVisibility(View.GONE);
        }
    }

    // Estimates the rendered content width by counting the black margin pixels on the left of the snapshot
    private int resizeWithBitmap() {
        // Captured at scale 1, so the bitmap is the view's width by its content height.
        Bitmap myBitmap = screenshot(mWebview, 1f);

        if (myBitmap == null) return -1;

        int[] pixelArray = new int[myBitmap.getWidth() * myBitmap.getHeight()];
        myBitmap.getPixels(pixelArray, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

        int len = 0;

        // Pixels are read row by row from the top-left, stopping at the first non-black pixel or
        // half the array, whichever comes first.
        for (int ix = 0; ix < pixelArray.length / 2; ++ix) {

            int color = pixelArray[ix];

            // This value is opaque black in ARGB, the colour the wrapper page uses for its
            // background.
            if (color == Color.BLACK) {
                len++;
            } else {
                break;
            }
        }

        // Whole black rows above the content are no margin; only the run in its first row counts.
        len = len % myBitmap.getWidth();

        // Doubling assumes the right margin equals the left; for example a 1080-px bitmap with 140
        // leading black pixels gives 1080 - 280 = 800.
        int dwidth = len * 2;

        return myBitmap.getWidth() - dwidth;
    }

    public static Bitmap screenshot(WebView view, float scaleFactor) {
        try {
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            int height = (int) (view.getContentHeight() * scaleFactor + 0.5);
            // createBitmap throws when the view width or content height is zero; the catch turns
            // that into null, which resizeWithBitmap reports as -1.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a WebView initial scale as a percentage: available width divided by content width,
     * times 100, truncated; 0 means no scale could be derived.
     */
    private int getScale(String data, int videoWidth) {

        // Needs an attached activity; getActivity() returning null would throw here.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        // Available width is the display width minus the horizontal paddings of the root and
        // widget container and the left padding of the WebView.
        width = width - (rooLayout.getPaddingLeft() + rooLayout.getPaddingRight() + mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() + mWebview.getPaddingLeft());

        if (videoWidth != 0) {
            // For example 1000 px available and a measured width of 500 gives 200, loading the
            // page at twice its size.
            Double val = new Double(width) / new Double(videoWidth);
            val = val * 100d;
            return val.intValue();
        } else {

            try {

                double videoWidth1 = getContentWidth(data);

                // Zero here means the markup gave no usable pixel width, so the caller falls back
                // to overview mode.
                if (videoWidth1 == 0) return 0;

                Double val = new Double(width) / new Double(videoWidth1);
                val = val * 100d;
                return val.intValue();

            } catch (Exception e) {
                // Integer.parseInt overflow on an overlong digit run in getContentWidth ends here
                // as 0.
                return 0;
            }
        }
    }

    private double getContentWidth(String data) {
        if (data == null) {
            return 0;
        }

        int width = 0;

        // Any percentage width anywhere in the markup makes the content width unknown, even if
        // pixel widths also appear.
        Pattern findWidthRegex = Pattern.compile("width=\"\\d+%");
        Matcher hasWidth = findWidthRegex.matcher(data);

        if (hasWidth.find()) {
            return 0;
        }

        //get width in px
        findWidthRegex = Pattern.compile("width=\"\\d+");
        hasWidth = findWidthRegex.matcher(data);

        if (hasWidth.find()) {
            String widthString = hasWidth.group();
            // Seven characters is the length of the width=" prefix, leaving only the digits.
            widthString = widthString.substring(7);
            width = Integer.parseInt(widthString);
        }

        return width;
    }

    private void showRequriedView() {
        // isGuestUser treats a missing or failing session user as a guest, so that case takes the
        // guest branch.
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);

            if (Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }

            // Captured before the thread starts, so the refresh below updates this same object.
            final MainUser mainUser = AppDelegate.getUserManager().getUser();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fetched synchronously on the background thread; the UI is touched only
                    // through runOnUiThread, and only while the fragment is alive.
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    if (userResponse.isSuccess() && isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppSession.getInstance().getMainUser() != null) {
                                    if (mainUser != null) {
                                        mainUser.setScore(((MainUser) userResponse).getScore());
                                        mainUser.setLevel(((MainUser) userResponse).getLevel());

                                        AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                        AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());

                                        // Coin balances are overwritten from the server only when
                                        // either local copy is below 1100; for example local 1200
                                        // and session 900 both take the server value, while 1200
                                        // and 1500 keep theirs.
                                        if ((mainUser.getCoinBalance() < 1100d) || (AppSession.getInstance().getMainUser().getCoinBalance() < 1100d)) {
                                            mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                            AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                        }

                                        updateUI(mainUser);
                                    }
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed fetch logs the user out only when the response marks
                                // the auth token invalid; other failures leave the cached header
                                // as shown.
                                if (AppAuthTokenValidator.isTokenInValid(userResponse)) {
                                    ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                                }
                            }
                        });
                    }
                }

            }).start();

            // Draws the header from cached values at once; the background result redraws it when
            // it arrives.
            updateUI(mainUser);

        } else {
            // With login skipping enabled, guests see no header at all rather than the guest
            // layout.
            if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
                layoutTopHeader.setVisibility(View.GONE);
            } else {
                layoutGuestUser.setVisibility(View.VISIBLE);
            }

            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);
        }
    }

    /**
     * Any exception, such as a null session user, is treated as guest, so callers fall back to the
     * guest layout instead of crashing.
     */
    private boolean isGuestUser() {
        try {
            return AppSession.getInstance().getMainUser().isGuest();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /*
     * Builds the home screen's carousel of news cards and its pager of featured feed topics, and
     * decides whether a tapped card may be opened. Each request reads the device location into shared
     * latitude/longitude fields, derives optional age and gender values from the signed-in user, and
     * calls the REST layer off the main thread. Carousel results go through an in-app product check:
     * if any card's product is not yet purchased, the response is parked in pendingCarousalListData
     * and SKU details are fetched first; otherwise purchased cards are flagged and the carousel is
     * drawn on the UI thread. Featured feed results set the header theme, insert a synthetic main
     * feed, filter topics and fill the pager. Card taps are validated, logged to analytics, then
     * routed to article, video or unlock flows.
     *
     * Listens for search queries, billing state, merchandise and sub-item clicks, back presses and
     * in-app unlock callbacks, so the host activity and billing code can call back into this fragment.
     */

    /**
     * Applies a carousel response to the views, always on the UI thread because it may be called
     * from the request worker thread.
     */
    private void onNewsFeedResponse(NewsFeedResponse newsFeedResponse) {
        HomeFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int carousalBorderColor;
                int padding = 0;
                int fillColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                try {
                    // With the outline enabled, the server colour is parsed and the stroke size
                    // becomes the padding; with it disabled, the border colour is 0 (fully
                    // transparent) and the padding stays 0.
                    if (newsFeedResponse.isCarousel_box_outline_color()) {
                        carousalBorderColor = Color.parseColor(newsFeedResponse.getCarouselBorderColor());
                        padding = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                    } else {
                        carousalBorderColor = 0;
                    }
                } catch (Exception e) {
                    // Any failure, such as an unparseable colour string, falls back to a grey
                    // border. The padding uses the resource stroke size only while the fragment is
                    // alive and is otherwise 1 pixel, because the resources may not be reachable.
                    carousalBorderColor = Color.parseColor("#A9A9A9");
                    padding = isAlive() ? AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size)) : 1;
                }

                Drawable fillDrawable = AppUtils.getFillDrawable(mBaseActivity, fillColor, carousalBorderColor, null);

                mCarousalView.setBackground(fillDrawable);
                // The cast assumes the model returns an ArrayList; the same list is kept so that
                // later clicks refer to the cards shown.
                listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse.getCards();
                mCarousalView.addSlider(listCarousalCards, newsFeedResponse.isCarousel_auto_rotation(), newsFeedResponse.isCarousel_gradient());
                mCarousalView.setPadding(padding, padding, padding, padding);

                // Rotation follows the response on every update, so a later response can turn
                // auto-sliding off again.
                if (newsFeedResponse.isCarousel_auto_rotation()) {
                    mCarousalView.startAutoSliding();
                } else {
                    mCarousalView.stopAutoSliding();
                }

                if (carousalProgressBar != null) {
                    carousalProgressBar.setVisibility(View.GONE);
                }

                // A null or empty card list hides the whole carousel block rather than showing an
                // empty slider.
                if (newsFeedResponse.getCards() == null || newsFeedResponse.getCards().size() == 0) {
                    carousalViewLayout.setVisibility(View.GONE);
                }

                // The countdown clock gets the same padding as the carousel so their borders line
                // up.
                if (newsFeedResponse.isEnable_countdown_clock() && countDownTimerView != null) {
                    countDownTimerView.setPadding(padding, padding, padding, padding);
                    countDownTimerView.updateCountDownClockInfo((newsFeedResponse.getCountdown_clock_info()));
                }
            }
        });
    }

    /**
     * Requests the home screen carousel feeds.
     */

    private void requestHomeScreenCarouselFeeds() {

        // A fresh tag on every call makes any earlier in-flight request stale; the captured copy
        // below lets the worker recognise this.
        requestTag = UUID.randomUUID().toString();

        final String currentRequestTag = requestTag;

        // Location comes from the host activity only while the fragment is attached; the cast
        // assumes the host is a HomeActivity.
        if (isAlive()) {
            Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startTime = System.currentTimeMillis();
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();

                    // Without a token no request is made; the warning is shown and the thread
                    // ends.
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    }

                    String birth_year = null;
                    String gender = null;
                    MainUser mainUser = AppSession.getInstance().getMainUser();

                    // Age and gender are sent only for signed-in, non-guest users; guests send
                    // null for both.
                    if ((mainUser != null) && !(AppSession.getInstance().getMainUser().isGuest())) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            // The birth date is normalised to MM/dd/yyyy before parsing.
                            // The age in whole years from the full birth date is sent as
                            // birth_year.
                            DateTime dateTimeDT = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            DateTime currentDate = DateTime.now();
                            birth_year = Years.yearsBetween(dateTimeDT, currentDate).getYears() + "";
                        }

                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }

                    }

                    Response response = RestContext.getHomeScreenFeeds(oAuthAccessToken.getAccessToken(), latitude, longitude, birth_year, gender);

                    // On failure the error is shown and the spinner hidden on the UI thread,
                    // because this code runs on the worker thread.
                    if (!response.isSuccess()) {
                        showResponseError(response);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (carousalProgressBar != null) {
                                    carousalProgressBar.setVisibility(View.GONE);
                                }
                            }
                        });

                        return;
                    }

                    NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

                    // Each carousel response overwrites this field, which the SKU callback path
                    // later uses.
                    listProductIdsOfCarousal = getProductIdFromCarousalList(newsFeedResponse.getCards());

                    // Unpurchased products need SKU details first; keep the response pending and fetch them
                    if (listProductIdsOfCarousal.size() > 0) {
                        // The response waits in this field, and the flag tells the SKU handling
                        // that the result belongs to the carousel. The request-tag check below is
                        // not reached on this path.
                        pendingCarousalListData = newsFeedResponse;
                        isCalledFromCarouselFeeds = true;
                        fetchSkuDetail(listProductIdsOfCarousal);
                        return;
                    }

                    // Drops the result if requestHomeScreenCarouselFeeds was called again while
                    // this thread was waiting on the network.
                    if (!currentRequestTag.equals(requestTag)) {
                        return;
                    }

                    // Purchased flags must be set before the cards reach the carousel so they
                    // render as unlocked.
                    addPurchasedProductsInCarousalFeedResponse(newsFeedResponse.getCards());

                    onNewsFeedResponse(newsFeedResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Flags each card whose product ID appears in the purchased-items map. For example, cards with
     * IDs "a", "" and "b" and a map holding "b" leave only the third card marked purchased. A null
     * list or null map makes no change.
     */
    private void addPurchasedProductsInCarousalFeedResponse(List<NewsFeedItem> arrayList) {
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();

        if (arrayList == null || purchasedItems == null) {
            return;
        }

        for (NewsFeedItem skuDetail : arrayList) {

            if (!TextUtils.isEmpty(skuDetail.getProductId()) && purchasedItems.containsKey(skuDetail.getProductId())) {
                skuDetail.setPurchased(true);
            }
        }
    }


    /**
     * Collects the non-null, non-empty product IDs that are absent from the purchased map; an
     * empty result means no SKU lookup is needed. Duplicate IDs across cards are added once per
     * card, and unlike addPurchasedProductsInCarousalFeedResponse there is no null check on the
     * list or the map.
     */
    private ArrayList<String> getProductIdFromCarousalList(List<NewsFeedItem> listCards) {
        String productId;
        ArrayList<String> list = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : listCards) {
            productId = item.getProductId();
            if (productId != null) {
                if (!productId.equals("")) {
                    if (!purchasedItems.containsKey(productId)) {
                        list.add(productId);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Send Request to get the featured feed list.
     * If Response success, it saves the main feed theme and updates the UI.
     */
    private void requestFeaturedFeeds() {


        // The pager stays hidden until a successful response with at least one available topic
        // makes it visible.
        mViewPagerLayout.setVisibility(View.GONE);

        if (isAlive()) {
            Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String birth_year = null;
                String gender = null;
                MainUser mainUser = AppSession.getInstance().getMainUser();
                // Same age and gender derivation as the carousel request, so both endpoints
                // receive identical targeting values.
                if ((mainUser != null) && !(AppSession.getInstance().getMainUser().isGuest())) {

                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        DateTime dateTimeDT = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                        DateTime currentDate = DateTime.now();
                        birth_year = Years.yearsBetween(dateTimeDT, currentDate).getYears() + "";
                    }

                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }

                RestContext.getFeaturedFeedListAsync(latitude, longitude, birth_year, gender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {

                        // The result is discarded once the fragment is no longer alive, since it
                        // touches views, resources and the activity.
                        if (!isAlive()) {
                            return;
                        }

                        List<FeaturedFeeds> arrayFeaturedList = null;
                        FeaturedFeedsMain featuredFeedsMain = null;

                        if (!result.isSuccess()) {
                            showResponseError(result);
                        } else {
                            featuredFeedsMain = (FeaturedFeedsMain) result;
                            doHaveMainFeed = !featuredFeedsMain.isHide_main_feed();
                            FeaturedFeeds mainFeed = featuredFeedsMain.getMain_feed();

                            if (mainFeed != null) {

                                // The main feed is saved as the theme source before the action bar
                                // is styled, so other screens can read the same theme.
                                SharedPref.getInstance(getActivity()).saveMainThemeInfoObject(mainFeed);

                                // A blank header colour falls back to the app's default themed
                                // action bar; otherwise the given colour is applied and the status
                                // bar adjusted to match.
                                if (StringUtils.isBlank(mainFeed.getHeader_theme_color())) {
                                    if (isAlive()) {
                                        ActionBarUtils.makeActionBarThemeColored(mBaseActivity);
                                    }
                                } else {
                                    if (isAlive()) {
                                        ActionBarUtils.setColor(mBaseActivity, mainFeed.getHeader_theme_color());
                                        AppUtils.changeStatusBarStuff(getBaseActivity());
                                    }
                                }
                            }

                            arrayFeaturedList = featuredFeedsMain.getFeatured_feeds();

                            if (arrayFeaturedList != null) {
                                if (!featuredFeedsMain.isHide_main_feed()) {
                                    // Inserts the main feed as a synthetic first topic with id -1
                                    // unless the first entry already has that id, which prevents a
                                    // second copy. For example, topics with ids [5, 7] become [-1,
                                    // 5, 7], and an empty list becomes [-1].
                                    if (arrayFeaturedList.size() == 0 || (arrayFeaturedList.size() > 0 && arrayFeaturedList.get(0).get_id() != -1)) {

                                        mainFeed = featuredFeedsMain.getMain_feed();

                                        // When the server sends no main feed, a placeholder named
                                        // after the client with an "(All News)" suffix stands in.
                                        if (mainFeed == null) {
                                            mainFeed = new FeaturedFeeds();
                                            mainFeed.setName(getString(R.string.client_name) + " (All News)");
                                        }

                                        mainFeed.setShow_in_ham_menu(true);
                                        mainFeed.set_id(-1);

                                        arrayFeaturedList.add(0, mainFeed);
                                    }
                                }

                                if (arrayFeaturedList.size() != 0) {

                                    // With feed topics disabled in the client's home-screen
                                    // settings, the pager is hidden even though topics exist.
                                    if (AppSession.getInstance().getObvoMexClient().getHome_screen().isEnable_feed_topic()) {

                                        // The copy lets the original list be cleared and refilled
                                        // in place with only the feeds available to this user, so
                                        // the size counted below reflects the filtered list.
                                        List<FeaturedFeeds> list = new ArrayList<>(arrayFeaturedList);
                                        arrayFeaturedList.clear();

                                        for (FeaturedFeeds feed : list) {

                                            if (AppUtils.isAvailableToUser(feed)) {
                                                arrayFeaturedList.add(feed);
                                            }
                                        }


                                        // The topic box styling from the response is stored on the
                                        // session before the adapter is built, so the pager pages
                                        // and updateFeedTopicsTheme can read it.
                                        FTThemeBean ftThemeBean = new FTThemeBean();
                                        ftThemeBean.setFtTitle(featuredFeedsMain.getFt_title());
                                        ftThemeBean.setFtFont(featuredFeedsMain.getFt_font());
                                        ftThemeBean.setFtBoxFill(featuredFeedsMain.getFt_box_fill());
                                        ftThemeBean.setFtBoxBorder(featuredFeedsMain.getFt_box_border());
                                        ftThemeBean.setFtApplyTexture(featuredFeedsMain.getFt_apply_texture());
                                        ftThemeBean.setFt_box_bg_image(featuredFeedsMain.getFt_box_bg_image());
                                        ftThemeBean.setFt_box_outline_color(featuredFeedsMain.isFt_box_outline_color());

                                        AppSession.getInstance().setFtThemeBean(ftThemeBean);

                                        mViewPagerLayout.setVisibility(View.VISIBLE);
                                        mViewPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager(), arrayFeaturedList, AppSession.getInstance().getObvoMexClient().getShape()));
                                        updateFeedTopicsTheme();
                                    } else {
                                        mViewPagerLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    mViewPagerLayout.setVisibility(View.GONE);
                                }

                            } else {
                                mViewPagerLayout.setVisibility(View.GONE);
                            }
                        }

                        // A non-null list implies a successful response, so featuredFeedsMain is
                        // set here; on failure the previous count is kept.
                        if (arrayFeaturedList != null) {
                            feedtopicListSize = featuredFeedsMain.getHamburgerMenuFeedTopicListSize(arrayFeaturedList);
                        }

                        // This flag is set even on failure, so the home icon can still be updated
                        // with the counts already held.
                        isFeedTopicResponrecieve = true;

                        // Show the home icon once both responses have been received
                        if (mBaseActivity == null || !isCTAButtonResponserecieve || !isFeedTopicResponrecieve || !(isAlive())) {
                            return;
                        }

                        ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feedtopicListSize, shortcutListSize);
                    }
                });
            }
        }).start();
    }

    /**
     * Handles a carousel card tap: the card must pass group validation, then analytics are
     * recorded before onCardClicked routes it. A non-NewsFeedItem object makes the cast throw.
     */
    @Override
    public void onClick(View v, Object object, int position) {
        NewsFeedItem newsFeed = (NewsFeedItem) object;

        // Validate the card against the user's groups
        if (!RestContext.isCardValidateAsGroups(newsFeed)) {
            return;
        }

        HashMap<String, Object> clevertapHashMap = new HashMap<>();
        String type;
        if (newsFeed != null) {
            //CleverTap Analytics
            type = newsFeed.getTypeForClevertap();
            clevertapHashMap.put("Content Type", type);

            String postTitle = newsFeed.getDisplayTitle(getContext());

            if (!StringUtils.isBlank(postTitle)) {

                // Titles are capped at 1024 characters for the analytics payload; a 1500-character
                // title is sent as its first 1024. The full title is still sent to Google
                // Analytics below.
                if (postTitle.length() > 1024) {
                    postTitle = postTitle.substring(0, 1024);
                }
            }
            clevertapHashMap.put("Post Name Carousel", postTitle);
            AppUtils.setCleverTabMetaTags(clevertapHashMap, AppDelegate.getInstance().getObvomexClient(), newsFeed);

            //TAMM Analytics
            TammAnalyticsManager.callFeedInteraction(newsFeed.getId(), newsFeed.getType());
            // Both analytics calls run for every accepted tap, before navigation starts.
            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction", false, null, false, null,
                    null, null, null, null);

            //Analytics
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", clevertapHashMap);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(newsFeed.getType(), "Feed Content Interactions", newsFeed.getDisplayTitle(getContext()));
            onCardClicked(newsFeed);
        }
    }

    /**
     * Opens an article, as a discussion when its layout is 1.
     */

    private void openArticle(NewsFeedItem newsFeed) {
        // Layout 1 opens the article inside a discussion screen; any other layout uses the
        // standard article pager.
        if (newsFeed.getContent().getLayout() == 1) {
            getBaseActivity().openDiscussion(newsFeed, false, null, null);
        } else {
            ApplicationPager.openArticle(getBaseActivity(), newsFeed);
        }
    }


    /**
     * Plays a video card, rewarding coins to signed-in users.
     */

    private void playVideo(NewsFeedItem newsFeed) {

        // Coins are awarded before playback starts, and only to non-guest users whose client
        // defines coin earnings; guests get none.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeed.getType(), "");
        }

        newsFeed.getContent().getUrl();
        // Live-commenting videos open in the discussion screen instead of a player.
        if (newsFeed.getContent().isLive_commentingEnable()) {
            getBaseActivity().openDiscussion(newsFeed, false, null, null);
        } else {
            if (!newsFeed.getContent().isVREnabled()) {
                // For normal videos a wait dialog is shown before playback begins, and this
                // fragment is passed in as the listener.
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideo(newsFeed, mActivity, this);
            } else {
                // VR videos record a start event labelled "V_" followed by the content id.
                String videoLabel = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(videoLabel, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + newsFeed.getContent().getId());

                AppDelegate.getInstance().getObvomexClient();

                newsFeed.getContent().isEnable_live_streaming();
            }
        }
    }



    /**
     * Checks whether the user can open the card, showing the matching unlock prompt when not.
     */
    private boolean userHasAccess(NewsFeedItem newsFeed) {

        // Guests blocked by age or gender rules stop here, and the result of the guest check is
        // returned as the access result.
        if ((AppSession.getInstance().getMainUser().isGuest()) && newsFeed.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        // Any saved card is cleared before the unlock checks, on every path past the guest check.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();

        // Each locked unlock type shows its own prompt only to users who pass the guest check, and
        // always returns false so the caller does not open the card. Only types outside 1, 2, 3,
        // 4, 6, 7, 8, 10 and 11 return true.
        int unlockType = newsFeed.getUnlockType();

        // Types 4, 7 and 10 open the VIP popup with the card's access details passed under
        // "access_control_bean".
        if (unlockType == 4 || unlockType == 7 || unlockType == 10) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(newsFeed));
                new DialogActivity.Builder(getActivity()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
            }

            return false;
        }

        // Types 2 and 8 open the VIP popup without card details.
        if (unlockType == 2 || unlockType == 8) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();
            }

            return false;
        }

        // Type 1 starts the coin unlock flow for the card.
        if (unlockType == 1) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(newsFeed));
            }

            return false;
        }

        if (unlockType == 3) {

            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            // Type 3 starts the user-level unlock flow.
            if (mBaseActivity.checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(newsFeed));
            }

            return false;
        }

        if (unlockType == 6) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                CustomSku customSku = newsFeed.getSku();
                Log.e("sku", String.valueOf(customSku));
                // Type 6 needs the card's SKU before a purchase popup can open; without one, SKU
                // details are requested again and the tap is ignored, so the user must tap again
                // once they arrive.
                if (customSku == null) {
                    Log.e("sku == null ", arrayListProductIdNotHavingSku.toString());
                    // call SKU Details
                    fetchSkuDetailAgain();
                    return false;
                } else {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(newsFeed));
                }
            }

            return false;
        }

        if (unlockType == 11) {

            // Type 11 opens the in-app purchase popup without checking for a SKU.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(newsFeed));
            }

            return false;
        }


        return true;

    }

    /*
     * Drives the home screen's toolbar search, content rewards, coin unlocks, purchase bookkeeping and
     * navigation from feed cards. Search runs through the options menu: expanding it hides every menu
     * item and records which were already hidden in invisibleMenuItem, and collapsing, closing or
     * submitting restores the rest. A submitted query opens a feed or audio-player screen. Coin
     * rewards are capped by per-day counts and a video timestamp kept in SharedPref, and coin unlocks
     * spend balance first, then record the unlock locally and on the server. onCreateOptionsMenu must
     * run before onQueryTextSubmit, because it assigns searchView and searchMenuItem.
     *
     * Receives query-text, billing, merchandise, back-button, sub-item and IAP-unlock callbacks
     * directly, so the same instance state (menu indices, card lists) is shared across them.
     */

  private void fetchSkuDetailAgain() {
    isFetchingSkuDetailAgain = true;
    Log.e("fetchSkuDetailAgain()", arrayListProductIdNotHavingSku.toString());
  }

  /**
   * Shows a full-screen, transparent-backed purchase dialog whose text includes the SKU price;
   * both buttons only dismiss it.
   */
  public void showInAppPurchasePopup(CustomSku sku) {

    final Dialog dialog = new Dialog(mBaseActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.setContentView(R.layout.dialog_inapp_purchase);

    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    // Copying the current attributes first keeps every window setting except the width and height
    // overridden below.
    layoutParams.copyFrom(window.getAttributes());
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    window.setAttributes(layoutParams);
    // A transparent window background lets the tinted root layout supply the only visible
    // background.
    window.setBackgroundDrawableResource(android.R.color.transparent);
    dialog.show();

    TextView popUpText = dialog.findViewById(R.id.inapp_pop_up_text);

    LinearLayout linearLayout = dialog.findViewById(R.id.emoji_root_layout);

    // The root is tinted with the primary color taken from the CMS for this client.
    linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

    Button button = dialog.findViewById(R.id.button_buy_inapp);

    // With a null SKU the popup keeps the text defined in the layout.
    if (sku != null) {
      popUpText.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
    }

    button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            CustomSku sku1 = sku;
            dialog.dismiss();
          }
        });

    Button buttonNo = dialog.findViewById(R.id.button_cancel_inapp);
    buttonNo.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
  }
  /**
   * Grants coins for viewing content, signed-in non-guest users only. Products and articles are
   * capped at two per type per day. Videos, including social items whose type is video, are capped
   * at one per three minutes. Any other action, such as audiotrack, has no local cap. Example: a
   * third product on the same stored date finds productCount 2 and returns before any balance
   * request.
   */
  private void rewardCoins(double amount, String action, String type) {
    if (AppSession.getInstance().getMainUser() == null
        || AppSession.getInstance().getMainUser().isGuest()) return;

    // Products and articles are rewarded at most twice a day each,
    // videos at most once every three minutes.
    String currentDate = DateUtils.getTodayDate();

    // Actions are compared in lower case, so "Product" and "product" match; action must be
    // non-null, while type is only read when action is socialitem.
    if (action.toLowerCase().equals("product") || action.toLowerCase().equals("article")) {
      // A null or older stored date drops to the reset branch, so the counts always refer to the
      // stored date.
      if (SharedPref.getInstance(getActivity()).getCurrentDate() != null
          && currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
        // add coin only if today's count for this type is less than 2
        if ((action.toLowerCase().equals("product")
                && SharedPref.getInstance(getActivity()).getProductCount() >= 2)
            || (action.toLowerCase().equals("article")
                && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) return;
      } else {
        // stored date is not today, so reset the counts
        SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
        // Both counts reset together on a new day, so the first reward of the day starts from
        // zero.
        SharedPref.getInstance(getActivity()).setArticleCount(0);
        SharedPref.getInstance(getActivity()).setProductCount(0);
      }
      // increment the article/product count
      if (action.toLowerCase().equals("product")
          && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
        SharedPref.getInstance(getActivity())
            .setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
      } else if (action.toLowerCase().equals("article")
          && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
        SharedPref.getInstance(getActivity())
            .setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
      }

    } else if (action.toLowerCase().equals("video")
        || ((action.toLowerCase().equals("socialitem")
            && type.equalsIgnoreCase("video")))) {

      // reward only if more than 3 minutes passed since the last video reward
      if (AppUtils.isTimeIsGreatorThanThreeMinute(
          System.currentTimeMillis(),
          SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
        // The timestamp is saved before the balance request, so the three-minute window starts
        // even when that request later fails.
        SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
      } else return;
    }

    // Maps the action to the numeric id passed to CoinManager; "Article" lowercases to article and
    // gives 7, and an action matching no branch keeps -1.
    int feedID = -1;
    if (action.toLowerCase().equals("product")) feedID = 9;
    else if (action.toLowerCase().equals("article")) feedID = 7;
    else if (action.toLowerCase().equals("video")
        || ((action.toLowerCase().equals("socialitem")
            && type.equalsIgnoreCase("video")))) feedID = 6;
    else if (action.toLowerCase().equals("audiotrack")) feedID = 8;

    CoinManager.incrementUserBalanceAsync(
        amount,
        false,
        feedID,
        new OnResultListener<Response>() {
          @Override
          public void onResult(Response response) {
            // The callback can arrive after the fragment is gone, and getString needs an attached
            // fragment, so late results are dropped.
            if (!isAlive()) return;
            // Only failures are reported; a successful reward shows nothing.
            if (!response.isSuccess()) {
              mBaseActivity.showMsgServerError(
                  getString(R.string.error_message_coin_api_failed));
            }
          }
        });
  }

  /**
   * Spends the card's coin cost and, only if that succeeds, records the item id as unlocked in the
   * session and sends an UnlockContent request with the user id and item id. The result of that
   * request is not awaited.
   */
  private void requestUnlockCard(NewsFeedItem item) {
    mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
    CoinManager.decrementUserBalanceAsync(
        item.getAccess().getCoinAccessCost(),
        new OnResultListener<Response>() {
          @Override
          public void onResult(Response response) {
            if (!isAlive()) return;
            // The spinner is dismissed before branching, so it clears on both success and failure.
            dismissProgressDialog();

            if (!response.isSuccess()) {
              showResponseError(response);
            } else {
              MainUser user = AppSession.getInstance().getMainUser();
              // The local unlock list changes before the server request and does not depend on its
              // outcome.
              user.addUnlockedContent(String.valueOf(item.getId()));

              APIRequest.Builder builder = RequestBuilder.getBuilder();
              builder.setPathIds(user.getId(), item.getId());
              AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
          }
        });
  }

  /**
   * Adds a placeholder SKU with empty extra fields only when the purchased map exists and lacks
   * this id, so an existing entry is never overwritten.
   */
  private void addPurchasedProductInPurchasedList(String productId) {
    if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
      HashMap<String, CustomSku> bean = InAppItemsBean.getInstance().getPurchasedItems();
      if (!bean.containsKey(productId)) {
        bean.put(productId, new CustomSku(productId, "", ""));
      }
    }
  }

  /**
   * Marks the first CTA card whose product id matches as purchased. Cards with an empty product id
   * are skipped, a bean with no card ends the whole scan, and listCTAButton must be non-null.
   */
  private void updateCTAData(final String productId) {
    for (CTAButtonBean bean : listCTAButton) {

      final NewsFeedItem item = bean.getCard();
      if (item == null) return;
      if (TextUtils.isEmpty(item.getProductId())) continue;
      if (item.getProductId().equals(productId)) {
        item.setPurchased(true);
        break;
      }
    }
  }

  /**
   * Same first-match scan over the carousel cards; items with an empty product id are skipped.
   */
  private void updateCarousalData(final String productId) {
    for (NewsFeedItem item : listCarousalCards) {
      if (TextUtils.isEmpty(item.getProductId())) continue;
      if (item.getProductId().equals(productId)) {
        item.setPurchased(true);
        break;
      }
    }
  }

  /**
   * Picks one text size, in sp, for all five status texts. It starts at 11, drops to 10 when
   * either length exceeds 8 and to 8 when either exceeds 16, and becomes 9.2 whenever the coin
   * name is longer than 9 characters. Example: lengths 12 and 5 with "coins" give 10; lengths of
   * 20 with a 12-character name give 9.2.
   */
  private void setTextSizeonUserStatusBar(int maxlength, int currentleaderBoardlength) {
    String coins_name;
    float coinsLength = 11;

    if (maxlength > 8 || currentleaderBoardlength > 8) {
      coinsLength = 10;
    }
    if (maxlength > 16 || currentleaderBoardlength > 16) {
      coinsLength = 8;
    }

    // With no client, or a blank coin name, the length test below uses the fallback "coins", which
    // is 5 characters and never triggers 9.2.
    if (AppSession.getInstance().getObvoMexClient() == null
        || StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
      coins_name = "coins";
    } else {
      coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
    }

    int coin_name_length = coins_name.length();
    if (coin_name_length > 9) {
      coinsLength = (float) 9.2;
    }

    mSupporterMinLevelTxt.setTextSize(coinsLength);
    mReachedMaxLevelText.setTextSize(coinsLength);
    mSupporterMaxLevelTxt.setTextSize(coinsLength);
    textviewUpgradeLevel.setTextSize(coinsLength);
    mUserPointsTxt.setTextSize(coinsLength);
  }

  private void showErrorIAPFetch() {
    mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
  }

  /**
   * A null SKU means the product could not be fetched, so an error dialog is shown instead of the
   * VIP popup.
   */
  @Override
  public void onIapUnlock(CustomSku sku) {
    if (sku == null) {
      showErrorIAPFetch();
      return;
    }

    AccessControlBean cardData = new AccessControlBean();
    // Set unlock type.
    cardData.setUnlockType(6);
    // The SKU travels inside the access bean so the VIP popup can show this product.
    cardData.setProductSku(sku);

    ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), cardData);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.newsfeed_menu, menu);
    searchMenuItem = menu.findItem(R.id.search);

    // Collapsible action view mode is what makes the expand and collapse callbacks below fire.
    searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    searchMenuItem.setTitle(getResources().getString(R.string.ac_search_title));
    AppUtils.changeMenuItemColor(getContext(), menu.findItem(R.id.search).getIcon());

    final Context context = getContext();

    // The search icon appears only when the tab bar is enabled; if it starts hidden, the expand
    // listener records it and it stays hidden after collapse.
    if (Constants.IS_TAB_BAR_ENABLED) {
      searchMenuItem.setVisible(true);
    } else {
      searchMenuItem.setVisible(false);
    }

    MenuItemCompat.setOnActionExpandListener(
        searchMenuItem,
        new MenuItemCompat.OnActionExpandListener() {
          // Guards the collapse callback so items are restored only after a real expand.
          private boolean isSearchViewExpanded;

          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            // disable all menu items when search view is open
            invisibleMenuItem.clear();
            // Example: with three items and item 1 already hidden, invisibleMenuItem becomes [1];
            // all three are hidden now, and items 0 and 2 return on collapse.
            for (int i = 0; i < menu.size(); i++) {

              if (!menu.getItem(i).isVisible()) invisibleMenuItem.add(i);
              menu.getItem(i).setVisible(false);
            }
            // change the visibility condition of custom logo view in toolbar

            isSearchViewExpanded = true;
            // The custom header logo is hidden while the search field occupies the toolbar.
            ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), false);
            return true;
          }

          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            if (isSearchViewExpanded) {
              for (int i = 0; i < menu.size(); i++) {
                if (!invisibleMenuItem.contains(i)) {
                  menu.getItem(i).setVisible(true);
                }
              }
            }
            isSearchViewExpanded = false;
            // change the visibility condition of custom logo view in toolbar
            if (AppSession.getInstance().getObvoMexClient() != null
                && (AppSession.getInstance().getObvoMexClient().getFeedBanner() != null))
              ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), true);
            return true;
          }
        });

    // The fragment itself receives submit and text-change events from the search view.
    searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
    AppUtils.changeSearchViewCursor(context, searchView);
    searchView.setOnQueryTextListener(this);

    // In feed-search mode a fixed hint is used; otherwise the hint is formatted with the plural
    // song, album and genre names.
    if (AppUtils.isFeedSearch()) {
      searchView.setQueryHint(getString(R.string.search_hint_text1));
    } else {
      searchView.setQueryHint(
          String.format(
              getString(R.string.search_hint_aap),
              AppUtils.getSongPluralName(getContext()),
              AppUtils.getAlbumPluralDynamicName(getContext()),
              AppUtils.getGenrePluralDynamicName(getContext())));
    }
    // Closing the field restores the same items as collapse, using the indices recorded at the
    // last expand.
    searchView.setOnCloseListener(
        new SearchView.OnCloseListener() {
          @Override
          public boolean onClose() {

            for (int i = 0; i < menu.size(); i++) {
              if (!invisibleMenuItem.contains(i)) {
                menu.getItem(i).setVisible(true);
              }
            }
            return true;
          }
        });

    // The host must be a HomeActivity, or this cast throws.
    AppUtils.changeBackColor(getContext(), ((HomeActivity) getBaseActivity()).getToolbar());
    AppUtils.changeSearchViewTextColor(getContext(), searchView);
  }

  /**
   * Clears focus and collapses the search, which restores the menu through the collapse callback.
   * It then opens FeedActivity in feed-search mode, or AdvanceAudioPlayerActivity otherwise,
   * passing the query as "search_extra". Returning true marks the submit as handled.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    searchView.clearFocus();
    boolean isFeedSearch = AppUtils.isFeedSearch();

    // collapse the search view.
    MenuItemCompat.collapseActionView(searchMenuItem);

    Intent feedActivityIntent;
    if (isFeedSearch) {
      // The preference flag is written before the activity starts, so FeedActivity can read it on
      // launch.
      ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
      feedActivityIntent = new Intent(getActivity(), FeedActivity.class);
    } else {
      feedActivityIntent = new Intent(getActivity(), AdvanceAudioPlayerActivity.class);
    }

    feedActivityIntent.putExtra("search_extra", query);
    startActivity(feedActivityIntent);

    return true;
  }

  /**
   * Shows a full-screen dialog asking the user to enable the emoji keyboard; it requires a
   * non-null ObvoMexClient for the name in the text.
   */
  public void showEmojiKeyBoardPopup() {

    final Dialog dialog = new Dialog(mBaseActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.setContentView(R.layout.dialog_emojikeyboard);

    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.copyFrom(window.getAttributes());
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(layoutParams);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    dialog.show();

    TextView popUpText = dialog.findViewById(R.id.emoji_pop_up_text);

    LinearLayout linearLayout = dialog.findViewById(R.id.emoji_root_layout);

    // Get screen width in pixels
    int width = Resources.getSystem().getDisplayMetrics().widthPixels;

    // The root height is half the screen width; on a 1080-pixel-wide display it becomes 540
    // pixels.
    linearLayout.getLayoutParams().height = width / 2;

    popUpText.setText(
        getString(
            R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));

    Button button = dialog.findViewById(R.id.button_activate_emoji_keyboard);
    AppUtils.changeDrawableSolidColor(getContext(), button.getBackground());

    button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            dialog.dismiss();
            // This action string opens the system input-method settings screen, where the keyboard
            // can be enabled.
            Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
            startActivity(intent);
          }
        });
  }

  /**
   * Returns true only when the feed needs no unlock, meaning an unlock type outside the listed
   * cases, for example 0 or 5. For types 1, 2, 3, 4 and 8 it may show an unlock or VIP popup and
   * returns false, so the caller stops. A guest on an age- or gender-restricted feed gets the
   * result of the guest check instead.
   */
  private boolean userHasAccess(FeaturedFeeds model) {
    if (AppSession.getInstance().getMainUser().isGuest() && model.isRestrictedByAgeOrGender()) {
      return mBaseActivity.checkGuestUserWithWarning();
    }

    int private_feed_type = model.getUnlockType();
    switch (private_feed_type) {
      case 1:
      {
        if (mBaseActivity.checkGuestUserWithWarning()) {
          ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(model));
        }
        break;
      }
      case 3:
      {
        // The user-level unlock needs an activity, so it is skipped when the fragment is detached.
        if (mBaseActivity.checkGuestUserWithWarning()
            && getActivity() != null) {
          ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(model));
        }
        break;
      }
      case 4:
      {
        if (mBaseActivity.checkGuestUserWithWarning()) {

          Bundle bundle = new Bundle();
          // Unlike types 2 and 8, this popup receives the access bean describing the locked feed.
          bundle.putParcelable("access_control_bean", AccessControlBean.from(model));
          new DialogActivity.Builder(getActivity())
              .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
              .withExtras(bundle)
              .dimBackground(true)
              .enableCloseButton(true)
              .show();
        }

        break;
      }
      case 2:
      case 8:
      {
        // VIP pop-up without access control extras
        if (mBaseActivity.checkGuestUserWithWarning()) {
          new DialogActivity.Builder(getActivity())
              .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
              .dimBackground(true)
              .enableCloseButton(true)
              .show();
        }

        break;
      }
      default:
        return true;
    }

    return false;
  }

  /**
   * Same spend-then-record flow as the card overload, but it keys the unlock and the server path
   * by getIDWithName.
   */
  private void requestUnlockCard(FeaturedFeeds model) {
    mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
    CoinManager.decrementUserBalanceAsync(
        model.getAccess().getCoinAccessCost(),
        new OnResultListener<Response>() {
          @Override
          public void onResult(Response response) {
            if (!isAlive()) return;
            dismissProgressDialog();

            if (!response.isSuccess()) {
              showResponseError(response);
            } else {
              MainUser user = AppSession.getInstance().getMainUser();
              user.addUnlockedContent(model.getIDWithName());

              APIRequest.Builder builder = RequestBuilder.getBuilder();
              builder.setPathIds(user.getId(), model.getIDWithName());
              AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
          }
        });
  }

  /**
   * Opens a card only when the tab bar is enabled; otherwise nothing happens. Cards meant for a
   * topic screen go to FeaturedFeedActivity, and only if their featured feed is known in the
   * session and userHasAccess allows it. All other cards go to FeedActivity.
   */
  private void openFeedActivity(NewsFeedItem model) {
    if (Constants.IS_TAB_BAR_ENABLED) {
      if (AppUtils.shouldOpenInFeedtopicScreen(model)) {
        FeaturedFeeds currentFeed =
            AppSession.getInstance().getFeaturedFeedByID(model.getThemeInfo().getId());

        if (currentFeed != null) {

          // A false result means an unlock or guest prompt may already be showing, so navigation
          // stops here.
          if (!userHasAccess(currentFeed)) return;

          Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
          intent.putExtra("TAB_NAME", String.valueOf(model.getType()));
          intent.putExtra("CARD_DATA", model.toBundle());
          intent.putExtra("selected_featured_feed_id", model.getThemeInfo().getId());
          intent.putExtra("selected_featured_feed_name", model.getThemeInfo().getName());
          intent.putExtra(
              "newsfeed_show_logo_or_title", currentFeed.getLogo_title_toggle());
          intent.putExtra("newsfeed_show_logo_url", currentFeed.getLogo_image());
          intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
          // REORDER_TO_FRONT brings an existing FeaturedFeedActivity in the task to the front
          // rather than stacking another copy.
          intent.setFlags(
              Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          setGetTimeIfRequired(intent, model);
          startActivity(intent);
        }
      } else {

        Intent intent = new Intent(mBaseActivity, FeedActivity.class);
        intent.putExtra("TAB_NAME", String.valueOf(model.getType()));
        intent.putExtra("CARD_DATA", model.toBundle());
        setGetTimeIfRequired(intent, model);
        startActivity(intent);
      }
    }
  }

    /*
     * Drives the home feed screen: it turns a tap on a feed card into the right screen, player,
     * browser or dialog based on the card's type, loads the feed filters before the first feed page,
     * and finishes an OAuth login when an activity started for result returns. The feed filters and
     * the client settings are kept in the AppSession singleton, which is shared state.
     * requestContentFilterList stores the filters there, and the product-card branch of onCardClicked
     * later reads them by card type. Login results are copied into AppDelegate, its user manager and
     * AppSession so that every reader sees the same main user.
     */

	/**
	 * Sets the boolean extra GET_TIME on the given intent only when the item's category, compared
	 * case-insensitively, is merchandise_item or concert_ticket. A null item or an empty category
	 * leaves the intent unchanged. A non-null item is expected to have non-null content.
	 */
	private void setGetTimeIfRequired(Intent newIntent, NewsFeedItem item) {
		boolean isMerchandiseViewClicked =
				(item != null
						&& !TextUtils.isEmpty(item.getContent().getCategory())
						&& item.getContent().getCategory().equalsIgnoreCase("merchandise_item"));
		boolean isConcertTicketClicked =
				item != null
						&& !TextUtils.isEmpty(item.getContent().getCategory())
						&& item.getContent().getCategory().equalsIgnoreCase("concert_ticket");
		if (isMerchandiseViewClicked || isConcertTicketClicked) {
			newIntent.putExtra("GET_TIME", true);
		}
	}

	/**
	 * Loads the feed filters, then the first page of the feed.
	 */
	private void requestContentFilterList() {
		// The callback runs asynchronously. On success the response is cast to FeedFilterObject,
		// so the call is expected to return that subtype.
		RestContext.getMainFeedFiltersAsync(new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				if (result.isSuccess()) {
					FeedFilterObject feedFilterList = (FeedFilterObject) result;
					List<String> cardTypes = null;
					// With no filter list, cardTypes stays null. With a list, the first filter's
					// card types seed the first page, so the list is expected to hold at least one
					// entry.
					if (feedFilterList.getFeed_filters() != null) {
						List<FeedFilter> feedFilterListArrayList = feedFilterList.getFeed_filters();
						// Storing the filters in the session lets later product-card clicks find
						// their filter through getFeedsFilterByCardType.
						AppSession.getInstance().setFeedsFilterMap(feedFilterListArrayList);
						cardTypes = feedFilterListArrayList.get(0).getCardTypes();
					}
					// The response can arrive after the fragment is gone, so the first page is
					// requested only while it is alive and attached to an activity.
					if (isAlive() && getBaseActivity() != null) {
						// A null card-type list asks for the first page without a type
						// restriction. For example, if the first filter has types [video, article]
						// and enable_all_content_filter is false, the page is loaded for those two
						// types. If the flag is true, it is loaded for null.
						RestContext.loadFeedFirstPageResponse((BaseActivity) getBaseActivity(), feedFilterList.isEnable_all_content_filter() ? null : cardTypes);
					}
				} else {
					showResponseError(result);
				}

			}
		});
	}

	/**
	 * Shows a wait dialog, fetches the schedule linked to the feed id, and dismisses the dialog in
	 * the callback whatever the outcome. The schedule event screen opens only when a successful
	 * response is a ScheduleModel. A successful response of another type does nothing further.
	 */
	private void openScheduleLandingPage(NewsFeedItem newsFeedItem) {
		showProgressDialog(R.string.dialog_msg_wait);
		RestContext.getScheduleFromFeedId(
				newsFeedItem.getId(),
				response -> {
					dismissProgressDialog();
					if (!response.isSuccess()) {
						showResponseError(response);
					} else if (response instanceof ScheduleModel) {
						ApplicationPager.openScheduleEventActivity(getBaseActivity(), ((ScheduleModel) response).getId());
					}
				});
	}

	/**
	 * Routes a tapped card by its type. Most types are compared after toLowerCase, so "Movie" and
	 * "movie" match the same branch. LandingPage is checked before the access check, so it
	 * bypasses userHasAccess. Every other card must pass that check before any branch runs.
	 */
	private void onCardClicked(NewsFeedItem newsFeedItem) {
		Intent intent = null;

		// this is the alternative schedule landing page
		if (newsFeedItem != null && newsFeedItem.getType().equalsIgnoreCase("LandingPage")) {
			openScheduleLandingPage(newsFeedItem);
			return;
		}

		if (!userHasAccess(newsFeedItem)) {
			return;
		}
		if (newsFeedItem.getType().toLowerCase().equals("video")) {
			playVideo(newsFeedItem);
		} else if (newsFeedItem.getType().toLowerCase().equals("episode")) {
			// The wait dialog is shown before the player call. If the call throws, the stack trace
			// is printed and the method returns.
			try {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), HomeFragment.this);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("movieextra")) {

			try {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), HomeFragment.this, null);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("seasonextra")) {
			try {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), HomeFragment.this);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("movie")) {
			try {
				showProgressDialog(R.string.dialog_msg_wait);
				AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), HomeFragment.this, null);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("series")) {
			try {
				// When the client enables the season intermediate page, ShowsListActivity is
				// started with 11 and the card. Otherwise the card is wrapped in a
				// NewsFeedResponse and played as "shows". The catch also covers a null link in the
				// settings chain.
				if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
					Bundle bundle = new Bundle();
					bundle.putLong("id", newsFeedItem.getContent().getId());
					bundle.putString("series_title", newsFeedItem.getContent().getTitle());
					bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
					ShowsListActivity.start(getBaseActivity(), ShowsListActivity.SEASON_TYPE, newsFeedItem);

				} else {
					showProgressDialog(R.string.dialog_msg_wait);
					NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
					newsFeedResponse.setCard(newsFeedItem);
					// Appending "" turns a null slug into the string "null", so the call always
					// receives a non-null string.
					AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), HomeFragment.this, newsFeedItem.getSlug() + "", null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("article")) {

			openArticle(newsFeedItem);

		} else if (newsFeedItem.getType().toLowerCase().equals("comic")) {

			// Comic cards prefer an external URL, then internal content in a web view, and fall
			// back to the feed activity. Coins are rewarded, using the read_article amount, only
			// in the first two cases and only when the client has a coin_earned config.
			if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {

				if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "");
				}
				// The fourth argument is the negation of open_externally_on_android, so a card
				// flagged to open externally passes false.
				AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);

			} else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {

				if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "");
				}

				ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "comic", newsFeedItem.getContent().getIc_title());

			} else {
				openFeedActivity(newsFeedItem);
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("socialitem")) {

			// Social items follow the same URL, then internal content, then feed activity order as
			// comics, but without a coin reward.
			if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {

				AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);

			} else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {

				ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "socialitem", newsFeedItem.getContent().getIc_title());

			} else {
				openFeedActivity(newsFeedItem);
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("product")) {
			// The filter lookup uses the card type in its original case. When a filter exists and
			// does not lock photos to content, the card opens as an image. A child_card_type of 1
			// shows the card image, and any other value shows the large photo URL.
			FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
			if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
				Intent startIntent;
				String url = "";
				if (newsFeedItem.getContent().getChild_card_type() == 1) {
					url = newsFeedItem.getContent().getCard_image();
				} else {
					url = newsFeedItem.getAftyDiscussionImageUrlForLargePhoto();
				}
				startIntent = new Intent(this.getActivity(), ImageViewActivity.class);
				startIntent.setData(Uri.parse(url));
				this.startActivity(startIntent);
			} else if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) &&
					newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
				openFeedActivity(newsFeedItem);
			} else if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) &&
					newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
				openFeedActivity(newsFeedItem);
			} else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
				AppUtils.attachAmplitudeAnalyticsBuy(newsFeedItem);
				AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
			} else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
				AppUtils.attachAmplitudeAnalyticsBuy(newsFeedItem);
				ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "product", newsFeedItem.getContent().getIc_title());
			} else {
				openFeedActivity(newsFeedItem);
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("audiotrack")) {
			// Audio tracks with a Google Play URL open it with both trailing flags false and
			// reward the listen_to_song coin amount when configured. Without a URL, the in-app
			// player is used only when IS_AAP_ENABLED is set, choosing between album, playlist,
			// and the advanced player fed with the card's bundle.
			String url = newsFeedItem.getContent().getGooglePlayUrl();
			if (!StringUtils.isBlank(url)) {
				if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
					rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), newsFeedItem.getType(), "");
				}
				AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
			} else if (Constants.IS_AAP_ENABLED) {

				if (newsFeedItem.isAudioAlbum()) {// Album
					if (getActivity() != null)
						((BaseActivity) getActivity()).openPlayerForAlbum(newsFeedItem, getActivity());
				} else if (newsFeedItem.isAudioPlaylist()) {
					// Playlist
					if (getActivity() != null)
						((BaseActivity) getActivity()).openPlayerForPlaylist(newsFeedItem, getActivity());
				} else {
					ApplicationPager.openAdvancedAudioPlayer(getActivity(), newsFeedItem.toBundle());
				}
			} else {
				openFeedActivity(newsFeedItem);
			}
		} else if (newsFeedItem.getType().toLowerCase().equals("photo") && newsFeedItem.getContent().getChild_card_type() != 1) {
			if (newsFeedItem.getContent().isVr_photo()) {
				// VR photos are not opened here
				return;
			}
			Intent startIntent;
			String url = "";
			url = newsFeedItem.getAftyDiscussionImageUrlForLargePhoto();
			startIntent = new Intent(this.getActivity(), ImageViewActivity.class);
			startIntent.setData(Uri.parse(url));
			this.startActivity(startIntent);

		} else if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {
			// Guests are stopped here when checkGuestUserWithWarning returns false.
			if (!mBaseActivity.checkGuestUserWithWarning())
				return;
			// Referral challenges pass the whole card, serialized as JSON, to
			// ReferralDetailActivity.
			if (newsFeedItem.getContent().getChild_card_type() == 1) {
				intent = new Intent(this.getActivity(), ReferralDetailActivity.class);
				intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(newsFeedItem));
				startActivity(intent);
				return;
			} else if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()))
					&& newsFeedItem.getContent().getInstantReward() == null
			) {
				// An already unlocked challenge with no instant reward shows a warning instead of
				// reopening. A null or empty alert_description falls back to the default completed
				// message.
				String alertDesc = getString(R.string.message_challenge_already_completed);
				if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0) {
					alertDesc = newsFeedItem.getContent().getAlert_description();
				}

				String alertButton = alertDesc;
				if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0) {
					alertButton = newsFeedItem.getContent().getAlert_button_title();
				}
				mBaseActivity.showWarningDialog(alertDesc);
				return;
			}
			openFeedActivity(newsFeedItem);
		} else if (newsFeedItem.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
			AppUtils.sendFeedTopicViewEvent(newsFeedItem.getThemeInfo().getName());
			launchFeedTopic(newsFeedItem.getThemeInfo().getId(), newsFeedItem.getThemeInfo().getName());
		} else if (newsFeedItem.getType().equalsIgnoreCase("course")) {
			// The course status is looked up by the content ID converted to a string.
			getCheckCourseStatus(String.valueOf(newsFeedItem.getContent().getID()));
		} else {
			openFeedActivity(newsFeedItem);
		}
	}

	/**
	 * Shows a warning and opens nothing when the session has no featured feed with this id.
	 * Otherwise it starts FeaturedFeedActivity with the id, the title and HomeActivity as the
	 * source class.
	 */
	private void launchFeedTopic(int id, String title) {
		if (AppSession.getInstance().getFeaturedFeedByID(id) == null) {
			showWarning(R.string.error_disable_from_cms);
			return;
		}
		Intent intent = new Intent(mActivity, FeaturedFeedActivity.class);
		intent.putExtra("selected_featured_feed_id", id);
		intent.putExtra("selected_featured_feed_name", title);
		intent.putExtra("extra_from_class", HomeActivity.class.getName());
		intent.setFlags(0);
		startActivity(intent);

	}

	/**
	 * Maps an audio topic index to a screen: 0 opens album 0, 1 opens playlist 1, 2 opens album 2,
	 * 3 opens the downloads player with false, and 4 opens album 1. Any other value opens the
	 * plain advanced player.
	 */
	private void launchAAPTopic(int type) {
		switch (type) {
			case 0:
				AppUtils.openAlbumActivity(getActivity(), 0);
				break;
			case 1:
				AppUtils.openPlaylistActivity(getActivity(), 1);
				break;
			case 2:
				AppUtils.openAlbumActivity(getActivity(), 2);
				break;
			case 3:
				ApplicationPager.openAdvancedAudioPlayerWithDownloads(getActivity(), false);
				break;
			case 4:
				AppUtils.openAlbumActivity(getActivity(), 1);
				break;
			default:
				ApplicationPager.openAdvancedAudioPlayer(getActivity());
				break;


		}
	}

	/**
	 * A public subset of the card routing for movie and series types. It checks access through
	 * ContentAccessUtil, with this fragment as the unlock callback, and passes the given fragment
	 * to the players as their host. Types outside the five cases do nothing after the access
	 * check. A null item is only logged.
	 */
	public void openRelevantScreenForMoviesAndSeries(NewsFeedItem newsFeedItem, Fragment fragment) {

		if (newsFeedItem != null) {

			if (!ContentAccessUtil.userHasAccess(getBaseActivity(), newsFeedItem, this)) {
				return;
			}

			switch (newsFeedItem.getType().toLowerCase()) {
				case "episode":
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), fragment);
					break;
				case "seasonextra":
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), fragment);
					break;
				case "series":
					try {
						if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
							Bundle bundle = new Bundle();
							bundle.putLong("id", newsFeedItem.getContent().getId());
							bundle.putString("series_title", newsFeedItem.getContent().getTitle());
							bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
							ShowsListActivity.start(getBaseActivity(), ShowsListActivity.SEASON_TYPE, newsFeedItem);

						} else {
							showProgressDialog(R.string.dialog_msg_wait);
							NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
							newsFeedResponse.setCard(newsFeedItem);
							AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, newsFeedItem.getSlug() + "", null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					break;
				case "movie":
					showProgressDialog(R.string.dialog_msg_wait);
					try {
						AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), fragment, null);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					break;
				case "movieextra":
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), fragment, null);
					break;
			}
		} else {
			// String concatenation renders the null item as "null" in the log.
			AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + newsFeedItem);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login is attempted only for request code 23 with RESULT_OK. The returned intent
		// carries the OAuth code.
		if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
			this.loginUser(data);
		}
	}

	/**
	 * Builds an OAuth login request from the provider resource, the returned "code" extra, the
	 * device UDID and the "android" device type. The notification token is added only when GCM is
	 * enabled. Build failures surface as ErrorFilling and are shown to the user, while a JSON
	 * failure is only logged.
	 */
	private void loginUser(Intent data) {
		showProgressDialog(R.string.dialog_msg_wait);
		try {

			RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();
			String providerName = getString(R.string.OAUTH_PROVIDER);
			JSONObject user = new JSONObject().put("provider_name", providerName);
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
			// A result that arrives after the fragment has stopped being alive is dropped, so
			// onResponseRegister never runs on a dead fragment.
			RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
				@Override
				public void onResult(Response result) {
					if (!isAlive()) return;
					onResponseRegister(result);
				}
			});
		} catch (ErrorFilling errorFilling) {
			getBaseActivity().showErrorMessage(errorFilling);
		} catch (JSONException e) {
			AndroidLogger.logException(e.getMessage());
		}
	}

	/**
	 * Dismisses the wait dialog, then stores a successful user in AppDelegate, its user manager
	 * and AppSession. The required view is shown only when every link down to the user status bar
	 * config is present and that bar is enabled. Failures with 422 go to the block check and
	 * failures with 404 go to the username check. Any other failure gets the general login
	 * warning.
	 */
	private void onResponseRegister(Response result) {
		this.dismissProgressDialog();
		if (result.isSuccess()) {
			AppDelegate.getInstance().setMainUser((MainUser) result);
			AppDelegate.getUserManager().setUser((MainUser) result);
			AppSession.getInstance().setMainUser((MainUser) result);
			if (AppSession.getInstance().getObvoMexClient() != null &&
					AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
					AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null &&
					AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar()) {
				showRequriedView();

			}
		} else if (result.getRestError().getErrorCode() == 422) {
			checkIfUserIsBlock(result);
		} else if (result.getRestError().getErrorCode() == 404) {
			checkIfUsernameNotFound(result);
		} else {
			this.showWarningDialog(R.string.warning_msg_login_general_error);
		}
	}

	/**
	 * Expects the HTTP status message to be JSON shaped like {"username":{"message":"Not found"}},
	 * and shows "Not found" in that case. A missing username or message key shows nothing. Any
	 * parse error shows the general login warning.
	 */
	private void checkIfUsernameNotFound(Response result) {
		try {
			String messageJson = result.getHttpStatusMsg();
			JSONObject jObj = new JSONObject(messageJson);
			if (jObj.has("username")) {
				JSONObject messageObject = jObj.getJSONObject("username");
				if (messageObject != null && messageObject.has("message")) {
					String messageTxt = messageObject.optString("message");
					showWarningDialog(messageTxt);
				}
			}
		} catch (Exception ex) {
			showWarningDialog(R.string.warning_msg_login_general_error);
		}
	}

	/**
	 * Detaching and re-attaching the fragment in one transaction rebuilds its view. It is skipped
	 * when there is no fragment manager, and any exception is logged rather than thrown.
	 */
	private void refreshPage() {

		try {
			if (getFragmentManager() != null)
				getFragmentManager().beginTransaction().detach(this).attach(this).commit();
		} catch (Exception ex) {
			AndroidLogger.logException(ex.getMessage());
		}

	}

    /*
     * Builds the home screen's events and merchandise sections. Each section is styled from the
     * home-screen settings held by the session's client, then filled by an asynchronous request whose
     * callback installs the adapter. When the product response reports products, a one-second timer
     * task runs against the merchandise list. A scroll listener keeps that task's map of visible
     * merchandise view holders current, so the timer and scroll callbacks share the customRunnable and
     * timer fields. Buy-now taps are routed to a product, concert or URL screen, and a nested pager
     * adapter splits featured feeds into pages of three.
     *
     * Implements several listener interfaces so the fragment itself can be handed out as a callback,
     * as it is when the merchandise adapter is built with HomeFragment.this.
     */

    private void initializeEvents(View view) {
        RecyclerView recyclerView = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.rvEvents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);

        // The section title keeps its layout text unless the settings supply a non-empty event
        // name.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name())) {
            ((TextView) view.findViewById(R.id.tvTitleEvents)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name());
        }

        // One colour string tints the title, the view-all link and the underline; it goes to
        // Color.parseColor unguarded here, unlike the background colour.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color())) {
            ((TextView) view.findViewById(R.id.tvTitleEvents)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            ((TextView) view.findViewById(R.id.tvViewAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            view.findViewById(R.id.underlineView).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
        }

        ((TextView) view.findViewById(R.id.tvViewAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ItineraryListActivity.class);
                startActivity(intent);
            }
        });


        // The corner radius is applied to a GradientDrawable background only, so a background of
        // any other kind keeps its shape.
        final RoundedImageView roundedImageView = view.findViewById(R.id.iv_events_background);
        Drawable background = roundedImageView.getBackground();
        if (background != null && background instanceof GradientDrawable) {
            ((GradientDrawable) background).setCornerRadius(30);
        }

        // Loads the configured background image as a bitmap. Both listener methods return false,
        // so Glide still does its normal handling of the target after the callback runs.
        Glide.with(getActivity())
                .load(AppSession.getInstance().getObvoMexClient().getHome_screen().getMobile_event_bg_image())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // When the image can't load, the configured background colour is used as a
                        // fallback on the same drawable.
                        setEventBackgroundColor(background);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The radius is set both before and after the bitmap is assigned, so the
                        // rounding holds whether or not setImageBitmap resets it.
                        roundedImageView.setRadius(30);
                        roundedImageView.setImageBitmap(resource);
                        roundedImageView.setRadius(30);
                        return false;
                    }
                })
                .into(roundedImageView);


        // The list stays without an adapter, and so shows nothing, when the response is null or
        // unsuccessful.
        RestContext.getHomeScreenEventsDataAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response != null && response.isSuccess()) {
                    ItineraryResponse itineraryResponse = (ItineraryResponse) response;
                    EventsItineraryAdapter adapter = new EventsItineraryAdapter(getContext(), itineraryResponse, itineraryResponse.getItinerary_events(), true);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    private void setEventBackgroundColor(Drawable background) {
        // Each condition is checked before the next one dereferences the client, and a colour
        // string that fails to parse is caught and logged, leaving the background unchanged.
        if (background != null && background instanceof GradientDrawable && AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color())) {
            try {
                ((GradientDrawable) background).setColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeMerchandiseSection(View view) {
        recyclerViewMerchandise = view.findViewById(R.id.rvMerchandise);

        // Two columns, with 15 passed to the decoration for left and right spacing.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerViewMerchandise.setLayoutManager(mLayoutManager);
        recyclerViewMerchandise.setNestedScrollingEnabled(false);
        recyclerViewMerchandise.addItemDecoration(new SpacesItemDecorationLeftRight(15));

        // The merchandise colour is applied only when a merchandise name is also set, so a colour
        // with an empty name is ignored.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name())) {
            ((TextView) view.findViewById(R.id.tvTitle)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name());
            if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color())) {
                ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
                ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
                view.findViewById(R.id.underlineView_merchandise).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
            }
        }
        ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedActivity.class);
                // Opens the feed screen with the "Product" tab name extra.
                intent.putExtra("TAB_NAME", "Product");
                startActivity(intent);
            }
        });


        // Coordinates are sent as strings, or as null when no current location is known.
        final String latitude;
        final String longitude;
        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        } else {
            latitude = null;
            longitude = null;
        }

        String age = null;
        String gender = null;
        // Age and gender stay null for a guest or a missing user, so the request is made without
        // them.
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            try {
                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    DateTime newDateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                    // The age is counted in whole years from the full birth date. A parse
                    // failure is logged and age stays null.
                    age = Years.yearsBetween(newDateTime, DateTime.now()).getYears() + "";
                }
            } catch (Exception e1) {
                AndroidLogger.logException(e1.getMessage());
            }
            gender = AppSession.getInstance().getMainUser().getGender();
            if (gender != null) {
                // Gender is lowercased before it is sent.
                gender = gender.toLowerCase();
            }
        }


        RestContext.getHomeScreenProductDataAsync((BaseActivity) getBaseActivity(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response != null && response.isSuccess()) {
                    NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                    newsFeedItems = (((NewsFeedResponse) response)).getCards();

                    // The adapter is created before the timer task because the task is constructed
                    // with it and with the list.
                    merchandiseHomeScreenAdapter = new MerchandiseHomeScreenAdapter(getBaseActivity(), HomeFragment.this, newsFeedItems);

                    // Restart the sale countdown when the response contains products
                    try {
                        if (newsFeedResponse.isHasProduct()) {
                            // Finishes the previous task and cancels and purges its timer first,
                            // so two countdowns never tick against the same list after a reload.
                            if (customRunnable != null) {
                                customRunnable.finishTask();
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                            }


                            long elapseTime = 0;
                            // Elapsed time is the current device clock minus the device time
                            // carried in the response, and it is handed to the task. For example,
                            // 2500 ms later than that stamp gives 2500.
                            elapseTime = Calendar.getInstance().getTimeInMillis() - newsFeedResponse.getDeviceTime();
                            customRunnable = new SaleTimerTask(getActivity(), recyclerViewMerchandise, merchandiseHomeScreenAdapter);
                            customRunnable.setElapsed_time(elapseTime);
                            timer = new Timer();
                            // Runs immediately and then every 1000 ms on the timer's own
                            // background thread.
                            timer.scheduleAtFixedRate(customRunnable, 0, 1000);

                        }
                    } catch (Exception e) {
                        // Any failure while restarting the countdown is only logged, so the
                        // adapter below is still installed.
                        e.printStackTrace();
                    }

                    recyclerViewMerchandise.setAdapter(merchandiseHomeScreenAdapter);
                }
            }
        }, latitude, longitude, age, gender);


        recyclerViewMerchandise.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (customRunnable != null) {
                    // The map is cleared and rebuilt while its own lock is held, so any other code
                    // that locks the same map sees it either before or after the rebuild.
                    synchronized (customRunnable.getEventsViewHolderHashMap()) {
                        customRunnable.getEventsViewHolderHashMap().clear();
                        // The cast holds because GridLayoutManager extends LinearLayoutManager.
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                        // Candidates run from the first visible position through first plus child
                        // count, inclusive. With the first visible at 4 and 6 children, positions
                        // 4 to 10 are checked.
                        int sum = visibleItemCount + firstVisibleItem;


                        if (firstVisibleItem != -1 && sum != -1) {
                            for (int j = firstVisibleItem; j <= sum; j++) {
                                try {
                                    // Positions at or past the adapter's item count are skipped,
                                    // which covers the extra position at the top of the inclusive
                                    // range.
                                    if (recyclerView.getAdapter() != null
                                            && ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems() != null
                                            && j < ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().size()) {


                                        final NewsFeedItem newsFeedItem = ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().get(j);
                                        boolean isMerchandise = isMerchandiseItem(newsFeedItem);
                                        if (isMerchandise) {
                                            // Only merchandise rows are registered.
                                            // findViewHolderForLayoutPosition may return null for
                                            // a position that isn't laid out, and that null is
                                            // stored as is.
                                            customRunnable.getEventsViewHolderHashMap().put(j, (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerView.findViewHolderForLayoutPosition(j));
                                        }

                                    }
                                } catch (Exception e) {
                                    // A failure on one position is logged and the loop moves on to
                                    // the next.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
        boolean isMerchandiseItem = false;

        // Internal and Shopify products qualify only with category merchandise_item or
        // concert_ticket, while an external product qualifies with any category. An
        // "ExternalMerchandise" item with a null category returns true, and an
        // "InternalMerchandise" item with category "other" returns false. A null item or null
        // product type returns false.
        if (newsFeedItem != null && newsFeedItem.getContent().getProductType() != null && (
                newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                        || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise") ||
                        newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
            if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item") || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                isMerchandiseItem = true;
            } else if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                isMerchandiseItem = true;
            }

        }
        return isMerchandiseItem;
    }


    @Override
    public void onBuyNowClicked(int index, NewsFeedItem newsFeedItem) {
        // The index is recorded even when the item is null and nothing opens.
        updateBuyNowPosition = index;
        if (newsFeedItem != null) {
            openDetailScreen(newsFeedItem, index);
        }


    }

    private void openDetailScreen(NewsFeedItem newsFeedItem, int position) {
        // Ignores the tap when the row is on screen and its buy button is disabled. When the row
        // isn't laid out, the button check is skipped.
        if (getViewByPosition(position, recyclerViewMerchandise) != null && !((MerchandiseHomeScreenAdapter.EventsViewHolder) getViewByPosition(position, recyclerViewMerchandise)).btnBuy.isEnabled()) {
            return;
        }
        // Stops here when userHasAccess returns false.
        final boolean userHasAccess = userHasAccess(newsFeedItem);
        if (!userHasAccess) {
            return;
        }

        // Internal and Shopify items whose type is "product" (any case) are handled natively.
        // Every other item falls through to its URL.
        if (newsFeedItem.getContent().getProductType() != null && (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) && newsFeedItem.getType().toLowerCase().equals("product")) {
            if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                // Only Shopify products send an analytics interaction event, and it is sent before
                // the guest check, so guests are counted too.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getBaseActivity(), null, newsFeedItem);
            }

            // Nothing opens when checkGuestUserWithWarning returns false. A native product with
            // any category other than merchandise_item or concert_ticket also opens nothing, yet
            // still returns here rather than trying its URL.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                    ProductVariantActivity.start(getBaseActivity(), newsFeedItem);
                } else if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))
                    ConcertActivity.start(getBaseActivity(), newsFeedItem);
            }
            return;
        }

        String url = newsFeedItem.getContent().getUrl();
        // Items without a URL are ignored.
        if (StringUtils.isBlank(url)) {
            return;
        }

        // The restricted-browser flag is passed as is, while the open-externally flag is negated
        // before it is passed.
        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
    }

    /**
     * The returned holder is whatever the merchandise list has bound at that adapter position.
     * RecyclerView returns null when that position isn't currently laid out, and callers rely on
     * that null check.
     */
    public RecyclerView.ViewHolder getViewByPosition(int position, RecyclerView recyclerView) {
        if (recyclerViewMerchandise.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            return recyclerViewMerchandise.findViewHolderForAdapterPosition(position);
        }
        ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return recyclerViewMerchandise.findViewHolderForAdapterPosition(position);
    }

    public void getCheckCourseStatus(String courseId) {
        showProgressDialog(R.string.dialog_msg_wait);
        new CourseStatusThread(this, courseId).start();
    }

    public void getBusinessDetails() {
        showProgressDialog(R.string.dialog_msg_wait);
        new BusinessAccountThread(this).start();
    }

    public void getCategories(String id, int offset, int limit) {
        showProgressDialog(R.string.dialog_msg_wait);
        new CategoriesThread(this, offset, limit, id).start();
    }

    private void initializeWebView() {
    }

    private void requestFetchPurchases() {
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false reports the text change as unhandled, so SearchView carries out its
        // default behaviour.
        return false;
    }

    /**
     * Plain holder for an image, a title and a badge string.
     */
    public class FeedBean {
        public String image;
        public String title;
        public String badge;

        public FeedBean(String image, String title, String badge) {
            this.image = image;
            this.title = title;
            this.badge = badge;
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        List<FeaturedFeeds> featureFeedList;
        private ObvoMexClient.SHAPE_FEED_TOPIC featuredFeedShape;

        public ScreenSlidePagerAdapter() {
            super(getChildFragmentManager());
        }

        /**
         * The list and shape are passed unchanged into every page fragment that getItem creates.
         */
        public ScreenSlidePagerAdapter(FragmentManager fragmentManager, List<FeaturedFeeds> featureFeedList, ObvoMexClient.SHAPE_FEED_TOPIC featuredFeedShape) {
            super(fragmentManager);
            this.featureFeedList = featureFeedList;
            this.featuredFeedShape = featuredFeedShape;
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets the full feed list plus its own position and the page count stored
            // by getCount, so getCount must have run before pages are created.
            ScreenSlidePageFragment screenSlidePageFragment = ScreenSlidePageFragment.getInstance(position, featureFeedList, mNumPages, featuredFeedShape);
            screenSlidePageFragment.setViewPager(mViewPager);
            return screenSlidePageFragment;
        }

        @Override
        public int getCount() {
            // Three featured feeds per page
            mNumPages = (featureFeedList.size() / 3);
            if (featureFeedList.size() % 3 > 0) {
                mNumPages++;
            }
            return mNumPages;
        }
    }
}
