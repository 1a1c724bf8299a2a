/*
 * Loads pages of the news feed on a background thread and passes the result to the fragment's
 * display path, while view changes are posted to the UI thread. Each request gets a random tag
 * stored in requestTag. The worker keeps its own copy and drops its result if a newer request has
 * since replaced the field. The first unfiltered load can come from the session's cached first
 * page. Later loads call the REST layer with the card types, location, user details and selected
 * filters. Feeds holding products are parked in pending fields, and failures or empty results end
 * in an empty-state message.
 */
package com.obvomex.ObvoMex.ui.fragment;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.FeedFilterCtaResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class NewsFeedFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener,
        FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {
    /**
     * Its item count sets the valid range for currentPlayingSongIndex and decides whether the
     * no-content message is shown after a failed load.
     */
    private NewsFeedAdapterFeed adapter;
    /**
     * Replaced with a fresh UUID on every request; a worker whose saved copy no longer matches
     * knows its result is stale.
     */
    private String requestTag;
    /**
     * Holds the tag of the request whose product-bearing response was parked, so that response can
     * later be checked against requestTag.
     */
    private String pendingCurrentRequestTag;
    private String pendingSearchQuery;
    private boolean isCallToOnNewsFeedResponsePending;
    /**
     * Set together with isCallToOnNewsFeedResponsePending when the loaded cards contain products,
     * instead of calling onNewsFeedResponse right away.
     */
    private NewsFeedResponse pendingNewsFeedResponse;
    /**
     * Kept as strings and only overwritten when the activity reports a location, so a request
     * without a fix reuses the last known coordinates, or null if none was ever known.
     */
    private String latitude;
    private String longitude;
    private View loaderView;
    private TextView tvNoContent;
    private TextView tvNoContentIfHeaderShown;
    private ProgressBar listViewFooterProgressBarView;
    private boolean isShowingListFooterProgress;
    private int currentPlayingSongIndex;

    private ArrayList<String> cardTypes;
    private FeedActivity feedActivity;
    /**
     * Starts true and is cleared the first time the cached first page is used, so the cache is
     * served at most once.
     */
    private boolean shouldShowCachedList=true;
    private ManualAdCardsProvider cardProvider;
    private List<Integer> merchandiseCategoryFilterIds;//selected filter ids of merchandise
    private ArrayList<String> listProductId;

    private List<String> groupFilterIds;//selected filter ids groups
    private List<String> feedTopicFilterIds;//selected filter ids of feed topics
    private FeedFilterCtaResponse feedFilterCtaResponse;
    private List<CTAButtonBean> mainFeedCtaList;


    /**
     * Valid indices run from 0 to itemCount minus 1; with 5 items, index 5 or -1 is invalid.
     */
    private boolean isInvalidIndex() {
        return currentPlayingSongIndex > adapter.getItemCount() - 1 || currentPlayingSongIndex < 0;
    }


    /**
     * Only the tag and the location are set on the calling thread; the network call, the cache
     * check and the outcome handling all run on a new thread.
     */
    private void requestNewsFeedWithFilter(final String searchQuery, boolean shouldRequestLocation) {

        pendingSearchQuery = searchQuery;
        // Location is read only while the fragment is alive, because it needs the FeedActivity
        // host.
        if (isAlive()) {
            Location mCurrentLocation = ((FeedActivity) getActivity()).getCurrentLocationObject();
            if (mCurrentLocation != null) {
                latitude = mCurrentLocation.getLatitude() + "";
                longitude = mCurrentLocation.getLongitude() + "";
            }
        }
        // Recorded before the worker starts, so a later call replaces it and makes this request
        // stale.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoContent.setVisibility(View.GONE);
            }
        });
        Thread getNewsFeedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    FeedFilterObject filterObject= (FeedFilterObject) AppSession.getInstance().getMainFeedFiltersResponse();

                    final NewsFeedResponse newsFeedResponse;

                    // The cache is used only for an empty search, a non-empty cached card list,
                    // and either no card-type filter or one equal to the first feed filter's types
                    // while the all-content filter is off.
                    if(shouldShowCachedList && TextUtils.isEmpty(searchQuery) && AppSession.getInstance().getFeedFirstPageResponseList()!=null && ((NewsFeedResponse) AppSession.getInstance().getFeedFirstPageResponseList()).getCards()!=null && !((NewsFeedResponse) AppSession.getInstance().getFeedFirstPageResponseList()).getCards().isEmpty()
                            && (cardTypes==null || (cardTypes.equals(((FeedFilter) filterObject.getFeed_filters().get(0)).getCardTypes()) && !filterObject.isEnable_all_content_filter()))) {
                        newsFeedResponse=(NewsFeedResponse) AppSession.getInstance().getFeedFirstPageResponseList();
                        shouldShowCachedList=false;
                    }else{
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        if (accessToken != null) {

                            String birthYear = null;
                            String gender = null;
                            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    // The value sent as birthYear is the current year minus the
                                    // birth year, which is an age: a user born in year B, seen in
                                    // year Y, sends Y minus B.
                                    DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    birthYear = DateTime.now().minusYears(birthDate.year().get()).getYear() + "";
                                }

                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }
                            String pageNumber = getPageNumber();
                            // A request for the first page resets the manual ad card provider, so
                            // ad cards are rebuilt from the start.
                            if(pageNumber.equals("1"))
                                cardProvider.clear();

                            List<Integer> category_filter_ids = null;
                            // Merchandise category ids are sent only when the card types include
                            // "Product"; otherwise null is passed even if categories are selected.
                            if (cardTypes != null && !cardTypes.isEmpty() && cardTypes.contains("Product")) {
                                category_filter_ids = merchandiseCategoryFilterIds;
                            }
                            //requesting current feed page
                            newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(accessToken.getAccessToken(), pageNumber, cardTypes, searchQuery, latitude, longitude, birthYear, gender, Constants.IS_AAP_ENABLED, getBaseActivity(), category_filter_ids, feedTopicFilterIds, groupFilterIds);
                        } else {
                            // After this return, finally still runs with isSuccess false, so the
                            // empty-state handling and finishRefreshing also run.
                            showWarningDialog(getString(R.string.error_access_token_not_found));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loaderView.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                    }

                    //requesting custom feed filter buttons CTA
                    if (feedTopicFilterIds!=null && !feedTopicFilterIds.isEmpty()) {
                        Response responce = RestContext.getFilterFeedCtaButtons(feedTopicFilterIds);
                        if (responce.isSuccess() && responce instanceof FeedFilterCtaResponse) {
                            feedFilterCtaResponse = (FeedFilterCtaResponse) responce;
                            mainFeedCtaList = feedFilterCtaResponse.getCtaButtons();
                        }
                    }
                    else {
                        feedFilterCtaResponse=null;
                        mainFeedCtaList = feedActivity.getCtaButtonBeanList();
                    }

                    List<NewsFeedItem> mainFeedItems = newsFeedResponse.getCards();
                    // An empty page leaves isSuccess false, so finally shows the no-content or
                    // no-search-result message.
                    if ((mainFeedItems == null || mainFeedItems.size() == 0)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                            }
                        });
                    } else {

                        listProductId = getListProductId(mainFeedItems);

                        //feed has products: keep response pending
                        if (listProductId != null && listProductId.size() > 0) {
                            // This branch returns before the stale-tag check, so a parked response
                            // is not compared with requestTag here; the tag is saved with it
                            // instead.
                            pendingNewsFeedResponse = newsFeedResponse;
                            isCallToOnNewsFeedResponsePending = true;
                            pendingCurrentRequestTag = currentRequestTag;
                            isSuccess = true;
                            return;
                        }

                        //if request in progress is not of this request than lets not refresh
                        //ui/show feed
                        if (!currentRequestTag.equals(requestTag)) {
                            hideFooter();
                            return;
                        }

                        onNewsFeedResponse(newsFeedResponse, searchQuery, null);
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    // failure is handled below
                } finally {
                    if (isSuccess) {
                        hideFooter();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                                hideFooter();
                                // A non-blank search takes priority, so the message quotes the
                                // query; for "abc" it reads the no_search_result text followed by
                                // "abc" in quotes.
                                if (!TextUtils.isEmpty(searchQuery) && tvNoContent != null && !StringUtils.isBlank(searchQuery)) {
                                    tvNoContent.setText(getString(R.string.no_search_result) + " \"" + searchQuery + "\"");
                                    tvNoContent.setVisibility(View.VISIBLE);
                                } else if ((adapter != null && adapter.getItemCount() <= 1) && currentRequestTag.equals(requestTag)) {
                                    //filter selected: show no-match message
                                    if (merchandiseCategoryFilterIds != null && merchandiseCategoryFilterIds.size() > 0) {
                                        tvNoContentIfHeaderShown.setText(getString(R.string.no_items_matched_your_filter));
                                    } else {
                                        //no feed items
                                        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
                                    }
                                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Called on the worker thread after the UI runnable is posted, only on the
                        // failure path.
                        finishRefreshing();
                    }
                }
            }

        });
        getNewsFeedThread.start();
    }

    /**
     * Posts to the UI thread because the workers call it from background threads. The flag makes
     * repeated calls harmless: after the first, nothing is hidden again until the flag is set once
     * more.
     */
    private void hideFooter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowingListFooterProgress) {
                    if (listViewFooterProgressBarView != null) {
                        listViewFooterProgressBarView.setVisibility(View.GONE);
                    }
                    isShowingListFooterProgress = false;
                }
            }
        });
    }


}
