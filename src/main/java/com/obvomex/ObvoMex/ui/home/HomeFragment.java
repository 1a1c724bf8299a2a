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
    private BaseActivity mBaseActivity;
    private CarousalView mCarousalView;
    private List<CustomSku> mskus;
    private View rooLayout;
    private View divider;
    private TextView mSupporterMinLevelTxt;
    private View mHtmlWidgetLayout;
    private LinearLayout layoutGuestUser;
    private int mNumPages;
    String latitude = null;
    String longitude = null;
    private Activity mActivity;
    private WebView mWebview;
    private WebView mWebviewForPercent;
    private CountDownTimerView countDownTimerView;
    private RelativeLayout layoutTopHeader;
    private Timer timer;
    private NewsFeedResponse pendingCarousalListData;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private List<NewsFeedItem> newsFeedItems = null;
    private RelativeLayout carousalViewLayout;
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
    private TextView mSupporterMaxLevelTxt;
    private TextView textviewUpgradeLevel;
    private ExpandableHeightGridView gridviewCategories;
    private RoundedImageView event_cta_button_bg_image;
    private TextView event_cta_button_text;
    private ImageView statusBarBg;
    private RelativeLayout eventCTAButton;
    private ResponseList<CTAButtonBean> listCTAButton;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private CategoryAdapter categoryAdapter;
    private ViewPagerCustom mViewPager;
    private boolean isOpenUrl;
    private ImageView imageviewHeaderDc;
    private boolean doHaveMainFeed, mIsProgressAnimated;
    private ArrayList<String> listProductIdsOfCarousal;
    private ArrayList<String> listProductIdsOfCTA;
    /**
     * Starts as an empty list rather than null, so it can be added to before any other setup runs.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    /**
     * Evaluated once, during field initialization. Each fragment instance therefore keeps its own
     * token for its whole lifetime, and a new instance gets a new one.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * Starts empty, so it is never null, even before any SKU lookup has run.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private RecyclerView recyclerViewMerchandise = null;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private String requestTag;
    private Button buttonLogin;
    private Button buttonRegister;
    private ProgressBar carousalProgressBar;
    private boolean isAlreadyCalculated;
    private boolean isCTAButtonResponserecieve;
    private boolean isCalledFromCTAButton;
    private boolean isCalledFromCarouselFeeds;
    private boolean isFeedTopicResponrecieve;
    private boolean isFetchingSkuDetailAgain;
    private TextView mRegisterText;
    private CScrollView mScrollView;
    private long startTime;
    private TextView textview_lifetime;
    /**
     * Set to true by the receiver when a location change arrives while isInBackground is true. It
     * records that a refresh is owed but has not yet been done.
     */
    private boolean doRefreshOnResume = false;
    private boolean isInBackground = false;
    private boolean isCarouselShown = false;
    private boolean isHTMLWidgetVisible = false;
    private SaleTimerTask customRunnable = null;
    private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
    /**
     * A value of -1 means no position is set, because RecyclerView adapter positions start at 0.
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
}
