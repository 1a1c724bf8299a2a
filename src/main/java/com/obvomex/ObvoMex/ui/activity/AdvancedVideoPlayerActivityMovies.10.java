/*
 * Switches the movie player screen between its video back ends (Ooyala, the ExoPlayer view used
 * for AVP and Brightcove, and Amazon IVS) and fills the video shopping list shown beside the
 * video. setupPlayersVisibility shows one player view, hides and stops the others, and for IVS
 * loads the stream and restores the saved watch position. It always ends by calling
 * syncOutOfStockMerchandise, which fetches stock status on a background thread. On success, that
 * fetch calls checkIfVideoShoppingEnabled on the UI thread, which may call
 * addStartTimeMerchandise, which uses isHasProduct for each product. The merchandise maps,
 * outOfStockHashMap and the adapter's start-to-end flag are shared by these steps, so the stock
 * data must arrive before the list is rebuilt.
 */
package com.obvomex.ObvoMex.ui.activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import com.amazonaws.ivs.player.PlayerView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CurrentServerTimeFeed;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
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
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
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
 * class for the video player we are using for video player
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener,
        AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener,
        CastInterface,
        AvpUnlockListener,
        ClosedCaptioningClick,
        CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener,
        ContentAccessUtil.IapUnlockCallback,
        Popup.OnPopupItemClickListener,
        Observer {


    /**
     * Player back ends this screen can show; currentVideoPlayerType holds one of them and
     * setupPlayersVisibility branches on it.
     */
    private enum PlayerType {OOYALA, AVP, BRIGHTCOVE,IVS}


    /**
     * Feed item being played; its playable URL, merchandise lists, id and type drive both the
     * player setup and the shopping list.
     */
    private NewsFeedItem newsFeedItem;

    private ListView avpVideoList;
    private CustomMediaController controller;
    /**
     * Chooses the branch in setupPlayersVisibility; any value other than OOYALA, BRIGHTCOVE or
     * IVS, including AVP, takes the final branch.
     */
    private PlayerType currentVideoPlayerType;
    /**
     * Container whose foreground is set to a black drawable for Brightcove and IVS and cleared for
     * the other players.
     */
    private FrameLayout forGroundToHidePreLoad;
    private IVSPlayer ivsPlayer;
    private Ooyala mOoyala;
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;

    private ListView movies_shopping_list;
    /**
     * Start-to-end products that passed the stock and card filters, keyed by feed item id;
     * insertion order is kept, so the adapter lists them in server order, and a repeated id
     * replaces the earlier value in its first position.
     */
    private LinkedHashMap<String, NewsFeedItem> startTimeMerchandiseList = new LinkedHashMap<>(); //set start time merchandize
    private LinkedHashMap<String, NewsFeedItem> customTimeMerchandiseList = new LinkedHashMap<>();
    /**
     * Content ids, as strings, that are sent to the out-of-stock request; they are rebuilt from
     * both merchandise lists on every sync.
     */
    ArrayList<String> itemIds = new ArrayList<>();

    private VideoPlayer player;
    private VideoShoppingAdapter videoShoppingAdapter;

    /**
     * Set from isHasProduct for each start-to-end product, so after the loop it holds the result
     * for the last product that passed the filters.
     */
    private boolean hasProduct = false;
    /**
     * Set to true when the video shopping tab is shown by default.
     */
    private boolean isVideoShoppingTabSelected = false;

    private TextView videoShoppingMovies;

    private PlayerView ivsPlayerView;


    /**
     * Shows or hides the video shopping tab for the current item. Nothing happens when
     * newsFeedItem is null.
     */
    private void checkIfVideoShoppingEnabled() {
        if (newsFeedItem != null) {
            // Both maps are emptied first, so each call rebuilds the list from scratch and never
            // appends to an earlier result.
            startTimeMerchandiseList.clear();
            customTimeMerchandiseList.clear();
            // Shopping needs both the CMS switch and the item's own flag; if either is off, the
            // tab is hidden and the regular tab content is refreshed instead.
            if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping())
            {
                videoShoppingMovies.setVisibility(View.VISIBLE);

                isVideoShoppingTabSelected = true;

                // The video list and the shopping list share the same space, so one is hidden
                // whenever the other is shown.
                avpVideoList.setVisibility(View.GONE);
                movies_shopping_list.setVisibility(View.VISIBLE);

                //select video shopping tab by default
                onVideoShoppingTabSelected();

                // Guards the loop in addStartTimeMerchandise, which reads the start-to-end list
                // without checking it for null.
                if (newsFeedItem != null && newsFeedItem.getStart_to_end_video_merchandise() != null
                        && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null)
                    addStartTimeMerchandise();
            } else {
                videoShoppingMovies.setVisibility(View.GONE);

                // Without shopping, isMovieTabSelected picks whether the season tab or the extras
                // tab is refreshed.
                if (isMovieTabSelected)
                    updateSeasonNameTab();

                else updateMovieExtraTab();
            }
        }
    }

    /**
     * Fills the shopping adapter with in-stock, currently valid start-to-end products and records
     * impression analytics for the in-stock products of both merchandise lists.
     */
    private void addStartTimeMerchandise() {

        // The adapter flag makes this run once; later calls return at once until something resets
        // the flag on the adapter.
        if(!videoShoppingAdapter.isStartToEndTimeAdded()) {
            videoShoppingAdapter.setStartToEndTimeAdded(true);
            // Existing adapter items are dropped so that products from an earlier load are not
            // shown twice.
            videoShoppingAdapter.getAllItems().clear();
            //merge start to end
            try {
                List<NewsFeedItem> mergedList = new ArrayList<>();
                ArrayList<NewsFeedItem> cardImpression = new ArrayList<>();
                if (newsFeedItem.getStart_to_end_video_merchandise() != null && newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList() != null) {
                    mergedList.addAll(newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList());
                }

                if (newsFeedItem.getCustom_time_video_merchandise() != null && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                    mergedList.addAll(newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            //filter cards into the map
            ArrayList<NewsFeedItem> cardImpressions = new ArrayList<>();
            // Only start-to-end products go into the adapter; custom-time products are reported
            // for analytics further down but are not listed here.
            for (NewsFeedItem feedItem : newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList()) {
                // A product is skipped if its content id was reported out of stock or if
                // cardFilters rejects it at the current server time.
                if (!outOfStockHashMap.containsKey(feedItem.getContent().getId()) && cardFilters.shouldAddThisCard(feedItem, CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {

                    // The product is added to the list whatever isHasProduct returns; the call
                    // also sets the product's sale flags and remaining time used by the adapter.
                    hasProduct = isHasProduct(feedItem);
                    startTimeMerchandiseList.put(feedItem.getId(), feedItem);
                    // Shopify merchandise and other content are logged under different event
                    // names, and only Shopify items are collected for the batched card impression
                    // call.
                    if (feedItem.getContent().getProductType() != null && feedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        cardImpressions.add(feedItem);
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shopify Merchandise Impressions", AppUtils.getEventPropsImpressions(this, null, feedItem));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this,null,feedItem);
                    } else {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(this, null, feedItem));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this,null,feedItem);
                    }
                }
            }

            // Values are added in the map's insertion order, so duplicate feed ids appear once.
            videoShoppingAdapter.addAll(startTimeMerchandiseList.values());
            videoShoppingAdapter.notifyDataSetChanged();

            // Custom-time products are checked only against the out-of-stock map, not against
            // cardFilters, before their impressions are recorded.
            if (newsFeedItem.getCustom_time_video_merchandise() != null && newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList() != null) {
                for (NewsFeedItem feedItem : newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()) {
                    if (!outOfStockHashMap.containsKey(feedItem.getContent().getId())) {
                        if (feedItem.getContent().getProductType() != null && feedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                            cardImpressions.add(feedItem);
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shopify Merchandise Impressions", AppUtils.getEventPropsImpressions(this, null, feedItem));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this,null,feedItem);
                        } else {
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(this, null, feedItem));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(this,null,feedItem);
                        }
                    }
                }
            }
            // A single batched call sends the id and type of every Shopify card seen in both
            // loops; it is skipped when none were seen.
            if (cardImpressions.size() > 0) {
                ArrayList<IdTypePair> dataList = new ArrayList<>();
                for (NewsFeedItem feedItem : cardImpressions) {
                    dataList.add(new IdTypePair(feedItem.getId(), feedItem.getType()));
                }
                TammAnalyticsManager.callCardImpressionAnalytics(dataList);//merchandise card impressions

            }
        }

    }

    /**
     * Product ids reported out of stock; only true values are ever stored, so containsKey alone
     * marks a product as unavailable.
     */
    private HashMap<Long,Boolean> outOfStockHashMap = new HashMap<>();

    /**
     * Collects every merchandise content id and asks the server which are out of stock, then
     * rebuilds the shopping tab on the UI thread.
     */
    private void syncOutOfStockMerchandise(){
        // All shared lists are cleared before the request, so a product stays hidden only if the
        // latest response reports it out of stock.
        outOfStockHashMap.clear();
        itemIds.clear();
        startTimeMerchandiseList.clear();
        customTimeMerchandiseList.clear();
        if(newsFeedItem!=null){
            if(newsFeedItem.getStart_to_end_video_merchandise()!=null&&newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList()!=null){
                for(int j=0;j<newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList().size();j++){
                    NewsFeedItem tempNewsFeedItem = newsFeedItem.getStart_to_end_video_merchandise().getStartToEndMerchandiseList().get(j);
                   try {
                       // Items without content are left out of the request; any exception for one
                       // item is printed and the loop goes on to the next.
                       if(tempNewsFeedItem.getContent()!=null)
                           itemIds.add(String.valueOf(tempNewsFeedItem.getContent().getId()));
                   }  catch (Exception e){
                       e.printStackTrace();
                   }
                }
            }
            if(newsFeedItem.getCustom_time_video_merchandise()!=null&&newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList()!=null){
                for(int k=0;k<newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList().size();k++){
                    NewsFeedItem tempNewsFeedItem = newsFeedItem.getCustom_time_video_merchandise().getCustomTimeMerchandiseList().get(k);
                    try {
                        if(tempNewsFeedItem.getContent()!=null)
                            itemIds.add(String.valueOf(tempNewsFeedItem.getContent().getId()));
                    }  catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }

            // The REST call returns its result directly, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the response is null or not successful, nothing more happens and the
                    // shopping tab is not rebuilt by this sync.
                    OutOfStockResponse response =(OutOfStockResponse)RestContext.getOutOfStockInformation(itemIds);
                    if(response!=null&&response.isSuccess()){

                        for(int m =0;m<response.getWrap_array().size();m++){
                            OutOfStockItemStatus itemStatus = response.getWrap_array().get(m);
                            // Only products marked out of stock are recorded; in-stock entries are
                            // ignored.
                            if(itemStatus.isOut_of_stock()==true){
                                outOfStockHashMap.put(itemStatus.getProduct_id(),itemStatus.isOut_of_stock());
                            }
                        }
                        // View changes must happen on the UI thread, so the rebuild is posted
                        // there after the map is filled.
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




    /**
     * Card visibility filter used by addStartTimeMerchandise with the current server time.
     */
    private Filters.CardFilters cardFilters = null;
    /**
     * Works out whether a product is on sale at the server's current time and stores its remaining
     * time and sale flags on the item. It returns true when the server time is empty, the content
     * or end time is missing, or parsing fails. For example, with server time 10:00, an end time
     * of 12:00 and a start time of 09:00, the remaining time is 7,200,000 ms and the method
     * returns true. With a start time of 11:00 it returns false.
     */
    private boolean isHasProduct(NewsFeedItem feedItem) {
        // Server time is the reference, not the device clock, so sale windows are judged against
        // the server's clock.
        if (!TextUtils.isEmpty(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time())) {
            long diffInMillis = ConversionHelper.parseObvomexDateServerTime(CurrentServerTimeFeed.getCurrentServerTimeFeed().getCurrent_time()).getTime();
            Calendar mServerTimeCalendar = Calendar.getInstance();
            mServerTimeCalendar.setTimeInMillis(diffInMillis);

            // check whether the sale has ended or not started yet
            if (feedItem.getContent() != null) {
                if (feedItem.getContent().getSale_end_time() != null) {
                    try {
                        String sale_end_time = feedItem.getContent().getSale_end_time();
                        // Sale times must match this ISO-style pattern with a zone offset; any
                        // other format throws, is printed, and the method returns true.
                        DateTimeFormatter dateTimeFormatter = (DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")).withLocale(Locale.getDefault());
                        DateTime expiredTime = dateTimeFormatter.parseDateTime(sale_end_time);
                        long expiredDate = expiredTime.toDate().getTime();
                        // saleEndTimeLeft is set to the absolute end time first and then replaced
                        // by the remaining milliseconds two steps later.
                        feedItem.setSaleEndTimeLeft(expiredDate);
                        hasProduct = true;
                        // Remaining sale time in milliseconds; zero or below means the sale is
                        // over.
                        expiredDate = expiredDate - mServerTimeCalendar.getTimeInMillis();
                        feedItem.setSaleEndTimeLeft(expiredDate);
                        // An ended sale is marked on the item and returns false without checking
                        // the start time.
                        if(expiredDate <=0){
                            feedItem.setSaleEnded(true);
                            return false;
                        }else {
                            feedItem.setProduct(true);
                            dateTimeFormatter = (DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")).withLocale(Locale.getDefault());

                            String sale_start_time = feedItem.getContent().getSale_start_time();
                            // A missing start time makes parsing throw, which is caught, so the
                            // product keeps the true product flag and the method returns true.
                            DateTime startTimeDate = dateTimeFormatter.parseDateTime(sale_start_time);

                            // A sale that has not started yet clears the product flag and returns
                            // false.
                            if (startTimeDate.toDate().getTime() > mServerTimeCalendar.getTimeInMillis()) {
                                feedItem.setProduct(false);
                                return false;
                            } else {
                                feedItem.setProduct(true);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when there is no server time, no content, no end time, a parse failure, or an
        // active sale.
        return true;
    }


    /**
     * Starts true, so with shopping disabled the season tab is refreshed unless another tab was
     * chosen.
     */
    private boolean isMovieTabSelected = true;


    /**
     * Resume data for IVS playback; it stays null for guest users, so every use of it is guarded
     * by a non-guest check.
     */
    private ResumeDataModel resumeDataModel=null;
    /**
     * Set once IVS reports a duration; the resume callback seeks only if this is already true, so
     * the seek happens whichever of the two arrives last.
     */
    private boolean isIVSPrepared=false;
    /**
     * Shows the view for currentVideoPlayerType, stops or pauses the other players, and then
     * refreshes out-of-stock merchandise.
     */
    private void setupPlayersVisibility() {
        ivsPlayerView=findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivsplayerView);

        // Ooyala draws in its own layout, so both the ExoPlayer and IVS views are hidden and the
        // shared media controller is pointed at this activity.
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (forGroundToHidePreLoad!=null)
                forGroundToHidePreLoad.setForeground(null);
            simpleExoPlayerView.setVisibility(View.GONE);
            ivsPlayerView.setVisibility(View.GONE);
            if (ivsPlayer.isPlaying())
                ivsPlayer.stop();
            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(true);
                controller.setMediaPlayer(this);

                changeVisiblityWithAnimation(false);
                //pause the exoplayer
                if (null != player) {
                    player.setPlayWhenReady(false);
                }
            }

        } else if (currentVideoPlayerType == PlayerType.BRIGHTCOVE) {
            // Brightcove plays in the ExoPlayer view, but playback is paused here and the black
            // foreground covers the view until later playback code clears it.
            ivsPlayerView.setVisibility(View.GONE);
            if (ivsPlayer.isPlaying())
                ivsPlayer.stop();
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), com.obvomex.ObvoMex.R.drawable.black_carousal, null));
            if (null != player) {
                player.setPlayWhenReady(false);
            }

            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }
        }else if (currentVideoPlayerType == PlayerType.IVS){
            simpleExoPlayerView.setVisibility(View.GONE);
            ivsPlayerView.setVisibility(View.VISIBLE);
            forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), com.obvomex.ObvoMex.R.drawable.black_carousal, null));

            if (ivsPlayer.isPlaying())
                ivsPlayer.stop();
            if (null != player) {
                player.setPlayWhenReady(false);
            }

            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }

            // Guests get no resume request, so resumeDataModel stays null for them.
            if(!AppSession.getInstance().getMainUser().isGuest()) {
                resumeDataModel = new ResumeDataModel();
                isIVSPrepared = false;
                // The reply arrives asynchronously; if the stream already has a duration, the seek
                // is done here, otherwise onDurationChanged does it.
                RestContext.getResumeCompletion(SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(), newsFeedItem.getId(), newsFeedItem.getType(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (response.isSuccess()) {
                            try {
                                resumeDataModel.setId(response.getResponse().getJSONObject("data").getInt("id"));
                                resumeDataModel.setFeedId(response.getResponse().getJSONObject("data").getInt("feed_id"));
                                resumeDataModel.setResumed(response.getResponse().getJSONObject("data").getBoolean("resumed"));
                                resumeDataModel.setResumeDuration(response.getResponse().getJSONObject("data").getLong("resume_duration"));
                                // An id of 0 or resumed false means there is no saved position;
                                // the saved duration is in seconds and is multiplied by 1000 for
                                // the millisecond seek.
                                if (isIVSPrepared&&resumeDataModel.getId()!=0&&resumeDataModel.getResumed()) {
                                    seekTo(resumeDataModel.getResumeDuration()*1000);
                                }
                            } catch (JSONException e) {
                                Log.d("ResumeResponse", "onResult: " + "error" + e.toString());
                            }
                        } else {
                            Log.d("ResumeResponse", "onResult: " + "error");
                        }
                    }
                });
            }
            // The action button wiring is done before loading, and each call adds a new listener
            // to the same ivsPlayer.
            ivsPlayer.setUpActionButtons(ivsPlayerView,null,null,null);
            // Uses playableUrl when it is set and otherwise falls back to the content URL.
            ivsPlayer.loadURL(newsFeedItem.playableUrl!=null? newsFeedItem.playableUrl:newsFeedItem.getContent().getUrl());
            ivsPlayer.addListener(new IVSPlayerEventListener() {
                @Override
                public void onDurationChanged(Long aLong) {
                    // IVS reports its duration in milliseconds; the maximum duration keeps
                    // milliseconds and the progress maximum uses whole seconds.
                    ivsPlayer.setMaxDuration(aLong);
                    // Integer division drops the fraction, for example 125,900 ms becomes a
                    // maximum progress of 125.
                    Long temp =aLong/1000;
                    ivsPlayer.setMaxProgress(Integer.parseInt(String.valueOf(temp)));
                    if(AppSession.getInstance()!=null&&(AppSession.getInstance().getMainUser()!=null)&&!AppSession.getInstance().getMainUser().isGuest()) {
                        // Marks the stream as ready so the resume callback can seek if its reply
                        // comes after this point.
                        isIVSPrepared = true;
                        // resume from the saved position
                        if (resumeDataModel.getId() != 0 && resumeDataModel.getResumed()) {
                            seekTo(resumeDataModel.getResumeDuration()*1000);
                        }
                    }
                }

                @Override
                public void onStateChanged(com.amazonaws.ivs.player.Player.State state) {
                    // When playback ends for a signed-in user whose position was resumed, a zero
                    // duration is reported to the server.
                    if(state==com.amazonaws.ivs.player.Player.State.ENDED){
                        if(!AppSession.getInstance().getMainUser().isGuest()&&resumeDataModel.getResumed())
                        RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(),newsFeedItem.getId(),newsFeedItem.getType(),0L,0);

                    }
                }
            });
        }else{
            // Covers AVP and any other type: the ExoPlayer view is shown without a foreground and
            // the IVS and Ooyala players are stopped, but the ExoPlayer itself is not paused here.
            if (forGroundToHidePreLoad!=null)
                forGroundToHidePreLoad.setForeground(null);
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            ivsPlayerView.setVisibility(View.GONE);
            if (ivsPlayer.isPlaying())
                ivsPlayer.stop();
            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }
        }

        // Runs after every player switch, so the shopping list is rebuilt from fresh stock data
        // once the background request succeeds.
        syncOutOfStockMerchandise();


    }
}
