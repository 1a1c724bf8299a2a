/*
 * Shows a news feed list and keeps its cards in step with the host FeedActivity, network results,
 * filters and audio download callbacks. A feed request runs the blocking REST call on a new thread
 * and posts every view change back to the UI thread. When the server returns cards, the adapter is
 * not filled with them: it gets one card, the activity's stored feed item, stamped with sale
 * timing measured against the server clock. The field requestTag is shared between requests so a
 * late-finishing call cannot show the empty state over a newer one. Filter changes, refreshes and
 * card redirects all clear the adapter, stop feed audio and reset pagination before loading again.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements many listener interfaces; the callbacks shown here handle download progress, checkbox
 * toggles and filter changes, and all route UI work through runOnUiThread.
 */
public class NewsFeedFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener,GroupClickListener {

    private Activity mActivity;
    private RecyclerView listView;
    private View loaderView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Card type filter sent with each feed request; redirectToCard narrows it to the selected
     * card's single type, and later requests keep that narrowing.
     */
    private ArrayList<String> cardTypes;
    /**
     * Sent to the server as is, including null.
     */
    private String searchQuery;
    private NewsFeedAdapterFeed adapter;
    private ManualAdCardsProvider cardProvider;
    private boolean doShowView;
    private TextView tvNoContent;
    /**
     * These three flags are only written by onCheckedChanged.
     */
    private boolean isFacebookChecked;
    private boolean isTwitterChecked;
    private boolean isPushNotificationChecked;
    /**
     * Set together with groupFilterIds by applyFeedFilter and passed unchanged to the feed
     * request.
     */
    private List<String> feedTopicFilterIds;
    private List<String> groupFilterIds;
    /**
     * Kept as strings from the last known location; when the activity has no location they keep
     * their earlier values, which may still be null.
     */
    private String latitude, longitude;
    private NewsFeedItem currentPlayingSong;
    /**
     * -1 marks no song; killFeedAudioPlayer resets it only when Constants.IS_AAP_ENABLED is false.
     */
    private int currentPlayingSongIndex;
    /**
     * Replaced by a fresh UUID on every request; each worker thread keeps its own copy and
     * compares it in its finally block to learn whether it is still the latest request.
     */
    private String requestTag;
    private TextView tvNoContentIfHeaderShown;
    /**
     * Cleared on reload and on tab change when the activity holds no feed item.
     */
    boolean isImpressionEventTriggered;

    /**
     * Reads the location, tags the request, hides the no-content text, then does all network work
     * on a new thread and returns at once.
     */
    private void requestNewsFeedWithFilterToGetServerTime() {

        if (isAlive()) {
            // Assumes the host activity is a FeedActivity; any other host throws
            // ClassCastException.
            Location location = ((FeedActivity) getActivity()).getCurrentLocationObject();
            if (location != null) {
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
            }
        }
        // The tag must be copied into a final local before the thread starts, because the field
        // may be overwritten by a newer request before this one finishes.
        requestTag = UUID.randomUUID().toString();
        final String requestTagTemp = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoContent.setVisibility(View.GONE);
            }
        });
        // run api call in new thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    // Without a token the request is abandoned; the finally block still runs, so
                    // the loader is hidden and the empty-state check happens anyway.
                    if (token == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    String bday = null;
                    String gender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            // Birth date is reformatted to MM/dd/yyyy and only its year is used,
                            // so bday holds an age in whole years: a birth year 30 years before
                            // the current year gives "30", whatever the month and day.
                            DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            bday = "" + DateTime.now().minusYears(dateTime.year().get()).getYear();
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            // Lowercased before sending; a blank gender stays null.
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }

                    String pageNumber = getPageNumber();
                    // Page "1" means a fresh list, so the ad card provider is cleared and its
                    // cards are built again for the new results.
                    if (pageNumber.equals("1")) {
                        cardProvider.clear();
                    }
                    final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(token.getAccessToken(), pageNumber,
                            cardTypes, searchQuery, latitude, longitude, bday, gender, Constants.IS_AAP_ENABLED, getBaseActivity(), null,
                            feedTopicFilterIds,groupFilterIds);

                    // A null or empty card list only hides the loader; the adapter keeps its
                    // current contents.
                    List<NewsFeedItem> cards = newsFeedResponse.getCards();
                    if (cards != null && cards.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Existing items are removed and the list redrawn before the
                                // single replacement card is added.
                                if (adapter != null) {
                                    adapter.getAllItems().clear();
                                    adapter.notifyDataSetChanged();
                                }
                                String saleendtime = "";
                                String saleStartTime = "";
                                // The card shown comes from the activity, not from the server
                                // response; the server cards only decide whether this branch runs.
                                NewsFeedItem feedItem = ((FeedActivity) mActivity).getFeedItem();
                                ArrayList<NewsFeedItem> newsFeedItemArrayList = new ArrayList<>();
                                saleendtime = feedItem.getContent().getSale_end_time();
                                saleStartTime = feedItem.getContent().getSale_start_time();
                                Date endTime = null;
                                NewsFeedResponse responseObj = null;
                                DateTimeFormatter formatter;
                                try {
                                    // A missing server time becomes 0, so all sale comparisons
                                    // below are measured from the epoch.
                                    long time = newsFeedResponse.getCurrent_time() != null ? ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time()).getTime() : 0;
                                    formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withLocale(Locale.getDefault());
                                    // Sale times must carry a zone offset; if either string fails
                                    // to parse, the rest of the try is skipped and the card is
                                    // still added without hasProduct or the product flags being
                                    // set.
                                    endTime = formatter.parseDateTime(saleendtime).toDate();
                                    Calendar mCal = Calendar.getInstance();
                                    mCal.setTimeInMillis(time);
                                    newsFeedResponse.setCalendar(mCal);
                                    Calendar currentTime = Calendar.getInstance();
                                    newsFeedResponse.setDeviceTime(currentTime.getTimeInMillis());

                                    long salendTime = endTime.getTime();
                                    feedItem.setSaleEndTimeLeft(salendTime);
                                    // Remaining sale time uses the server clock, not the device
                                    // clock: end at 10:00:00 with server time 09:59:30 gives 30000
                                    // ms, which overwrites the absolute end time stored just
                                    // before.
                                    long differenceSaleEndTime = salendTime - mCal.getTimeInMillis();
                                    feedItem.setSaleEndTimeLeft(differenceSaleEndTime);

                                    feedItem.setProduct(true);
                                    // A difference of zero or less marks the sale ended and turns
                                    // the product flag back off.
                                    if (differenceSaleEndTime <= 0) {
                                        feedItem.setSaleEnded(true);
                                        feedItem.setProduct(false);
                                    }

                                    Date startTime = formatter.parseDateTime(saleStartTime).toDate();
                                    // A start time later than the server time also turns the
                                    // product flag off, so the flag stays true only while the sale
                                    // is open.
                                    if (startTime.getTime() > mCal.getTimeInMillis()) {
                                        feedItem.setProduct(false);
                                    }
                                    // Reached only if both sale times parsed, so hasProduct stays
                                    // false on any parse failure.
                                    newsFeedResponse.setHasProduct(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                newsFeedItemArrayList.add(feedItem);
                                // A new response is built so only the single annotated card, the
                                // server time, hasProduct and device time reach
                                // onNewsFeedResponse.
                                responseObj = new NewsFeedResponse();
                                responseObj.setCurrent_time(newsFeedResponse.getCurrent_time());
                                responseObj.setHasProduct(newsFeedResponse.isHasProduct());
                                responseObj.setDeviceTime(newsFeedResponse.getDeviceTime());
                                responseObj.setCards(newsFeedItemArrayList);
                                onNewsFeedResponse(responseObj, null, null);
                                loaderView.setVisibility(View.GONE);
                                finishRefreshing();
                                ((FeedActivity) mActivity).setRequestApiCalled(true);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // loader and empty state are reset in the finally block
                } finally {
                    // Runs after every outcome: success, empty result, missing token or exception.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderView.setVisibility(View.GONE);
                            // An item count of at most one shows the empty-state text, but only
                            // when this is still the latest request; a stale thread always hides
                            // it.
                            if (adapter != null && adapter.getItemCount() <= 1 && requestTagTemp.equals(requestTag)) {
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            } else {
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Called from the worker thread, after the UI update above has only been
                    // posted.
                    finishRefreshing();
                }
            }
        }).start();
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem currSongObj) {
        // A deleted file is marked as absent and not downloading, with its audio token reset,
        // before the visible card is refreshed.
        currSongObj.isExistingFile = false;
        currSongObj.audioToken = 0;
        currSongObj.setIsDownloading(false);
        updateDownloadingStatus(currSongObj);
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem newsFeedItem) {
        updateDownloadingStatus(newsFeedItem);
    }

    /**
     * Null items are ignored; otherwise the matching card is found among the visible rows on the
     * UI thread.
     */
    private void updateDownloadingStatus(NewsFeedItem item) {
        if (item == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update the download progress only for visible cards
                if (listView.getLayoutManager() instanceof GridLayoutManager) {
                    int first = ((GridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
                    int last = ((GridLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();
                    for (int i = first; i <= last; i++) {
                        try {
                            NewsFeedItem feedItem = adapter.getItem(i);
                            if (feedItem != null && item.getId().equals(feedItem.getId())) {
                                // Child views are indexed from the first visible row: with first =
                                // 4 and i = 6, the card is child 2.
                                View card = listView.getChildAt(i - first);
                                ProgressBar progressBar = card.findViewById(R.id.progress_download);
                                // Once a bar shows 100 and is visible, later updates for that card
                                // are ignored, so a finished download is not redrawn.
                                if (progressBar.getProgress() == 100 && progressBar.getVisibility() == View.VISIBLE) {
                                    return;
                                }
                                if (item.isDownloading()) {
                                    feedItem.setIsDownloading(true);
                                    feedItem.setPercent(item.getPercent());
                                } else {
                                    feedItem.setIsDownloading(false);
                                    feedItem.setPercent(0);
                                }
                                // This cast succeeds because GridLayoutManager extends
                                // LinearLayoutManager.
                                LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                                layoutManager.findViewByPosition(i).requestLayout();
                                adapter.notifyDataSet();
                                break;
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadProcess(long downloadId, NewsFeedItem item, int progress, long directBytes) {
        // Progress is stored on the item before refreshing, so the adapter reads the new percent.
        super.onDownloadProcess(downloadId, item, progress, directBytes);
        item.setPercent(progress);
        item.setIsDownloading(true);
        updateDownloadingStatus(item);
    }

    @Override
    public void onDownloadFinished(long downloadId, NewsFeedItem item) {
        super.onDownloadFinished(downloadId, item);
        // Downloading stays true at 100 percent so the bar stays visible, which triggers the early
        // return on later updates.
        item.setPercent(100);
        item.setIsDownloading(true);
        updateDownloadingStatus(item);
    }

    @Override
    public void onDownloadingError(NewsFeedItem item) {
        // Unlike the other download callbacks, this one guards against null before touching the
        // item.
        if (item == null) {
            return;
        }
        item.setPercent(0);
        item.setIsDownloading(false);
        updateDownloadingStatus(item);
    }

    /**
     * Both lists replace the current filters as given, null included, and the feed reloads at
     * once.
     */
    public void applyFeedFilter(List<String> feedTopicFilterIds,List<String> groupFilterIds) {
        this.feedTopicFilterIds = feedTopicFilterIds;
        this.groupFilterIds = groupFilterIds;
        reloadList();
    }

    public void refreshList() {
        // Reload first; the header is added after the adapter has been cleared.
        reloadList();
        addHeader();
    }

    private void reloadList() {
        // Does nothing until both the adapter and the swipe layout exist.
        if (adapter != null && mSwipeLayout != null) {
            adapter.clear();
            killFeedAudioPlayer();
            mSwipeLayout.setRefreshing(true);
            // Clearing pagination makes the next request start from the first page.
            adapter.setPagination(null);
            // Dropping the activity's stored feed item ends any single-card view opened by
            // redirectToCard.
            if (mActivity != null && mActivity instanceof FeedActivity) {
                ((FeedActivity) mActivity).setFeedItem(null);
            }
            isImpressionEventTriggered = false;
            requestNewsFeedWithFilter(searchQuery, false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ids other than the three checkboxes are ignored.
        switch (buttonView.getId()) {
            case R.id.checkbox_facebook:
                isFacebookChecked = isChecked;
                break;
            case R.id.checkbox_twitter:
                isTwitterChecked = isChecked;
                break;
            case R.id.checkbox_push_notification:
                isPushNotificationChecked = isChecked;
                break;
        }
    }

    public void showSearchView(boolean doShow) {
        // Only stores the flag; nothing in this code reads it.
        this.doShowView = doShow;
    }

    public void onTabChanged() {
        killFeedAudioPlayer();
        // Ad cards are cleared so the next tab builds its own.
        cardProvider.clear();
        if (((FeedActivity) mActivity).getFeedItem() == null) {
            isImpressionEventTriggered = false;
        }
    }

    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        // With AAP enabled, the current song and index survive stopping the feed player.
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSongIndex = -1;
            currentPlayingSong = null;
        }
    }

    /**
     * Redirect to particular card and move to selected tab.
     * @param newsFeedItem The item to select.
     */
    private void redirectToCard(NewsFeedItem newsFeedItem) {
        // Nothing happens if the fragment is no longer attached.
        FeedActivity activity = (FeedActivity) getActivity();
        if (activity != null) {
            if (AppUtils.shouldOpenInFeedtopicScreen(newsFeedItem)) {
                // Featured feed settings are looked up by the card's theme id and copied into the
                // intent extras.
                FeaturedFeeds featuredFeeds = AppSession.getInstance().getFeaturedFeedByID(newsFeedItem.getThemeInfo().getId());
                Intent intent = new Intent(activity, FeaturedFeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(newsFeedItem.getType()));
                intent.putExtra("CARD_DATA", newsFeedItem.toBundle());
                intent.putExtra("selected_featured_feed_id", newsFeedItem.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", newsFeedItem.getThemeInfo().getName());
                intent.putExtra("newsfeed_show_logo_or_title", featuredFeeds.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", featuredFeeds.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                // The flags bring an existing FeaturedFeedActivity to the front instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Start the Featured FEED activity.
                startActivity(intent);
            } else {
                // Cards whose type has no tab are ignored.
                if (activity.getTabOfSelectedCardType(newsFeedItem.getType()) != null) {
                    // store the data for specific feed item
                    activity.setFeedItem(newsFeedItem);
                    if (adapter != null) {
                        adapter.clear();
                        killFeedAudioPlayer();
                        adapter.setPagination(null);
                        if (tvNoContentIfHeaderShown != null) {
                            tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Later requests now return only this card's type until the filter is
                    // replaced.
                    cardTypes = new ArrayList<>(Arrays.asList(newsFeedItem.getType()));
                    activity.moveToSelectedPosition(newsFeedItem.getType());
                    // The list is filled from the activity's stored item, just set above, and
                    // shown without any network call.
                    ArrayList<NewsFeedItem> newsFeedItemArrayList = new ArrayList<>();
                    newsFeedItemArrayList.add(((FeedActivity) mActivity).getFeedItem());
                    addHeader();
                    NewsFeedResponse responseObj = new NewsFeedResponse();
                    responseObj.setCards(newsFeedItemArrayList);
                    onNewsFeedResponse(responseObj, null, null);
                    // When no filter is stored for this card type, the activity is marked as
                    // having called the API.
                    if (AppSession.getInstance().getFeedsFilterByCardType(((FeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                        ((FeedActivity) mActivity).setRequestApiCalled(true);
                    }
                }
            }
        }
    }

}
