package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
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
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface,
        ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener,
        ContentAccessUtil.IapUnlockCallback, Observer {

    private CustomMediaController controller;
    private VideoShoppingAdapter videoShoppingAdapter;
    private SaleTimerTask customRunnable = null;
    private Timer timer;

    private NewsFeedResponse newsFeedResponse = null;

    private AdvancedVideoPlayerAdapter adapter;

    private FeaturedFeeds mainFeedThemeInfo;

    private NewsFeedItem newsFeedItem;

    private boolean isFromExtras;
    private boolean isSingleVideo;

    private String singleVideoTitle;
    private String thumbnailUrl;
    private Bitmap thumb;

    private String openVideoId;

    /**
     * Guards against adding the opened video again on later pages.
     */
    private boolean ifNotAddedYet = true;

    private boolean isChromeConnected;

    /**
     * Cast paging starts at 1 and grows with each appended page while casting.
     */
    private int cCastPage = 1;

    private String endPointMethodName;
    private String endPointMethodId;

    private VideoPlayerType currentVideoPlayerType;

    private ListView avp_video_shopping_list;
    private View progressBarLoadingMore;

    private TextView tvNoContent;

    /**
     * Becomes false once any loaded card is accessible.
     */
    private boolean allCardLocked = true;

    private void fetchRelatedVideos() {
        // A single video makes no request and shows only itself.
        if (isSingleVideo) {
            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
            // Also treat the currently-playing video as the only video
            addCurrentPlayingVideo();
        } else {
            // loading more data in adapter
            if (adapter.getCount() > 0) {
                // The "loading more" bar is shown only when appending to items already listed.
                progressBarLoadingMore.setVisibility(View.VISIBLE);
                if (isChromeConnected) {
                    // The cast page only advances when appending more items while connected.
                    cCastPage++;
                    if (CastDataProviderSingleton.getInstance().sendCustomData() != null) {
                        // The custom data is sent as its string form.
                        CastDataProviderSingleton.getInstance().startCustomMessageChannel("" + CastDataProviderSingleton.getInstance().sendCustomData(), true);
                    }
                }
            }

            final List<String> cardTypes = new ArrayList<>();
            // Related videos are limited to the card type of the opened item.
            cardTypes.add(newsFeedItem.getType());

            Location location = AppDelegate.getInstance().getCurrentLocation();
            // Latitude and longitude stay null when no location is known.
            String latitude = null;
            String longitude = null;
            if (location != null) {
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
            }

            final String finalLatitude = latitude;
            final String finalLongitude = longitude;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        // Without a token no request is made, but the finally block still updates
                        // the list.
                        if (accessToken == null) {
                            showWarningDialog(getString(R.string.warning_access_token));
                            return;
                        }
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        String ageFilter = null;
                        String genderFilter = null;
                        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            try {
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    DateTime jodaTime = DateTime.parse(DateUtils.formatBirthDate(
                                            AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    // Age is counted by calendar year only: the birth year is
                                    // subtracted from the current year, so someone born 40 years
                                    // back gives "40" even before their birthday.
                                    ageFilter = "" + DateTime.now().minusYears(jodaTime.year().get()).getYear();
                                }
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }

                            genderFilter = AppSession.getInstance().getMainUser().getGender();
                            if (genderFilter != null) {
                                genderFilter = genderFilter.toLowerCase();
                            }
                        }

                        boolean sameTheme = false;
                        try {
                            // Stays false when either theme info or its name is missing, because
                            // the exception is swallowed.
                            sameTheme = mainFeedThemeInfo.getTheme_info().getName().equals(newsFeedItem.getThemeInfo().getName());
                        } catch (Exception ignored) {
                        }
                        // Cards without a theme, or of the main feed's theme, come from the main feed
                        boolean fromMainFeed = newsFeedItem.getThemeInfo() == null || sameTheme;

                        Response response;
                        // Cards with no theme, or with the main feed's theme, page through the
                        // plain feed. Anything else, or anything opened from extras, uses the
                        // themed feed.
                        if (!isFromExtras && fromMainFeed) {
                            response = RestContext.getNewsFeedWithFilter(accessToken.getAccessToken(), getPageNumber(),
                                    cardTypes, null, finalLatitude, finalLongitude, ageFilter, genderFilter, false,
                                    AdvancedVideoPlayerActivity.this, null, null, null);
                            endPointMethodName = "feeds";
                        } else {
                            response = RestContext.getFeaturedFeedsWithFilter(accessToken.getAccessToken(), getPageNumber(),
                                    newsFeedItem.getThemeInfo().getId(), cardTypes, null, finalLatitude, finalLongitude,
                                    ageFilter, genderFilter, false, AdvancedVideoPlayerActivity.this, false);
                            endPointMethodName = "featured_feeds";
                            endPointMethodId = "" + newsFeedItem.getThemeInfo().getId();
                        }

                        if (response.isSuccess()) {
                            newsFeedResponse = (NewsFeedResponse) response;
                            // Cards are filtered before the UI sees them.
                            newsFeedResponse.setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponse));
                            onNewsFeedResponse(newsFeedResponse);
                        } else {
                            // On a failed response, only the cast button visibility is refreshed.
                            setCastButtonVisibility(true, currentVideoPlayerType == VideoPlayerType.IVS);
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    } finally {
                        // This runs after success, failure, an exception or a missing token, so
                        // the spinner always hides and the empty label is always updated.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                addCurrentPlayingVideo();
                                if (adapter != null && adapter.getCount() == 0) {
                                    tvNoContent.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoContent.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void startTimerTask() {
        try {
            // Stop the previous task and timer before starting new ones, so that only one
            // countdown updates the shopping list each second.
            if (customRunnable != null) {
                customRunnable.finishTask();
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }

            // Device clock minus server clock, in milliseconds. It is positive when the device is
            // ahead, and the sale timer uses it to align countdowns with server time.
            final long elapsed_time = Calendar.getInstance().getTimeInMillis() - ConversionHelper.parseObvomexDateServerTime(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time()).getTime();

            customRunnable = new SaleTimerTask(this, avp_video_shopping_list, videoShoppingAdapter);
            customRunnable.setElapsed_time(elapsed_time);
            timer = new Timer();
            // Runs once at once, then every 1000 ms at a fixed rate.
            timer.scheduleAtFixedRate(customRunnable, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPageNumber() {
        if (adapter != null) {
            if (adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
                // The next page number is read from the "page" query parameter of the next link.
                // This is null if the link has no such parameter.
                return Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
            }
        }
        // With no adapter or no next link, the first page is requested.
        return "1";
    }

    private void onNewsFeedResponse(NewsFeedResponse newsFeedResponse) {
        // Adapter and view changes must run on the UI thread, because the caller is a worker
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                final List<NewsFeedItem> newsFeedItems = newsFeedResponse.getCards();

                // Ensure that the currently-playing video is presented in the adapter
                addCurrentPlayingVideo();

                // A response without cards only refreshes the list, and pagination is left
                // unchanged.
                if (newsFeedItems == null) {
                    adapter.notifyDataSetChanged();
                    return;
                }

                // The opened video is already in the adapter, so its copy in the page is dropped.
                // Only the first match is removed.
                removeCardIfExist(newsFeedItems, openVideoId);


                fetchUrlsForAll(newsFeedItems);
                adapter.addAll(newsFeedItems);
                // Casting restarts only when there is at least one item to cast.
                if (adapter.getAllItems().size() > 0)
                    restartCasting();
                setSelectedCastPos();
                // Stores the pagination so getPageNumber can request the following page next time.
                adapter.setPagination(newsFeedResponse.getPagination());

                initList();
                adapter.notifyDataSetChanged();

                // An empty list counts as fully locked.
                if (adapter.getCount() == 0) {
                    allCardLocked = true;
                }
                setCastButtonVisibility(!newsFeedItem.getContent().isEnable_live_streaming(), currentVideoPlayerType == VideoPlayerType.IVS);

                if (newsFeedResponse.getPagination() == null || StringUtils.isBlank(newsFeedResponse.getPagination().getPrev())) {
                    tvNoContent.setVisibility(View.VISIBLE);
                }

                List<IdTypePair> cardsIds = new ArrayList<>();
                JSONObject impressions = new JSONObject();
                for (NewsFeedItem item : newsFeedItems) {
                    cardsIds.add(new IdTypePair(item.getId(), item.getType()));
                }
                TammAnalyticsManager.callCardImpressionAnalytics(cardsIds);
                // event tracking for analytics
                for (NewsFeedItem item : newsFeedResponse.getCards()) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(AdvancedVideoPlayerActivity.this, null, item));
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(AdvancedVideoPlayerActivity.this, null, item);
                    try {
                        impressions.put("" + item.getId(), item.getType());
                    } catch (JSONException e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Start offset in milliseconds, for example 2 min 30 s gives 150000.
     */
    private long getStartTotalDurationVS(NewsFeedItem newsFeedItem) {
        int start_time_min = newsFeedItem.getStart_time_min();
        int start_time_sec = newsFeedItem.getStart_time_sec();
        return TimeUnit.MINUTES.toMillis(start_time_min) + TimeUnit.SECONDS.toMillis(start_time_sec);
    }

    /**
     * End offset in milliseconds, for example 5 min 0 s gives 300000.
     */
    private long getEndTotalDurationVS(NewsFeedItem newsFeedItem) {
        int end_time_min = newsFeedItem.getEnd_time_min();
        int end_time_sec = newsFeedItem.getEnd_time_sec();
        return TimeUnit.MINUTES.toMillis(end_time_min) + TimeUnit.SECONDS.toMillis(end_time_sec);
    }


    private void initList() {
        // Keeps the controller's index and count in step with the adapter. Call this after every
        // add.
        controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());
    }

    /**
     * Puts the playing video into the list and always sets its URL. It also hides the "loading
     * more" bar.
     */
    private void addCurrentPlayingVideo() {
        if (isSingleVideo) {
            NewsFeedItem feedItem = new NewsFeedItem();
            feedItem.setSingleVideoItem(true);
            feedItem.setSingleVideoThumbUrl(thumbnailUrl);
            feedItem.setSingleVideoTitle(singleVideoTitle);
            feedItem.setSingleVideoThumb(thumb);
            if (mainFeedThemeInfo != null) {
                feedItem.setSingleVideoTopic(mainFeedThemeInfo.getName());
            }
            adapter.add(feedItem);
            initList();
        } else if (newsFeedItem != null && openVideoId.equals(newsFeedItem.getId()) && ifNotAddedYet) {
            ifNotAddedYet = false;
            adapter.add(newsFeedItem);
            initList();
        }
        // The URL is set even when the item was already added.
        if (newsFeedItem != null)
            setUrl(newsFeedItem);
        progressBarLoadingMore.setVisibility(View.GONE);
    }

    private void fetchUrlsForAll(List<NewsFeedItem> newsFeedItems) {
        for (int i = 0; i < newsFeedItems.size(); i++) {
            NewsFeedItem newsFeedItem = newsFeedItems.get(i);

            // Once any card is accessible the flag stays false, and the short-circuit skips later
            // access checks.
            if (allCardLocked && userHasAccess(newsFeedItem, false)) {
                allCardLocked = false;
            }

            // Only cards that carry a content URL get one set.
            if (newsFeedItem.getContent().getUrl() != null) {
                setUrl(newsFeedItem);

            }
        }
    }

    /**
     * Null ids and a null openVideoId never match.
     */
    private void removeCardIfExist(List<NewsFeedItem> newsFeedItems, String openVideoId) {
        for (int i = 0; i < newsFeedItems.size(); i++) {
            if (newsFeedItems.get(i).getId() != null && openVideoId != null && newsFeedItems.get(i).getId().equals(openVideoId)) {
                newsFeedItems.remove(i);
                break;
            }
        }
    }


}
