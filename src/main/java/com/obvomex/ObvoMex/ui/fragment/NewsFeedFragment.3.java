/*
 * Builds the main feed screen by inflating the list layout and putting a NewsFeedAdapterFeed into
 * a RecyclerView, with a synthetic header item always at position 0. A skeleton placeholder is
 * shown while data loads. Pull-to-refresh stops the sale timer and feed audio, trims the adapter
 * back to the header, picks a skeleton that matches the card types, and asks for the feed again.
 * An endless scroll listener pages in further results and, on each scroll, rebuilds the sale
 * task's map of visible merchandise view holders and hides or shows the tab bar and floating
 * button. The adapter's pagination, the activity-owned loader view and cardTypes are shared by all
 * these paths.
 */
package com.obvomex.ObvoMex.ui.fragment;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class NewsFeedFragment extends BaseFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener,
        DrawerLayout.DrawerListener,
        AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener,
        FeedHeaderSetUp,
        MerchandiseFilterCallback,
        NewsFeedAdapterFeed.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener,
        IDialogListener,
        GroupClickListener {

    /**
     * Stays null unless assigned; both the refresh handler and the scroll listener skip all of
     * their timer work while it is null.
     */
    private SaleTimerTask customRunnable = null;
    private Timer timer;
    private FeedActivity feedActivity;

    /**
     * Reset to false on every pull-to-refresh so that impressions can be reported again for the
     * reloaded feed.
     */
    boolean isImpressionEventTriggered;
    public ImageView fab;
    private NewsFeedAdapterFeed adapter;

    private TextView tvNoContent;
    private RecyclerView listView;
    private View news_feed_list_header_bg_view;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * When null, no card-type checks apply. "Product" switches to merchandise layouts and
     * skeletons, and "Playlist", "Album" or "AudioTrack" select the audio skeleton on refresh.
     */
    private ArrayList<String> cardTypes;


    private ProgressBar listViewFooterProgressBarView;
    /**
     * Looked up in the host activity's layout, not in this fragment's view, so its children are
     * swapped by changeLoaderViewUI and its margin by updateHeader.
     */
    private View loaderView;
    private String searchQuery;

    private DrawerLayout merchandiseDrawerLayout;

    private RecyclerViewEndlessScrollListener endlessScrollListener = null;
    /**
     * Set the first time onLoadMore shows the footer spinner, so later page loads do not set the
     * visibility again.
     */
    private boolean isShowingListFooterProgress;

    /**
     * Always null-checked and type-checked before use, unlike feedActivity, which is cast
     * directly.
     */
    private Activity mActivity;

    private FeaturedFeeds mainFeedThemeInfo;
    private List<CTAButtonBean> mainFeedCtaList;

    /**
     * Cleared on every pull-to-refresh, before the adapter is trimmed.
     */
    private List<NewsFeedItem> listWithAds = new ArrayList<>();
    /**
     * When true, the next onScroll skips the tab bar and button toggling once and then resets it
     * to false.
     */
    private boolean isForceScroll = false;

    /**
     * Sets up the views, adapter and listeners. It then either shows the single feed item held by
     * the activity, requests the feed, or, when a search query is already set, requests nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view_feed, container, false);

        // The navigation analytics event is sent only when the separate home screen is disabled.
        if (!Constants.IS_HOME_ENABLED) {
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);
        }

        // The default skeleton goes into the activity's loader right away, before any request is
        // made.
        loaderView = getActivity().findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);
        changeLoaderViewUI(R.layout.layout_feed_skeleton);

        listViewFooterProgressBarView = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressBar);
        AppUtils.setProgressColor(getContext(), view, com.obvomex.ObvoMex.Nflpa.R.id.progressBar);

        // Throws ClassCastException if the host is not a FeedActivity, and the theme info and CTA
        // list read here are used later by changeLoaderViewUI.
        feedActivity = (FeedActivity) getActivity();
        mainFeedThemeInfo = feedActivity.getMainFeedThemeInfo();
        mainFeedCtaList = feedActivity.getCtaButtonBeanList();

        merchandiseDrawerLayout = view.findViewById(R.id.drawer_layout);

        listView = view.findViewById(android.R.id.list);

        // The layout manager is chosen here, before the adapter and the scroll listener are
        // attached. setupEndLessScrollListener later receives whichever manager is set on listView
        // at that point.
        if (cardTypes != null && cardTypes.contains("Product")) {

            if (AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault()) {
                setMerchandiseGridView();
            } else {
                setMerchandiseListView();
            }
        }

        adapter = new NewsFeedAdapterFeed(getActivity(), this, this);
        adapter.setOnSubItemClickListener(this);
        adapter.setmOnSubItemLongClickListener(this);

        // A tag tap replaces the stored group selection with just this group's cms id. It then
        // refreshes the options menu and the activity's group filter and reloads the list.
        adapter.setOnTagClickListener(new TagView.OnTagClickListener() {

            @Override
            public void onTagClick(GroupItem item, int position) {
                item.setLocallySelected(true);
                SharedPref.getInstance(getContext()).clearGroupList(false);
                SharedPref.getInstance(getContext()).addGroup((String.valueOf(item.getCms_id())), false);
                getActivity().invalidateOptionsMenu();
                ((FeedActivity) getActivity()).groupNavigationFragment.refreshGroupFilter();
                refreshList();
            }
        });

        fab = (ImageView) view.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());
        listView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(android.R.color.white));
        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        view.findViewById(R.id.relative_distance).setBackgroundColor(color);
        view.findViewById(R.id.linear_distance).setBackgroundColor(color);
        AppUtils.setProgressColor(getContext(), view, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);

        listView.setAdapter(adapter);
        addHeader();

        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Converts dp to pixels. At density 2.0 this gives topMarginPx 160 and paddingPx 32, and
        // the refresh spinner ends at the same 80dp offset as the empty-state text.
        int topMarginPx = (int) (80 * getResources().getDisplayMetrics().density);
        int paddingPx = (int) (16 * getResources().getDisplayMetrics().density);
        tvNoContent.setPadding(paddingPx, topMarginPx, paddingPx, paddingPx);
        mSwipeLayout.setProgressViewOffset(false, 0, topMarginPx);
        mSwipeLayout.setBackgroundColor(Color.WHITE);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The timer is cancelled and purged before finishTask so that no queued run fires
                // against views that are about to be cleared.
                if (customRunnable != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    customRunnable.finishTask();
                }

                listWithAds.clear();

                // Keep only the header item while reloading
                if (adapter.getAllItems().size() > 0) {
                    // Index 0 is the header added by addHeader. Clearing and then re-adding it
                    // leaves the adapter with exactly one item while the reload runs.
                    NewsFeedItem newsFeedItem = (NewsFeedItem) adapter.getAllItems().get(0);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    adapter.add(newsFeedItem);
                }

                // Used only to keep the grid skeleton from showing after a redirect.
                boolean isRedirected = isRedirect();

                // Audio card types take precedence over Product. The grid skeleton needs the
                // grid/list option shown, grid as the default and no redirect; every other case
                // gets the plain skeleton.
                if (cardTypes != null && (cardTypes.contains("Playlist") || cardTypes.contains("Album") || cardTypes.contains("AudioTrack"))) {
                    changeLoaderViewUI(R.layout.layout_feed_skeleton_audio);
                } else if (cardTypes != null && cardTypes.contains("Product") &&
                        AppSession.getInstance().getObvoMexClient().isShowGridListOption() &&
                        AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault() && !isRedirected) {
                        changeLoaderViewUI(R.layout.layout_merchandise_grid_skeleton);
                }
                else {
                    changeLoaderViewUI(R.layout.layout_feed_skeleton);
                }
                killFeedAudioPlayer();
                // With pagination cleared, onLoadMore returns early until a new response supplies
                // it, so scrolling cannot request a stale next page during the reload.
                adapter.setPagination(null);
                // Clears the activity's stored single feed item along with the list.
                if (mActivity != null && mActivity instanceof FeedActivity) {
                    ((FeedActivity) mActivity).setFeedItem(null);
                }

                isImpressionEventTriggered = false;

                // The swipe spinner is stopped at once because the skeleton loader now shows
                // progress. The reload keeps the current search query.
                loaderView.setVisibility(View.VISIBLE);
                mSwipeLayout.setRefreshing(false);
                requestNewsFeedWithFilter(searchQuery, false);
            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setEnabled(true);
        setupEndLessScrollListener(listView.getLayoutManager());

        updateHeader();

        // The single-item replay needs no search query, a FeedActivity holding a feed item, and an
        // intent without the "GET_TIME" extra. A null intent or that extra means no request is
        // made at all.
        if (searchQuery == null && mActivity != null && mActivity instanceof FeedActivity
                && ((FeedActivity) mActivity).getFeedItem() != null) {
            if (mActivity.getIntent() == null || mActivity.getIntent().hasExtra("GET_TIME")) {
            } else {
                ArrayList<NewsFeedItem> arrayList = new ArrayList<>();
                arrayList.add(((FeedActivity) mActivity).getFeedItem());
                NewsFeedResponse feedResponse = new NewsFeedResponse();
                feedResponse.setCards(arrayList);
                // Wraps the stored item in a one-card NewsFeedResponse so it goes through the
                // normal response handling, with no pagination.
                onNewsFeedResponse(feedResponse, null, null);
                loaderView.setVisibility(View.GONE);
                finishRefreshing();
                NewsFeedItem feedItem = ((FeedActivity) mActivity).getFeedItem();
                if (AppSession.getInstance().getFeedsFilterByCardType(feedItem.getType().toLowerCase()) == null ) {
                    // done with fetching finally. BUT NO API CALL.
                    ((FeedActivity) mActivity).setRequestApiCalled(true);
                }
            }

    } else if (searchQuery == null) {
            // The normal first load happens only when no search query is set.
            requestNewsFeed(true);
    }

        // The downloader is set up only when the AAP feature flag is enabled.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        AppUtils.setGenreList(getContext());

        requestVerifiedSelfPublishDetail();

        ((BaseActivity) requireActivity()).setBottomNavigationVisibility(true);
        // The custom header logo is applied only when the session client exists and has a feed
        // banner.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
            ActionBarUtils.setCustomHomeHeaderLOGO(((BaseActivity) requireActivity()), true);
        }
        return view;

    }

    /**
     * Adds the header only when the adapter is empty, which keeps it at position 0. The scroll
     * loop skips index 0 and refresh keeps index 0 for this reason.
     */
    private void addHeader() {
        if (adapter != null && adapter.getAllItems().size() == 0) {
            NewsFeedItem newsFeedItem = new NewsFeedItem();
            newsFeedItem.setType("header");
            adapter.add(newsFeedItem);
            adapter.notifyDataSet();
        }
    }

    /**
     * The scrolling-header toggle is read once here, so later changes to it do not affect this
     * listener.
     */
    private void setupEndLessScrollListener(RecyclerView.LayoutManager layoutManager) {
        boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();
        endlessScrollListener = new RecyclerViewEndlessScrollListener(layoutManager) {

            private int mLastFirstVisibleItem;

            @Override
            public void onLoadFromTop() {
            }

            @Override
            public void onScrolledRecyclerView() {

            }

            @Override
            public void onScroll(int dy) {
                // Locks the holder map while it is cleared and refilled, so other code that
                // synchronises on the same map never sees it half-built.
                if (customRunnable != null) {
                    synchronized (customRunnable.getViewHolderMapFeed()) {
                        customRunnable.getViewHolderMapFeed().clear();
                        // GridLayoutManager is tested first because it extends LinearLayoutManager
                        // and would otherwise match the linear branch.
                        if (listView.getLayoutManager() instanceof GridLayoutManager) {
                            // A position of -1 means nothing is visible. Otherwise every visible
                            // position except the header is checked; for example, with first 0 and
                            // last 4, positions 1 to 4 are examined.
                            if(((GridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() != -1 && (((GridLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition() != -1)) {
                                for (int i = ((GridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition(); i <= ((GridLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition(); i++) {
                                    if (i == 0)
                                        continue;
                                    NewsFeedItem newsFeedItem = adapter.getItem(i);
                                    if (isMerchandiseItem(newsFeedItem)) {
                                        NewsFeedAdapterFeed.MerchandiseViewHolder viewHolder = (NewsFeedAdapterFeed.MerchandiseViewHolder) getViewByPosition(i, listView);
                                        if (viewHolder != null)
                                            customRunnable.getViewHolderMapFeed().put(i, (NewsFeedAdapterFeed.MerchandiseViewHolder) getViewByPosition(i, listView));
                                    }
                                }
                            }
                        }
                        else if (listView.getLayoutManager() instanceof LinearLayoutManager) {
                            if(((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() != -1 && (((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition() != -1)) {
                                for (int i = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition(); i <= ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition(); i++) {
                                    if (i == 0)
                                        continue;
                                    NewsFeedItem newsFeedItem = adapter.getItem(i);
                                    if (isMerchandiseItem(newsFeedItem)) {
                                        customRunnable.getViewHolderMapFeed().put(i, (NewsFeedAdapterFeed.MerchandiseViewHolder) getViewByPosition(i, listView));
                                    }
                                }
                            }
                        }
                    }
                }



                // A positive dy (content moving up) hides the button. When the toggle is on and
                // there are more than two tabs, it also hides the tab bar and header background;
                // any other dy shows them again.
                if (!isForceScroll) {
                    if (dy > 0) {
                        if(isScrollable && feedActivity!=null && feedActivity.getTabHostFragment()!=null
                                && feedActivity.getTabHostFragment().tabLayout.getTabCount()>2){
                            feedActivity.getTabHostFragment().hideTabsBar();
                            news_feed_list_header_bg_view.setVisibility(View.GONE);
                        }
                        hideFab();
                    }
                    else {
                        if(isScrollable && feedActivity!=null && feedActivity.getTabHostFragment()!=null
                                && feedActivity.getTabHostFragment().tabLayout.getTabCount()>2){
                            feedActivity.getTabHostFragment().showTabsBar();
                            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
                        }
                        showFab();
                    }

                    mLastFirstVisibleItem = firstVisibleItem;
                }

                isForceScroll = false;
            }

            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                if (adapter.getPagination() == null || StringUtils.isBlank(adapter.getPagination().getNext())) {
                    return;
                }
                if (!isShowingListFooterProgress) {
                    isShowingListFooterProgress = true;
                    if (listViewFooterProgressBarView != null) {
                        listViewFooterProgressBarView.setVisibility(View.VISIBLE);
                    }
                }
                requestNewsFeedWithFilter(searchQuery, false);
            }
        };
        listView.addOnScrollListener(endlessScrollListener);

    }

    /**
     * Pushes the loader down by the 50dp header height, and also sizes the header background view
     * once that view exists.
     */
    private void updateHeader() {
        if (feedActivity != null) {
            int margin = (int) AppUtils.convertDpToPixelTop(50f, getBaseActivity());
            try {
                // The cast fails, and is caught, whenever the loader's parent does not use
                // DrawerLayout params, so only the header view height is updated then.
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) loaderView.getLayoutParams();
                layoutParams.topMargin = margin;
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Stays null until onHeaderInstantiated passes a header view to getHeaderView.
            if (news_feed_list_header_bg_view != null) {
                news_feed_list_header_bg_view.getLayoutParams().height = margin;
            }
        }
    }

    @Override
    public void onHeaderInstantiated(View view){
        if (view != null) {
            getHeaderView(view);
            updateHeader();
        }
    }

    /**
     * Works only when the loader is a LinearLayout. It replaces the loader's children with the
     * given skeleton layout and then adjusts the skeleton to match the feed's configuration.
     */
    private void changeLoaderViewUI(int mainFeedSkeleton) {
        if (loaderView instanceof LinearLayout) {
            LinearLayout loaderViewTemp = (LinearLayout) loaderView;
            loaderViewTemp.removeAllViews();
            LayoutInflater.from(getContext()).inflate(mainFeedSkeleton, loaderViewTemp, true);
            // For Product feeds the skeleton must contain view_merchandise_option. Otherwise the
            // option is hidden only if it is present.
            if (cardTypes!=null && !cardTypes.isEmpty() && (cardTypes.contains("Product"))) {
                loaderViewTemp.findViewById(R.id.view_merchandise_option).setVisibility(View.VISIBLE);
            } else if (loaderViewTemp.findViewById(R.id.view_merchandise_option) != null) {
                loaderViewTemp.findViewById(R.id.view_merchandise_option).setVisibility(View.GONE);
            }


            // Header hero image Toggle
            if(mainFeedThemeInfo != null) {
                View heroView = loaderViewTemp.findViewById(R.id.header_image);
                if (heroView != null) {
                    // INVISIBLE keeps the hero's space in the skeleton when the hero image is
                    // enabled, while GONE removes that space when it is not.
                    if(mainFeedThemeInfo.isToggle_hero_image()){
                        heroView.setVisibility(View.INVISIBLE);
                    } else{
                        heroView.setVisibility(View.GONE);
                    }
                }
                // CTA Buttons Toggle
                View ctaView = loaderViewTemp.findViewById(R.id.ll_cta);
                if (ctaView != null) {
                    // The CTA row follows the same rule: its space is kept only when CTA buttons
                    // are enabled for the app.
                    if(mainFeedThemeInfo.isEnable_cta_buttons_on_app()){
                        ctaView.setVisibility(View.INVISIBLE);
                    } else{
                        ctaView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
