/*
 * Hosts playback of a movie or series item together with a list of related videos and a
 * video-shopping list, and routes every tap on this screen. Clicks on the action icons update
 * like, favorite and comment state for the current item held in newsFeedItem. List taps either
 * open a shopping product or link, or switch playback through play, updatePlaying and
 * startVideoPlayer, or hand the video to an active Chromecast session instead. Opening a
 * discussion runs network calls on a background thread and posts the result back to the UI thread.
 * Fields such as allCardLocked, isMovieTabSelected and the adapter's current position are shared
 * state that decides which video plays and whether next/previous controls are offered.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import androidx.core.content.res.ResourcesCompat;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, AvpUnlockListener, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private enum PlayerType {OOYALA, AVP, BRIGHTCOVE, IVS}

    private ListView movies_shopping_list;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private VideoShoppingAdapter videoShoppingAdapter;
    /**
     * Item chosen by the latest call to play; when its URL is still unknown it is kept here with
     * tempPosition while a wait dialog shows.
     */
    private NewsFeedItem tempItem;
    private boolean isReplayAnimationOnGoing;

    /**
     * Cleared in onItemClick once any entry of the related-videos list has been chosen.
     */
    private boolean isParentVideo = true;

    /**
     * Position paired with tempItem; updatePlaying falls back to it when called with position -1.
     */
    private int tempPosition;
    /**
     * While true, list taps do not move the adapter's current position and shouldPlayNext returns
     * false; requestUnlockCard clears it after a successful coin payment.
     */
    private boolean allCardLocked = true;
    /**
     * Compared with BRIGHTCOVE in onItemClick to decide whether the player frame gets a black
     * foreground before switching videos.
     */
    private PlayerType currentVideoPlayerType;
    /**
     * Read by handleVisibilityNextPrevious, together with the item type, to decide between
     * single-video and list playback.
     */
    private boolean isMovieTabSelected = true;
    private boolean isSingleVideo;
    private boolean isNextAvail = true;
    private String TAG = AdvancedVideoPlayerActivityMovies.class.getSimpleName();
    private LinearLayout season_detail_parent_layout;
    private NewsFeedItem newsFeedItem;
    private FrameLayout forGroundToHidePreLoad;
    View topview;
    private CustomMediaController controller;
    private boolean playerClicked = false;
    private boolean isPaused;
    private ImageView series_image_image_view;
    private ImageView play_icon;
    /**
     * When true, onItemClick treats taps as video-shopping rows instead of related videos.
     */
    private boolean isVideoShoppingTabSelected=false;
    /**
     * List position of the video most recently sent to the cast session.
     */
    private int castPos;


    @Override
    public void onClick(View v) {
        // Several view ids share a branch because the toolbar icons and the metadata-panel icons
        // act on the same current item.
        switch (v.getId()) {
            case R.id.ivCardActionMenu:
            case R.id.iv_meta_data_CardActionMenu:
                showCardMenu(newsFeedItem, topview,v);

                break;
            case R.id.iv_metadata_Comment:
            case R.id.tv_comment:
            case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
                // Comment, favorite and like actions all require checkGuestUserWithWarning to pass
                // first, so a guest gets its warning instead of the action.
                if (checkGuestUserWithWarning()) {
                    openChat();
                }
                break;
            case R.id.toolbar_btn_back:
                onBackPressed();
                break;
            case R.id.ivFavorite:
            case R.id.iv_metadata_ivFavorite:
                if (checkGuestUserWithWarning()) {
                    AppUtils.sendFavoriteEvent(this, null, newsFeedItem);
                    // Toggles: an item not yet marked favorite is favorited, otherwise it is
                    // unfavorited.
                    if (!newsFeedItem.is_favorite())
                        requestFavorite(newsFeedItem);
                    else
                        requestUnFavorite(newsFeedItem);

                }
                break;
            case R.id.ivLike:
            case R.id.iv_metadata_Like:
                if (checkGuestUserWithWarning()) {
                    // like only if the item is not liked yet, otherwise unlike
                    if (newsFeedItem.getHas_liked() == 0) {
                        // The like frequency, has_liked flag and like count are changed on the
                        // local item before requestLike is sent, so the screen shows the like
                        // without waiting for the server.
                        AppUtils.sendLikedevent(this, null, newsFeedItem);

                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(this, null, newsFeedItem);
                        newsFeedItem.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
                        newsFeedItem.setHas_liked(1);
                        newsFeedItem.increaseLikeCount();
                        requestLike(newsFeedItem, false, LikeType.LIKE);

                    } else {
                        unlikeContent(newsFeedItem);
                    }
                }
                break;
        }
    }

    /**
     * Returns false when improvised likes are off, leaving the long press unconsumed; for the like
     * icon it returns true whichever branch runs, otherwise false.
     */
    public boolean onLongClick(View v, NewsFeedItem item) {

        if (!AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            return false;
        }

        if (v.getId() == R.id.ivLike) {
            MainUser user = AppSession.getInstance().getMainUser();

            // A non-VIP user, when the community restricts feed comments to VIP, gets the
            // subscription popup, choosing the new or old VIP fragment by
            // AppUtils.isNewSubscriptionEnable, instead of the like popup.
            if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null
                    && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()
                    && user != null && !user.isObvoMexVip()) {
                new DialogActivity.Builder(this)
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else if (checkGuestUserWithWarning()) {
                showLikePopup(v, newsFeedItem);
            }

            return true;
        }
        return false;
    }

    /**
     * A guest during the replay animation is refused silently with false, skipping the warning the
     * parent method would show.
     */
    @Override
    public boolean checkGuestUserWithWarning() {
        if (AppSession.getInstance().getMainUser().isGuest()) {
            if (isReplayAnimationOnGoing)
                return false;
        }
        return super.checkGuestUserWithWarning();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 101 a guest only has isPaused cleared, while a signed-in user gets the
        // related-videos list redrawn; any exception is logged instead of thrown.
        if (requestCode == 101) {
            try {
                if (AppSession.getInstance().getMainUser().isGuest())
                    isPaused = false;
                else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * openChat opens a discussion only while this is false; every exit path of openDiscussion sets
     * it back to false.
     */
    private boolean commentClicked;

    /**
     * Does nothing unless userHasAccess accepts the current item, with true passed as its second
     * argument.
     */
    private void openChat() {
        if (!userHasAccess(newsFeedItem, true))
            return;

        if (!commentClicked)
            openDiscussion(newsFeedItem, false);
    }

    /**
     * The RestContext calls return their Response directly, so the whole lookup runs on a new
     * thread and only UI work is posted back with runOnUiThread.
     */
    private void openDiscussion(final NewsFeedItem item, boolean status) {
        commentClicked = false;

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    final Group g;
                    String altGroupId = item.getAftyDiscussionId();

                    // A guest or missing user is told there are no comments when the item has no
                    // discussion id or zero comments, since no group can be opened for them.
                    if ((AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) && (StringUtils.isBlank(altGroupId) || item.getTotalComments() == 0)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvancedVideoPlayerActivityMovies.this, R.string.no_comments_available, Toast.LENGTH_SHORT).show();
                                commentClicked = false;
                            }
                        });
                        return;
                    }

                    // With no discussion id yet, a group is created and its id stored on the item,
                    // so a later call takes the fetch branch instead.
                    if (StringUtils.isBlank(altGroupId)) {
                        /**
                         * create and obtain group id.
                         */
                        Response r = RestContext.createAltGroup(AdvancedVideoPlayerActivityMovies.this, item);
                        if (r.isSuccess()) {
                            g = (Group) r;
                            item.setAftyDiscussionId(g.getId());
                        } else {
                            commentClicked = false;
                            // HTTP 451 for a user whose email is unverified opens the
                            // email-verification reminder; any other failure shows the response
                            // error.
                            if (r.getHttpStatusCode() == 451 && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                                startActivity(new Intent(AdvancedVideoPlayerActivityMovies.this, ReminderVerifyEmailActivity.class));
                                return;
                            } else {
                                showResponseError(r);
                                return;
                            }
                        }
                    } else {
                        // An existing discussion id is fetched with a wait dialog that is
                        // dismissed on both success and failure.
                        showProgressDialog(R.string.dialog_msg_wait);
                        Response r = RestContext.getGroup(altGroupId);
                        if (!r.isSuccess()) {
                            showResponseError(r);
                            commentClicked = false;
                            dismissProgressDialog();
                            return;
                        }
                        dismissProgressDialog();
                        commentClicked = false;
                        g = (Group) r;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Forces portrait before the chat opens, then records the item's
                            // likes, comments, like and favorite state in a freshly cleared
                            // tracker.
                            changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);

                            //add current item to tracking
                            LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
                            tracker.clearTrackerArrayList();

                            int currentLikes = item.getLikes_count();
                            tracker.addItem(item.getId(),currentLikes,item.getTotalComments(),item.getHas_liked(),item.is_favorite());

                            String value = new Gson().toJson(g);

                            // The group travels as JSON under the "group_key" preference, which is
                            // why the "group" bundle entry is put as null.
                            SharedPref.getInstance(AdvancedVideoPlayerActivityMovies.this).setValueByKey("group_key", value);
                            Bundle b = new Bundle();
                            b.putBundle("group", null);
                            b.putBundle("newsfeeditem", item.toBundle());
                            b.putBoolean("status", status);
                            ApplicationPager.openDiscussionChatWithCardUi(AdvancedVideoPlayerActivityMovies.this, b);
                        }
                    });

                } catch (Exception e) {
                    // Any exception, including a failed cast of the response to Group, only resets
                    // commentClicked and ends the thread silently.
                    commentClicked = false;
                }

            }
        }).start();
    }

    /**
     * Charges the item's coin access cost asynchronously; on failure the error is shown and the
     * cards stay locked.
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                dismissProgressDialog();


                if (!result.isSuccess()) {
                    showResponseError(result);
                    return;
                }

                // Add card to "unlocked" list
                MainUser user = AppSession.getInstance().getMainUser();
                // The content is marked unlocked on the local user before the UnlockContent
                // request is fired, and the response to that request is not awaited.
                user.addUnlockedContent(String.valueOf(item.getId()));

                // Fire "Unlock Card" request
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(user.getId(), item.getId());
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

               // Orientation is released, the list redrawn, allCardLocked cleared, and only then
               // the unlocked item is played.
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                adapter.notifyDataSetChanged();
                allCardLocked = false;

                startVideoPlayer(item, null);

            }
        });

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reset on every tap, for both the shopping and the related-videos list.
        videoShoppingAdapter.setStartToEndTimeAdded(false);
        //for video shopping
        if (isVideoShoppingTabSelected){
            NewsFeedItem item=videoShoppingAdapter.getAllItems().get(position);
            // Without access, the current video item is handed to ExoPlayerSingleton flagged as
            // coming from video shopping, and the tap goes no further.
            if (!userHasAccess(item,true)){
                ExoPlayerSingleton.getInstance().setFromVideoShopping(true);
                ExoPlayerSingleton.getInstance().setVideoItem(newsFeedItem);
               return;
            }

            AppUtils.sendEngagedevent(this, null, item);

            VideoShoppingAdapter.VideoRowHolder viewHolder = ((VideoShoppingAdapter.VideoRowHolder) getViewByPosition(position, movies_shopping_list).getTag());

            // A row whose save/continue button is disabled ignores the tap.
            if (null != viewHolder && !viewHolder.btnsave_continue.isEnabled()) {
                return;
            }

            // Internal or Shopify merchandise of type product opens VideoShoppingActivity, but
            // only after the guest check passes and when the category is non-empty and not
            // concert_ticket; Shopify items also send an interaction event.
            if (item.getContent().getProductType() != null && (item.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || item
                    .getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) && item.getType().toLowerCase().equals("product")) {
                if (item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(this, null, item);

                }
                if (checkGuestUserWithWarning() && !TextUtils.isEmpty(item.getContent().getCategory()) && !item.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                    VideoShoppingActivity.start(this, videoShoppingAdapter.getItem(position),newsFeedItem);
                }
            }else {
                // Audio tracks open their Google Play URL, everything else its content URL; a
                // blank URL ends the tap with nothing opened.
                String url = item.getType().toLowerCase().equals("audiotrack") ? item.getContent().getGooglePlayUrl() : item.getContent().getUrl();

                if (StringUtils.isBlank(url))
                    return;

                openLink(this, item.getContent().isUse_restricted_internal_browser(), url, !item.getContent().isOpen_externally_on_android(), true);
            }

            return;
        }

        // A black drawable covers the Brightcove frame so the next video loads behind it.
        if (currentVideoPlayerType == PlayerType.BRIGHTCOVE && forGroundToHidePreLoad != null) {
            forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
        }

        // While cards are locked the adapter keeps its old position, so the controller receives
        // that unchanged index.
        if (!allCardLocked) {
            adapter.setCurrentVideoPosition(position);
        }
        controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());
        isParentVideo = false;
        // With one entry or fewer the controller treats playback as a single video; for example a
        // count of 1 gives true, 2 gives false.
        if (adapter.getCount() <= 1) {
            isSingleVideo = true;
        } else {
            isSingleVideo = false;
        }
        AndroidLogger.logMessage(TAG + "&& position: " + position);
        AndroidLogger.logMessage(TAG + "&& jump to itemId: " + adapter.getItem(position).getId());
        if (null == controller) {
            controller = (CustomMediaController) findViewById(R.id.controller);
        }

        // During a cast session the local player is rewound to 0, the play icon, series image and
        // season details are hidden, and the cast UI takes over and loads the cast data instead of
        // calling play.
        if (hasChromeCastSession()) {
            castPos = position;
            seekTo(0);
            playerClicked = true;
            play_icon.setVisibility(View.GONE);
            if(null!=series_image_image_view&&series_image_image_view.getVisibility()==View.VISIBLE){
                series_image_image_view.setVisibility(View.GONE);
            }
            season_detail_parent_layout.setVisibility(View.GONE);
            CastDataProviderSingleton.getInstance().setShowCastSession(true);
            CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
            CastDataProviderSingleton.getInstance().loadChromeData();
            saveCardDetailsDataForMinibarNNoti(true);
        } else {
            play(position, false);
        }

    }


    private void openLink(Context context, boolean restrictedBrowser, String url, boolean inAppBrowser, boolean enableRelativeHandling) {
        AppUtils.openUrl(context, restrictedBrowser, url, inAppBrowser, enableRelativeHandling, null);
    }


    /**
     * Decides single-video versus list playback from the item type and the selected tab: a movie
     * in the movie tab, or a movieextra in the other tab, uses the whole list and enables next;
     * the opposite pairs report a count of 1 and disable next. For example a movie with the other
     * tab selected at position 3 calls setCurrentPlayingIndex(3, 1). Series items leave the state
     * unchanged.
     */
    private void handleVisibilityNextPrevious() {

        if (newsFeedItem.getType().equalsIgnoreCase("series")) {
            // series: next/previous state is left unchanged
        } else if (newsFeedItem.getType().equalsIgnoreCase("movie")) {
            if (isMovieTabSelected) {
                isSingleVideo = false;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getAllItems().size());
                setNextAvail(true);
            } else {
                isSingleVideo = true;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                setNextAvail(false);
            }
        } else if (newsFeedItem.getType().equalsIgnoreCase("movieextra")) {
            if (isMovieTabSelected) {
                isSingleVideo = true;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                setNextAvail(false);
            } else {
                isSingleVideo = false;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getAllItems().size());
                setNextAvail(true);
            }
        }
    }

    /**
     * Position -1 plays the main item directly; positions at or beyond the adapter count are
     * ignored.
     */
    private void play(int position, boolean forceRePlayVideo) {

        if (position == -1) {
            startVideoPlayer(newsFeedItem, null);
            return;
        }

        if (position < adapter.getCount()) {
            NewsFeedItem item = adapter.getItem(position);
            tempItem = item;
            // Reselecting the item that is already newsFeedItem does nothing unless
            // forceRePlayVideo is true.
            if (item == newsFeedItem && !forceRePlayVideo)
                return;

            // Playback starts only when the item has a URL or is flagged urlNotFound; otherwise
            // the item and position are remembered and a wait dialog is shown without starting
            // playback here.
            if (item.getContent().getUrl() != null || item.urlNotFound) {
                updatePlaying(item, position);

            } else {
                tempItem = item;
                tempPosition = position;
                showProgressDialog(R.string.dialog_msg_wait);
            }
            // The analytics event is sent for every in-range selection that gets this far, whether
            // playback started or is pending.
            sendGAnalyticsOnPlayVideo();

        }
    }

    private void updatePlaying(NewsFeedItem item, int position) {

        // The wait dialog stays up when the item is flagged urlNotFound.
        if (!item.urlNotFound) {
            dismissProgressDialog();
        }

        // Position -1 stands for the pending selection, so tempPosition is used; the position is
        // applied only when cards are unlocked.
        if (!allCardLocked) {
            if (position == -1)
                adapter.setCurrentVideoPosition(tempPosition);
            else
                adapter.setCurrentVideoPosition(position);
        }
        // A running video is stopped before the new one starts, and the list is redrawn afterwards
        // to show the new current position.
        if (isPlaying())
            stop();

        startVideoPlayer(item, null);

        adapter.notifyDataSetChanged();
    }

    /**
     * Next is offered only when cards are unlocked and isNextAvail is set, e.g. after an unlock
     * with a movie playing from the movie tab.
     */
    private boolean shouldPlayNext() {
        return !allCardLocked && isNextAvail;
    }

}
