/*
 * Shows the app's news feed as cards in a RecyclerView driven by NewsFeedAdapterFeed, and can
 * switch the list into a two-column merchandise grid. On creation the fragment registers itself
 * with the activity's billing object, requests subscription SKU details, reads its card types and
 * search query from the arguments, and registers a broadcast receiver. Each broadcast then either
 * patches one card in the adapter, marks purchased products, rebinds every row, or reloads the
 * whole list. The adapter and listWithAds are shared by the click handlers and the receiver.
 * isInBackground and doRefreshOnresume let a refresh that arrives while the fragment is paused be
 * recorded instead of run.
 */
package com.obvomex.ObvoMex.ui.fragment;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedFilterCtaResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdsManager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapterRecyclerView;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRightExceptFirst;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The fragment passes itself as the listener for clicks, search queries, drawer events, audio
 * playback, billing, dialogs and adapter sub-item clicks, so all of those callbacks land on this
 * one instance and share its fields.
 */
public class NewsFeedFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, GroupClickListener {
    /**
     * Argument key read in onCreate; the stored value is cast to ArrayList<String>, so a caller
     * that puts any other type causes a ClassCastException there.
     */
    public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";
    /**
     * Static, so one value is shared by every instance of the fragment rather than held per
     * screen.
     */
    public static boolean commentClicked;
    private NewsFeedAdapterFeed adapter;
    private SwipeRefreshLayout mSwipeLayout;
    Context mContext = getActivity();
    /**
     * Set to true in onPause; the location-change handler reads it to decide whether to refresh
     * now or only set doRefreshOnresume.
     */
    boolean isInBackground = false;
    boolean isImpressionEventTriggered;
    private SelfPublishDialogs mSelfPublishDialog;
    private TextView tvNoContent;
    private TextView tvNoContentIfHeaderShown;
    private RecyclerView listView;
    public ImageView fab;
    public ImageView imgHeroImage;
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    private Boolean isFabOpen = false;
    private String latitude;
    private String longitude;
    private SearchView searchView;
    private String searchQuery;
    private String requestTag;
    private List<String> groupFilterIds;
    private FeedActivity feedActivity;
    private MenuItem searchMenuItem;
    /**
     * View holders keyed by a String, so a second holder stored under the same key replaces the
     * first.
     */
    private Map<String, FeedForumParentAdapterRecyclerView<NewsFeedItem>.BaseViewHolder> viewHolderMap = new HashMap<>();
    private RoundProgress roundProgress;
    private boolean isPushNotificationChecked;
    private ImageView ivMerchandiseFilter;
    private ImageView ivGridButton;
    private ImageView ivListButton;
    private LinearLayout listFormatButtonContainer;
    private View loaderView;
    private boolean shouldShowCachedList = true;
    /**
     * Spacing decoration used only in grid mode; both layout switches remove it first, so it is
     * never attached twice.
     */
    private SpacesItemDecorationLeftRightExceptFirst spacesItemDecorationLeftRight = new SpacesItemDecorationLeftRightExceptFirst(15);
    private RecyclerViewEndlessScrollListener endlessScrollListener = null;
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private ArrayList<String> listProductId;
    private List<CustomSku> mProductSkuList;
    /**
     * The full card list including ad cards; switching back to list mode rebuilds the adapter from
     * this list so the ads reappear after grid mode.
     */
    private List<NewsFeedItem> listWithAds = new ArrayList<>();
    private boolean isForceScroll = false;
    /**
     * Broadcast receiver that updates the feed after product purchases, alternate subscription
     * responses, ended live chats, location changes and feed item changes.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        // Dispatches on the intent action; each branch reads its item id from a different extra
        // ("item" for completion, deal and live-chat events, "itemID" for changes and like/comment
        // updates).
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                //update NewsFeed for the purchased item
                onBroadcastActionProductPurchase(intent);
            } else if (intent.getAction().equals("alternate_subscription_response")) {
                onBradcastActionAlternateSubscription();
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_CHAT_ENDED") ||
                    intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED")) {
                onBroadcastActionLiveChatEnd(intent);
            } else if (intent.getAction() != null &&
                            intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
                onBradcastActionSignificantLocation();
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE")) {
                onBradcastActionFeedComplete(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED")) {
                onBradcastActionFeedComplete(intent, RefreshType.DEAL_EXPIRED);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT")) {
                onBradcastActionFeedComplete(intent, RefreshType.DEAL_SOLD_OUT);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED")) {
                onBroadcastActionFeedChanged(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT")) {
                updateLikeComment(intent);
            }
        }

        // Copies like, comment and favourite state from the extras straight into the adapter's
        // item object without notifying the adapter. Missing int extras become 0 and a missing
        // favourite flag becomes false, so a partial broadcast resets those counts. An unknown id
        // or a missing "itemID" extra leaves the item unchanged.
        private void updateLikeComment(Intent intent) {
            if (intent == null || !intent.hasExtra("itemID")) return;

            String itemId = intent.getStringExtra("itemID");
            NewsFeedItem newsFeedItem = adapter.getItem(itemId);
            if (newsFeedItem == null) return;
            newsFeedItem.setTotalComments(intent.getIntExtra("comment_count", 0));
            newsFeedItem.setLikes_count(intent.getIntExtra("like_count", 0));
            newsFeedItem.setHas_liked(intent.getIntExtra("is_liked", 0));
            newsFeedItem.setIs_favorite(intent.getBooleanExtra("is_favorite", false));
            // The like type is replaced only when the extra is present and non-null; otherwise the
            // item keeps its previous like type.
            if (intent.hasExtra("like_type") && intent.getStringExtra("like_type") != null) {
                newsFeedItem.setLikeType(LikeType.getValueByName(intent.getStringExtra("like_type")));
            }
            // like_frequency arrives as a JSON string and is parsed into a LikeFrequency object
            // before it is stored on the item.
            newsFeedItem.setLikeFrequency(ConversionHelper.objectFromJson(intent.getStringExtra("like_frequency"), LikeFrequency.class));
            newsFeedItem.setLikedByUsers(intent.getParcelableArrayListExtra("liked_by"));

        }

        // A changed feed item only needs its like and comment counts refreshed, so the lighter
        // REFRESH_LIKE_COMMENT_COUNT mode is used.
        private void onBroadcastActionFeedChanged(Intent intent) {
            String itemId = intent.getStringExtra("itemID");
            refreshSingleFeedCard(itemId, RefreshType.REFRESH_LIKE_COMMENT_COUNT);
        }

        // With no refresh type given, a completed feed item is refreshed in the COMPLETE_ITEM
        // mode; nothing happens when the "item" extra is absent.
        private void onBradcastActionFeedComplete(Intent intent) {

            if (intent.getStringExtra("item") != null) {
                String itemId = intent.getStringExtra("item");
                refreshSingleFeedCard(itemId, RefreshType.COMPLETE_ITEM);
            }
        }

        // Shared by the deal-expired and deal-sold-out actions, which differ only in the
        // RefreshType passed to refreshSingleFeedCard.
        private void onBradcastActionFeedComplete(Intent intent, RefreshType refreshType) {

            if (intent.getStringExtra("item") != null) {
                String itemId = intent.getStringExtra("item");
                refreshSingleFeedCard(itemId, refreshType);
            }
        }

        // While the fragment is paused, it only records that a reload is due instead of reloading
        // a list that is not on screen. Any exception from the refresh is logged by its message
        // and not rethrown, so a failed reload never crashes the receiver.
        private void onBradcastActionSignificantLocation() {
            try {
                if (isInBackground) {
                    doRefreshOnresume = true;
                } else {
                    refreshList();
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }

        // An ended live text or video chat both refresh the matching card in the
        // LIVE_CHAT_COMPLETE mode.
        private void onBroadcastActionLiveChatEnd(Intent intent) {

            if (intent.getStringExtra("item") != null) {
                String itemId = intent.getStringExtra("item");
                refreshSingleFeedCard(itemId, RefreshType.LIVE_CHAT_COMPLETE);
            }
        }

        // Only rebinds the existing rows; no data is fetched again.
        private void onBradcastActionAlternateSubscription() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // The product is recorded as purchased first, then matching cards are flagged, and only
        // then are all rows rebound, so the redraw already sees the purchased state.
        private void onBroadcastActionProductPurchase(Intent intent) {
            String productId = intent.getStringExtra("purchase_product_id");
            addPurchasedProductInPurchasedList(productId);
            updateNewsFeedForPurchasedProduct(productId);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }


    };
    private FeedFilterCtaResponse feedFilterCtaResponse;
    private FeaturedFeeds mainFeedThemeInfo;
    private List<CTAButtonBean> mainFeedCtaList;
    private NewsFeedItem currentPlayingSong = null;
    private int currentPlayingSongIndex;
    private ArrayList<String> cardTypes;
    private boolean isShowingListFooterProgress;
    private boolean isSearched;
    private ManualAdCardsProvider cardProvider;
    private ProgrammaticAdsManager programmaticAdsManager;

    private PermissionHelper permissionHelper;
    private boolean doRefreshOnresume;
    private boolean doShowView;
    private ProgressBar listViewFooterProgressBarView;
    private boolean isVideoPlayerAlreadyOpen;
    private Handler videoPlayHandler;
    /**
     * Clears the guard that marks the video player as open, letting the next video tap open it
     * again once this runnable has been posted and run.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    private Handler updateHandler = new Handler();
    /**
     * Delay in milliseconds, used only when the runnable below reposts itself.
     */
    int delay = 1000;
    // Removes its own pending callbacks; reschedules itself only if that fails
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateHandler.removeCallbacks(runnable);
            } catch (Exception e) {
                e.printStackTrace();
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };
    private String pushNotificationText;

    private NewsFeedItem mChatItem;
    private Timer timer;
    private String facebookShareText;
    private String twitterShareText;
    private boolean isFacebookChecked;
    private boolean isTwitterChecked;
    private NewsFeedItem tempVideoItem;

    private List<String> feedTopicFilterIds;

    private String pendingSearchQuery;
    private NewsFeedResponse pendingNewsFeedResponse;
    private String pendingCurrentRequestTag;
    private boolean pendingIsTabSelected;
    private View news_feed_list_header_bg_view, newsFeedHeaderLayout;
    private ImageView imgHeroImageOverlayStrip;
    private DrawerLayout merchandiseDrawerLayout;
    private MerchandiseCategoriesFragment merchandiseCategoriesFragment;
    private List<Integer> merchandiseCategoryFilterIds;
    private boolean isPurchasesFetched;
    private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO};

    private int slidingCtaButtonWidth;
    private boolean hasVideoPlayed;

    private boolean isFetchingSkuDetailAgain, isCallToOnNewsFeedResponsePending;
    /**
     * Computed once from this instance's hash code; the same token is used in onCreate both to add
     * the billing listener and to request SKU details, tying those billing calls to this instance.
     */
    private int billingManagerRequestToken = hashCode();
    private long songTotalDuration;
    private SaleTimerTask customRunnable = null;
    private AudioPlayerInterface audioPlayerInterface;
    private Activity mActivity;

    @Override
    public void onClick(View view) {
        // Dispatches the filter, list and grid buttons of the merchandise header; any other view
        // id is ignored.
        switch (view.getId()) {
            case R.id.iv_filter:
                openMerchandiseCategoryFilterDrawer();
                break;
            // List mode swaps the skeleton loader and layout manager, then clears the adapter and
            // adds the header back before the full listWithAds, so the header stays at position 0.
            case R.id.iv_list:
                changeLoaderViewUI(R.layout.layout_feed_skeleton);
                this.setMerchandiseListView();
                this.setMerchandiseLayoutType(false);
                adapter.clear();
                addHeader();
                adapter.addAll(listWithAds);
                adapter.notifyDataSetChanged();
                break;
            // Ad cards are filtered out before the grid layout is applied, so the two-column grid
            // shows only non-ad cards.
            case R.id.iv_grid:
                filterCardsWithOutAds();

                changeLoaderViewUI(R.layout.layout_merchandise_grid_skeleton);
                this.setMerchandiseGridView();
                this.setMerchandiseLayoutType(true);
                break;
        }
    }

    /**
     * The merchandise category drawer is anchored on the right edge, so it is opened with
     * Gravity.RIGHT.
     */
    private void openMerchandiseCategoryFilterDrawer() {
        merchandiseDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void setMerchandiseGridView() {
        if (listView != null) {
            // Two spans per row; with the lookup below, position 0 fills a whole row and positions
            // 1 and 2 share the next row.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            listView.removeItemDecoration(spacesItemDecorationLeftRight);
            listView.addItemDecoration(spacesItemDecorationLeftRight);
            listView.setLayoutManager(layoutManager);
            // The endless scroll listener is set up again for each new layout manager, because the
            // old one was created for the previous manager.
            setupEndLessScrollListener(layoutManager);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the header spans the full width, every other item takes one column
                    return position == 0 ? 2 : 1;
                }
            });

        }

    }

    /**
     * Uses a plain vertical layout and drops the grid spacing decoration; every card takes the
     * full width.
     */
    public void setMerchandiseListView() {
        if (listView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            listView.removeItemDecoration(spacesItemDecorationLeftRight);
            listView.setLayoutManager(linearLayoutManager);
            setupEndLessScrollListener(linearLayoutManager);
        }
    }

    /**
     * The selected button gets the default tint, and the other button gets the client's unselected
     * colour or dark grey when none is set. A non-empty colour string that Color.parseColor cannot
     * read throws IllegalArgumentException.
     */
    private void setMerchandiseLayoutType(boolean isGrid) {
        ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
        if (isGrid) {
            ivGridButton.setImageResource(R.drawable.grid_active);
            ivListButton.setImageResource(R.drawable.ic_list);

            AppUtils.changeImageViewTintColor(getBaseActivity(), ivGridButton);
            if (!TextUtils.isEmpty(obvoMexClient.getMerchFilterUnselectedIconColor())) {
                AppUtils.changeImageViewTintColor(getBaseActivity(), ivListButton, Color.parseColor(obvoMexClient.getMerchFilterUnselectedIconColor()));
            } else {
                AppUtils.changeImageViewTintColor(getBaseActivity(), ivListButton, Color.DKGRAY);
            }
        } else {
            ivListButton.setImageResource(R.drawable.list_active);
            ivGridButton.setImageResource(R.drawable.ic_grid);

            AppUtils.changeImageViewTintColor(getBaseActivity(), ivListButton);

            if (!TextUtils.isEmpty(obvoMexClient.getMerchFilterUnselectedIconColor())) {
                AppUtils.changeImageViewTintColor(getBaseActivity(), ivGridButton, Color.parseColor(obvoMexClient.getMerchFilterUnselectedIconColor()));
            } else {
                AppUtils.changeImageViewTintColor(getBaseActivity(), ivGridButton, Color.DKGRAY);
            }
        }

        // Tells the adapter which layout is active, so grid and list cards can be bound
        // differently.
        adapter.setFlatLayout(isGrid);
    }

    /**
     * Flags every card whose product id matches, so duplicate cards for one product are all
     * marked. Cards with an empty product id are skipped. Each item is cast to NewsFeedItem. The
     * adapter is not notified here; the caller does that.
     */
    private void updateNewsFeedForPurchasedProduct(String productId) {
        if (adapter == null || TextUtils.isEmpty(productId)) {
            return;
        }
        for (Response response : adapter.getAllItems()) {
            NewsFeedItem item = (NewsFeedItem) response;
            if (!TextUtils.isEmpty(item.getProductId()) && item.getProductId().equals(productId)) {
                item.setPurchased(true);
            }
        }
    }

    /**
     * Shows the permission explanation alert once the host activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().
                showPermissionAlert(getContext(), getString(R.string.permission_alert_message));
    }

    /**
     * Results are forwarded only when a PermissionHelper exists; otherwise only the superclass
     * handles them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Registration and argument reading happen here, once per fragment instance and before any
     * view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null purchased list, even an empty one, counts as purchases already fetched.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            isPurchasesFetched = true;
        }
        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
        setHasOptionsMenu(true);
        // Topic filters are loaded only when the client enables feed sub-topics; otherwise
        // feedTopicFilterIds stays null.
        if (AppSession.getInstance().getObvoMexClient().isEnableFeedSubTopic()) {
            feedTopicFilterIds = AppSession.getInstance().getMainUser().getSelectedFeedTopics();
        }
        mActivity = getActivity();
        cardProvider = new ManualAdCardsProvider();
        programmaticAdsManager = new ProgrammaticAdsManager();
        AppUtils.requestSkuDetailsForSubscrition(getBaseActivity(), ((BaseActivity) getBaseActivity()).getBilling(), billingManagerRequestToken);
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
        searchQuery = (String) getArgument("search_extra", null);

        // The filter also lists actions that onReceive has no branch for; such broadcasts reach
        // the receiver and match no branch.
        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");

        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("alternate_subscription_response");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_CHAT_ENDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");

        // The receiver is registered only on API level 26 and above, with the flag from AppUtils
        // that keeps it from being exported to other apps.
        if (Build.VERSION.SDK_INT >= 26) {
            getBaseActivity().
                    registerReceiver(contentChangedReceiver, intentFilter, AppUtils.getReceiverNotExportedFlag());
        }
        // A Handler created without a Looper binds to the looper of the thread running onCreate,
        // so posted runnables run on that thread.
        videoPlayHandler = new Handler();

    }

    /**
     * Marks the fragment as backgrounded so later broadcasts can defer work that needs a visible
     * list.
     */
    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
    }

    /**
     * Selects how refreshSingleFeedCard updates one card: after a live chat ends, when an item is
     * completed, when a deal expires or sells out, or when only like and comment counts changed.
     */
    public enum RefreshType {
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM,
        DEAL_EXPIRED,
        DEAL_SOLD_OUT,
        REFRESH_LIKE_COMMENT_COUNT
    }

}
