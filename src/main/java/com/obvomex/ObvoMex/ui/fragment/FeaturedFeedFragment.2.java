/*
 * Builds the list screen for a featured feed inside FeaturedFeedActivity. onCreateView inflates a
 * list with a hero-image header, wires pull-to-refresh, endless scrolling and tab-bar hiding on
 * scroll, and then loads content. Content comes either from the single feed item the activity
 * holds, wrapped in a NewsFeedResponse and passed to onNewsFeedResponse, or from
 * requestFeaturedFeedsDetails, which pages using the adapter's pagination object. The sale timer
 * task and its Timer are shared state: refresh stops them, and every scroll refills the task's map
 * of visible merchandise view holders, chosen by isMerchandiseItem. featuredFeedActivity is
 * dereferenced at once, so it must be assigned before onCreateView runs.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, ContentAccessUtil.IapUnlockCallback , GroupClickListener {

    private View newsFeedHeaderLayout;
    private Activity mActivity;
    private ListView listView;
    private FeaturedFeedActivity featuredFeedActivity;
    /**
     * When null, the whole hero-image and theming block in onCreateView is skipped; when set, its
     * toggle decides whether the hero header is shown.
     */
    private FeaturedFeeds mFeaturedFeed;
    private ImageView imgHeroImage, imgOverlayImage;
    private TextView tvNoContentIfHeaderShown;

    /*adding the customRunnable variables for finish the timer & sale*/
    private SaleTimerTask customRunnable = null;
    /**
     * Cancelled and purged on every pull-to-refresh, together with customRunnable.finishTask(),
     * before the list is cleared.
     */
    private Timer timer;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView tvNoContent;
    private View mLoaderView;
    private View news_feed_list_header_bg_view;

    /**
     * Holds both the rows and the pagination state; a refresh clears it and resets its pagination
     * to null.
     */
    private NewsFeedAdapter adapter;
    private ImageView fab;

    /*For CTA Buttons*/
    private List<CTAButtonBean> list;

    /**
     * Passed unchanged to every refresh and load-more request made from this fragment.
     */
    private String searchQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        // The activity's loader view; once the hero image is laid out, its header_image child is
        // resized to the same height.
        mLoaderView = featuredFeedActivity.getLoaderView();
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(android.R.color.white));
        list = ((FeaturedFeedActivity) getContext()).getCtaButtonBeanList();
        fab = (ImageView) view.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());

        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        view.findViewById(R.id.relative_distance).setBackgroundColor(color);
        view.findViewById(R.id.linear_distance).setBackgroundColor(color);

        AppUtils.setProgressColor(getContext(), view, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        View headerView = View.inflate(getActivity(), R.layout.fragment_newsfeed_header, null);
        newsFeedHeaderLayout = headerView.findViewById(R.id.frag_newsfeed_header_layout);

        news_feed_list_header_bg_view = headerView.findViewById(R.id.item_news_feed_headerView);

        // The header background view reserves the space under the tab bar, so it is shown only
        // while the tab layout is visible.
        if (featuredFeedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        }

        imgHeroImage = (ImageView) headerView.findViewById(R.id.imgHeroImage);
        imgOverlayImage = (ImageView) headerView.findViewById(R.id.img_overlay);
        imgOverlayImage.setVisibility(AppUtils.isSlantEnabled() ? View.VISIBLE : View.GONE);
        tvNoContentIfHeaderShown = (TextView) headerView.findViewById(R.id.tvNoContent_headerView);
        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        // The header becomes list position 0, which is why the scroll handler skips position 0
        // when reading feed items.
        listView.addHeaderView(getHeaderView());
        listView.setAdapter(adapter);

        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Converts dp to pixels with the screen density; at density 2.0 this gives 160 px top
        // padding and 32 px side padding.
        final int dpPadding = (int) (80 * getResources().getDisplayMetrics().density);
        final int dpPaddingLeftRight = (int) (16 * getResources().getDisplayMetrics().density);
        if (tvNoContent != null) {
            tvNoContent.setPadding(dpPaddingLeftRight, dpPadding, dpPaddingLeftRight, dpPaddingLeftRight);
        }

        // Makes the refresh spinner end dpPadding pixels from the top, so it appears below the
        // header area instead of under it.
        mSwipeLayout.setProgressViewOffset(false, 0, dpPadding);
        mSwipeLayout.setBackgroundColor(0);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The sale task is stopped before the adapter is cleared so it no longer updates
                // view holders of rows that are being removed.
                if (customRunnable != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    customRunnable.finishTask();
                }

                adapter.clear();
                killFeedAudioPlayer();
                // With pagination null, onLoadMore cannot request more until the fresh response
                // supplies a new pagination object.
                adapter.setPagination(null);
                requestFeaturedFeedsDetails(searchQuery, false);
            }

        });

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeLayout.setEnabled(true);

        // Read once when the view is created; when false the tab bar stays fixed, but the FAB
        // still hides and shows.
        final boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();

        listView.setOnScrollListener(new EndlessScrollListener() {
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Compares with the previous first visible position: a larger value means
                // scrolling down, so tabs and FAB hide; a smaller one shows them; an equal value
                // changes nothing. For example, going from 3 to 5 hides them.
                if (this.mLastFirstVisibleItem < firstVisibleItem) {
                    if (isScrollable && featuredFeedActivity != null) {
                        featuredFeedActivity.getTabHostFragment().hideTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.GONE);
                    }

                    hideFab();


                }

                if (this.mLastFirstVisibleItem > firstVisibleItem) {
                    if (isScrollable && featuredFeedActivity != null) {
                        featuredFeedActivity.getTabHostFragment().showTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
                    }

                    showFab();

                }

                this.mLastFirstVisibleItem = firstVisibleItem;

                NewsFeedItem newsFeedItem;

                if (customRunnable != null) {
                    // Locks the map the sale task exposes, so clearing and refilling it is one
                    // step for any code that holds the same lock.
                    synchronized (customRunnable.getViewHolderMap()) {
                        customRunnable.getViewHolderMap().clear();
                        // Both positions are -1 before the list has been laid out, in which case
                        // the map is left empty.
                        if(listView.getFirstVisiblePosition() != -1 && listView.getLastVisiblePosition() != -1){
                            for (int currentListviewPosition = listView.getFirstVisiblePosition(); currentListviewPosition <= listView.getLastVisiblePosition(); currentListviewPosition++) {

                                if (currentListviewPosition != 0) {

                                    // ListView positions include the header, so this is a list
                                    // position, not an adapter index; with positions 0 to 4
                                    // visible, items 1 to 4 are checked and the map is keyed by
                                    // those list positions.
                                    newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(currentListviewPosition);

                                    if (isMerchandiseItem(newsFeedItem)) {
                                        /* Keep the visible merchandise view holders for the sale timer task */
                                        customRunnable.getViewHolderMap().put(currentListviewPosition, (NewsFeedAdapter.MerchandiseViewHolder) getViewByPosition(currentListviewPosition, listView).getTag());

                                    }
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Another page is requested only when the last response gave a non-blank next
                // link; otherwise the end of the feed has been reached.
                if (adapter.getPagination() != null
                        && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    requestFeaturedFeedsDetails(searchQuery, false);
                }
            }
        });

        if (featuredFeedActivity != null) {
            // Copies the tab layout's measured height onto the header background view once it is
            // laid out, so the header reserves exactly the tab bar's space.
            final ViewTreeObserver vto = featuredFeedActivity.getTabHostFragment().tabLayout
                    .getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so this sizing runs only once.
                        featuredFeedActivity.getTabHostFragment().tabLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        ViewGroup.LayoutParams layoutParams = news_feed_list_header_bg_view
                                .getLayoutParams();
                        layoutParams.height = featuredFeedActivity.getTabHostFragment().tabLayout
                                .getHeight();
                    }

                });
            }
        }
        if (mFeaturedFeed != null) {
            // With the hero image turned off, hero and overlay are hidden and the swipe layout is
            // pulled up 15 pixels.
            if (mFeaturedFeed != null && !mFeaturedFeed.isToggle_hero_image()) {
                imgHeroImage.setVisibility(View.GONE);
                imgOverlayImage.setVisibility(View.GONE);
                mSwipeLayout.setPadding(0, -15, 0, 0);
            } else {
                if (!TextUtils.isEmpty(mFeaturedFeed.getHeader_image())) {
                    android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) imgHeroImage
                            .getLayoutParams();
                    // The hero takes the full screen width and half of it as height, for example
                    // 1080 by 540 pixels.
                    params.width = getResources().getDisplayMetrics().widthPixels;
                    params.height = params.width / 2;
                    imgHeroImage.setLayoutParams(params);

                    ImageHelper.displayDefaultImage(mFeaturedFeed.getHeader_image(),
                            imgHeroImage);
                } else {
                    // With no feed-specific header image, the community's hero image is shown
                    // instead.
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity()
                            .getHeroImageUrl(), imgHeroImage);
                }
                ViewTreeObserver viewTreeObserver = imgHeroImage.getViewTreeObserver();
                // After the hero is laid out, the loader's header_image placeholder gets the same
                // height and stays invisible, so loader content starts below an area matching the
                // hero.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imgHeroImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        View abc = mLoaderView.findViewById(R.id.header_image);
                        android.widget.LinearLayout.LayoutParams son = (android.widget.LinearLayout.LayoutParams) abc
                                .getLayoutParams();
                        son.height = imgHeroImage.getHeight();
                        abc.setLayoutParams(son);
                        abc.setVisibility(View.INVISIBLE);

                    }
                });
            }
            // This sets the overlay's final visibility from the client's enable_slant flag,
            // replacing the value set from isSlantEnabled and the hiding done when the hero is
            // off.
            if (AppDelegate.getInstance().getObvomexClient().isEnable_slant()) {
                imgOverlayImage.setVisibility(View.VISIBLE);
            } else {
                imgOverlayImage.setVisibility(View.GONE);
            }
            updateUiWithTheme();
        }
        if (mActivity != null && mActivity instanceof FeaturedFeedActivity
                && ((FeaturedFeedActivity) mActivity).getFeedItem() != null) {
            // With the GET_TIME extra, a filtered feed request is made for the server time instead
            // of showing the held item directly.
            if (mActivity.getIntent() != null && mActivity.getIntent().hasExtra("GET_TIME")) {
                requestNewsFeedWithFilterToGetServerTime();
            } else {
                // The activity's single item is wrapped as a one-card response and shown through
                // the normal response path; the loader and refresh spinner are then stopped.
                ArrayList<NewsFeedItem> feedItems = new ArrayList<NewsFeedItem>();
                feedItems.add(((FeaturedFeedActivity) mActivity).getFeedItem());
                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                newsFeedResponse.setCards(feedItems);
                onNewsFeedResponse(newsFeedResponse, null, null);
                dismissLoaderView();
                finishRefreshing();
                // The card type is lowercased before the stored filter lookup; when no filter is
                // stored for that type, the activity is marked with setRequestApiCalled(true).
                if (AppSession.getInstance().getFeedsFilterByCardType(((FeaturedFeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                    ((FeaturedFeedActivity) mActivity).setRequestApiCalled(true);
                }
            }
        } else {
            // Without a held feed item, the full featured feed is requested.
            requestFeaturedFeedsDetails(true);
        }

        // The downloader is set up only when Constants.IS_AAP_ENABLED is true.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        requestVerifiedSelfPublishDetail();
        return view;
    }

    /* checks whether the feed item is a merchandise card
     */
    private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
        // The product type must be InternalMerchandise, ExternalMerchandise or ShopifyMerchandise,
        // compared ignoring case. A category of merchandise_item or concert_ticket then qualifies
        // any of them, while ExternalMerchandise also qualifies with any other or null category.
        // For example, ShopifyMerchandise with a null category returns false, and
        // ExternalMerchandise with a null category returns true.
        if (newsFeedItem != null && newsFeedItem.getContent().getProductType() != null &&
                (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                        || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")
                        || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))
                ) {
            if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")
                    || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                return true;
            } else if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                return true;
            }
        }
        return false;
    }
}
