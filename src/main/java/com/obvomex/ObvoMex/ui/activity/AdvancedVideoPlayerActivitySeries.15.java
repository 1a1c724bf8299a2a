package com.obvomex.ObvoMex.ui.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amazonaws.ivs.player.PlayerView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.OutOfStockResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResumeDataModel;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OutOfStockItemStatus;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ecourse.ui.listener.IVSPlayerEventListener;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observer;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;

/**
 * Series video screen that switches between Ooyala, ExoPlayer-based and IVS playback and shows a
 * video-shopping list filtered by stock and sale window.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private ListView series_shopping_list;

    private ListView avpVideoList;

    private FrameLayout forGroundToHidePreLoad;

    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;

    private PlayerView ivsPlayerView;

    private CustomMediaController controller;

    private TextView videoShoppingSeries;


    private VideoPlayerType currentVideoPlayerType;
    private VideoPlayer player;
    private Ooyala mOoyala;
    private IVSPlayer ivsPlayer;
    private NewsFeedItem newsFeedItem;
    private boolean isSeasonTabSelected=true;
    private boolean isVideoShoppingTabSelected=false;



    private Filters.CardFilters cardFilters = null;
    private boolean isIVSPrepared = false;
    private ResumeDataModel resumeDataModel = null;
    /**
     * Start-to-end merchandise that passed the stock and card filters, in list order.
     */
    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>();
    private LinkedHashMap<String, NewsFeedItem> customTimeMerchandiseList = new LinkedHashMap<>();

    private boolean hasProduct = false;

    private VideoShoppingAdapter videoShoppingAdapter;
    /**
     * Product ids reported out of stock by the last sync; only true values are stored.
     */
    private HashMap<Long, Boolean> outOfStockHashMap = new HashMap<>();


    /**
     * Shows exactly one player surface for currentVideoPlayerType and pauses or stops the others.
     * ivsPlayer and the views are used without null checks in every branch.
     */
    private void setupPlayersVisibility() {

        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (forGroundToHidePreLoad != null) {
                forGroundToHidePreLoad.setForeground(null);
            }

            simpleExoPlayerView.setVisibility(View.GONE);

            if (null != player) {
                player.setPlayWhenReady(false);
            }
            if (null != mOoyala) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(true);
                // The controller is bound to this activity only when an Ooyala instance exists.
                controller.setMediaPlayer(this);
                changeVisiblityWithAnimation(false);
            }
            ivsPlayerView.setVisibility(View.GONE);
            if(ivsPlayer.isPlaying())
                ivsPlayer.stop();
        }
       else if (currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE) {

            simpleExoPlayerView.setVisibility(View.VISIBLE);
            ivsPlayerView.setVisibility(View.GONE);
            if(ivsPlayer.isPlaying())
                ivsPlayer.stop();
            // The black foreground covers the view while the new stream preloads.
            forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
            if (null != player) {
                player.setPlayWhenReady(false);
            }
            if (null != mOoyala) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }


        }


        else if (currentVideoPlayerType == VideoPlayerType.IVS) {

            simpleExoPlayerView.setVisibility(View.GONE);
            ivsPlayerView.setVisibility(View.VISIBLE);
            if(ivsPlayer.isPlaying())
                ivsPlayer.stop();
            forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
            if (null != player) {
                player.setPlayWhenReady(false);
            }
            if (null != mOoyala) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }

            // Logged-in users fetch the saved resume position for this item
            if (!AppSession.getInstance().getMainUser().isGuest()) {
                // Created before the request so the duration listener always has a model to read.
                // Until the response fills it in, the id check below keeps it from seeking.
                resumeDataModel = new ResumeDataModel();
                // Reset before each request so a duration event from the new stream cannot seek
                // before this item's resume data has been parsed.
                isIVSPrepared = false;
                RestContext.getResumeCompletion(SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(), newsFeedItem.getId(), newsFeedItem.getType(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response data) {


                        if (data.isSuccess()) {
                            try {
                                resumeDataModel.setId(data.getResponse().getJSONObject("data").getInt("id"));
                                resumeDataModel.setFeedId(data.getResponse().getJSONObject("data").getInt("feed_id"));
                                resumeDataModel.setResumed(data.getResponse().getJSONObject("data").getBoolean("resumed"));
                                resumeDataModel.setResumeDuration(data.getResponse().getJSONObject("data").getLong("resume_duration"));

                                // The resume fetch and the IVS duration callback race. Whichever
                                // finishes second does the seek, so the seek happens only once
                                // both the position and the stream duration are known.
                                if (isIVSPrepared) {
                                    if (resumeDataModel.getId() != 0 && resumeDataModel.getResumed()) {
                                        // resume_duration is treated as seconds and scaled to
                                        // milliseconds, e.g. 90 becomes 90000.
                                        seekTo(resumeDataModel.getResumeDuration() * 1000L);
                                    }
                                }

                            } catch (JSONException e) {
                                Log.d("ResumeResponse", "onResult: error" + e.toString());
                            }
                        } else {
                            Log.d("ResumeResponse", "onResult: error");
                        }
                    }
                });

            }


            ivsPlayer.setUpActionButtons(ivsPlayerView,null,null,null);
            // playableUrl takes priority; the content URL is used only when it is null.
            ivsPlayer.loadURL(newsFeedItem.playableUrl != null ? newsFeedItem.playableUrl : newsFeedItem.getContent().getUrl());
            ivsPlayer.addListener(new IVSPlayerEventListener() {
                @Override
                public void onDurationChanged(Long duration) {
                    ivsPlayer.setMaxDuration(duration);
                    // The duration is scaled down by 1000 for the progress bar, e.g. 125000 gives
                    // 125. The value must fit in an int for the parse below.
                    Long maxDuration = duration/1000L;
                    ivsPlayer.setMaxProgress(Integer.parseInt(String.valueOf(maxDuration)));
                    if (!AppSession.getInstance().getMainUser().isGuest()) {
                        // Marks the stream ready. If resume data has already arrived, it seeks
                        // here; otherwise the resume callback does.
                        isIVSPrepared = true;
                        if (resumeDataModel.getId() != 0 && resumeDataModel.getResumed()) {
                            seekTo(resumeDataModel.getResumeDuration() * 1000L);
                        }
                    }
                }

                @Override
                public void onStateChanged(com.amazonaws.ivs.player.Player.State state) {
                    if(state == com.amazonaws.ivs.player.Player.State.ENDED){
                        if (!AppSession.getInstance().getMainUser().isGuest() && resumeDataModel.getResumed()) {

                            // When playback ends on a resumed item, a zero position is sent, so
                            // the next open starts from the beginning.
                            RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(), newsFeedItem.getId(), newsFeedItem.getType(), 0L, 0);
                        }
                    }
                }
            });




        } else {

            if (forGroundToHidePreLoad != null) {
                forGroundToHidePreLoad.setForeground(null);
            }

            ivsPlayerView.setVisibility(View.GONE);
            if(ivsPlayer.isPlaying())
                ivsPlayer.stop();
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            if (null != mOoyala) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }
        }
        // Runs for every player type, so stock status is refreshed on each switch.
        syncOutOfStockMerchandise();
    }

    private void checkIfVideoShoppingEnabled() {

        // The maps are emptied here too, so addStartTimeMerchandise always rebuilds from scratch.
        if(newsFeedItem != null){
            startTimeMerchandiseList.clear();
            customTimeMerchandiseList.clear();
            // Shopping shows only when both the CMS switch and the item's own flag are on. It then
            // forces the shopping tab and hides the episode list.
            if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping()) {

                videoShoppingSeries.setVisibility(View.VISIBLE);
                onVideoShoppingTabSelected();
                isVideoShoppingTabSelected=true;
                avpVideoList.setVisibility(View.GONE);
                series_shopping_list.setVisibility(View.VISIBLE);

                // addStartTimeMerchandise iterates the start-to-end list without a null check, so
                // it is called only when that list exists.
                if (newsFeedItem != null && newsFeedItem.getStart_to_end_video_merchandise() != null
                        && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {
                    addStartTimeMerchandise();
                }
            } else {

                videoShoppingSeries.setVisibility(View.GONE);
                // Without shopping, the previously chosen tab is restored.
                if(isSeasonTabSelected){
                    setSeasonTabSelected();
                }else{
                    updateExtraSelectedTab();
                }

            }
        }

    }

    /**
     * Shared with the worker thread. It is refilled on every sync with the content ids of both
     * merchandise lists.
     */
    ArrayList<String> itemIds = new ArrayList<>();

    private void syncOutOfStockMerchandise() {
        // Everything is cleared first so that stale stock flags and item ids from a previous item
        // do not carry over.
        outOfStockHashMap.clear();
        itemIds.clear();
        startTimeMerchandiseList.clear();
        customTimeMerchandiseList.clear();

        if (newsFeedItem != null) {
            if (newsFeedItem.getStart_to_end_video_merchandise() != null
                    && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {
                for (int i = 0; i < newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList().size(); i++) {
                    NewsFeedItem item = newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList().get(i);
                    try {
                        if(item.getContent()!=null)
                            itemIds.add(String.valueOf(item.getContent().getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (newsFeedItem.getCustom_time_video_merchandise() != null
                    && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                for (int i = 0; i < newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList().size(); i++) {
                    NewsFeedItem item = newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList().get(i);
                    try {
                        if(item.getContent()!=null)
                            itemIds.add(String.valueOf(item.getContent().getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Fetch stock status off the main thread, then refresh the shopping list on the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OutOfStockResponse outOfStockResponse = (OutOfStockResponse) RestContext.getOutOfStockInformation(itemIds);
                    if (outOfStockResponse != null && outOfStockResponse.isSuccess()) {
                        for (int i = 0; i < outOfStockResponse.getWrap_array().size(); i++) {
                            OutOfStockItemStatus outOfStockItemStatus = outOfStockResponse.getWrap_array().get(i);
                            if (outOfStockItemStatus.isOut_of_stock()) {
                                // Only out-of-stock products are stored, so the later containsKey
                                // checks treat any present key as out of stock.
                                outOfStockHashMap.put(outOfStockItemStatus.getProduct_id(), outOfStockItemStatus.isOut_of_stock());

                            }
                        }
                        // The list is rebuilt only after a successful stock response. On failure
                        // or a null response, the shopping list is not refreshed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkIfVideoShoppingEnabled();

                            }
                        });


                    }
                }
            }).start();

        }
    }

    private void addStartTimeMerchandise() {

        // Set before the work starts, so the list is built and impressions are recorded at most
        // once per adapter.
        if (!videoShoppingAdapter.isStartToEndTimeAdded()) {
            videoShoppingAdapter.setStartToEndTimeAdded(true);
            try {
                List<NewsFeedItem> newsFeedItemList = new ArrayList<>();
                ArrayList<NewsFeedItem> allNewsFeedList = new ArrayList<>();

                if (newsFeedItem.getStart_to_end_video_merchandise() != null && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {
                    newsFeedItemList.addAll(newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList());

                }
                if (newsFeedItem.getCustom_time_video_merchandise() != null && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                    newsFeedItemList.addAll(newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<NewsFeedItem> shopifyMerchandiseImpressions = new ArrayList<>();

            for (NewsFeedItem item : newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList()) {
                if (!outOfStockHashMap.containsKey(item.getContent().getId())) {
                    if (cardFilters.shouldAddThisCard(item, CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
                        // The field is overwritten for each added item, so it ends up reflecting
                        // the last one.
                        hasProduct = isHasProduct(item);
                        // Keyed by item id, so duplicate ids collapse to the last one, while
                        // insertion order is kept for the adapter.
                        startTimeMerchandiseList.put(item.getId(), item);

                        if (null != item.getContent().getProductType() && item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                            shopifyMerchandiseImpressions.add(item);
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shopify Merchandise Impressions", AppUtils.getEventPropsImpressions(this, null, item));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this, null, item);
                        }else{
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(this, null, item));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this, null, item);
                        }
                    }

                }
            }

            videoShoppingAdapter.addAll(startTimeMerchandiseList.values());
            videoShoppingAdapter.notifyDataSetChanged();

            if (newsFeedItem.getCustom_time_video_merchandise() != null && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                // Custom-time items only record impressions here; they are not added to the
                // adapter.
                for (NewsFeedItem item : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                    if (!outOfStockHashMap.containsKey(item.getContent().getId())) {
                        // Check for Shopify Impressions
                        if (null != item.getContent().getProductType() && item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                            shopifyMerchandiseImpressions.add(item);
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shopify Merchandise Impressions", AppUtils.getEventPropsImpressions(this, null, item));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this, null, item);
                        }else{
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(this, null, item));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this, null, item);

                        }

                    }
                }
            }

            // Shopify Impressions
            if (shopifyMerchandiseImpressions.size() > 0) {
                ArrayList<IdTypePair> merchandiseIdList = new ArrayList<>();
                for (NewsFeedItem temp : shopifyMerchandiseImpressions) {
                    merchandiseIdList.add(new IdTypePair(temp.getId(), temp.getType()));
                }
                TammAnalyticsManager.callCardImpressionAnalytics(merchandiseIdList);
            }

        }
    }

    /**
     * Returns false only when the sale has ended or has not started yet. With no server time, no
     * sale end time, or a parse failure, the result is true.
     */
    private boolean isHasProduct(NewsFeedItem item) {
        if (!TextUtils.isEmpty(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time()))  {
            Date currDate = ConversionHelper.parseObvomexDateServerTime(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time());
            long currTime = currDate.getTime();

            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(currTime);

            if (item.getContent() != null && item.getContent().getSale_end_time() != null) {
                try {
                    String end=item.getContent().getSale_end_time();
                    // ZZ expects an offset written with a colon, such as +05:00.
                    DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withLocale(Locale.getDefault());
                    DateTime endTime= formatter1.parseDateTime(end);
                    Date endDate=endTime.toDate();
                    long endSale=endDate.getTime();
                    // sale end time
                    item.setSaleEndTimeLeft(endSale);
                    hasProduct = true;
                    // Remaining time in milliseconds, e.g. an end half an hour after the server
                    // time gives 1800000.
                    long timeLeft = endSale- currentTime.getTimeInMillis();
                    item.setSaleEndTimeLeft(timeLeft);

                    if (timeLeft <= 0) {
                        item.setSaleEnded(true);
                        return false;
                    } else {
                        item.setProduct(true);
                        String start=item.getContent().getSale_start_time();
                        DateTime starttime=formatter1.parseDateTime(start);
                        Date startDate=starttime.toDate();
                        long startsale=startDate.getTime();
                        // A sale that has not opened yet is shown as not a product and counts as
                        // unavailable.
                        if (startsale > currentTime.getTimeInMillis()) {
                            item.setProduct(false);
                            return false;
                        }
                        item.setProduct(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }



}
