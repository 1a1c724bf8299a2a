/*
 * Plays a movie and lists its related videos and extras, and keeps that list, the media
 * controller, the like and comment bar and any cast session in step. A load asks the view model
 * for a LiveData of results using the page taken from the adapter's pagination. The observer
 * branches on the response state, and onNewsFeedResponse then filters the cards, fills the adapter
 * and records impressions. Shared fields such as isMovieTabSelected, allCardLocked, isParentVideo
 * and cCastPage carry state between these steps, and the adapter's stored next link decides which
 * page the next load requests.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.NewsFeedResponseData;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.viewmodel.AVPMoviesViewModel;
import com.obvomex.ObvoMex.ui.widget.LikeCommentBar;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/*
 * Advanced video player screen for movies.
 */

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, AvpUnlockListener, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {


    /**
     * Starts at -1 and is passed to the view model as the movie identifier with every
     * related-video request.
     */
    private long _movieId = -1;
    /**
     * When true, initList tells the controller the playlist length is 1, whatever the adapter
     * holds.
     */
    private boolean isParentVideo = true;
    private String parentVideoId;
    private LikeCommentBar likeCommentBar = null;
    private Ooyala mOoyala;
    /**
     * Reset to true whenever the adapter is empty before new cards arrive, and cleared by
     * fetchUrlsForAll as soon as one card passes userHasAccess.
     */
    private boolean allCardLocked = true;
    private TextView tvNoContent;
    /**
     * IVS is the only value checked in this class: setCastButtonVisibility receives whether the
     * current player is IVS.
     */
    private enum PlayerType {OOYALA, AVP, BRIGHTCOVE, IVS}
    private PlayerType currentVideoPlayerType;
    private boolean isChromeConnected;
    /**
     * Picks the list source: true shows only movieVideo with no pagination, and false shows the
     * fetched cards and keeps their pagination.
     */
    private boolean isMovieTabSelected=true;
    private Intent intent;
    private ImageView closed_captioning_button;
    private NewsFeedItem newsFeedItem;
    private NewsFeedItem movieVideo=null;
    private View progressBarLoadingMore;
    private boolean isSingleVideo;
    private CustomMediaController controller;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private View loaderView,listTop;
    private ListView avpVideoList;
    private ImageView closed_captioning_button_portrait;
    /**
     * Cleared each time a response is handled with the movie tab not selected.
     */
    private boolean isExtraResponseReceived = false;
    private View metadataBar;
    /**
     * Starts at 1 and goes up by one on each load that runs while a cast session is connected and
     * the list already has items.
     */
    private int cCastPage = 1;

    private AVPMoviesViewModel avpMoviesViewModel = null;

    /**
     * Same logic as getPageNumber. It returns the "page" query value of the adapter's next link,
     * so a next link ending in ?page=3 gives "3". It falls back to "1" when there is no adapter,
     * pagination or next link.
     */
    private String getPageNumberAlbum() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            return uri.getQueryParameter("page");
        } else {
            return "1";
        }
    }

    /**
     * bringToFront puts the loader above its siblings so it covers the list while visible. Hiding
     * uses GONE, so it takes no layout space.
     */
    private void setLoaderVisible(boolean visible) {
        if (visible) {
            loaderView.setVisibility(View.VISIBLE);
            loaderView.bringToFront();
        } else {
            loaderView.setVisibility(View.GONE);
        }
    }

    /**
     * The view with id locked_layout must really be a LockLayout, or the cast throws. A missing
     * view is skipped quietly.
     */
    public void setSubscriberInfo(NewsFeedItem item) {
        LinearLayout lockLayout = findViewById(R.id.locked_layout);
        if (lockLayout != null) {
            ((LockLayout) lockLayout).checkLockCondition(item);
        }
    }
    /**
     * Loads the next page of related videos onto the current list. The spinner at the bottom and
     * the cast channel message are used only when items are already shown, so a first load relies
     * on the full-list progress bar instead.
     */
    private void fetchRelatedVideos() {
        if (adapter.getCount() > 0) {
            progressBarLoadingMore.setVisibility(View.VISIBLE);

            /* cCastPage is incremented each time more videos are loaded */
            if (isChromeConnected) {
                cCastPage++;
                // The custom data is read once for the null check and again for the message. It is
                // sent as a string, and the message is skipped when that data is null.
                if(CastDataProviderSingleton.getInstance().sendCustomData()!=null) {
                    CastDataProviderSingleton.getInstance().startCustomMessageChannel("" + CastDataProviderSingleton.getInstance().sendCustomData(), true);
                }
            }
        }

        // Each call registers a new lifecycle-bound observer on the LiveData the view model
        // returns. The page comes from getPageNumber, which reads the adapter's current
        // pagination.
        avpMoviesViewModel.fetchRelatedVideos(newsFeedItem, _movieId, getPageNumber()).observe(this, new androidx.lifecycle.Observer<NewsFeedResponseData>() {
            @Override
            public void onChanged(NewsFeedResponseData newsFeedResponseData) {
                if (newsFeedResponseData != null) {
                    switch (newsFeedResponseData.getState()) {
                        // State 4 hands the cards to onNewsFeedResponse only when the movie tab is
                        // not selected, filtering them first with
                        // AppUtils.filterLiveComAndYoutubeVideos. The spinners are cleared and the
                        // empty-state text is updated either way.
                        case 4:
                            if (!isMovieTabSelected) {
                                newsFeedResponseData.getNewsFeedResponse().setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponseData.getNewsFeedResponse()));
                                onNewsFeedResponse(newsFeedResponseData.getNewsFeedResponse());
                            }
                            // LiveData delivers onChanged on the main thread, so this runnable
                            // runs straight away and in order after onNewsFeedResponse has queued
                            // its own update.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                    progressBarLoadingMore.setVisibility(View.GONE);
                                    if (adapter!=null&&adapter.getCount() == 0) {
                                        tvNoContent.setVisibility(View.VISIBLE);
                                    } else {
                                        tvNoContent.setVisibility(View.GONE);
                                    }

                                }
                            });

                            break;
                        // State 3 shows the error carried in the response, and state 0 shows the
                        // missing-access-token warning. Any other state changes nothing, so the
                        // spinners stay visible.
                        case 3:
                            showResponseError(newsFeedResponseData.getNewsFeedResponse());
                            break;
                        case 0:
                            showWarningDialog(getString(R.string.error_access_token_not_found));
                            break;
                    }
                }
            }
        });
    }


    /**
     * Empties the adapter and turns extras mode off before requesting. The pagination is not
     * touched here, so the page requested is still whatever getPageNumber reads from the adapter's
     * stored next link, and it is "1" only when none is stored.
     */
    private void fetchRelatedVideosFreshCall() {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        if (adapter.getCount() > 0) {
            adapter.removeAll(adapter.getAllItems());
            adapter.notifyDataSetChanged();
        }
        adapter.isViewExtras = false;

        // This runs after the list was emptied above, so the cast message and page counter move
        // only if removeAll left items behind.
        if (adapter.getCount() > 0) {
            if(isChromeConnected) {
                cCastPage++;
                CastDataProviderSingleton.getInstance().startCustomMessageChannel("" + CastDataProviderSingleton.getInstance().sendCustomData(), true);
            }
        }
        // Response handling is the same as in fetchRelatedVideos: state 4 fills the list when the
        // movie tab is not selected, state 3 shows the error and state 0 warns about the access
        // token.
        avpMoviesViewModel.fetchRelatedVideos(newsFeedItem, _movieId, getPageNumber()).observe(this, new androidx.lifecycle.Observer<NewsFeedResponseData>() {
            @Override
            public void onChanged(NewsFeedResponseData newsFeedResponseData) {
                if (newsFeedResponseData != null) {
                    switch (newsFeedResponseData.getState()) {
                        case 4:
                            if (!isMovieTabSelected) {
                                newsFeedResponseData.getNewsFeedResponse().setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponseData.getNewsFeedResponse()));
                                onNewsFeedResponse(newsFeedResponseData.getNewsFeedResponse());
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                    progressBarLoadingMore.setVisibility(View.GONE);
                                    if (adapter!=null&&adapter.getCount() == 0) {
                                        tvNoContent.setVisibility(View.VISIBLE);
                                    } else {
                                        tvNoContent.setVisibility(View.GONE);
                                    }
                                }
                            });
                            break;
                        case 3:
                            showResponseError(newsFeedResponseData.getNewsFeedResponse());
                            break;
                        case 0:
                            showWarningDialog(getString(R.string.error_access_token_not_found));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns null when the next link exists but has no "page" parameter, because
     * Uri.getQueryParameter returns null for a missing key. That null is then passed to the view
     * model as the page.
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
     * Everything runs in one UI runnable, so the adapter, pagination, controller index, cast state
     * and analytics are all updated together for one response.
     */
    private void onNewsFeedResponse(NewsFeedResponse feedResponse) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (findViewById(R.id.progressbar_video_list).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                }

                List<NewsFeedItem> videosList = new ArrayList<>();
                List<NewsFeedItem> movieExtraList = new ArrayList<>();
                setCastButtonVisibility(true, currentVideoPlayerType == PlayerType.IVS);

                // On the movie tab the list is just movieVideo, and the pagination is cleared so
                // later page lookups fall back to "1". The contains check always passes here
                // because the list was just cleared.
                if (isMovieTabSelected) {
                    videosList.clear();
                    if (!videosList.contains(movieVideo)) {
                        videosList.add(movieVideo);
                    }
                    adapter.setPagination(null);
                } else {
                    videosList.addAll(feedResponse.getCards());
                    adapter.setPagination(feedResponse.getPagination());
                }

                // The lock flag is reset only on an empty adapter, so on later pages an already
                // unlocked list stays unlocked.
                if (adapter.getCount() == 0) {
                    allCardLocked = true;
                }
                boolean avpEnabled = AppDelegate.getInstance().isAvpEnabled();
                // With AVP enabled every non-null item is kept. Otherwise only items whose content
                // has vr_player equal to 3 are kept, so with AVP off a page of five cards where
                // two have type 3 adds two rows.
                for (NewsFeedItem item : videosList) {
                    if (item != null) {
                        if (avpEnabled) {
                            movieExtraList.add(item);
                        } else if (item.getContent().getVr_player() != null && item.getContent().getVr_player() == 3) {//Without AVP, keep only items with VR player type 3
                            movieExtraList.add(item);
                        }
                    }
                }
                // Runs before addAll so the lock state and each card's URL are ready before the
                // adapter shows the new rows.
                fetchUrlsForAll(movieExtraList);
                adapter.addAll(movieExtraList);
                // During a cast session the screen follows the sensor and the update thread is
                // started, and casting is restarted only when the adapter holds at least one item.
                if (hasChromeCastSession()) {
                   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    startUpdateThread();
                }
                if(adapter.getAllItems().size()>0)
                {
                    restartCasting(false);
                }
                //re-select the cast position as the cards were updated
                setSelectedCastPos();
                adapter.setMovieTheme(feedResponse.getTheme_info());
                adapter.notifyDataSetChanged();
                // Exactly one row marks the screen as single-video. Any other count, including
                // zero, clears the flag.
                if (adapter.getCount() == 1) {
                    isSingleVideo = true;
                }
                else {
                    isSingleVideo = false;
                }
                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                if (adapter!=null&&adapter.getCount() == 0) {
                    tvNoContent.setVisibility(View.VISIBLE);
                    tvNoContent.setText(R.string.no_extra_available_for_movies);
                } else {
                    tvNoContent.setVisibility(View.GONE);
                }

                // Impressions are built from the unfiltered videosList, so cards dropped by the
                // vr_player filter are still reported to TammAnalyticsManager.
                ArrayList<IdTypePair> impressionPair = new ArrayList<>();
                for (NewsFeedItem newsFeedItem : videosList
                ) {
                    impressionPair.add(new IdTypePair(newsFeedItem.getId(), newsFeedItem.getType()));
                }
                TammAnalyticsManager.callCardImpressionAnalytics(impressionPair);
                // position counts rows in movieExtraList, which matches the adapter only if the
                // adapter held no rows before addAll. For a movieextra item whose parent id
                // matches the third kept card, position 2 becomes the current row and the list
                // scrolls to it.
                int position = 0;
                for (NewsFeedItem item : movieExtraList) {
                    if (newsFeedItem.getType().equalsIgnoreCase("movieextra") && item.getId().equals(AdvancedVideoPlayerActivityMovies.this.parentVideoId)) {
                        adapter.setCurrentVideoPosition(position);
                        avpVideoList.smoothScrollToPosition(adapter.getCurrentVideoPosition());
                    }
                    position++;

                    // Each kept card also records a per-item impression with both the analytics
                    // provider and the Google analytics provider.
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(AdvancedVideoPlayerActivityMovies.this, null, item));
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(AdvancedVideoPlayerActivityMovies.this, null, item);
                }
                // Runs after the current position may have changed above, so the controller sees
                // the final index and count.
                initList();

                handleVisibilityNextPrevious();
                if(!isMovieTabSelected){
                    isExtraResponseReceived = false;
                }
                // The metadata bar is shown whenever a cast session is connected when the response
                // is handled.
                if (CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivityMovies.this).isCastConnected()) {
                    showMetaData(true);
                }
            }
        });
    }

    /**
     * For a child video the controller receives the adapter size as the total. For the parent
     * video the total is fixed at 1, so for example index 0 of 1 disables moving through the list.
     */
    private void initList() {
        adapter.setListBgColor(listTop);
        if (!isParentVideo) {
            controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());
        } else {
            controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
        }
    }


    /**
     * Also sets each card's URL when one is present. After one card passes userHasAccess, the
     * access check is skipped for the rest, because only whether any card is unlocked matters.
     */
    private void fetchUrlsForAll(List<NewsFeedItem> currentVideos) {
        for (int x = 0; x < currentVideos.size(); x++) {
            NewsFeedItem itemm = currentVideos.get(x);
            if (allCardLocked) { //Check if any one card is unlocked
                if (userHasAccess(itemm, false)) {
                    allCardLocked = false;
                }
            }
            if (itemm.getContent().getUrl() != null) {
                setUrl(itemm);
            }
        }
    }

    /**
     * Removes only the first card whose id matches and stops there. Nothing happens when no card
     * matches, and a null id on a card in the list would throw.
     */
    private void removeCardIfExist(List<NewsFeedItem> currentVideos, String id) {
        for (int i = 0; i < currentVideos.size(); i++) {
            if (currentVideos.get(i).getId().equals(id)) {
                currentVideos.remove(i);
                break;
            }
        }
    }

    //populate the number of comment and likes
    @Override
    protected void refreshLikeBarUI(NewsFeedItem feedItem) {
        // The bar and the closed-captioning buttons are refreshed before the broadcast, and the
        // refresh runs even when the activity is already destroyed.
        populateDiscussionDetails(feedItem);
        //broadcast the updated like/comment state of the card
        if (!this.isDestroyed()) {
            // Receivers use itemID to find the card and read the counts and like state from the
            // extras. like_frequency is sent as JSON text built by ConversionHelper.
            Intent stickyIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            stickyIntent.putExtra("itemID", feedItem.getId());
            stickyIntent.putExtra("comment_count", feedItem.getTotalComments());
            stickyIntent.putExtra("is_liked", feedItem.getHas_liked());
            stickyIntent.putExtra("like_count", feedItem.getLikes_count());
            stickyIntent.putExtra("is_favorite", feedItem.is_favorite());
            stickyIntent.putExtra("like_type", feedItem.getLikeType().getTypeName());
            stickyIntent.putExtra("like_frequency", ConversionHelper.objectToJson(feedItem.getLikeFrequency()));
            stickyIntent.putParcelableArrayListExtra("liked_by", feedItem.getLikedByUsers());
            sendBroadcast(stickyIntent);
        }
    }


    /**
     * The closed-captioning views are looked up again on each call and handed to the Ooyala player
     * only when it exists. They are shown only for content whose vr_player is 3.
     */
    private void populateDiscussionDetails(NewsFeedItem feedItem) {
        likeCommentBar.populateCardInfo(feedItem);
        closed_captioning_button = findViewById(R.id.closed_captioning_button);
        if (mOoyala != null && closed_captioning_button != null) {
            mOoyala.setClosed_captioning_button(closed_captioning_button);
        }
        closed_captioning_button_portrait = findViewById(R.id.closed_captioning_button_portrait);
        if (mOoyala != null && closed_captioning_button_portrait != null) {
            mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);
        }
        if (feedItem != null && feedItem.getContent().getVr_player() != null && feedItem.getContent().getVr_player() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }
    }

    /**
     * The portrait bar starts hidden and is stored in metadataBar, which
     * changeVisiblityWithAnimation needs before it does anything.
     */
    public void setMetaData() {
        metadataBar = findViewById(R.id.bottom_meta_data_bar_portrait);
        metadataBar.setVisibility(View.GONE);
        setMetaData(metadataBar);
    }

    /**
     * Makes the bar visible first so the animation can be seen. Then it slides the bar up by its
     * own height while fading it, or back to 0 while fading it in, over 100 ms.
     */
    private void changeVisiblityWithAnimation(boolean doShow) {
        if (metadataBar != null) {
            metadataBar.setVisibility(View.VISIBLE);
            metadataBar.animate().translationY
                    (doShow ? 0 : -metadataBar.getHeight()).alpha(doShow ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hiding ends with INVISIBLE rather than GONE, so the bar keeps its layout
                    // space and the next show animation starts from the same height.
                    metadataBar.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
                }
            }).setDuration(100);
        }
    }

}
