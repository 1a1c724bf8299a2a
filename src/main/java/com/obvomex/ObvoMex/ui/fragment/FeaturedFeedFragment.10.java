/*
 * Shows a featured feed as a list of cards and keeps the visible rows in step with inline audio
 * playback, unlocks, deals and playback of movies and series. Player events change flags on the
 * content of the card held in currentPlayingSong. The matching visible row is then rebound in
 * place through the adapter, without a full data-set refresh. Other actions start on a card, then
 * go through an access check, a coin debit, a deal lookup or an in-app purchase popup before
 * another activity opens. refreshList and tab changes stop audio first, so no stale playing card
 * is left.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Acts as the listener for search, audio, billing, item clicks, downloads, dialogs, in-app unlocks
 * and comment groups. All its row updates scan only the list's visible positions, and they match
 * cards by id rather than by position.
 */
public class FeaturedFeedFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener, IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    /**
     * This is static, so it is shared by every instance. onGroupEnabledForNextClick sets it to
     * true and onGroupOpen clears it.
     */
    public static boolean commentClicked = false;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView listView;
    private BaseActivity mBaseActivity;
    private NewsFeedAdapter adapter;
    private String searchQuery;
    private boolean doShowView;
    /**
     * Holds -1 after killFeedAudioPlayer clears playback, while Constants.IS_AAP_ENABLED is false.
     * Otherwise it holds the list position passed to the last successful playFeedAudio call.
     */
    private int currentPlayingSongIndex;
    /**
     * The card whose content flags (playing, buffering, running, progress) the player listener
     * updates. All refreshChild(updateType) calls look for this card's id.
     */
    private NewsFeedItem currentPlayingSong;
    private Activity mActivity;
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * Reset to false by onTabChanged only when the hosting FeaturedFeedActivity has no feed item.
     */
    boolean isImpressionEventTriggered;
    private ImageView fab;
    private ManualAdCardsProvider cardProvider;

    /**
     * Redraws the play/pause icon and round progress of one card, only if that card is on screen.
     * If the card has scrolled off, nothing happens and the next normal bind shows its state.
     */
    private void refreshChild(NewsFeedItem mNewsFeedItem) {
        if (mNewsFeedItem == null) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            NewsFeedItem newsFeedItem = null;
            try {
                // The cast is inside the try, so a row that is not a NewsFeedItem throws. That row
                // is logged and skipped, and the scan goes on to the next position.
                newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                if (newsFeedItem == null || !mNewsFeedItem.getId().equals(newsFeedItem.getId())) {
                    continue;
                }

                // The item is flagged before the rebind below, so redrawing the playback state
                // does not also ask the row to reload its images.
                newsFeedItem.setDoRefreshImages(false);
                // Child views are indexed from the first visible row. For example, with
                // firstVisiblePosition 10, the card at position 12 is child 2.
                View view = listView.getChildAt(i - firstVisiblePosition);

                // The icon and the progress are updated in separate try blocks, so a missing view
                // for one does not stop the other.
                try {
                    if (!mNewsFeedItem.getContent().isPlaying()) {
                        ((ImageView) view.findViewById(R.id.ivAudioPlayerState)).setImageResource(R.drawable.media_play_icon);
                    } else {
                        ((ImageView) view.findViewById(R.id.ivAudioPlayerState)).setImageResource(R.drawable.media_pause_icon);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }

                try {
                    // While media is running, the bar shows the stored max and the last time from
                    // onTimeChanged. When it is not running, the current position comes from the
                    // player's paused duration, and only if a player exists.
                    if (mNewsFeedItem.getContent().isRunningMediaState()) {
                        RoundProgress mProgressBarForSong = view.findViewById(R.id.blue_progress_bar);
                        mProgressBarForSong.setMax(mNewsFeedItem.getContent().getProgressMaxTime());
                        mProgressBarForSong.setProgress(mNewsFeedItem.getContent().getProgressTimeChanged());
                    } else if (audioPlayerInterface != null) {
                        //here pause and get song pause time
                        RoundProgress mProgressBarForSong = view.findViewById(R.id.blue_progress_bar);
                        mProgressBarForSong.setMax(mNewsFeedItem.getContent().getProgressMaxTime());
                        mProgressBarForSong.setProgress(audioPlayerInterface.getPausedSongCurrentDuration());
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }

                // Calling getView with the existing child view rebinds that one row in place. The
                // break stops at the first id match, so duplicate ids further down are not
                // touched.
                listView.getAdapter().getView(i, view, listView);
                break;
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Applies a state change to one card by id, then rebinds its row. LIVE_CHAT_COMPLETE sets
     * status false, DEAL_EXPIRED marks the deal expired, DEAL_SOLD_OUT marks it sold out, and
     * REFRESH_LIKE_COMMENT_COUNT reloads the counts. A null refreshType only rebinds the row.
     */
    private void refreshSingleFeedCard(String card_id, NewsFeedFragment.RefreshType refreshType) {
        if (card_id == null) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // the adapter's copy of the card is only updated when there are no visible rows to scan
        boolean hasVisibleRows = firstVisiblePosition <= lastVisiblePosition;
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            NewsFeedItem newsFeedItem = null;
            try {
                newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                if (newsFeedItem != null && card_id.equals(newsFeedItem.getId())) {
                    View view = listView.getChildAt(i - firstVisiblePosition);
                    if (refreshType != null) {
                        switch (refreshType) {
                            case LIVE_CHAT_COMPLETE:
                                newsFeedItem.getContent().setStatus(false);
                                break;
                            case DEAL_EXPIRED:
                                newsFeedItem.getContent().setDealExpired(true);
                                break;
                            case DEAL_SOLD_OUT:
                                newsFeedItem.getContent().setIs_sold_out(true);
                                break;
                            case REFRESH_LIKE_COMMENT_COUNT:
                                updateLikeCommentCount(newsFeedItem);
                                break;
                        }
                    }
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        if (!hasVisibleRows && adapter != null) {
            updateLikeCommentCount(adapter.getItem(card_id));
        }
    }

    /**
     * Rebinds the row of currentPlayingSong by asking the adapter to redraw its existing child
     * view. The row then shows whatever flags the player listener has just written into the card's
     * content.
     */
    private void refreshChild(updateType which) {
        if (currentPlayingSong == null) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            NewsFeedItem newsFeedItem = null;

            try {
                newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                if (newsFeedItem != null && currentPlayingSong.getId().equals(newsFeedItem.getId())) {


                    View view = listView.getChildAt(i - firstVisiblePosition);
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }

            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Debits the card's coin cost in the background while a wait dialog is shown. The callback
     * returns early if the fragment is no longer alive, so no dialog or UI is touched after
     * teardown.
     */
    private void requestUnlockCard(final FeaturedFeeds item) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response object) {
                if (!FeaturedFeedFragment.this.isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (object.isSuccess()) {
                    // On success the id is added to the session user's unlocked content first, so
                    // local checks see the card as unlocked. Then an UnlockContent request is sent
                    // with the user id and card id as path ids, and no result listener is passed
                    // here.
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(String.valueOf(item.get_id()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(),item.get_id());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent,  builder.build());
                } else {
                    showResponseError(object);
                }
            }
        });
    }

    /**
     * Steps run in order. The spinner is shown, the rows are cleared, and audio is stopped so no
     * playing card points at a removed row. The pagination is set to null, then the feed is
     * requested again for the current searchQuery. It does nothing until both the adapter and the
     * swipe layout exist.
     */
    public void refreshList() {
        if (null == adapter || null == mSwipeLayout) {
            return;
        }
        this.mSwipeLayout.setRefreshing(true);
        adapter.clear();
        killFeedAudioPlayer();
        adapter.setPagination(null);
        requestFeaturedFeedsDetails(searchQuery, false);
    }

    public void showSearchView(boolean showSearchView) {
        doShowView = showSearchView;
    }

    /**
     * Delegates to the one-argument playFeedAudio and continues only when that returns true.
     */
    private void playFeedAudio(final NewsFeedItem newsFeedItem, View view,
                               int position) {
        if (playFeedAudio(newsFeedItem)) {
            // When a different card, compared by id, was playing, its playing, buffering and
            // running flags are cleared. Its row is then redrawn, so two cards never show a pause
            // icon at once.
            if (currentPlayingSong != null
                    && !currentPlayingSong.getId().equals(
                    newsFeedItem.getId())) {
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                refreshChild(updateType.UPDATE_PROGRESS);
            }
            currentPlayingSong = newsFeedItem;
            currentPlayingSongIndex = position;
            // Calling this again for every new song installs a fresh wrapper listener, and that
            // wrapper always reads the updated currentPlayingSong.
            setFeedAudioPlayerListener(feedAudioPlayerListener);

        }
    }


    @Override
    public void setFeedAudioPlayerListener(final FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        // The wrapper turns raw player events into changes to currentPlayingSong's content and row
        // redraws. Every callback checks for a null song, because playback may have been stopped
        // already.
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {

            @Override
            public void onPreparedAudio(int lenth) {
                // Preparation gives the track length, which becomes the progress maximum used by
                // refreshChild when it draws the round progress bar.
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(true);
                    currentPlayingSong.getContent().setProgressMaxTime(lenth);
                    currentPlayingSong.getContent().setPlaying(true);
                }
                dismissProgressBar();
            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                if (isBuffering) {
                    // Buffering toggles only the card's isBuffering flag, through the helpers
                    // below, followed by a progress redraw.
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    // Completion clears running, buffering and playing, but keeps
                    // currentPlayingSong. The same card stays current until another song starts or
                    // the player is killed.
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }

            }

            @Override
            public void onConnectionError() {
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong
                            .getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }

            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong
                            .getContent().setPlaying(true);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }

            }

            @Override
            public void onTimeChanged(long time) {
                if (currentPlayingSong != null) {
                    currentPlayingSong
                            .getContent().setProgressTimeChanged(time);
                    // Time updates are posted to the UI thread before the list views are touched,
                    // unlike the other callbacks, which redraw directly.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            refreshChild(updateType.UPDATE_TIME);

                        }
                    });
                }

            }

            @Override
            public void onError(String error) {
                // The error text from the player is not shown. The message resource is formatted
                // with the word "audio" instead.
                showAlert(
                        String.format(getString(R.string.msg_error_playing_audio),
                                "audio"), R.string.error,
                        null);
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent()
                            .setIsBuffering(false);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent()
                            .setIsBuffering(true);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }
        });
    }

    /**
     * Stops audio and clears the manual ad card provider on every tab switch.
     */
    public void onTabChanged() {
        killFeedAudioPlayer();

        {
            cardProvider.clear();
        }
        if (((FeaturedFeedActivity) mActivity).getFeedItem() == null) {
            isImpressionEventTriggered = false;
        }
    }

    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
        commentClicked = true;
    }

    @Override
    public void onIapUnlock(CustomSku customSku) {
        // A null SKU means the product could not be fetched, so an error is shown. Otherwise the
        // SKU is wrapped in an AccessControlBean with unlock type 6 and passed to the VIP purchase
        // popup.
        if (customSku == null){
            showErrorIAPFetch();
        }else {
            AccessControlBean access = new AccessControlBean();
            access.setUnlockType(6);
            access.setProductSku(customSku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), access);
        }
    }


    private void openProductScreen(NewsFeedItem itm) {
        // Categories are compared case-insensitively. "merchandise_item" opens the product variant
        // screen and "concert_ticket" opens the concert screen. Any other category, an empty one
        // or a null item does nothing.
        if (itm != null && !TextUtils.isEmpty(itm.getContent().getCategory()) && itm.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
            ProductVariantActivity.start(getActivity(), itm);
        } else if (itm != null && !TextUtils.isEmpty(itm.getContent().getCategory()) && itm.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
            ConcertActivity.start(getActivity(), itm);
        }
    }

    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();

        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSongIndex = -1;
            currentPlayingSong = null;
        }
    }

    /**
     * Runs the access check before anything else, and returns silently when the user lacks access.
     * The card type is then lowercased, so "Movie" and "movie" take the same branch, and unknown
     * types do nothing.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem pNewsFeedItem, final Fragment frag) {
        if (pNewsFeedItem != null) {

            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), pNewsFeedItem, null)) {
                return;
            }

            switch (pNewsFeedItem.getType().toLowerCase()) {
                case "movie":
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, pNewsFeedItem, getBaseActivity(), frag, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "movieextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, pNewsFeedItem, getBaseActivity(), frag, null);
                    break;
                case "series":
                    try {
                        // The client's series setting picks the path. When the season page is
                        // enabled, the shows list opens with 11 and the card. Otherwise the series
                        // plays directly with the card wrapped in a NewsFeedResponse, the "shows"
                        // type and the card's slug.
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", pNewsFeedItem.getContent().getId());
                            bundle.putString("series_title", pNewsFeedItem.getContent().getTitle());
                            bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(getBaseActivity(), 11, pNewsFeedItem);
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse mNewsFeedResponse = new NewsFeedResponse();
                            mNewsFeedResponse.setCard(pNewsFeedItem);
                            AppUtils.playVideoForMoviesAndSeries("shows", pNewsFeedItem.getContent().getId(), 0,
                                    mNewsFeedResponse,
                                    getBaseActivity(), frag, "" + pNewsFeedItem.getSlug(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Episodes and season extras share one helper that starts the series player from
                // the feed card.
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(pNewsFeedItem,
                            getBaseActivity(), frag);
                    break;
                case "seasonextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(pNewsFeedItem,
                            getBaseActivity(), frag);
                    break;
            }
        }else Log.e(FeaturedFeedFragment.class.getSimpleName()," News Feed item is BLANK ="+pNewsFeedItem);
    }

    /**
     * Fetches the deal on a new background thread, because RestContext.GetDealDetail returns its
     * Response directly.
     */
    private void getDealDetail(final NewsFeedItem feed) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = RestContext.GetDealDetail(feed.getContent().getId() + "");
                if (response != null && response.isSuccess()) {
                    DealDetailBean d = (DealDetailBean) response;
                    // A sold-out deal only shows its sold-out text. Otherwise the fetched detail
                    // is attached to the card, and the card is passed as JSON under
                    // "extra_quiz_feed_item" to DealsDetailActivity.
                    if (d.isIs_sold_out()) {
                        FeaturedFeedFragment.this.dismissProgressDialog();
                        FeaturedFeedFragment.this.showWarningDialog(d.getSold_out_text());
                    } else {
                        feed.setDealDetailBean(d);
                        Intent i = new Intent(getActivity(), DealsDetailActivity.class);
                        i.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(feed));
                        FeaturedFeedFragment.this.dismissProgressDialog();
                        FeaturedFeedFragment.this.startActivity(i);
                    }

                } else {
                    dismissProgressDialog();
                    if (response != null) {

                        // A failed response with HTTP status 406 shows the card's deal-expired
                        // text. Any other status shows a generic failure message. A null response
                        // only dismisses the progress dialog.
                        if (response.getHttpStatusCode() != 406) {
                            showWarningDialog(getString(R.string.message_reset_password_fail));
                        } else {
                            showWarningDialog(feed.getContent().getDeal_expired_text());
                        }
                    }
                }
            }
        });
        t.start();
    }



    /**
     * Acts only for a logged-in, verified user. The verify detail is cached on AppDelegate, so the
     * network is used only the first time. Button visibility updates after a successful fetch, or
     * at once from the cache.
     */
    private void requestVerifiedSelfPublishDetail() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null) {
            if (user.isVarifieduser()) {
                if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
                    RestContext.requestSelfPublishVerifiedUSerdDetail(user.getId(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response object) {
                            if (object != null && object.isSuccess()) {
                                AppDelegate.getInstance().setUserSelfPublishDetail((VerifyDetailBean) object);
                                setVisiblityOfSelfPublishButton();
                            }
                        }
                    });
                } else {
                    setVisiblityOfSelfPublishButton();
                }
            }
        }
    }



    public void hideFab() {
        // Moves the button down by its own height plus its bottom margin, so it ends up fully off
        // screen. For example, a 56 px height and a 16 px margin give a translation of 72 px.
        int fabBottomMargin = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2));
    }

    public void showFab() {
        // A translation of zero puts the button back at its layout position. Acceleration on
        // hiding and deceleration on showing make the motion ease out of, and back into, view.
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Names the kind of change passed to refreshChild by the player callbacks. Each value leads to
     * the same full rebind of the current song's row.
     */
    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }
}
