package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.LikeCommentBar;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * This is the player screen for a series. It shows the season's episodes in a paged list and keeps
 * the like bar, captions, cast state and analytics in step with the selected episode.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements
        ParentBaseActivity.AlertButtonListener, CustomMediaController.OnAutoPlayListener,
        Player.EventListener,  CustomOoyalaPlayerLayout.PlayerTouchListener,
        AudioPlayerInterface.AudioPlayerCallback, AdapterView.OnItemClickListener, BillingStateListener, CastInterface,
        ContentAccessUtil.IapUnlockCallback, DrawerLayout.DrawerListener, View.OnClickListener,
        CustomMediaController.MediaPlayerControl, ClosedCaptioningClick, Popup.OnPopupItemClickListener, Observer {

    private String openVideoId = null;
    private long id = -1;
    private boolean allCardLocked = true;

    private NewsFeedItem newsFeedItem;
    private NewsFeedItem directPlayVideo = null;
    private Intent intent;
    private LikeCommentBar likeCommentBar = null;
    private CustomMediaController controller;
    private boolean isChromeConnected;
    private VideoPlayerType currentVideoPlayerType;
    private View listTop;
    private Ooyala mOoyala;
    private boolean isSeasonTabSelected = true;
     private TextView tvNoContent,videoShoppingSeries;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private Thread fetchEpisodeThred = null;
    private ImageView closed_captioning_button, closed_captioning_button_portrait;
    private String endPointMethodId;
    private int cCastPage=1;
    private String endPointMethodName;
    private long seriesId= -1;
    private boolean isSingleVideo;
    private View progressBarLoadingMore;

    /**
     * This reloads the episode list from the page given by the current pagination. The network
     * call runs on a new thread, and all view updates are posted back to the UI thread.
     */
    private void fetchRelatedVideosFreshCall() {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        isSeasonTabSelected = true;

        if(adapter.getCount()>0){
            adapter.removeAll(adapter.getAllItems());
            allCardLocked = true;
        }
        adapter.notifyDataSetChanged();
        adapter.isViewExtras=false;
        if(adapter.getCount()>0){
            progressBarLoadingMore.setVisibility(View.VISIBLE);
            if (isChromeConnected) {
                cCastPage=cCastPage+1;
                if(CastDataProviderSingleton.getInstance().sendCustomData()!=null)
                    CastDataProviderSingleton.getInstance().startCustomMessageChannel("1", true);
            }
        }

        final List<String> filterTypes = new ArrayList<String>();
        filterTypes.add(newsFeedItem.getType());
        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        // These stay null when no location fix is available, and the request is sent without
        // coordinates.
        String latitude = null;
        String longitude = null;
        if (currentLocation != null) {
            latitude = currentLocation.getLatitude() + "";
            longitude = currentLocation.getLongitude() + "";
        }

        final String finalLatitude = latitude, finalLongitude = longitude;
        fetchEpisodeThred = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        if (accessToken == null) {
                            AdvancedVideoPlayerActivitySeries.this.showWarningDialog(getResources().getString(R.string.error_access_token_not_found));
                            return;
                        }

                        MainUser user = AppSession.getInstance().getMainUser();
                        if (user != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            String age = null;
                            String gender = null;
                            try {
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    DateTime dtwod = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    int basieDateYear = dtwod.year().get();
                                    // This counts whole calendar years only and ignores month and
                                    // day, so a user whose birthday has not yet come this year is
                                    // reported one year older. If the birth date is blank or fails
                                    // to parse, age stays null and the request is still sent.
                                    int currentYear = DateTime.now().minusYears(basieDateYear).getYear();
                                    age = currentYear + "";
                                }
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                            if (AppSession.getInstance().getMainUser().getGender() != null) {
                                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }
                            Response response = RestContext.getEpisodesWithFilters
                                    (accessToken.getAccessToken(), seriesId+"", getPageNumber(), finalLatitude, finalLongitude, age, gender, AdvancedVideoPlayerActivitySeries.this);
                            // The endpoint id and name are recorded before the success check, so
                            // they are set even when the call fails.
                            endPointMethodId = seriesId+"";
                            endPointMethodName = "seasons";
                            if (!response.isSuccess()) {
                                AdvancedVideoPlayerActivitySeries.this.showResponseError(response);
                                return;
                            }

                            final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                            adapter.isViewExtras=false;
                            adapter.setMovieTheme(newsFeedResponse.getTheme_info());

                            // The response is dropped if the season tab was switched away while
                            // the request was in flight. The flag is read from this background
                            // thread without synchronisation.
                            if (isSeasonTabSelected) {
                                newsFeedResponse.setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponse));
                                AdvancedVideoPlayerActivitySeries.this.onNewsFeedResponse(newsFeedResponse);
                            }
                        } else {
                            // A guest or missing user sends null age and gender, and the server
                            // gets no demographic filters.
                            String age = null;
                            String gender = null;
                            Response response = RestContext.getEpisodesWithFilters
                                    (accessToken.getAccessToken(),  seriesId+"", getPageNumber(), finalLatitude, finalLongitude, age, gender,AdvancedVideoPlayerActivitySeries.this);
                            endPointMethodId = seriesId+"";
                            endPointMethodName = "seasons";
                            if (!response.isSuccess()) {
                                AdvancedVideoPlayerActivitySeries.this.showResponseError(response);
                                return;
                            }

                            final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                            adapter.isViewExtras=false;
                            adapter.setMovieTheme(newsFeedResponse.getTheme_info());
                            if (isSeasonTabSelected) {
                                newsFeedResponse.setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponse));
                                AdvancedVideoPlayerActivitySeries.this.onNewsFeedResponse(newsFeedResponse);
                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                } finally {
                    // This runs in a finally block, so the list refreshes on the UI thread even
                    // after an early return for a missing token, a failed response or a caught
                    // exception.
                    AdvancedVideoPlayerActivitySeries.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        fetchEpisodeThred.start();
    }

    /**
     * parse the current response pagination to get next Call number
     *
     * @return - next call number
     */
    private String getPageNumber() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            // This returns null if the next link carries no "page" query parameter, so callers
            // must handle null.
            return uri.getQueryParameter("page");
        } else {
            // With no adapter, no pagination or no next link, the first page is requested.
            return "1";
        }
    }

    /**
     * This merges one page of episodes into the adapter on the UI thread, re-selects the current
     * episode, updates the empty and shopping views, and records impressions.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                setCastButtonVisibility(true, currentVideoPlayerType == VideoPlayerType.IVS);
                if (findViewById(R.id.progressbar_video_list).getVisibility() == View.VISIBLE)
                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                List<NewsFeedItem> cardResponseList = newsFeedResponse.getCards();
                List newItemList = new ArrayList<NewsFeedItem>();

                // A response with no cards only refreshes the list. Nothing else on this page is
                // applied.
                if (cardResponseList == null) {
                    adapter.notifyDataSetChanged();
                    return;
                }

                // An empty adapter means this is a fresh list, so the locked state starts over as
                // all locked.
                if (adapter.getCount() == 0) {
                    allCardLocked = true;
                }

                // This drops the card for the video already open so it is not listed twice. Only
                // the first card with that id is removed.
                removeCardIfExist(cardResponseList, openVideoId);

                for (NewsFeedItem item : cardResponseList) {
                    newItemList.add(item);
                }

                adapter.addAll(newItemList);
                if (hasChromeCastSession()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    startUpdateThread();

                }

                // Casting is restarted only once the adapter holds at least one item.
                if(adapter.getAllItems().size()>0){
                    restartCasting();
                }

                setSelectedCastPos();
                adapter.setMovieTheme(newsFeedResponse.getTheme_info());
                // This stores the pagination so the next getPageNumber call returns the following
                // page.
                adapter.setPagination(newsFeedResponse.getPagination());
                AdvancedVideoPlayerActivitySeries.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                if (isSeasonTabSelected) {
                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                    if (adapter != null && adapter.getCount() == 0) {
                        // getPageNumber can return null when the next link has no page parameter.
                        // Mapping null to "0" keeps parseInt from throwing, and the empty-season
                        // message then shows only for the first page.
                        String pgNo = getPageNumber() == null ? "0" : getPageNumber();
                        if(Integer.parseInt(pgNo) <2) {
                            tvNoContent.setVisibility(View.VISIBLE);
                            tvNoContent.setText(R.string.no_epishode_available_for_season);
                            videoShoppingSeries.setVisibility(View.GONE);
                        }
                    } else {
                        tvNoContent.setVisibility(View.GONE);

                        if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping()) {
                            videoShoppingSeries.setVisibility(View.VISIBLE);
                        } else {
                            videoShoppingSeries.setVisibility(View.GONE);
                        }
                    }
                }

                if(adapter.getCount()==1){
                    isSingleVideo=true;
                }else{
                    isSingleVideo=false;
                }

                try {
                    // The direct-play video is used once: it replaces the current item and is then
                    // cleared, so later pages do not switch the current item again.
                    if (directPlayVideo != null) {
                        newsFeedItem = directPlayVideo;
                        if(hasChromeCastSession()){
                            saveCardDetailsDataForMinibarNNoti(newsFeedItem, true);
                        }
                        directPlayVideo = null;
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }

                if ((newsFeedItem.getType().equalsIgnoreCase("episode") || newsFeedItem.getType().equalsIgnoreCase("seasonextra"))) {
                    for (int index = 0; index < adapter.getAllItems().size(); index++) {
                        NewsFeedItem clickItem = (NewsFeedItem) adapter.getItem(index);
                        // Ids are compared ignoring case. Every matching index updates the current
                        // position, so the last match wins.
                        if (newsFeedItem.getId().equalsIgnoreCase(clickItem.getId())) {
                            adapter.setCurrentVideoPosition(index);
                            populateDiscussionDetails(newsFeedItem);
                            // Playback starts only when nothing is playing, the matched adapter
                            // entry is a different object from the current item (a reference
                            // check, not an id check), and no cast session is connected.
                            if (!AdvancedVideoPlayerActivitySeries.this.isPlaying() && newsFeedItem != clickItem) {
                                if (!CastDataProviderSingleton.getInstance().isCastConnected())
                                    play(index, false);
                                Log.e("playingg", "playing");
                            }
                        }
                    }
                }
                Log.e(AdvancedVideoPlayerActivitySeries.class.getSimpleName(), "Calling init list");
                // This must run after the current position is set above, because the controller
                // reads that position and the item count.
                initList();
                handleVisibilityNextPrevious();
                // This is recomputed after initList from the final item count. One item marks the
                // series as a single video.
                if (adapter.getCount() == 1)
                    isSingleVideo = true;
                else
                    isSingleVideo = false;

                // Impressions are built from the list after the open card was removed.
                ArrayList<IdTypePair> impressionidsList = new ArrayList<>();
                for (NewsFeedItem i : cardResponseList) {
                    impressionidsList.add(new IdTypePair(i.getId(), i.getType()));
                }

                TammAnalyticsManager.callCardImpressionAnalytics(impressionidsList);
                //send analytics event for impression
                for (NewsFeedItem card : newsFeedResponse.getCards()) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions",
                            AppUtils.getEventPropsImpressions(AdvancedVideoPlayerActivitySeries.this, null, card));
                    //send analytics event for impression
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(AdvancedVideoPlayerActivitySeries.this, null, card);

                }

                if(CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivitySeries.this).isCastConnected()) {
                    showMetaData(true);
                }
            }
        });
    }

    /**
     * This passes the current index and total count to the media controller, which uses them for
     * next and previous handling.
     */
    private void initList() {
        adapter.setListBgColor(listTop);
        controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());
    }

    private void removeCardIfExist(List<NewsFeedItem> cardResponseList, String currentOpenId) {
        for (int i = 0; i < cardResponseList.size(); i++) {
            // If currentOpenId is null, equals never matches and the list is left unchanged.
            if (cardResponseList.get(i).getId().equals(currentOpenId)) {
                cardResponseList.remove(i);
                break;
            }
        }
    }

    @Override
    protected void refreshLikeBarUI(NewsFeedItem newsFeedItem) {
        populateDiscussionDetails(newsFeedItem);
        // The update is broadcast only while the activity is alive. The like bar above is
        // refreshed in either case.
        if (!isDestroyed()) {
            Intent updateLikeCommnet = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            updateLikeCommnet.putExtra("itemID", newsFeedItem.getId());
            updateLikeCommnet.putExtra("comment_count", newsFeedItem.getTotalComments());
            updateLikeCommnet.putExtra("is_liked", newsFeedItem.getHas_liked());
            updateLikeCommnet.putExtra("like_count", newsFeedItem.getLikes_count());
            updateLikeCommnet.putExtra("is_favorite", newsFeedItem.is_favorite());
            // This assumes getLikeType is non-null. Like frequency is sent as a JSON string.
            updateLikeCommnet.putExtra("like_type", newsFeedItem.getLikeType().getTypeName());
            updateLikeCommnet.putExtra("like_frequency", ConversionHelper.objectToJson(newsFeedItem.getLikeFrequency()));
            updateLikeCommnet.putParcelableArrayListExtra("liked_by", newsFeedItem.getLikedByUsers());
            sendBroadcast(updateLikeCommnet);
        }
    }

    private void populateDiscussionDetails(NewsFeedItem newsFeedItem) {
        likeCommentBar.populateCardInfo(newsFeedItem);

        // The caption buttons are looked up again on each call and handed to the player when both
        // exist.
        closed_captioning_button = findViewById(R.id.closed_captioning_button);
        if (mOoyala != null && closed_captioning_button != null)
            mOoyala.setClosed_captioning_button(closed_captioning_button);
        closed_captioning_button_portrait = findViewById(R.id.closed_captioning_button_portrait);
        if (mOoyala != null && closed_captioning_button_portrait != null)
            mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);
        // The caption buttons are shown only when vr_player is 3. A null item, a null vr_player or
        // any other value hides both buttons.
        if (newsFeedItem != null && newsFeedItem.getContent().getVr_player() != null && newsFeedItem.getContent().getVr_player() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }

    }

}
