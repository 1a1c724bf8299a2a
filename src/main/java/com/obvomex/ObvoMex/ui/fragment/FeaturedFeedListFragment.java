/*
 * Builds and drives a navigation-drawer menu. After the host activity is created, it fetches feed
 * topics from the server and filters them into a titled topic section. It then adds a titled
 * shortcut section of call-to-action buttons, read from SharedPref or, when none are cached,
 * fetched as a flat list or as rows. Both stages write to menuItemList, and the shortcut stage
 * starts only from the topic request's success callback. So topics come first, unless the client
 * asks for shortcuts on top, in which case swapMenuList reorders the finished list before a new
 * FeaturedFeedRecyclerViewAdapter is set. Taps come back through onClick and are routed by item
 * class and then by button or card type to activities, dialogs and URL openers; cards and topics
 * first pass access checks that may show unlock dialogs, spend coins or start guest sign-in.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MessageBoardTopic;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.Itineraries;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.Packages;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuTitleObject;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ecourse.ui.activity.CoursesHomeActivity;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadListActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TopicListActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.adapter.FeaturedFeedRecyclerViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.HomeFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import com.obvomex.ObvoMex.visit_mobile.ui.dialogs.CityListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

/**
 * Implements three callbacks. The billing listener is registered in onCreate under
 * billingManagerRequestToken. Menu taps arrive through onClick once the fragment is set as the
 * adapter's sub-item listener. In-app unlock results arrive through onIapUnlock.
 */
public class FeaturedFeedListFragment extends BaseFragment implements BillingStateListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private static final String TAG = "FeaturedFeedListFragment";

    /**
     * Assigned in onActivityCreated before the feed request starts, so the response chain can set
     * its adapter in updateListwithCTAButtonData.
     */
    private RecyclerView recyclerView;
    private DrawerLayout mDrawerLayout;
    /**
     * Rebuilt on each successful topic response: an optional topic title with its topics, then an
     * optional shortcuts title with its buttons. swapMenuList may replace it with a reordered
     * copy.
     */
    private ArrayList<MenuListObjectInterface> menuItemList;
    private Activity mActivity;
    private BaseActivity mBaseActivity;
    /**
     * Read from the client on each successful topic response and passed to the adapter to choose
     * how topic rows are drawn.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Package-private and shared by the three request methods. Both values stay null until a
     * location is known, and a value set by one request is kept for later requests when the
     * location becomes unavailable.
     */
    String latitude = null;
    String longitude = null;
    /**
     * Only read, by updateCarousalAndCTAForPurchasedProduct and updateCTAData; the first of these
     * skips all work while it is null.
     */
    private ResponseList<CTAButtonBean> listCTAButton;
    /**
     * Set from AppUtils.showSubscription when a subscription screen is opened; the next onStart
     * refreshes the user and clears it.
     */
    private boolean isOpenUrl;
    /**
     * Filled by the background thread in requestSubscription and read on the UI thread there and
     * by the "packages" shortcut. It keeps its previous value when the thread has no access token.
     */
    private SubscriptionResponse subscriptionResponse;
    /**
     * Request code passed to startActivityForResult when a guest is sent to sign in from
     * checkGuestUserWithWarning.
     */
    private static final int REQUEST_CODE_LOGIN = 36;

    /**
     * Course id most recently passed to getCheckCourseStatus.
     */
    private String id;

    private boolean isFetchingSkuDetailAgain;
    private ArrayList<String> listProductIdsOfCarousal;
    /**
     * Unpurchased product ids from the last shortcut list. When it is non-empty, the list is
     * parked in pendingCTAButtonBeans and handed to fetchSkuDetail instead of being rendered right
     * away.
     */
    private ArrayList<String> listProductIdsOfCTA;
    /**
     * Hold list of product ID which does not have sku detail
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    /**
     * The same hashCode value is used to add the billing listener in onCreate and to remove it in
     * onDestroy, so the removal targets this fragment's own registration.
     */
    private int billingManagerRequestToken = this.hashCode();
    /**
     * Shortcut list held while SKU details for its product ids are requested.
     */
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    /**
     * Scratch lists for swapMenuList; both are cleared at the end of each swap.
     */
    private ArrayList<MenuListObjectInterface> menuItemListShortcut;
    private ArrayList<MenuListObjectInterface> menuItemListTopics;
    /**
     * Index of the last MenuTitleObject seen by swapMenuList's loop; it decides which half each
     * later item joins.
     */
    private int menuItemListPosition;
    private boolean swapMenuItems=false;

    /**
     * This function is for registering drawer on fragment
     */
    public void setDrawer(DrawerLayout drawerLayout){
        // Stores the drawer that closeDrawer acts on; until it is set, closeDrawer does nothing.
        mDrawerLayout = drawerLayout;
    }

    /**
     * Reacts to broadcasts matched by the filter built in onCreate. Only the product-purchase
     * action is handled here; the VIP and unlocked-content actions also in the filter reach
     * onReceive but cause no change.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("user_product_purchase_success")) {
                String purchase_product_id = intent.getStringExtra("purchase_product_id");
                // The id goes into the shared purchased map first, so a later
                // getProductIdFromCTAButtonList call excludes it. Then the matching shortcut card
                // is marked purchased.
                addPurchasedProductInPurchasedList(purchase_product_id);
                updateCarousalAndCTAForPurchasedProduct(purchase_product_id);
            }
        }
    };

    /**
     * Walks the field list of shortcut buttons and marks the first card whose product id equals
     * the bought id as purchased, then stops. For example, with buttons holding cards for products
     * p1, p2 and p2, a purchase of p2 flips only the second button's card. Buttons without a card
     * or with an empty product id are passed over, and a null list means no change.
     */
    private void updateCarousalAndCTAForPurchasedProduct(String purchase_product_id) {
        if (listCTAButton != null) {
            for (CTAButtonBean ctaButtonBean : listCTAButton) {
                NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
                if (newsFeedItem != null) {
                    if (!TextUtils.isEmpty(newsFeedItem.getProductId())) {
                        if (newsFeedItem.getProductId().equals(purchase_product_id)) {
                            newsFeedItem.setPurchased(true);
                            break;
                        }
                    }
                }
            }
        }


    }

    /**
     * Runs before the view exists. It casts the host to BaseActivity, so the fragment must be
     * hosted by one, then subscribes to billing events and builds the three-action filter for
     * contentChangedReceiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();
        mBaseActivity.getBilling().addListener(billingManagerRequestToken, this);

        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("user_product_purchase_success");

        // The receiver is registered only on API 26 and above, with the not-exported flag from
        // AppUtils. On older devices no registration happens, so purchase broadcasts are not seen
        // by this fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter, AppUtils.getReceiverNotExportedFlag());
        }

    }

    /**
     * Inflates the layout and sets the background: the client's home-screen image when one is
     * configured, otherwise a solid color.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fetured_feedlist, container, false);
        // The image URL is read through a chain of session getters. Any exception on the way, such
        // as a missing home-screen object, falls through to the plain color background.
        try {
            String imageUrl = AppSession.getInstance().getObvoMexClient().getHome_screen().getHm_bg_image();
            ImageView bgImage = view.findViewById(R.id.bg_image);
           if (!StringUtils.isBlank(imageUrl))
                ImageHelper.displayDefaultImage(imageUrl, bgImage);
            else {
               setColorOnBackground(view);
            }

        } catch (Exception e) {
            setColorOnBackground(view);
        }

        return view;
    }

    /**
     * Uses the client's color string when it is non-empty. Color.parseColor throws
     * IllegalArgumentException on a string it cannot read, and this method does not catch that.
     * Otherwise the color saved in SharedPref under the secondary-color key is used, with the
     * given default.
     */
    private void setColorOnBackground(View view) {
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getTfhm_color()))
            view.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getTfhm_color()));
        else
            view.setBackgroundColor(SharedPref.getInstance(getContext()).getColor("talkchain_color_secondary", "#7f7f7f"));
    }

    /**
     * Runs once the host activity exists. It tints the action bar from the saved main theme, when
     * there is one, and starts loading the menu.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getBaseActivity()).getMainThemeInfoObject();

        if (mainThemeInfoObject != null) {
            // A blank header color falls back to the standard themed action bar; any other value
            // is applied as given. With no saved theme object, the action bar is left as is.
            if (StringUtils.isBlank(mainThemeInfoObject.getHeader_theme_color()))
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            else
                ActionBarUtils.setColor(getBaseActivity(), mainThemeInfoObject.getHeader_theme_color());
        }

        // Both steps need the inflated view, because setUpRecyclerView looks the list up in it.
        // Without a view, no request is sent and the menu stays empty.
        if (getView() != null) {
            recyclerView = setUpRecyclerView();
            requestFeaturedFeeds();
        }
    }

    /**
     * After an alternate browser flow closes, re-reads the user's VIP status from the server off
     * the main thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is a static on AppUtils and is cleared before the thread starts, so a later
        // onResume does not send the request again.
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A blocking network call, which is why it runs on a separate thread. Any
                        // exception, including a failed cast, is only logged, and the session user
                        // keeps its old VIP flag.
                        Response response = RestContext.getAlternateSubscriptionInfo();
                        if (response.isSuccess()) {
                            AlternateSubscritionObject alternateSubscritionObject = (AlternateSubscritionObject) response;

                            if (alternateSubscritionObject != null) {
                                AppSession.getInstance().getMainUser().setIs_obvomex_vip(alternateSubscritionObject.is_obvomex_vip());
                            }
                        }

                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                }
            }).start();

        }
    }

    /**
     * Undoes the registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as happens below API 26. The surrounding catch absorbs that.
            this.getBaseActivity().unregisterReceiver(contentChangedReceiver);
            mBaseActivity.getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the news feed topics, then the shortcuts.
     */
    private void requestFeaturedFeeds() {
        // Starts the first stage of the menu build. The wait dialog opened here is dismissed by
        // updateListwithCTAButtonData at the end of the shortcut stage. The request carries
        // latitude, longitude, age and gender, each of which may be null.
        showProgressDialog(R.string.dialog_msg_wait);
        //Use the current location for latitude/longitude value when known
        Location location = AppDelegate.getInstance().getCurrentLocation();
        // Coordinates are sent as decimal strings built by string concatenation. With no current
        // location, the fields keep whatever an earlier request stored.
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        String age = null;
        String userGender = null;
        // Age and gender are sent only for a signed-in, non-guest user; guests and a missing user
        // send null for both.
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            String birthDate = null;
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                // DateUtils.formatBirthDate must yield MM/dd/yyyy, or DateTime.parse throws and
                // the request is never sent. For example, a birth date of 06/15/2000 gives an age
                // of 24 on 03/01/2025 and 25 from 06/15/2025.
                birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                DateTime birthDateTime = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                // The age is counted in whole years from the full birth date; a birthday still
                // months away this year is not yet counted.
                age = "" + (Years.yearsBetween(birthDateTime, DateTime.now()).getYears());
            }
            // Gender is lower-cased before sending and is left null when blank.
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
        }
        RestContext.getFeaturedFeedListAsync(latitude, longitude, age, userGender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // On success the response is cast to FeaturedFeedsMain. On failure only the error
                // is shown: the shortcut stage is not started and the list gets no adapter.
                if (response.isSuccess()) {
                    FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) response;
                    /**
                     * Cms client feed topic view style
                     */
                    feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();

                    /**
                     * Initializing list and adding News Feed Topic title
                     */
                    menuItemList = new ArrayList<MenuListObjectInterface>();
                    //Clone original list of featured feed
                    ArrayList<FeaturedFeeds> featuredFeedsArrayList = (ArrayList<FeaturedFeeds>) new ArrayList(featuredFeedsMain.getFeatured_feeds()).clone();
                    // The list is a shallow copy. Inserting a main feed changes only the copy, but
                    // setShow_in_ham_menu calls change FeaturedFeeds objects shared with the
                    // response. An empty list skips straight to the shortcuts, leaving the topic
                    // section out.
                    if (featuredFeedsArrayList.size() > 0) {
                        //If main feed is included in HAM Menu then show main feed in menu list, otherwise show first feed topic
                        if (featuredFeedsArrayList.get(0).get_id() == -1)
                            featuredFeedsArrayList.get(0).setShow_in_ham_menu(true);

                        // Counts the topics meant for the drawer in the copy. The count is taken
                        // before the main feed may be inserted below.
                        int feedTopicListSize = featuredFeedsMain.getHamburgerMenuFeedTopicListSize(featuredFeedsArrayList);
                        if (feedTopicListSize > 0) {
                            //If main feed is not included in HAM Menu then add main feed at top
                            if (featuredFeedsArrayList.get(0).get_id() != -1) {
                                // Index 0 must hold the id -1 entry. When the response lacks it,
                                // the server's main feed is used, or a new one named after the
                                // client plus the "all news" text. Either way it is forced visible
                                // with id -1 and put in front.
                                FeaturedFeeds mainFeed = featuredFeedsMain.getMain_feed();
                                if (mainFeed == null) {
                                    mainFeed = new FeaturedFeeds();
                                    mainFeed.setName(getString(R.string.client_name) + " " + getString(R.string.all_news_txt));
                                }
                                mainFeed.setShow_in_ham_menu(true);
                                mainFeed.set_id(-1);
                                featuredFeedsArrayList.add(0, mainFeed);
                            }
                        }

                        // A visible main feed adds a row of its own, so a topic section needs more
                        // than one counted topic. For example, with one counted topic and the main
                        // feed shown, the section is left out. With the main feed hidden, a single
                        // topic is enough.
                        boolean mainFeedHidden = featuredFeedsMain.isHide_main_feed();
                        if (mainFeedHidden ? feedTopicListSize > 0 : feedTopicListSize > 1) {
                            // Only a non-hidden main feed is forced visible. When the main feed is
                            // hidden, index 0 keeps its own flag.
                            if (!featuredFeedsMain.isHide_main_feed())
                                featuredFeedsArrayList.get(0).setShow_in_ham_menu(true);

                            // The section title comes from the client's browse-by-topic label when
                            // it is set, otherwise from the default string.
                            if (AppSession.getInstance().getObvoMexClient() != null &&
                                    !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getBrowse_by_topic())) {
                                menuItemList.add(new MenuTitleObject(AppSession.getInstance().getObvoMexClient().getBrowse_by_topic()));
                            } else
                                menuItemList.add(new MenuTitleObject(getString(R.string.ac_featured_feed)));

                            // A topic is added only if it is available to the user, is not a
                            // sub-topic and is flagged for the drawer. In skip-login mode, any
                            // topic with access rules or a non-zero unlock type is also left out.
                            for (FeaturedFeeds featuredFeed : featuredFeedsArrayList) {
                                if (AppUtils.isAvailableToUser(featuredFeed)) {
                                    if (!featuredFeed.isSubTopic()) {
                                        if (featuredFeed.isShow_in_ham_menu()) {
                                            if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
                                                if (featuredFeed.getAccess() != null || featuredFeed.getUnlockType() != 0) {
                                                    continue;
                                                } else {
                                                    menuItemList.add(featuredFeed);
                                                }
                                            } else {
                                                menuItemList.add(featuredFeed);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after every successful topic response, even when no topic section was
                    // added, so shortcuts always follow the topics in build order.
                    addShortcuts();

                } else {
                    showResponseError(response);
                }

            }
        });
    }


    /**
     * Adding shortcuts
     * <p/>
     * These are CTAs
     */
    private void addShortcuts() {
        // Uses the shortcut list cached in SharedPref when it holds at least one button; only an
        // empty or missing cache triggers a network request. The constant flag picks between the
        // row-based and the flat button endpoint.
        ResponseList<CTAButtonBean> ctaButtonBeanResponseList = SharedPref.getInstance(getActivity()).getCTAButtonListObject();
        if (ctaButtonBeanResponseList != null && ctaButtonBeanResponseList.size() > 0) {
            listProductIdsOfCTA = getProductIdFromCTAButtonList(ctaButtonBeanResponseList);
            // Cards with unpurchased product ids send the list through SKU fetching. Otherwise
            // cards whose products are in the purchased map are marked and the list is rendered at
            // once.
            if (listProductIdsOfCTA.size() > 0) {
                pendingCTAButtonBeans = ctaButtonBeanResponseList;
                fetchSkuDetail(listProductIdsOfCTA);
            } else {
                addPurchasedProductsInCTAButtonResponse(ctaButtonBeanResponseList);
                updateListwithCTAButtonData(ctaButtonBeanResponseList);
            }
        } else {
            if (Constants.IS_ZBB_HOME_ENABLED) {
                requestCTARowList();
            } else {
                requestCTAButtonList();
            }
        }
    }

    /**
     * Appends a packages button and then an itineraries button. Each is added only when the client
     * object has it, it is enabled for the drawer and its published string equals "Published",
     * ignoring case.
     */
    private void addPackageAndItineraryToList(ResponseList<CTAButtonBean> ctaButtonBeans) {
        if (AppSession.getInstance().getObvoMexClient() != null) {
            Itineraries itineraries = AppSession.getInstance().getObvoMexClient().getItineraries();
            Packages packages = AppSession.getInstance().getObvoMexClient().getPackages();

            String itineraries_published = AppSession.getInstance().getObvoMexClient().getItinerariesPublished();
            String packages_published = AppSession.getInstance().getObvoMexClient().getSubscriptionPublished();
            // A null published value counts as not published.
            boolean isItineariesPublished = itineraries_published != null &&
                    itineraries_published.equalsIgnoreCase("Published") ? true : false;
            boolean isPackagesPublished = packages_published != null &&
                    packages_published.equalsIgnoreCase("Published") ? true : false;
            try {
                if (packages != null && packages.isEnableOnAppHamburgerMenu() && isPackagesPublished) {

                    // The link is the community base URL followed by the item's path. It stays an
                    // empty string when the base URL is blank.
                    String packagesUrl = "";
                    if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCommunity_base_url()))
                        packagesUrl = AppDelegate.getInstance().getObvomexClient().getCommunity_base_url() + packages.getUrlPath();

                    CTAButtonBean packagesButtonBeans = new CTAButtonBean();
                    packagesButtonBeans.setTitle(packages.getLabelText());
                    packagesButtonBeans.setButton_type("packages");
                    packagesButtonBeans.withExternal_link_url(packagesUrl);

                    ctaButtonBeans.add(packagesButtonBeans);
                }

                if (itineraries != null && itineraries.isEnableOnAppHamburgerMenu() && isItineariesPublished) {

                    CTAButtonBean itineraryButtonBeans = new CTAButtonBean();
                    itineraryButtonBeans.setTitle(itineraries.getLabelText());
                    itineraryButtonBeans.setButton_type("itineraries");

                    String itineraryUrl = "";

                    if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCommunity_base_url()))
                        itineraryUrl = AppDelegate.getInstance().getObvomexClient().getCommunity_base_url() + itineraries.getUrlPath();

                    itineraryButtonBeans.withExternal_link_url(itineraryUrl);

                    ctaButtonBeans.add(itineraryButtonBeans);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void requestFetchPurchases() {
    }

    /**
     * Setting up recyclerview
     *
     * @return RecyclerView holding the menu items
     */
    private RecyclerView setUpRecyclerView() {
        // Needs getView() to be non-null, which onActivityCreated checks before calling. A
        // vertical LinearLayoutManager makes the menu one column.
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        return recyclerView;

    }

    /**
     * Get random sublist of the given length from given string array
     */
    private List<String> getRandomSublist(String[] list, int length) {
        // Draws with replacement, so the result can repeat entries. For example, list {a, b} with
        // length 3 can give [b, b, a]. A positive length with an empty array throws, because
        // Random.nextInt(0) rejects a zero bound, and a length of 0 returns an empty list.
        ArrayList<String> copy = new ArrayList<String>(length);
        Random rand = new Random();
        while (copy.size() < length) {
            copy.add(list[rand.nextInt(list.length)]);
        }
        return copy;
    }

    /**
     * When a subscription screen opened through isOpenUrl has been left, refreshes the user
     * through AppUtils.updateUser and clears the flag so this runs only once per opening.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isOpenUrl) {
            AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Keeps the activity passed in at attach time; the "ct", "el" and "mp" shortcut branches and
     * playVideo launch through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adapter tap handler. It closes the drawer, then sends a topic to the app navigator with
     * action code 118 and a button to the shortcut handler. Any other row object, such as a
     * section title, only closes the drawer.
     */
    @Override
    public void onClick(View view, Object object, int adapterPosition) {
        closeDrawer();
        if (object instanceof FeaturedFeeds) {
            getAppNavigator().onShowAppAction(118, object);

        } else if (object instanceof CTAButtonBean) {
            CTAButtonBean ctaButton = (CTAButtonBean) object;

            onShrtcutMenuClicked(ctaButton);

        }

    }

    /**
     * Routes a shortcut by button_type, compared case-insensitively in a fixed order where the
     * first match wins. A type matching no branch only closes the drawer. The gender firewall
     * check runs before any type is examined.
     */
    private void onShrtcutMenuClicked(CTAButtonBean ctaButton) {
        closeDrawer();

        Filters filter = new Filters();
        Filters.GenderFireWallFilter genderFireWallFilter = filter.new GenderFireWallFilter();
        boolean isRestrictedByGenderFirewall = genderFireWallFilter.isCardRestrictedByGenderFirewall(ctaButton);

        if (isRestrictedByGenderFirewall) {
            showWarningDialog(getString(R.string.you_can_not_access_this_content));
            return;
        }

        // In this branch and in several below, a guest opening a button restricted by age or
        // gender gets the activity's guest warning instead of the action.
        if (ctaButton.getButton_type().equalsIgnoreCase("rl")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButton.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                showLocationDialog();
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("ek")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButton.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                showEmojiKeyBoardPopup();
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("ct")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButton.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                // The content-type feed screen opens only when the tab bar is enabled; otherwise
                // the tap does nothing more.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    String contentType = ctaButton.getContent_type();
                    Intent intent = new Intent(mActivity, FeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(contentType));
                    intent.putExtra("extra_from_class", HomeActivity.class.getName());
                    intent.putExtra("ct_btn_type", true);
                    mActivity.startActivity(intent);
                    closeDrawer();
                }
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("el")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButton.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                // A link starting with mailto: goes to the mail client. Any other link, blank ones
                // included, goes to AppUtils.openUrl.
                if (!StringUtils.isBlank(ctaButton.getExternal_link_url()) && ctaButton.getExternal_link_url().startsWith("mailto:")) {
                    AppUtils.openMailClient(mActivity, ctaButton.getExternal_link_url());
                } else {

                    Bundle mExtras = null;
                    // A custom header adds the header key, its value and the user field name as
                    // extras for the URL opener.
                    if (ctaButton.isCustom_header()) {

                        mExtras = new Bundle();
                        mExtras.putString("header_key", ctaButton.getCustom_header_setting().getHeader_key());
                        mExtras.putString("header_value", ctaButton.getCustom_header_setting().getHeader_value());
                        mExtras.putString("user_header_key", ctaButton.getCustom_header_setting().getHeader_user_filed());
                    }

                    // openLinkInCCT is true unless the button asks for the external browser.
                    boolean openLinkInCCT = !ctaButton.isUse_external_browser();

                    AppUtils.openUrl(mActivity, ctaButton.getExternal_link_url(), openLinkInCCT, true, mExtras);
                }
                closeDrawer();
            }

        } else if (ctaButton.getButton_type().equalsIgnoreCase("mp")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButton.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                // The markdown body is passed in the URL slot of openUrl, with title, style and
                // colors carried in the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", ctaButton.getIc_title());
                bundle.putInt("extra_css_type", 0);
                bundle.putString("extra_bg_color", ctaButton.getIc_background_color());
                bundle.putString("extra_font_color", ctaButton.getIc_text_color());
                AppUtils.openUrl(mActivity, ctaButton.getMarkdown_content(), true, false, bundle);
                closeDrawer();
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("card")) {
            // No guest check here; onCardClicked runs its own access checks on the card.
            onCardClicked(ctaButton.getCard());
        } else if (ctaButton.getButton_type().equalsIgnoreCase("ar")) {
            //AR buttons have no action here.
        } else if (ctaButton.getButton_type().equalsIgnoreCase("la")) {
            // Opens the audio screen chosen by the button's aap_screen value when the audio
            // feature is on, and warns otherwise.
            if (Constants.IS_AAP_ENABLED) {
                launchAAPTopic(ctaButton.getAap_screen());
            } else {
                showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("ft")) {
            // A topic button with no topic object does nothing. launchFeedTopic looks the topic up
            // by id in the session.
            if (ctaButton.getFeatured_feed() != null)
                launchFeedTopic(ctaButton.getFeatured_feed().get_id(), ctaButton.getFeatured_feed().getName());
        } else if (ctaButton.getButton_type().equalsIgnoreCase("ge")) {
            // Needs both the audio feature flag and genre support on the client; otherwise the
            // same warning as "la" is shown.
            if (Constants.IS_AAP_ENABLED && AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
                launchAAPGener();
            } else {
                showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("sl")) {

            try {
                // The types sl, ml, me, se and ep share one shape. A non-zero feed_item_id with a
                // card opens that card's content, and a non-zero id without a card only logs. A
                // zero id opens a shows list: series for sl, se and ep, movies for ml and me.
                if (!(ctaButton.getFeed_item_id() == 0)) {
                    if (ctaButton.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(ctaButton.getCard(), this);
                    } else {
                        Log.e("Card not prasent", "card not " + ctaButton.getCard());
                    }

                } else {
                    ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (ctaButton.getButton_type().equalsIgnoreCase("ml")) {
            try {
                if (!(ctaButton.getFeed_item_id() == 0)) {
                    if (ctaButton.getCard() != null) {

                        openRelevantScreenForMoviesAndSeries(ctaButton.getCard(), this);

                    } else {
                        Log.e("Card not prasent", "card not " + ctaButton.getCard());
                    }

                } else {
                    ShowsListActivity.start(getActivity(), ShowsListActivity.MOVIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (ctaButton.getButton_type().equalsIgnoreCase("me")) {
            try {
                if (!(ctaButton.getFeed_item_id() == 0)) {
                    if (ctaButton.getCard() != null) {

                        openRelevantScreenForMoviesAndSeries(ctaButton.getCard(), this);

                    } else {
                        Log.e("Card not prasent", "card not " + ctaButton.getCard());
                    }

                } else {
                    ShowsListActivity.start(getActivity(), ShowsListActivity.MOVIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (ctaButton.getButton_type().equalsIgnoreCase("se")) {
            try {
                if (!(ctaButton.getFeed_item_id() == 0)) {
                    if (ctaButton.getCard() != null) {

                        openRelevantScreenForMoviesAndSeries(ctaButton.getCard(), this);

                    } else {
                        Log.e("Card not prasent", "card not " + ctaButton.getCard());
                    }

                } else {
                    ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("ep")) {
            try {
                if (!(ctaButton.getFeed_item_id() == 0)) {
                    if (ctaButton.getCard() != null) {

                        openRelevantScreenForMoviesAndSeries(ctaButton.getCard(), this);

                    } else {
                        Log.e("Card not prasent", "card not " + ctaButton.getCard());
                    }

                } else {
                    ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (ctaButton.getButton_type().equalsIgnoreCase("subs")) {
            // Remembers whether a subscription screen opened, so onStart can refresh the user.
            isOpenUrl = AppUtils.showSubscription(getBaseActivity());
        } else if (ctaButton.getButton_type().equalsIgnoreCase("itineraries")) {
            AppUtils.openUrl(getActivity(), ctaButton.getExternal_link_url(), true, true, null);
        } else if (ctaButton.getButton_type().equalsIgnoreCase("packages")) {

            // When the new subscription flow is on but not enabled for Android, the change-plan
            // URL is opened with "?type=app" appended. This needs a response already stored by
            // requestSubscription; before that the tap does nothing.
            if (AppUtils.isNewSubscriptionEnable() &&
                    !AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android()) {

                if (subscriptionResponse != null && !StringUtils.isBlank(subscriptionResponse.getChange_my_plan_url())) {
                    AppUtils.openUrl(getActivity(), subscriptionResponse.getChange_my_plan_url() + "?type=app", subscriptionResponse.getChange_my_plan_url_embedded(), true, null);
                }
            } else {
                // Every other case, including the new flow being off, goes through
                // requestSubscription.
                requestSubscription(ctaButton);
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_SINGLE_PLAYLIST.getCtaType())) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButton.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                // Show single spotify playlist
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    // Needs a network connection. A single playlist id is sent with mode 0, and a
                    // blank id shows a warning instead.
                    ArrayList<String> playlistIdList = new ArrayList<String>();
                    if (!TextUtils.isEmpty(ctaButton.getPlaylistId())) {
                        playlistIdList.add(ctaButton.getPlaylistId());
                        SpotifyService.INSTANCE.authenticateSpotify(0, playlistIdList);
                    } else {
                        super.showWarningDialog("No playlist is added yet.");
                    }
                }
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_MULTIPLE_PLAYLIST.getCtaType())) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButton.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                // Show list of spotify playlist
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    // The multi-playlist variant sends every id with mode 1; a missing or empty
                    // list shows the same warning.
                    ArrayList<String> playlistIdList = new ArrayList<String>();
                    if (ctaButton.getSpotify_playlists() != null && ctaButton.getSpotify_playlists().size() > 0) {
                        playlistIdList.addAll(ctaButton.getSpotify_playlists());
                        SpotifyService.INSTANCE.authenticateSpotify(1, playlistIdList);
                    } else {
                        super.showWarningDialog("No playlist is added yet.");
                    }

                }
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("sml")) {
            // Passes the button title and its location accuracy straight to ShareLocationActivity.
            ShareLocationActivity.start(getActivity(), ctaButton.getTitle(), ctaButton.getLocationAccuracy());
        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.USER_SEARCH.getCtaType())) {
            try {
                // Search opens only for non-guests; the activity's check shows its own warning
                // otherwise.
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ApplicationPager.openSearchActivity(mBaseActivity);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.FORUM_CTA.getCtaType())){

            // A non-empty message-board label opens ForumActivity flagged as coming from this
            // shortcut, after clearing the from-login flag and sending an analytics event. Without
            // a label, the forum screen opens only when AppUtils.checkIfEntireForumIsLocked
            // returns true.
            if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null &&
                    !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())){
                SharedPref.getInstance(mBaseActivity).setFromLogin(false);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_COMMUNITY);
                Intent intent = new Intent(mBaseActivity, ForumActivity.class);
                intent.putExtra(getString(R.string.is_from_cta_forum), true);
                mBaseActivity.startActivity(intent);

            }else {
                if (AppUtils.checkIfEntireForumIsLocked(getActivity(), mBaseActivity)) {
                    AppUtils.openForumScreen1(mBaseActivity);
                }
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.MESSAGEBOARD_CTA.getCtaType())){
            // A non-empty message-board label opens the forum screen; otherwise the topic list
            // opens, flagged as coming from this shortcut.
            if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null &&
                    !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())){
                AppUtils.openForumScreen(mBaseActivity);
            }else {
                Intent intent = new Intent(mBaseActivity, TopicListActivity.class);
                intent.putExtra(getString(R.string.is_from_cta_messageboard), true);
                mBaseActivity.startActivity(intent);
            }
        }else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.MESSAGEBOARDTOPIC_CTA.getCtaType())){

            // The topic slug is saved to SharedPref and the title goes in the intent before
            // ThreadListActivity starts. A button without a topic only prints a line.
            MessageBoardTopic mNewMsgBoardTopic = ctaButton.getMessageBoardTopic();
            if(mNewMsgBoardTopic!=null) {
                String getMsgBoardTopic = mNewMsgBoardTopic.getTitle();
                String getSlug = mNewMsgBoardTopic.getSlug();
                SharedPref.getInstance(getContext()).setSlugValue(getSlug);
                Intent intent = new Intent(getContext(), ThreadListActivity.class);
                intent.putExtra(getString(R.string.title), getMsgBoardTopic);
                intent.putExtra(getString(R.string.is_from_cta_topic_btn), true);
                startActivity(intent);
            }  else
                    System.out.println("MessageBoardTopic is null");

        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.ALL_FEED_CTA.getCtaType())){
            // Opens the main feed screen with no access checks.
            AppUtils.openFeedScreen(mBaseActivity);
        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.FAVORITE_CTA.getCtaType())){
            // Uses this fragment's own guest check, which starts sign-in for a result. A signed-in
            // user is still refused when the guest settings exist and hide favorites.
            if (checkGuestUserWithWarning()){
                if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && !AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {
                    showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                } else {
                    ApplicationPager.openMyActivityWithDesiredTab(getActivity(), getString(R.string.favorites));
                }
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.SCHEDULE_BUILDER.getCtaType())) {
            startActivity(new Intent(getActivity(), ScheduleBuilderHomeActivity.class));
        } else if (ctaButton.getButton_type().equalsIgnoreCase(Constants.CtaType.STORE_LOCATOR.getCtaType())){
            // Store-locator buttons use the activity's location dialog, while "rl" buttons use
            // this fragment's city dialog.
            mBaseActivity.showLocationDialog();
        } else if (ctaButton.getButton_type().equalsIgnoreCase("elp")) {
            ApplicationPager.openScheduleEventActivity(getContext(), ctaButton.getScheduleBuilderId());
        } else if (ctaButton.getButton_type().equalsIgnoreCase("clp")) {
            startActivity(new Intent(getActivity(), CoursesHomeActivity.class));
        } else if (ctaButton.getButton_type().equalsIgnoreCase("cdp")) {
            // A missing course id shows a short toast instead of starting the status check.
            if (ctaButton.getCourseId() != null) {
                getCheckCourseStatus(ctaButton.getCourseId());
            } else {
                Toast.makeText(getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("rys")) {
            // A guest is offered to log in through a two-button dialog, and only the "ok" action
            // starts sign-in. A signed-in user sets the session's from-CTA flag before the
            // business lookup starts.
            if (AppSession.getInstance().getMainUser().isGuest()) {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                        getString(R.string.client_name),
                        getString(R.string.message_want_to_register_business), "ButtonDialogFragment");
                builder.addButton("cancel", getString(R.string.button_cancel));
                builder.addButton("ok", getString(R.string.text_login));
                builder
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String action, String actionId) {

                                if (actionId.equals("cancel")) {

                                } else if (actionId.equals("ok")) {
                                    checkGuestUserWithWarning();
                                }
                            }

                        }).showDialog(getBaseActivity());
            } else {
                // This flag, set before each business and event directory launch below, lets later
                // screens tell they were reached from a shortcut.
                AppSession.getInstance().setISFromCTA(true);
                getBusinessDetails();
            }
        } else if (ctaButton.getButton_type().equalsIgnoreCase("cdb")) {
            AppSession.getInstance().setISFromCTA(true);
            Intent intent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
            intent.putExtra("Type", "Business");
            startActivity(intent);
        } else if (ctaButton.getButton_type().equalsIgnoreCase("cde")) {
            AppSession.getInstance().setISFromCTA(true);
            Intent intent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
            intent.putExtra("Type", "Event");
            startActivity(intent);
        } else if (ctaButton.getButton_type().equalsIgnoreCase("blbc")) {
            // Directory lookups pass the button's category and sub-category ids with a "Business"
            // or "Event" type.
            AppSession.getInstance().setISFromCTA(true);
            getCategories("Business", ctaButton.getBusiness_category_id(), ctaButton.getBusiness_sub_category_id());
        } else if (ctaButton.getButton_type().equalsIgnoreCase("elbc")) {
            AppSession.getInstance().setISFromCTA(true);
            getCategories("Event", ctaButton.getEvent_category_id(), ctaButton.getEvent_sub_category_id());
        } else if (ctaButton.getButton_type().equalsIgnoreCase("ptf")) {
            startActivity(new Intent(getActivity(), PortfolioExplorerActivity.class));
        }
    }

    /**
     * Stores the id in the field, shows the wait dialog, then hands this fragment and the id to
     * CourseStatusThread.
     */
    public void getCheckCourseStatus(final String id) {
        this.id = id;
        showProgressDialog(R.string.dialog_msg_wait);
        new CourseStatusThread(this, id).start();
    }

    /**
     * Shows the wait dialog, then starts BusinessAccountThread with this fragment.
     */
    public void getBusinessDetails() {
        showProgressDialog(R.string.dialog_msg_wait);
        new BusinessAccountThread(this).start();
    }

    /**
     * Shows the wait dialog, then starts CategoriesThread with the type and both category ids.
     */
    public void getCategories(final String type, final int categoryId, final int subCategoryId) {
        showProgressDialog(R.string.dialog_msg_wait);
        new CategoriesThread(this, categoryId, subCategoryId, type).start();
    }

    /**
     * Returns true when the action may go on: always in skip-login mode, otherwise only for a
     * non-guest. For a guest it starts the sign-in screen for a result with SINGLE_TOP and
     * CLEAR_TOP, which reuse an existing instance of that screen, and returns false.
     */
    public boolean checkGuestUserWithWarning() {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        } else {
            if (AppSession.getInstance().getMainUser().isGuest()) {
                Intent intent = new Intent(getActivity(), TransparentActivity.class);
                intent.putExtra("SplashContainerFragmentGuestSignIn",
                        true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);

                return false;
            } else
                return true;
        }
    }

    /**
     * With the new subscription flow off, the button's external link is opened. With it on, the
     * activity's guest check must pass first. A non-VIP user goes to the packages screen, while a
     * VIP user triggers a subscription lookup whose result decides the next screen.
     */
    public void requestSubscription(final CTAButtonBean ctaButton){
        if (AppUtils.isNewSubscriptionEnable()) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return;

            MainUser mainUser = AppSession.getInstance().getMainUser();
            if (mainUser!=null && !mainUser.isObvoMexVip()){
                Intent intent = new Intent(getActivity(), SubscriptionPackagesActivity.class);
                getActivity().startActivity(intent);
            }else{
                mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Network work runs on a plain thread. The subscription is fetched only
                        // when an access token exists, and only a successful response replaces the
                        // field.
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        AppDelegate appDelegate = AppDelegate.getInstance();

                        if (accessToken != null) {

                            Response subInfo = RestContext.getSubscription();
                            if (subInfo!=null && subInfo.isSuccess())
                                subscriptionResponse = (SubscriptionResponse) subInfo;
                        }

                        // UI changes go back to the main thread. A null response opens the
                        // subscription screen. A response that AppUtils.openPackagePlanActivity
                        // reports as a package plan shows the purchased-elsewhere warning.
                        FeaturedFeedListFragment.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBaseActivity.dismissProgressDialog();
                                if (subscriptionResponse==null) {
                                    isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                                    return;
                                }
                                boolean isPackagePlan = AppUtils.openPackagePlanActivity(getActivity(), subscriptionResponse);
                                if (isPackagePlan) {
                                    showWarningDialog(getString(R.string.warning_package_purchased_from_iOS));
                                    return;
                                }
                            }
                        });
                    }
                }).start();
            }
        }else
        AppUtils.openUrl(getActivity(), ctaButton.getExternal_link_url(), true, true, null);
    }

    /**
     * Opens the album activity at index 0 with the extra flag set to true, the same screen as
     * audio topic 0 plus that flag.
     */
    private void launchAAPGener() {
        AppUtils.openAlbumActivity(getActivity(), 0, true);
    }


    /**
     * Looks the topic up in the session by id. An unknown or removed topic shows a warning instead
     * of navigating. The name argument is not read.
     */
    private void launchFeedTopic(int topic_id, String topic_name) {
        FeaturedFeeds feed = AppSession.getInstance().getFeaturedFeedByID(topic_id);
        if (feed == null) {
            showWarning(R.string.error_disable_from_cms);
        } else {
            getAppNavigator().onShowAppAction(118, feed);
        }

    }

    /**
     * Maps the audio screen index to an opener. Cases 0 to 3 also close the drawer, while case 4
     * and any other value leave it open.
     */
    private void launchAAPTopic(int mTopicScreen) {
        switch (mTopicScreen) {
            case 0:
                AppUtils.openAlbumActivity(getActivity(), 0);
                closeDrawer();
                break;
            case 1:
                AppUtils.openPlaylistActivity(getActivity(), 1);
                closeDrawer();
                break;
            case 2:
                AppUtils.openAlbumActivity(getActivity(), 2);
                closeDrawer();
                break;
            case 3:
                ApplicationPager.openAdvancedAudioPlayerWithDownloads(getActivity(), false);
                closeDrawer();
                break;
            case 4:
                AppUtils.openAlbumActivity(getActivity(), 1);
                break;
            default: {
                // Any index outside 0 to 4 opens the plain audio player.
                ApplicationPager.openAdvancedAudioPlayer(getActivity());
            }
        }
    }

    /**
     * Closes the drawer on the left edge.
     */
    private void closeDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Opens a card after userHasAccess passes, choosing by lower-cased type. The drawer is then
     * closed unless the final branch reports that openFeedActivity refused the card. Types with no
     * branch of their own, and photos whose child type is 1, go to openFeedActivity.
     */
    private void onCardClicked(NewsFeedItem cardPoolItem) {
        if (!userHasAccess(cardPoolItem)) {
            return;
        }

        boolean keepDrawerOpen = false;
        // Video rewards coins and plays inside playVideo, which may instead open a live
        // discussion.
        if (cardPoolItem.getType().toLowerCase().equals("video")) {
            playVideo(cardPoolItem);
        } else if (cardPoolItem.getType().toLowerCase().equals("article")) {
            openArticle(cardPoolItem);
        }  else if (cardPoolItem.getType().toLowerCase().equals("comic")) {
            // Comics prefer an external URL, then internal content in a web view, each after a
            // read reward. With neither, the feed screen opens. The reward passes type "comic",
            // which falls outside rewardCoins' daily caps and is sent with type code -1.
            if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), cardPoolItem.getType(), "");

                openLink(mBaseActivity, cardPoolItem.getContent().getUrl());
            } else if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), cardPoolItem.getType(), "");

                ApplicationPager.openWebView(mBaseActivity, cardPoolItem.getContent().getInternalContent(), "comic",  cardPoolItem.getContent().getIc_title());
            } else {
                openFeedActivity(cardPoolItem);
            }

        } else if (cardPoolItem.getType().toLowerCase().equals("socialitem")) {
            // Social items follow the comic order of URL, internal content, then feed screen, but
            // without any coin reward.
            if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getUrl())) {
                openLink(mBaseActivity, cardPoolItem.getContent().getUrl());
            } else if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, cardPoolItem.getContent().getInternalContent(), "socialitem",  cardPoolItem.getContent().getIc_title());
            } else {
                openFeedActivity(cardPoolItem);
            }
        } else if (cardPoolItem.getType().toLowerCase().equals("product")) {

            // When the product filter does not lock photos, the image viewer opens: on the card
            // image for child type 1, otherwise on the large discussion image.
            FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(cardPoolItem.getType());
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Uri.parse receives whichever URL the child-type test picks.
                Uri uri = Uri.parse(cardPoolItem.getContent().getChild_card_type() == 1 ? cardPoolItem.getContent().getCard_image() : cardPoolItem.getAftyDiscussionImageUrlForLargePhoto());
                intent.setData(uri);
                startActivity(intent);
            }else if(cardPoolItem != null && !TextUtils.isEmpty(cardPoolItem.getContent().getCategory()) &&
                    cardPoolItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                // Merchandise items and concert tickets, matched by category ignoring case, open
                // in the feed screen.
                openFeedActivity(cardPoolItem);
            }else if(cardPoolItem != null && !TextUtils.isEmpty(cardPoolItem.getContent().getCategory()) &&
                    cardPoolItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                openFeedActivity(cardPoolItem);
            }
            else {
                // Other products log an analytics buy event, then open the URL with the
                // restricted-browser and open-externally settings, or the internal content in a
                // web view. With neither, the feed screen opens.
                if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getUrl())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(cardPoolItem);
                    AppUtils.openUrl(mBaseActivity, cardPoolItem.getContent().isUse_restricted_internal_browser(), cardPoolItem.getContent().getUrl(), !cardPoolItem.getContent().isOpen_externally_on_android(), true, null);
                } else if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getInternalContent())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(cardPoolItem);
                    ApplicationPager.openWebView(mBaseActivity, cardPoolItem.getContent().getInternalContent(), "product", cardPoolItem.getContent().getIc_title());
                } else {
                    openFeedActivity(cardPoolItem);
                }
            }

        } else if (cardPoolItem.getType().toLowerCase().equals("audiotrack")) {
            String googleStoreURL = cardPoolItem.getContent().getGooglePlayUrl();
            // A store URL earns the listen reward, sent with type code 8 and no daily cap, and
            // opens as a link. Without one, the audio feature decides between the album, playlist
            // or track player and the feed screen.
            if (!StringUtils.isBlank(googleStoreURL)) {

                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), cardPoolItem.getType(), "");

                openLink(mBaseActivity, googleStoreURL);
            } else if (Constants.IS_AAP_ENABLED) {
                if (cardPoolItem.isAudioAlbum()) {
                    // Album and playlist players are opened through the host activity, so both
                    // branches skip the call when the fragment is detached.
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).openPlayerForAlbum(cardPoolItem, getActivity());

                    }
                } else if (cardPoolItem.isAudioPlaylist()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).openPlayerForPlaylist(cardPoolItem, getActivity());

                    }
                } else {
                    ApplicationPager.openAdvancedAudioPlayer(getActivity(), cardPoolItem.toBundle());
                }

            } else {
                openFeedActivity(cardPoolItem);
            }
        } else if (cardPoolItem.getType().toLowerCase().equals("photo") && cardPoolItem.getContent().getChild_card_type() != 1) {
            // Only photos whose child type is not 1 reach this branch. An unlocked filter opens
            // the image viewer. Otherwise only a non-blank URL is opened, and with none the tap
            // does nothing.
            FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(cardPoolItem.getType());
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                Uri uri = Uri.parse(cardPoolItem.getAftyDiscussionImageUrlForLargePhoto());
                intent.setData(uri);
                startActivity(intent);
            } else {
                if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getUrl())) {
                    openLink(mBaseActivity, cardPoolItem.getContent().getUrl());
                }
            }

        } else if (cardPoolItem.getType().toLowerCase().equals("clientchallenge")) {
            // Guest users are asked to register before opening a challenge card.
            if (!mBaseActivity.checkGuestUserWithWarning())
                return;

            // Child type 1 marks a referral card, which opens its own screen with the card
            // serialized to JSON.
            if (cardPoolItem.getContent().getChild_card_type() == 1) {
                Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(cardPoolItem));
                startActivity(intent);
                return;
            }

            // The filter is looked up but not read in the rest of this branch.
            FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(cardPoolItem.getType());
            String challengeId = cardPoolItem.getId();
            // A challenge the user already unlocked and that has no instant reward shows the alert
            // description, or the default completed message, instead of opening. Every other
            // challenge opens the detail screen with the card as JSON.
            if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(challengeId))) {
                if (cardPoolItem.getContent().getInstantReward() == null) {
                    String warning = getString(R.string.message_challenge_already_completed);
                    if (cardPoolItem.getContent().getAlert_description() != null && cardPoolItem.getContent().getAlert_description().length() > 0)
                        warning = cardPoolItem.getContent().getAlert_description();

                    String btnText = "";
                    if (cardPoolItem.getContent().getAlert_button_title() != null && cardPoolItem.getContent().getAlert_button_title().length() > 0)
                        btnText = cardPoolItem.getContent().getAlert_button_title();

                    mBaseActivity.showWarningDialog(warning);
                    return;
                }

            }

            Intent intent = new Intent(getActivity(), ChallengeDetailActivity.class);
            intent.putExtra("challenge_detail_fragment_challenge",
                    ConversionHelper.objectToJson(cardPoolItem));
            startActivity(intent);
        } else {
            // openFeedActivity returns false only when a linked topic failed its access check. In
            // that case the drawer stays open so the unlock prompt can be seen.
            keepDrawerOpen = !openFeedActivity(cardPoolItem);
        }
        if (!keepDrawerOpen) {
            closeDrawer();
        }
    }

    /**
     * Opens a URL with both openUrl flags false, unlike the shortcut branches that pass true.
     */
    private void openLink(BaseActivity baseActivity, String url) {
        AppUtils.openUrl(baseActivity, url, false, false, null);
    }

    /**
     * Does nothing when the tab bar is disabled. Otherwise it opens the topic screen when
     * AppUtils.shouldOpenInFeedtopicScreen says so, or the plain feed screen. It returns false
     * only when the card's topic exists but fails userHasAccess; an unknown topic opens nothing
     * and still returns true.
     */
    private boolean openFeedActivity(NewsFeedItem feed) {
        if (Constants.IS_TAB_BAR_ENABLED) {

            /**
             * open topic screen
             */
            if (AppUtils.shouldOpenInFeedtopicScreen(feed)) {
                // The card's theme id must match a topic stored in the session.
                FeaturedFeeds featuredFeed = AppSession.getInstance().getFeaturedFeedByID(feed.getThemeInfo().getId());
                if (featuredFeed != null) {
                    if (!userHasAccess(featuredFeed))
                        return false;

                    Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(feed.getType()));
                    intent.putExtra("CARD_DATA", feed.toBundle());
                    intent.putExtra("selected_featured_feed_id", feed.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", feed.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", featuredFeed.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", featuredFeed.getLogo_image());
                    intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    // Clears any launch flags, so the topic screen starts as an ordinary new
                    // activity.
                    intent.setFlags(0);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(feed.getType()));
                intent.putExtra("CARD_DATA", feed.toBundle());
                startActivity(intent);

            }
        }
        return true;
    }

    /**
     * Access gate for a card. A guest on a card restricted by age or gender gets only the guest
     * check's result; unlock types are not looked at. Otherwise the saved news-feed item is
     * cleared first. Unlock types 4, 7, 10, 2, 1, 3, 6 and 11 each start their own prompt, after a
     * passing guest check, and return false. Any other type, 0 included, returns true.
     */
    private boolean userHasAccess(NewsFeedItem newsFeedItem) {
        if (AppSession.getInstance().getMainUser().isGuest() && newsFeedItem.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();

        }

        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        int unlockType = newsFeedItem.getUnlockType();
        // Types 4, 7 and 10 share a dialog that receives the card's access bean; type 2 shows the
        // same dialog without it.
        if (unlockType == 4 || unlockType == 7 || unlockType == 10) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(newsFeedItem));
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show();
            }
            return false;
        } else if (unlockType == 2) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }
            return false;
        }
        else if (unlockType == 1) {
            // Type 1 hands the coin unlock to ContentAccessUtil, and type 3 hands over the
            // user-level unlock.
            if (mBaseActivity.checkGuestUserWithWarning()){
                ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(newsFeedItem));
            }
            return false;
        } else if (unlockType == 3) {

            if (mBaseActivity.checkGuestUserWithWarning()){
                ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(newsFeedItem));
            }

            return false;
        } else if (unlockType == 6) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                // Type 6 fetches SKU details again when the card has no SKU; otherwise it opens
                // the purchase pop-up.
                if (newsFeedItem.getSku() == null) {
                    fetchSkuDetailAgain();
                } else {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(newsFeedItem));
                }
            }

            return false;
        } else if (unlockType == 11){
            // Type 11 opens the same purchase pop-up, with no SKU check.
            if (getBaseActivity().checkGuestUserWithWarning()){
                ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(newsFeedItem));
            }
            return false;
        }

        return true;
    }

    /**
     * Grants coins for viewing content, with two limits. Products and articles are each rewarded
     * at most twice per calendar day, using counts and a date kept in SharedPref. Videos,
     * including social items with video media, need the gap since the last video reward to pass
     * AppUtils.isTimeIsGreatorThanThreeMinute. Any other type, such as audiotrack or comic, is not
     * limited here.
     */
    private void rewardCoins(final double coins, final String type, final String mediaType) {
        String currentdate = DateUtils.getTodayDate();

        if (type.toLowerCase().equals("product") || type.toLowerCase().equals("article")) {
            // A missing or different stored date resets both counts to 0 and stores today. For
            // example, after two articles today the stored article count is 2, so a third returns
            // early; the next day the date differs, the counts reset and the reward goes through
            // with the count at 1.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null) {
                if (currentdate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                    if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) {
                        return;
                    } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                        return;
                    }
                } else {
                    SharedPref.getInstance(getActivity()).setCurrentDate(currentdate);
                    SharedPref.getInstance(getActivity()).setArticleCount(0);
                    SharedPref.getInstance(getActivity()).setProductCount(0);
                }
            } else {
                SharedPref.getInstance(getActivity()).setCurrentDate(currentdate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }

            // The count goes up before the server call, so a failed call still uses up one of the
            // day's two rewards.
            if (type.toLowerCase().equals("product")) {
                if (SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                    SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
                }
            } else if (type.toLowerCase().equals("article")) {
                if (SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
                }
            }
        } else if (type.toLowerCase().equals("video") ||
                (type.toLowerCase().equals("socialitem") && mediaType.equalsIgnoreCase("video"))) {
            // When the gap check fails, nothing is sent. Otherwise the current time is stored
            // before the request, which restarts the wait even if the request fails.
            if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward()))
                return;
            SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
        }

        // The type code sent is 9 for product, 7 for article, 6 for video or social video, 8 for
        // audiotrack, and -1 for anything else.
        int typeType = -1;
        if (type.toLowerCase().equals("product"))
            typeType = 9;
        else if (type.toLowerCase().equals("article"))
            typeType = 7;
        else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && mediaType.equalsIgnoreCase("video")))
            typeType = 6;
        else if (type.toLowerCase().equals("audiotrack"))
            typeType = 8;

        // The result comes back asynchronously. A callback after the fragment is gone is ignored,
        // and a failure shows a server error message.
        CoinManager.incrementUserBalanceAsync(coins, false, typeType, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive())
                    return;

                if (!response.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }

    /**
     * Spends the card's coin cost. On success the id is added to the user's unlocked list at once,
     * then a permanent unlock request is sent without waiting for its result. A failed spend only
     * shows the error.
     */
    private void requestUnlockCard(final NewsFeedItem newsFeedItem) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(newsFeedItem.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive())
                    return;

                dismissProgressDialog();

                if (response.isSuccess()) {
                    // add it to unlocked cards list
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(String.valueOf(newsFeedItem.getId()));

                    // make an API request to perform permanent unlock of feed card
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(), newsFeedItem.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * Shows a full-screen dialog with a transparent window that asks the user to enable the
     * keyboard in system settings.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog dialog = new Dialog(mBaseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_emojikeyboard);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
        TextView textView = dialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout linearLayout = dialog.findViewById(R.id.emoji_root_layout);
        // The content height is half the screen width, from system display metrics. For example, a
        // 1080 px wide screen gives a 540 px tall box.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int dialogHeight = screenWidth / 2;
        linearLayout.getLayoutParams().height = dialogHeight;
        // The prompt text is filled with the client name.
        textView.setText(getString(R.string.enable_makemoji_keyboard,
                ((AppSession.getInstance().getObvoMexClient().getName()))));
        Button button = dialog.findViewById(R.id.button_activate_emoji_keyboard);
        AppUtils.changeDrawableSolidColor(getContext(), button.getBackground());
        // The button closes the dialog, opens the input method settings screen and closes the
        // drawer.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
                closeDrawer();
            }
        });
    }

    /**
     * Non-guests with a coin configuration earn the watch reward first, subject to rewardCoins'
     * time gap. Then live-commenting videos open a discussion. Plain videos show the wait dialog
     * and go to AppUtils.playVideo with this fragment. The VR branch only reads values and opens
     * nothing.
     */
    private void playVideo(NewsFeedItem cardPoolItem) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), cardPoolItem.getType(), "");

        String url = cardPoolItem.getContent().getUrl();
        if (cardPoolItem.getContent().isLive_commentingEnable()) {
            getBaseActivity().openDiscussion(cardPoolItem, false, null, null);
            return;
        } else if (cardPoolItem.getContent().isVREnabled()) {
            AppDelegate.getInstance().getObvomexClient();

            boolean isLiveStream = cardPoolItem.getContent().isEnable_live_streaming();

        } else {
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(cardPoolItem, mActivity, this);
        }
    }

    /**
     * An external URL or internal content each earn the read reward, sent as type "article", so
     * the two-per-day cap applies. Cards with neither open the feed screen without a reward.
     */
    private void openArticle(NewsFeedItem cardPoolItem) {
        if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getUrl())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), cardPoolItem.getType(), "");

            openLink(mBaseActivity, cardPoolItem.getContent().getUrl());
        } else if (cardPoolItem.getContent() != null && !StringUtils.isBlank(cardPoolItem.getContent().getInternalContent())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), cardPoolItem.getType(), "");

            ApplicationPager.openWebView(mBaseActivity, cardPoolItem.getContent().getInternalContent(), "article",  cardPoolItem.getContent().getIc_title());
        } else {
            openFeedActivity(cardPoolItem);
        }
    }

    private void fetchSkuDetail(final ArrayList<String> listProductIds) {
    }

    private void fetchSkuDetailAgain() {
        // Sets the flag; this method makes no request of its own.
        isFetchingSkuDetailAgain = true;
    }

    /**
     * Shows a full-screen pop-up on a transparent window with the primary color as background. The
     * title carries the SKU's price when a SKU is given; with a null SKU the layout's default text
     * stays.
     */
    public void showInAppPurchasePopup(final CustomSku sku) {
        final Dialog dialog = new Dialog(mBaseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
        TextView textView = dialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout linearLayout = dialog.findViewById(R.id.emoji_root_layout);
        linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buyButton = dialog.findViewById(R.id.button_buy_inapp);
        if (sku != null) {
            textView.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button cancelButton = dialog.findViewById(R.id.button_cancel_inapp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Records a bought product in the shared purchased map as a CustomSku with empty second and
     * third fields. It does nothing when the map is null or already holds the id.
     */
    private void addPurchasedProductInPurchasedList(String purchase_product_id) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchasedItems.containsKey(purchase_product_id)) {
                purchasedItems.put(purchase_product_id, new CustomSku(purchase_product_id, "", ""));
            }
        }
    }

    /**
     * Marks the first card whose product id matches as purchased and stops. The loop ends at the
     * first button that has no card, so later buttons are not looked at.
     */
    private void updateCTAData(String purchase_product_id) {
        for (CTAButtonBean ctaButtonBean : listCTAButton) {
            NewsFeedItem newsFeedItem = ctaButtonBean.getCard();

            if (newsFeedItem == null)
                return;

            if (!TextUtils.isEmpty(newsFeedItem.getProductId())) {
                if (newsFeedItem.getProductId().equals(purchase_product_id)) {
                    newsFeedItem.setPurchased(true);
                    break;
                }
            }

        }
    }

    /**
     * Shown by onIapUnlock when no SKU could be obtained.
     */
    private void showErrorIAPFetch() {
        mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
    }

    /**
     * Fetches the flat shortcut list with the same location, age and gender rules as the topic
     * request. Location is refreshed only while the fragment is alive.
     */
    private void requestCTAButtonList() {

        //Use the current location for latitude/longitude value when known
        if (isAlive()) {
            Location location = AppDelegate.getInstance().getCurrentLocation();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        String age = null;
        String userGender = null;
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && !AppSession.getInstance().getMainUser().isGuest()) {
            String birthDate = null;
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                DateTime birthDateTime = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                age = "" + (Years.yearsBetween(birthDateTime, DateTime.now()).getYears());
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
        }

        RestContext.getCTAButtonDataAsync(latitude, longitude, age, userGender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // Every successful response is cached, even an empty one, and addShortcuts reuses
                // the cache only when it is non-empty. On failure the list is still rendered with
                // null, which leaves only the built-in buttons.
                if (response.isSuccess()) {
                    ResponseList<CTAButtonBean> listCTAButtonBean = (ResponseList<CTAButtonBean>) response;
                    SharedPref.getInstance(getActivity()).saveCTAButtonListObject(listCTAButtonBean);
                    if (listCTAButtonBean != null && listCTAButtonBean.size() > 0) {
                        // Same product-id routing as addShortcuts: unpurchased ids go to SKU
                        // fetching, otherwise purchased cards are marked and the list is rendered.
                        listProductIdsOfCTA = getProductIdFromCTAButtonList(listCTAButtonBean);
                        if (listProductIdsOfCTA.size() > 0) {
                            pendingCTAButtonBeans = listCTAButtonBean;
                            fetchSkuDetail(listProductIdsOfCTA);
                        } else {
                            addPurchasedProductsInCTAButtonResponse(listCTAButtonBean);
                            updateListwithCTAButtonData(listCTAButtonBean);
                        }
                    } else {
                        updateListwithCTAButtonData(listCTAButtonBean);
                    }
                } else {
                    showResponseError(response);
                    updateListwithCTAButtonData(null);
                }
            }
        });

    }

    /**
     * Collects product IDs of card buttons that are not purchased yet.
     */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCTAButtonBeans) {
        // Collects product ids from "card" buttons whose card has a non-empty id that is not in
        // the purchased map. For example, cards for p1 and p2 with p1 purchased give [p2]. When
        // the purchased map is null, nothing is collected, so callers render directly.
        ArrayList<String> listProductId = new ArrayList<>();
        HashMap<String, CustomSku> purchasedProducts = InAppItemsBean.getInstance().getPurchasedItems();

        for (CTAButtonBean ctaButtonBean : listCTAButtonBeans) {
            NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
            if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
                if (newsFeedItem != null) {
                    if (newsFeedItem.getProductId() != null && !newsFeedItem.getProductId().equals("")) {
                        if (purchasedProducts != null && !purchasedProducts.containsKey(newsFeedItem.getProductId())) {
                            listProductId.add(newsFeedItem.getProductId());
                        }
                    }
                }
            }
        }
        return listProductId;
    }

    /**
     * Marks every card, on any button type, whose product id is in the shared purchased map. It
     * does nothing for a null list or a null map.
     */
    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> listCTAButtonBeans) {
        if (listCTAButtonBeans == null) {
            return;
        }
        HashMap<String, CustomSku> purchasedProducts = InAppItemsBean.getInstance().getPurchasedItems();
        if (purchasedProducts == null)
            return;

        for (CTAButtonBean ctaButtonBean : listCTAButtonBeans) {
            NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
            if (newsFeedItem == null)
                continue;

            if (!TextUtils.isEmpty(newsFeedItem.getProductId())) {
                if (purchasedProducts.containsKey(newsFeedItem.getProductId())) {
                    newsFeedItem.setPurchased(true);
                }
            }
        }
    }


    /**
     * Finishes the menu build. It skips all work once the fragment is detached or no longer alive.
     * It keeps only buttons flagged for the drawer, appends the fixed extras, adds the shortcut
     * section, dismisses the wait dialog, optionally moves shortcuts to the top, and attaches a
     * new adapter.
     */
    private void updateListwithCTAButtonData(ResponseList<CTAButtonBean> listCTAButtonBean) {
        if (isDetached() || !isAlive())
            return;

        // A local list with the field's name; buttons not flagged for the drawer are dropped.
        ResponseList<CTAButtonBean> listCTAButton = new ResponseList<>();
        if (listCTAButtonBean != null) {
            for (CTAButtonBean ctaButtonBean : listCTAButtonBean) {
                if (ctaButtonBean.isInclude_in_ham_menu()) {
                    listCTAButton.add(ctaButtonBean);
                }
            }
        }

        // The extras go in this order: packages, itineraries, forum, schedule builder, store
        // locator. Each is added only when the client enables it.
        addPackageAndItineraryToList(listCTAButton);

        ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();

        if (obvomexClient != null) {
            if (obvomexClient.isShow_forum_ham_menu()){
                CTAButtonBean ctaButonBean = AppUtils.getCTAButtonObjectForForum(getActivity(), obvomexClient.getShow_forum_ham_image());
                listCTAButton.add(ctaButonBean);
            }

            if (obvomexClient.getScheduleBuilderProperties().isShowScheduleInHamMenu()) {
                CTAButtonBean scheduleBuilderCtaButton = getCTAButtonObject(obvomexClient.getScheduleBuilderProperties().getBuilderName(), Constants.CtaType.SCHEDULE_BUILDER.getCtaType(),
                        obvomexClient.getScheduleBuilderProperties().getScheduleBuilderHamburgerIcon());
                listCTAButton.add(scheduleBuilderCtaButton);
            }

            if (obvomexClient.isStore_enabled() && obvomexClient.isStore_enabled()) {
                CTAButtonBean storeCtaButton = getCTAButtonObject(obvomexClient.getStore_title(), Constants.CtaType.STORE_LOCATOR.getCtaType(),
                        obvomexClient.getStore_icon());
                listCTAButton.add(storeCtaButton);
            }

        }

        // Created here when no topic response has built the list yet.
        if (menuItemList == null)
            menuItemList = new ArrayList<MenuListObjectInterface>();

        // The shortcuts title is added only when at least one button survived the filtering.
        if (listCTAButton.size() > 0) {
            menuItemList.add(new MenuTitleObject(getString(R.string.shortcuts)));
            for (CTAButtonBean ctaButton : listCTAButton) {
                menuItemList.add(ctaButton);
            }
        }

        dismissProgressDialog();

        // Reordering happens after the shortcut section is added and before the adapter is built.
        if (AppSession.getInstance().getObvoMexClient().isShortcut_top()) {
            swapMenuList();
        }

        FeaturedFeedRecyclerViewAdapter adapter = new FeaturedFeedRecyclerViewAdapter(getBaseActivity(), menuItemList, feedTopicShape);
        adapter.setOnSubItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Splits the list at the second section title and puts the shortcut half first. Example:
     * [Topics, A, B, Shortcuts, X] becomes [Shortcuts, X, Topics, A, B]. When the list opens with
     * the shortcuts title and no topic section, every item lands in the topics half and the order
     * stays the same.
     */
    private void swapMenuList() {
        menuItemListTopics = new ArrayList<>();
        menuItemListShortcut = new ArrayList<>();

        for (int i = 0; i < menuItemList.size(); i++) {
            // Items after a title at a non-zero index go to the shortcut half; the title at index
            // 0 keeps the position at 0.
            if (menuItemList.get(i) instanceof MenuTitleObject) {
                menuItemListPosition = i;
            }
            if (menuItemListPosition == 0) {
                menuItemListTopics.add(menuItemList.get(i));
            } else {
                menuItemListShortcut.add(menuItemList.get(i));
            }
        }

        menuItemList = new ArrayList<>();
        menuItemList.addAll(menuItemListShortcut);
        menuItemList.addAll(menuItemListTopics);

        menuItemListShortcut.clear();
        menuItemListTopics.clear();
    }

    /**
     * Row-based variant of requestCTARowList's flat fetch. The buttons of every row are joined in
     * row order, then routed exactly like the flat list.
     */
    private void requestCTARowList() {
        //Use the current location for latitude/longitude value when known
        if (isAlive()) {
            Location location = AppDelegate.getInstance().getCurrentLocation();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        String age = null;
        String userGender = null;
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && !AppSession.getInstance().getMainUser().isGuest()) {
            String birthDate = null;
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                DateTime birthDateTime = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                age = "" + (Years.yearsBetween(birthDateTime, DateTime.now()).getYears());
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
        }

        RestContext.getCTARowDataAsync(latitude, longitude, age, userGender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    ResponseList<CTARowBean> listCTARow = (ResponseList<CTARowBean>) response;
                    ResponseList<CTAButtonBean> listCTAButtonBean = new ResponseList<>();
                    for (CTARowBean ctaRowBean : listCTARow) {
                        listCTAButtonBean.addAll(ctaRowBean.getCta_buttons());
                    }
                    // Only a non-empty joined list is cached. On failure only the error is shown;
                    // the list is not rendered and the wait dialog is not dismissed here.
                    if (listCTAButtonBean != null && listCTAButtonBean.size() > 0) {
                        SharedPref.getInstance(getActivity()).saveCTAButtonListObject(listCTAButtonBean);
                        listProductIdsOfCTA = getProductIdFromCTAButtonList(listCTAButtonBean);
                        if (listProductIdsOfCTA.size() > 0) {
                            pendingCTAButtonBeans = listCTAButtonBean;
                            fetchSkuDetail(listProductIdsOfCTA);
                        } else {
                            addPurchasedProductsInCTAButtonResponse(listCTAButtonBean);
                            updateListwithCTAButtonData(listCTAButtonBean);
                        }
                    } else {
                        updateListwithCTAButtonData(listCTAButtonBean);
                    }
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * Opens movie and series content by the card's lower-cased type after ContentAccessUtil's
     * check. Movie, seasonextra and movieextra also pass this fragment's card check before the
     * wait dialog and player. Types outside the five cases do nothing, and a null card is only
     * logged.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem cardPoolItem, Fragment fragment) {
        if (cardPoolItem != null) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), cardPoolItem, FeaturedFeedListFragment.this))
                return;
            Log.e("" + HomeFragment.class.getName() + "getType()", "" + cardPoolItem.getType().toLowerCase());
            switch (cardPoolItem.getType().toLowerCase()) {
                case "movie": {
                    if (!userHasAccess(cardPoolItem))
                        return;

                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, cardPoolItem, getBaseActivity(), fragment, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
                case "series": {

                    try {

                        // With the season page enabled, ShowsListActivity opens on the card. The
                        // bundle built just before is not passed to it.
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {

                            Bundle b = new Bundle();
                            b.putLong("id", cardPoolItem.getContent().getId());
                            b.putString("series_title", cardPoolItem.getContent().getTitle());

                            Bundle extras = null;
                            b.putBundle("movie_theme", ConversionHelper.bundleFromObject(extras));

                            ShowsListActivity.start(getBaseActivity(), ShowsListActivity.SEASON_TYPE, cardPoolItem);
                        } else {

                            // Otherwise the card is wrapped in a NewsFeedResponse and played as
                            // "shows", using its content id and slug.
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse newResponse = new NewsFeedResponse();
                            newResponse.setCard(cardPoolItem);

                            AppUtils.playVideoForMoviesAndSeries("shows", cardPoolItem.getContent().getId(), 0, newResponse, getBaseActivity(), fragment, cardPoolItem.getSlug() + "", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
               break;
                // Episodes skip this fragment's card check and rely only on ContentAccessUtil's
                // check above.
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(cardPoolItem, getBaseActivity(), fragment);
                    break;
                case "seasonextra":
                    if (!userHasAccess(cardPoolItem))
                        return;

                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(cardPoolItem, getBaseActivity(), fragment);
                    break;

                case "movieextra":

                    if (!userHasAccess(cardPoolItem))
                        return;

                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, cardPoolItem, getBaseActivity(), fragment, null);
                    break;
            }
        } else {
            Log.e(HomeFragment.class.getSimpleName(), " News Feed item is BLANK =" + cardPoolItem);
        }
    }
    /**
     * Access gate for a topic. It has the same guest rule as the card version but does not clear
     * the saved item. Type 4 shows the dialog with the access bean, 2 and 8 show it without, 1
     * uses this fragment's own coin flow, and 3 uses the user-level unlock. Every other type,
     * including 6, 7, 10 and 11, returns true.
     */
    private boolean userHasAccess(FeaturedFeeds featuredFeeds) {
        if (AppSession.getInstance().getMainUser().isGuest() && featuredFeeds.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();

        }

        int unlockType = featuredFeeds.getUnlockType();
        if (unlockType == 4) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(featuredFeeds));
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .withExtras(bundle)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }
            return false;
        } else if (unlockType == 2 || unlockType == 8) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }
            return false;
        } else if (unlockType == 1) {
            if (mBaseActivity.checkGuestUserWithWarning()){
                unlockCoinCard(featuredFeeds);
            }
            return false;
        } else if (unlockType == 3) {

            if (mBaseActivity.checkGuestUserWithWarning()){
                ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(featuredFeeds));
            }

            return false;
        }

        return true;
    }

    /**
     * Asks before spending coins on a topic, naming coins by the client's coin name or the
     * lower-cased default label. A cost greater than the balance shows a shortfall message
     * instead. For example, cost 50 with balance 40 is short, while balance 50 is enough.
     */
    private void unlockCoinCard(final FeaturedFeeds featuredFeeds) {
        String unlockWithCoinsText = getString(R.string.label_coins).toLowerCase();

        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()))
            unlockWithCoinsText = AppSession.getInstance().getObvoMexClient().getCoins_name();

        MainUser user = AppSession.getInstance().getMainUser();
        if (featuredFeeds.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            // When coins can be bought, OK opens the purchase screen and a Cancel button is added.
            // Otherwise OK only closes the message.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String text = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ?
                    getString(R.string.warning_msg_not_enough_coins, unlockWithCoinsText) :
                    getString(R.string.warning_msg_not_enough_coins_purchase_disabled, unlockWithCoinsText, unlockWithCoinsText);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(text)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Start purchase coin screen
                            if (canPurchaseCoins) {
                                Intent intentPurchaseCoin = new Intent(getActivity(), ProfileActivity.class);
                                intentPurchaseCoin.setAction("show_purchase_coin");
                                startActivity(intentPurchaseCoin);
                            }
                        }
                    });

            // Set cancel button if purchases coins is allowed
            if (canPurchaseCoins)
                alertDialog.setNegativeButton(R.string.cancel, null);

            AlertDialog dialog = alertDialog.create();

            // AlertDialog creates its buttons only when shown, so getButton is called after
            // show(); the null checks cover a button that was not added.
            dialog.show();
            Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                button.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                negativeButton.setAllCaps(false);
            }
        } else {
            // The cost is formatted by StringUtils for the confirmation text, and OK starts
            // requestUnlockCard.
            String unlockBy = StringUtils.formatRelativeNumber(featuredFeeds.getAccess().getCoinAccessCost());
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, unlockBy, unlockWithCoinsText))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Service call for deducting
                            requestUnlockCard(featuredFeeds);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.show();
            Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                button.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                negativeButton.setAllCaps(false);
            }
        }
    }
    /**
     * Same flow as the card overload, keyed by the topic's id: spend coins, record the unlock
     * locally, then send the permanent unlock request.
     */
    private void requestUnlockCard(final FeaturedFeeds featuredFeeds) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(featuredFeeds.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive())
                    return;

                dismissProgressDialog();

                if (response.isSuccess()) {
                    // add it to unlocked cards list
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(String.valueOf(featuredFeeds.get_id()));

                    // make an API request to perform permanent unlock of feed card
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(), featuredFeeds.get_id());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * A null SKU shows the fetch error. Otherwise an access bean with unlock type 6 and this SKU
     * opens the purchase pop-up.
     */
    @Override
    public void onIapUnlock(CustomSku sku) {
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            AccessControlBean bean = new AccessControlBean();
            bean.setUnlockType(6);
            bean.setProductSku(sku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), bean);
        }
    }

    /**
     * Builds a drawer-only button. include_in_ham_menu is set to true, though buttons built here
     * are appended after the drawer filter has already run.
     */
    private CTAButtonBean getCTAButtonObject(String title, String type, String icon){
        CTAButtonBean cTAButtonBean = new CTAButtonBean();
        cTAButtonBean.setTitle(title);
        cTAButtonBean.setButton_type(type);
        cTAButtonBean.setInclude_in_ham_menu(true);
        cTAButtonBean.setShortcut_image(icon);
        return cTAButtonBean;
    }

    /**
     * Opens the city list only when the fragment is attached to a BaseActivity; otherwise the tap
     * is ignored.
     */
    public void showLocationDialog() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            new CityListDialog((BaseActivity) getActivity()).show();
        }
    }
}
