/*
 * Shows the cards of one featured feed in a list, with search, group-tag filtering, audio and
 * video playback, and in-app purchase state. onCreate builds the NewsFeedAdapter, registers with
 * the billing manager under the fragment's own hash-code token, and listens for app broadcasts
 * about purchases, user or location changes and changes to feed cards. Each broadcast either
 * updates items in place, refreshes one card, or reloads the whole feed. A full reload always
 * follows the same steps: clear the adapter, stop the feed audio player, reset pagination, show
 * the loader, then request the feed details again. Broadcasts that arrive while the fragment is
 * paused only set doRefreshOnResume, so the reload runs later in onResume.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    private enum RefreshType{
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM,
        DEAL_EXPIRED,
    }

    private Handler videoPlayHandler;
    private Timer timer;

    private NewsFeedItem tempVideoItem;

    private boolean isVideoPlayerAlreadyOpen;

    private BaseActivity mBaseActivity;

    private boolean isSearched;

    private boolean doShowView;

    private boolean doRefreshOnResume = false;

    private boolean isInBackground = false;


    private ArrayList<String> listProductId;

    private boolean isFetchingSkuDetailAgain;



    private String requestTag;

    /**
     * Key under which this fragment registers itself as a billing listener in onCreate, so the
     * billing manager can tell this instance's callbacks apart from those of other listeners.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * Product ids collected apart from the purchased list; the field starts empty and is never
     * null, so loops over it need no null check.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    private boolean isPurchasesFetched;

    /**
     * Sends each received action to its handler. Three different actions (feed complete, deal
     * expired, deal sold out) share one handler and differ only in the refresh type passed to
     * refreshSingleFeedCard.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                onBroadcasActionPurchase(intent);
            } else if (intent.getAction().equals("alternate_subscription_response")) {
                onBroadcastActionAlternateSubscription();
            } else if (intent.getAction() != null && (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")
                    || intent.getAction().equals("com.obvomex.ObvoMex.intent.action.USER_CHANGED"))) {
                onBroadcastActionSignificantLocation(intent);
            } else if(intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE")){
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.COMPLETE_ITEM);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED")){
                onBroadcastActionFeedChanged(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED")){
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.DEAL_EXPIRED);
            }else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT")){
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.DEAL_SOLD_OUT);
            }
        }
    };

    private SaleTimerTask customRunnable = null;

    /**
     * Holds adapter view holders looked up by a String key, so a single card's view can be found
     * again without walking the whole list.
     */
    private Map<String, FeedForumParentAdapter<NewsFeedItem>.BaseViewHolder> viewHolderMap = new HashMap<>();

    /**
     * When run, clears the flag that marks a video player as already open, so that another video
     * can be opened afterwards.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

    private ImageView arrowLeft;

    private ImageView arrowRight;

    private ImageView fab;

    private boolean isFabOpen;

    private ImageView imgHeroImage;

    private ImageView imgOverlayImage;

    boolean isImpressionEventTriggered;

    private NewsFeedItem mChatItem;

    private AudioPlayerInterface audioPlayerInterface;

    private NewsFeedItem currentPlayingSong;

    private int currentPlayingSongIndex;

    private long currentSongDuration;

    private long songTotalDuration;

    private MediaPlayer mediaPlayerOutSide;

    private RoundProgress roundProgress;

    private RoundProgress otherRoundProgress;

    int count;

    private Handler updateHandler = new Handler();

    int delay = 1000;

    // Updates the round progress from the outside media player until its position stops changing
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(runnable, delay);
                } else {
                    updateHandler.removeCallbacks(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };

    /**
     * Refreshes only the like and comment counts of the card whose id arrives in the "itemID"
     * extra.
     */
    private void onBroadcastActionFeedChanged(Intent intent) {
        String id = intent.getStringExtra("itemID");
        refreshSingleFeedCard(id, NewsFeedFragment.RefreshType.REFRESH_LIKE_COMMENT_COUNT);
    }

    /**
     * First adds the product to the purchased list, then flags every matching card as purchased,
     * and only then redraws the adapter, so the redraw already sees the new state.
     */
    private void onBroadcasActionPurchase(Intent intent) {
        String productId = intent.getStringExtra("purchase_product_id");
        addPurchasedProductInPurchasedList(productId);
        updateNewsFeedForPurchasedProduct(productId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the broadcast has no "item" extra. Otherwise that id selects the card to
     * refresh, and the given type decides what changes on it.
     */
    private void onBradcastActionFeedComplete(Intent intent, NewsFeedFragment.RefreshType refreshLiveChatComplete) {
        if(intent.getStringExtra("item") != null){
            refreshSingleFeedCard(intent.getStringExtra("item"), refreshLiveChatComplete);
        }
    }

    private void onBroadcastActionAlternateSubscription() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * While the fragment is paused the reload is only remembered and later carried out by
     * onResume. Any exception thrown during the reload is logged, not rethrown.
     */
    private void onBroadcastActionSignificantLocation(Intent intent) {
        try {
            if (isInBackground) {
                doRefreshOnResume = true;
                return;
            }
            refreshList();

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    private boolean pendingIsTabSelected;


    /**
     * Changes only the model objects and does not notify the adapter; the caller has to redraw.
     * Every adapter item is cast to NewsFeedItem. Cards with an empty product id are skipped, and
     * every card whose product id matches is flagged, not just the first one.
     */
    private void updateNewsFeedForPurchasedProduct(String productId) {
        if (adapter == null) return;
        if (TextUtils.isEmpty(productId)) return;

        List<Response> adapterData = adapter.getAllItems();

        for (int i = 0; i < adapterData.size(); i++) {
            NewsFeedItem newsFeedItem = (NewsFeedItem) adapterData.get(i);

            if (TextUtils.isEmpty(newsFeedItem.getProductId())) continue;

            if (newsFeedItem.getProductId().equals(productId))
                newsFeedItem.setPurchased(true);
        }
    }

    private float slidingCtaButtonWidth;

    private ArrayList<String> cardTypes;

    public static final String EXTRA_FEATURED_FEED_ID = "selected_featured_feed_id";

    public static final String EXTRA_FEATURED_FEED_LOGO_URL = "newsfeed_show_logo_url";

    public static final String EXTRA_SHOW_TITLE_OR_LOGO = "newsfeed_show_logo_or_title";

    public static final String EXTRA_FEATURED_FEED_NAME = "selected_featured_feed_name";

    private RelativeLayout includedRelativeLayout;


    public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";

    private String searchQuery;

    private int featuredFeedId;

    private FeaturedFeeds mFeaturedFeed;


    private ListView listView;

    private RecyclerView recyclerView;


    private int screenWidth;

    private NewsFeedAdapter adapter;

    private ManualAdCardsProvider cardProvider;


    public static boolean commentClicked = false;

    private MenuItem searchMenuItem;


    private SwipeRefreshLayout mSwipeLayout;


    private FeaturedFeedActivity featuredFeedActivity;

    private TextView tvNoContent, tvNoContentIfHeaderShown;

    private View mLoaderView, newsFeedHeaderLayout, news_feed_list_header_bg_view;



    private SearchView searchView;


    private boolean hasVideoPlayed;
    private boolean isCallToOnNewsFeedResponsePending;
    private NewsFeedResponse pendingNewsFeedResponse;
    private String pendingSearchQuery;

    /**
     * Sets up everything that does not need the view: the screen width, the billing listener, the
     * adapter with its click and tag listeners, the broadcast receiver and the featured feed
     * lookup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();

        Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The width in pixels is kept in screenWidth.
        screenWidth = displayMetrics.widthPixels;

        // Purchases count as already fetched as soon as the shared InAppItemsBean holds any
        // purchased list, even if that list is empty.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            this.isPurchasesFetched = true;
        }

        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
         adapter = new NewsFeedAdapter(getActivity(), this, listView);
        adapter.setOnSubItemClickListener(this);
        adapter.setmOnSubItemLongClickListener(this);
        // Clicking a tag makes it the only selected group. The saved group list is cleared, this
        // group's cms id is added, the options menu and the activity's group filter are refreshed,
        // and the feed is reloaded.
        adapter.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(GroupItem item, int position) {
                item.setLocallySelected(true);
                SharedPref.getInstance(getContext()).clearGroupList(false);
                SharedPref.getInstance(getContext()).addGroup(String.valueOf(item.getCms_id()), false);
                getActivity().invalidateOptionsMenu();
                ((FeaturedFeedActivity)getActivity()).groupNavigationFragment.refreshGroupFilter();
                refreshList();
            }

        });


        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);

        cardProvider = new ManualAdCardsProvider();

        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("alternate_subscription_response");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");

        // The receiver is registered only on API 26 and later, with a not-exported flag; on lower
        // versions none of the broadcasts listed above reach this fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter,AppUtils.getReceiverNotExportedFlag());
        }

        featuredFeedActivity = ( FeaturedFeedActivity) getActivity();
        // The feed id comes from the hosting activity, so this fragment has to be hosted by a
        // FeaturedFeedActivity, or the cast fails.
        featuredFeedId = featuredFeedActivity.getFeaturedFeedId();

        mFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId);
        // The options menu with search is turned on only when the featured feed is known and has
        // search enabled.
        if(mFeaturedFeed != null && mFeaturedFeed.isEnable_search()) setHasOptionsMenu(true);

        videoPlayHandler = new Handler();

    }

    private Activity mActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    private List<CTAButtonBean> list;

    /**
     * Indices of menu items that were already hidden before search expanded, so collapsing the
     * search shows again only the items that had been visible.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu is inflated until doShowView is set.
        if (!doShowView)
            return;
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // Records which items the menu XML itself leaves hidden, so the search close listener does
        // not show them.
        invisibleMenuItem.clear();
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible())
                invisibleMenuItem.add(i);
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {


            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Recomputes the hidden set before hiding every item, so items hidden at this
                // moment stay hidden after collapse.
                invisibleMenuItem.clear();
                for (int i = 0; i < menu.size(); i++) {
                    if (!menu.getItem(i).isVisible())
                        invisibleMenuItem.add(i);
                    menu.getItem(i).setVisible(false);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                for (int i = 0; i < menu.size(); i++) {
                    if (!invisibleMenuItem.contains(i))
                        menu.getItem(i).setVisible(true);
                }
                // Collapsing after a search clears the results and the search query, then loads
                // the unfiltered feed again. Without a search, collapsing only restores the menu.
                if (isSearched) {
                    if(adapter != null) {
                        adapter.clear();
                        killFeedAudioPlayer();
                        adapter.setPagination(null);
                        if (tvNoContentIfHeaderShown != null) {
                            tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    isSearched = false;
                    searchQuery = null;
                    // mLoaderView is touched only while the fragment is alive, because collapse
                    // can happen after its view is gone.
                    if (isAlive())
                        mLoaderView.setVisibility(View.VISIBLE);
                    requestFeaturedFeedsDetails(false);
                    return true;
                }
                return true;
            }
        });
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        AppUtils.changeSearchViewCursor(getContext(), searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint_text1));
        AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());
        AppUtils.changeSearchViewTextColor(getContext(), searchView);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                for (int i = 0; i < menu.size(); i++) {
                    if (!invisibleMenuItem.contains(i))
                        menu.getItem(i).setVisible(true);
                }
                return true;
            }
        });

        // Restores a saved query in the search field and submits it again, so the filtered results
        // are requested once more.
        if (searchQuery != null) {
            searchView.setQuery(searchQuery, true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // A location or user change that arrived while paused is handled here with a full reload;
        // the flag is cleared first so the reload runs only once.
        if (doRefreshOnResume) {
            doRefreshOnResume = false;
            adapter.setPagination(null);
            adapter.clear();
            killFeedAudioPlayer();
            mLoaderView.setVisibility(View.VISIBLE);
            requestFeaturedFeedsDetails(false);
        } else {
            // Resumes video playback only for an item whose unlock type is 0, and only after a
            // video has played.
            if (hasVideoPlayed) {
                if (tempVideoItem != null && tempVideoItem.getUnlockType() == 0) {
                    playVideo(tempVideoItem);
                }
            }
            if(getActivity() != null) KeyBoard.hide(getActivity());

            getCurrentAAPPlayingSong();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the broadcast handlers to defer a reload instead of running it while the fragment
        // is not in front.
        isInBackground = true;
    }

    /**
     * Reads the card types from the arguments again and empties the list. If the hosting
     * FeaturedFeedActivity already holds one feed item, that item is shown as a one-card response
     * built on the spot, with no network request, and the activity is told the request was made.
     * In every other case the feed is requested with the current search query.
     */
    public void updateCardTypes(boolean shouldCallApi) {
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
        if (adapter != null) {
            adapter.clear();
            killFeedAudioPlayer();
            adapter.setPagination(null);
            adapter.notifyDataSetChanged();
        }

        if (mActivity != null && mActivity instanceof FeaturedFeedActivity) {
            if (((FeaturedFeedActivity) mActivity).getFeedItem() != null) {
            ArrayList<NewsFeedItem> items = new ArrayList<>();
            items.add(((FeaturedFeedActivity) mActivity).getFeedItem());
            NewsFeedResponse response = new NewsFeedResponse();
            response.setCards(items);
            // Passes null for the other two arguments, since this response did not come from a
            // request.
            onNewsFeedResponse(response, null,null);
            mLoaderView.setVisibility(View.GONE);
            finishRefreshing();
            ((FeaturedFeedActivity) mActivity).setRequestApiCalled(true);
        }
        else {
                requestFeaturedFeedsDetails(searchQuery, shouldCallApi);
            }
        } else {
            requestFeaturedFeedsDetails(searchQuery, shouldCallApi);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // Stores the index of the first visible list row under "listview_position"; nothing is
            // stored when listView is null.
            outState.putInt("listview_position", listView.getFirstVisiblePosition());
        }
    }
}
