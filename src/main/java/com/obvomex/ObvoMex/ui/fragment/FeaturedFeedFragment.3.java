/*
 * Loads and shows the cards of one featured feed in a list, fetching pages over the network on
 * worker threads and posting every view change back to the UI thread. Each request builds a filter
 * from the device location and, for a signed-in non-guest user, an age and a lowercase gender,
 * then pages through results using the adapter's pagination link. A random request tag set before
 * each fetch lets only the newest request decide whether the empty-content label is shown. When a
 * page contains products the user has not bought, the response is kept pending instead of being
 * shown at once. Billing and timer resources are released in onDestroy.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    /**
     * Search text for the filter-based request; the featured request uses its own query argument
     * instead.
     */
    private String searchQuery;
    /**
     * Query of the latest featured request, stored before that request's thread starts.
     */
    private String pendingSearchQuery;
    private ListView listView;
    private TextView tvNoContent;
    private TextView tvNoContentIfHeaderShown;
    private NewsFeedAdapter adapter;
    private View mLoaderView;
    private Activity mActivity;
    private ManualAdCardsProvider cardProvider;
    private ArrayList<String> cardTypes;
    /**
     * Featured feed sent to the Featured Feed API with each page request.
     */
    private int featuredFeedId;
    /**
     * Set together with pendingNewsFeedResponse when a featured page has arrived but has not yet
     * been passed to onNewsFeedResponse.
     */
    private boolean isCallToOnNewsFeedResponsePending;
    private List<CTAButtonBean> list;
    private NewsFeedResponse pendingNewsFeedResponse;
    private Timer timer;
    /**
     * This fragment's hash code, used as the key under which it is removed from the billing
     * manager's listeners in onDestroy.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * Sale countdown task; onDestroy cancels the timer and finishes the task only when this is
     * non-null.
     */
    private SaleTimerTask customRunnable = null;

    @Override
    public void onStart() {
        super.onStart();
        KeyBoard.hideActivityKeyboard(getActivity());
    }

    /**
     * Identifies the newest request; a worker whose tag no longer matches leaves the empty label
     * and the feed alone.
     */
    private String requestTag;

    /**
     * Requests the news feed using the <b>Filter Based API</b>
     */
    private void requestNewsFeedWithFilterToGetServerTime() {

        String lat = "";
        String lon = "";
        if (isAlive()) {
            Location location = ((FeedActivity) getActivity()).getCurrentLocationObject();
            // Appending the coordinate to the empty string turns it into its decimal text; with no
            // location both become null, but if the fragment is not alive they stay empty strings.
            lat = location != null ? lat+location.getLatitude() : null;
            lon = location != null ? lon+location.getLongitude(): null;
        }

        // A new tag replaces the previous one, so an older worker finishing late sees a mismatch
        // in its finally block.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The empty labels are hidden while loading so "no content" does not flash before
                // the response arrives.
                tvNoContent.setVisibility(View.GONE);
                listView.setEmptyView(null);
            }
        });

        final String finalLat = lat;
        final String finalLon = lon;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if (oAuthAccessToken == null) {
                        // With no token the worker stops early, yet the finally block still hides
                        // the loader and updates the empty label.
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoaderView.setVisibility(View.GONE);

                            }
                        });
                        return;
                    } else {
                        String age = null;
                        String gender = null;
                        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                String date = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                DateTime dt = DateTime.parse(date,
                                        DateTimeFormat.forPattern("MM/dd/yyyy"));

                                // Subtracting the birth year from the current date and reading the
                                // year gives current year minus birth year, as text; month and day
                                // are not taken into account.
                                age = DateTime.now().minusYears(dt.year().get()).getYear() + "";
                            }

                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }
                        }

                        String page = getPageNumber();
                        // The first page starts a new listing, so previously placed ad cards are
                        // cleared before they are placed again.
                        if (page.equals("1")) {
                            cardProvider.clear();
                        }
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(oAuthAccessToken.getAccessToken(), page, cardTypes, searchQuery, finalLat, finalLon, age, gender, Constants.IS_AAP_ENABLED, getBaseActivity(),null,null,null);
                        List<NewsFeedItem> serverFeedItems = newsFeedResponse.getCards();

                        // An empty page only hides the loader; the adapter keeps whatever it
                        // already shows.
                        if (serverFeedItems == null || serverFeedItems.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mLoaderView.setVisibility(View.GONE);

                                }
                            });
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server cards are not displayed; the list is built from the
                                // single feed item held by the activity, wrapped in a new
                                // response.
                                List<NewsFeedItem> newsFeedItems = new ArrayList<>();
                                NewsFeedItem feedItem = ((FeedActivity) mActivity).getFeedItem();
                                newsFeedItems.add(feedItem);
                                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                                newsFeedResponse.setCards(newsFeedItems);
                                onNewsFeedResponse(newsFeedResponse, null, null);

                                mLoaderView.setVisibility(View.GONE);
                                finishRefreshing();
                                ((FeedActivity)mActivity).setRequestApiCalled(true);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // the loader and empty view are updated in finally
                } finally {
                    // Runs after every return above and after any exception, so the loader is
                    // always hidden and refreshing always ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoaderView.setVisibility(View.GONE);

                            // The "no content" label appears only when the adapter is empty and
                            // this worker still holds the newest tag.
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag)) {
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            } else {
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                            }
                        }
                    });
                    finishRefreshing();
                }
            }
        }).start();

    }

    /**
     * Returns the row view for an adapter position. A visible row is taken from the list's
     * children; otherwise the adapter builds a fresh, detached view with no recycled view.
     * Example: first visible position 10 with 5 children gives last position 14; pos 12 maps to
     * child index 2, while pos 20 is built by the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes the adapter was created; a null adapter would throw here before the receiver and
        // billing cleanup.
        adapter.resetAdapterToNormalViews();

        // Unregistering and listener removal share one try, so if unregistering the receiver
        // fails, the billing listener is not removed either; the error is only printed.
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (customRunnable != null) {
            if (timer != null) {
                // cancel stops future runs and purge drops cancelled tasks from the timer's queue
                // before the task itself is finished.
                timer.cancel();
                timer.purge();
            }
            customRunnable.finishTask();
        }
    }

    /**
     * Reads the "page" query parameter from the adapter's next-page link, for example a link
     * ending in "?page=3" gives "3"; with no adapter, pagination or next link it falls back to
     * "1".
     */
    private String getPageNumber() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            return uri.getQueryParameter("page");
        } else {
            return "1";
        }
    }

    /**
     * Requests a like for the passed News Feed item and refreshes its view
     */
    private void requestLike(NewsFeedItem newsFeedItem) {
        getBaseActivity().requestLike(newsFeedItem, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem newsFeedItem) {
                // The refresh callback redraws only the affected card rather than the whole list.
                refreshChild(newsFeedItem);
            }
        });
    }

    /**
     * Convenience overload that requests the featured feed with no search query.
     */
    private void requestFeaturedFeedsDetails(boolean isSearching) {
        requestFeaturedFeedsDetails(null, isSearching);
    }

    /**
     * Product ids of the latest page that the user has not purchased; filled on the worker thread.
     */
    private ArrayList<String> listProductId;

    /**
     * Requests the featured feed cards via the <b>Featured Feed API</b>
     */
    private void requestFeaturedFeedsDetails(String query, final boolean isSearching) {

        if(tvNoContentIfHeaderShown != null){
            tvNoContentIfHeaderShown.setVisibility(View.GONE);
        }

        pendingSearchQuery = query;
        // This local copy shadows the searchQuery field, so the featured request never uses the
        // field's value.
        final String searchQuery = query;

        Location currentLocation = ((FeaturedFeedActivity) getActivity()).getCurrentLocationObject();

        startRefreshing(isSearching);

        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;

        tvNoContent.setVisibility(View.GONE);
        listView.setEmptyView(null);
        // Coordinates are sent as decimal text, or null when the activity has no location.
        String currentLatitude = currentLocation != null ? currentLocation.getLatitude() + "" : null;
        String currentLongitude = currentLocation != null ? currentLocation.getLongitude() + "" : null;

        final String finalCurrentLatitude = currentLatitude;
        final String finalCurrentLongitude = currentLongitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if (oAuthAccessToken == null) {
                        // Returning here still runs the finally block, which hides the loader and
                        // ends refreshing.
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    } else {
                        String age = null;
                        String gender = null;
                        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                String date = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                DateTime dt = DateTime.parse(date,
                                        DateTimeFormat.forPattern("MM/dd/yyyy"));

                                age = DateTime.now().minusYears(dt.year().get()).getYear() + "";
                            }
                            // Unlike the filter-based request, a blank gender is passed through as
                            // is; only a non-blank value is lowercased.
                            gender = AppSession.getInstance().getMainUser().getGender();
                            if (!StringUtils.isBlank(gender)) {
                                gender = gender.toLowerCase();
                            }
                        }

                        String page = getPageNumber();
                        // Starting again from page one resets the ad-card provider so ad positions
                        // are recomputed for the new listing.
                        if (page.equals("1")) {
                            cardProvider.clear();
                        }
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getFeaturedFeedsWithFilter(oAuthAccessToken.getAccessToken(), page, featuredFeedId, cardTypes, searchQuery, finalCurrentLatitude, finalCurrentLongitude, age, gender, Constants.IS_AAP_ENABLED, getBaseActivity(), true);
                        List<NewsFeedItem> serverFeedItems = newsFeedResponse.getCards();

                        if (serverFeedItems == null || serverFeedItems.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The liveness check avoids touching views after the fragment
                                    // has gone.
                                    if (isAlive())
                                        mLoaderView.setVisibility(View.GONE);
                                }
                            });
                            return;
                        } else {

                            // product ids of the cards that are not purchased yet
                            listProductId = getListProductId(newsFeedResponse.getCards());

                            // The response is stored and flagged before deciding, so it is
                            // available whether it is shown now or later.
                            pendingNewsFeedResponse = newsFeedResponse;
                            isCallToOnNewsFeedResponsePending = true;

                            if (listProductId != null && listProductId.size() > 0) {
                                // the response stays pending until the product details are known
                            } else {
                                // Only the newest request may publish its cards; this call runs on
                                // the worker thread, not the UI thread.
                                if (currentRequestTag.equals(requestTag))
                                    onNewsFeedResponse(newsFeedResponse, searchQuery, null);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early return for a missing token and the
                    // empty-page return.
                    dismissLoaderView();
                    finishRefreshing();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag)) {
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            } else {
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Collects product ids that are non-null, non-empty and absent from the purchased-items map.
     * Duplicates are kept, and with no purchase map every id counts. Example: cards with ids "a",
     * "", "b", "a" where "b" is purchased give ["a", "a"].
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards) {
        ArrayList<String> listProductId = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem feedItem : cards) {
            String productId = feedItem.getProductId();
            if (productId != null && !productId.equals("")) {
                if (purchasedItems != null && purchasedItems.containsKey(productId)) {
                    continue;
                } else {
                    listProductId.add(productId);
                }
            }
        }
        return listProductId;
    }

    /**
     * Posts the loader hide to the UI thread so worker threads can call it directly.
     */
    private void dismissLoaderView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoaderView.setVisibility(View.GONE);
            }
        });
    }

}
