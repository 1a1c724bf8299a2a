/*
 * Renders a feed of cards in a RecyclerView through NewsFeedAdapterFeed and turns card taps into
 * actions: emoji likes on long press, edit or delete of self-published posts, discussion screens,
 * poll votes, video and social-link playback, and inline audio. Audio state is shared through
 * currentPlayingSong. Playback callbacks change that card's content flags, then refreshChild
 * redraws its row if it is on screen. Poll voting chains two REST calls, the vote and then feed
 * completion, before the card is refreshed. Video launches are held back for one second by
 * isVideoPlayerAlreadyOpen, which videoPlayerRunnable clears.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.List;

public class NewsFeedFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener,
        FeedHeaderSetUp, MerchandiseFilterCallback,
        NewsFeedAdapterFeed.SongChangeProgress, OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, GroupClickListener {

    /**
     * Reset to false each time playVideo starts.
     */
    private boolean hasVideoPlayed;
    /**
     * Blocks a second video launch. playVideo sets it true and videoPlayerRunnable clears it 1000
     * ms later, so repeat taps within that second do nothing.
     */
    private boolean isVideoPlayerAlreadyOpen;
    private Activity mActivity;

    /**
     * Static, so every instance shares one value. onGroupEnabledForNextClick sets it true and
     * onGroupOpen sets it false.
     */
    public static boolean commentClicked = false;

    /**
     * playVideo posts to this handler without a null check, so it must be assigned before any
     * video is played.
     */
    private Handler videoPlayHandler;
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

    /**
     * refreshChild reads its LinearLayoutManager to find which rows are visible.
     */
    private RecyclerView listView;
    private NewsFeedAdapterFeed adapter;
    /**
     * Set together with currentPlayingSong whenever a new audio card starts.
     */
    private int currentPlayingSongIndex;

    /**
     * Acts only on the like icon, and only when the client has improvised likes enabled. It
     * returns true for the like icon whichever branch runs, so that long press is always consumed.
     * Every other view returns false and falls through to normal handling.
     */
    @Override
    public boolean onLongClick(View view, Response item, int position) {
        if (getContext() == null) return false;
        if (!AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            return false;
        }
        if (view.getId() == R.id.ivLike) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            // VIP gate: when the community limits feed comments to VIPs and a logged-in user is
            // not VIP, a VIP upsell dialog is shown instead of the emoji picker.
            // AppUtils.isNewSubscriptionEnable chooses between the two popup fragments.
            if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() && mainUser != null && !mainUser.isObvoMexVip()) {
                new DialogActivity.Builder(getActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else {
                // The picker opens only when checkGuestUserWithWarning returns true and the item
                // is a NewsFeedItem.
                if (getBaseActivity().checkGuestUserWithWarning() && item instanceof NewsFeedItem) {
                    showLikePopup(view, (NewsFeedItem) item);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Routes on the content category, ignoring case: "merchandise_item" opens the product variant
     * screen and "concert_ticket" opens the concert screen. Any other category, or a null item,
     * does nothing.
     */
    private void openProductScreen(NewsFeedItem newsFeedItem) {
        if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
            ProductVariantActivity.start(getActivity(), newsFeedItem);
        } else if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
            ConcertActivity.start(getActivity(), newsFeedItem);
        }
    }

    /**
     * Does nothing once the activity is gone or destroyed. After a pick, the icon is swapped at
     * once and the local counts are adjusted before requestLike goes to the server.
     */
    private void showLikePopup(final View v, final NewsFeedItem item) {
        if (getActivity() == null || getActivity().isDestroyed())
            return;
        AppUtils.showLikePopup(getContext(), v, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType selectedLikeType) {
                if (v instanceof ImageView) {
                    ImageView imageView = (ImageView) v;
                    // Clears any tint first, so the emoji icon shows its own colours.
                    imageView.clearColorFilter();
                    imageView.setImageResource(selectedLikeType.getIconRes());
                }
                LikeType prevLikeType = item.getLikeType();

                // Re-picking the type the user already has changes nothing. Switching types
                // removes the old type's count first, so the user is counted once. Example: liked
                // as "love", then picks "wow": love goes down by 1 and wow goes up by 1. With no
                // earlier like, only wow goes up by 1.
                if (item.getHas_liked() == 1) {
                    if (prevLikeType == selectedLikeType) {
                        return;
                    } else {
                        item.getLikeFrequency().reduceLikeCount(item.getLikeType().getTypeName());
                    }
                }
                item.setLikeType(selectedLikeType);
                item.getLikeFrequency().increaseLikeCount(selectedLikeType.getTypeName());
                requestLike(item);
            }
        });
    }

    /**
     * Builds the card menu without the report entry and anchors it to the tapped view inside
     * listView.
     */
    private void showMoreOptionsPopup(final NewsFeedItem item, View v) {
        List<PopupItem> popupList = AppUtils.getCardMenuPopupList(getContext());
        AppUtils.removeItem(popupList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
        AppUtils.showPopup(getActivity(), listView, v, item, popupList).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int pos, Object o, Popup.DefaultPopupClickListener l) {
                // The clicked position is turned into a CardOptionsPopUp constant by ordinal. Only
                // edit and delete act here; any other choice does nothing.
                if (Constants.CardOptionsPopUp.values()[pos] == Constants.CardOptionsPopUp.MENU_EDIT) {
                    editSelfPublishPost(item);
                } else if (Constants.CardOptionsPopUp.values()[pos] == Constants.CardOptionsPopUp.MENU_DELETE) {
                    deleteSelfPublishPost(item);
                }
            }
        });
    }


    /**
     * Deletes on the server only; the local list is not changed. On success it toasts the server's
     * "message" field with a refresh hint appended. A failed result shows nothing, and a missing
     * or unreadable message is caught and printed.
     */
    private void deleteSelfPublishPost(NewsFeedItem item) {
        RestContext.deleteSelfPublishContent(item.getId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (result.isSuccess()) {
                    try {
                        String string = result.getResponse().getString("message");
                        Toast.makeText(getContext(), string + " Please re -refresh your screen", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Passes the whole card to PublishActivity as JSON under the "news_feed_item" extra, so the
     * editor can rebuild it.
     */
    private void editSelfPublishPost(NewsFeedItem item) {
        Intent intent = new Intent(getContext(), PublishActivity.class);
        String json = ConversionHelper.objectToJson(item);
        intent.putExtra("news_feed_item", json);
        startActivity(intent);
    }

    /**
     * Returns without opening anything when guest user settings exist and their show_comment flag
     * is true. Otherwise, while the fragment is alive, the base activity opens the discussion, and
     * its callback redraws the updated card through the card-based refreshChild.
     */
    private void openDiscussion(NewsFeedItem card, boolean openComment) {
        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment()) {
            return;
        }
        if (isAlive()) {
            getBaseActivity().openDiscussion(card, openComment, this, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem card) {
                    NewsFeedFragment.this.refreshChild(card);
                }
            });
        }
    }

    /**
     * Same guest-settings gate and alive check as openDiscussion, but it opens the new layout
     * screen. The callback refreshes the returned card in the same way.
     */
    private void openNewArticleLayout(NewsFeedItem card, boolean openComment) {
        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment()) {
            return;
        }
        if (isAlive()) {
            getBaseActivity().openNewLayout(card, openComment, this, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem card) {
                    NewsFeedFragment.this.refreshChild(card);
                }
            });
        }
    }

    /**
     * The one card whose audio is active. Every player callback writes its state into this card's
     * content, and refreshChild uses its id to find the row.
     */
    private NewsFeedItem currentPlayingSong;

    /**
     * Changes state only when the inherited single-argument playFeedAudio returns true.
     */
    private void playFeedAudio(NewsFeedItem item, View view, int position) {

        if (playFeedAudio(item)) {
            // Compared by id, so tapping the same card again does not reset its own flags.
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(item.getId())) {
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                // These redraws run while currentPlayingSong still points at the old card, so the
                // old row loses its play and buffering indicators before the field is reassigned.
                refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                refreshChild(updateType.UPDATE_PROGRESS);
            }
            currentPlayingSong = item;
            currentPlayingSongIndex = position;

            // The argument is ignored by the override below, which always installs its own
            // listener.
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
    }


    /**
     * Ignores the passed listener and registers one that mirrors player events onto
     * currentPlayingSong's content. Each callback checks for null, so events that arrive when no
     * song is set change nothing.
     */
    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {

            @Override
            public void onPreparedAudio(int maxTime) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(true);
                    currentPlayingSong.getContent().setProgressMaxTime(maxTime);
                    currentPlayingSong.getContent().setPlaying(true);
                    dismissProgressBar();
                }
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(true);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            // Only this callback routes its redraw through runOnUiThread, so the view work runs on
            // the main thread even when the player reports time from another thread.
            @Override
            public void onTimeChanged(long timeChanged) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(timeChanged);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChild(updateType.UPDATE_TIME);
                        }
                    });
                }
            }

            @Override
            public void onConnectionError() {
            }

            @Override
            public void onError(String audioUrl) {
                // The generic audio error text is filled with the literal word "audio".
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error, null);
            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                // Drives the row's spinner through the card's buffering flag rather than a dialog.
                if (isBuffering) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(true);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }
        });
    }

    /**
     * Every updateType value takes the same path: find the visible row whose item id matches
     * currentPlayingSong, request its layout, notify the adapter, and stop at the first match. A
     * song scrolled off screen is not redrawn here; its flags stay on the model for the next bind.
     * With nothing laid out, both positions are RecyclerView.NO_POSITION (-1), so the loop tries
     * index -1 once. Any exception is logged and the scan goes on.
     */
    private void refreshChild(updateType updateType) {
        if (currentPlayingSong == null)
            return;
        // The visible-position lookups below exist only on LinearLayoutManager, so any other
        // manager skips the refresh.
        if (!(listView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int firstVisiblePosition = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisiblePosition = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            try {
                NewsFeedItem item = adapter.getItem(i);
                if (item != null && currentPlayingSong.getId().equals(item.getId())) {


                    View viewAt = ((LinearLayoutManager) listView.getLayoutManager()).findViewByPosition(i);
                    viewAt.requestLayout();
                    adapter.notifyDataSet();

                    return;
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }
    }

    /**
     * Kinds of audio redraw requested by the player callbacks, spelled as declared.
     */
    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }

    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
        commentClicked = true;
    }

    /**
     * Passes the group's bundle straight to the inherited live video chat starter.
     */
    @Override
    public void onGroupLiveChat(Bundle bundle) {
        startLiveVideoChat(bundle);
    }

    /**
     * Passed to refreshSingleFeedCard to say why a card is reloaded. A finished poll vote uses
     * COMPLETE_ITEM.
     */
    public enum RefreshType {
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM, DEAL_EXPIRED, DEAL_SOLD_OUT, REFRESH_LIKE_COMMENT_COUNT,
    }

    /**
     * Casts every element to NewsFeedItem, so the list must hold only feed items. Cards with null
     * content are skipped.
     */
    private void setAllSongPause(List<Response> list) {
        for (int i = 0; i < list.size(); i++) {
            NewsFeedItemContent content = ((NewsFeedItem) list.get(i)).getContent();
            if (content != null) {
                content.setPlaying(false);
                content.setRunningMediaState(false);
            }
        }
    }

    /**
     * The chosen option id must already be set on the content before this runs. A wait dialog
     * stays up across both calls, the vote and then feed completion, and every exit after a
     * failure dismisses it.
     */
    private void requestPollsVote(final NewsFeedItem item) {

        final long choosenPollOptionId = item.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(choosenPollOptionId, AppSession.getInstance().getMainUser().getId(), item,
                new OnResultListener<Response>() {

                    @Override
                    public void onResult(Response result) {

                        // If the fragment is gone, this returns before the wait dialog is
                        // dismissed.
                        if (!isAlive())
                            return;
                        if (!result.isSuccess()) {
                            dismissProgressDialog();
                            getBaseActivity().showResponseError(result);
                            return;
                        }
                        // The cast relies on a successful vote response being a PollsOption.
                        PollsOption pollsOption = (PollsOption) result;
                        HashMap<Object, Object> hashMap = new HashMap<>();
                        // Maps the server's option ids to percentages, then copies them onto the
                        // matching local options. Example: the server returns A=60 and B=40; local
                        // options A, B and C become A=60 and B=40, with C unchanged.
                        for (int i = 0; i < pollsOption.getOptions().size(); i++) {
                            hashMap.put(((PollsOptionContent) pollsOption.getOptions().get(i)).get_id(), ((PollsOptionContent) pollsOption.getOptions().get(i)).getPercentage());
                        }

                        for (int i = 0; i < item.getContent().getOptions().size(); i++) {
                            if (hashMap.containsKey(((PollsOptionContent) item.getContent().getOptions().get(i)).get_id())) {
                                ((PollsOptionContent) item.getContent().getOptions().get(i)).setPercentage((Integer) hashMap.get(((PollsOptionContent) item.getContent().getOptions().get(i)).get_id()));
                            }
                        }

                        final MainUser user = AppSession.getInstance().getMainUser();
                        // Marks the card as unlocked locally before the completion call. If that
                        // call fails, the unlock is kept.
                        user.addUnlockedContent(String.valueOf(item.getId()));
                        RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {
                                if (!response.isSuccess()) {
                                    dismissProgressDialog();
                                    showResponseError(response);
                                    return;
                                }

                                FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
                                // The completion response carries the user's updated attempt
                                // count, which is saved back into the session.
                                user.setUser_attempts(feedCompletionResponse.getUser_attempts());
                                AppSession.getInstance().setMainUser(user);

                                AppDelegate.getInstance().getGoogleAnalyticsProvider()
                                        .sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL,
                                                item.getContent().getTitle(),
                                                GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);

                                // Saves the chosen option under the current user id and item id,
                                // so the choice can be read back later.
                                ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), choosenPollOptionId);
                                dismissProgressDialog();
                                // COMPLETE_ITEM reloads the card with its new results after the
                                // vote.
                                refreshSingleFeedCard(item.getId(), RefreshType.COMPLETE_ITEM);
                            }
                        });
                    }
                });
    }

    /**
     * Steps run in order: coins for non-guests, analytics, URL choice, then a branch.
     * Live-commenting cards go to the discussion screen, VR cards send engagement events, and all
     * others open the player unless a launch already happened in the last second.
     */
    private void playVideo(final NewsFeedItem item) {
        hasVideoPlayed = false;
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "", false, false, 6);
        }
        String url;
        AppUtils.attachAmplitudeAnalyticsVideo(item);
        // Discussion cards prefer a non-blank live video chat URL; every other card type uses the
        // content URL.
        if (item.getType().toLowerCase().equals("discussion")) {
            if (!StringUtils.isBlank(item.getContent().getLive_video_chat_url())) {
                url = item.getContent().getLive_video_chat_url();
            } else {
                url = item.getContent().getUrl();
            }
        } else {
            url = item.getContent().getUrl();
        }
        // This branch runs after coins were already rewarded, so live-commenting cards still earn
        // watch coins.
        if (item.getContent().isLive_commentingEnable()) {
            openDiscussion(item, false);
            return;
        }

        if (item.getContent().isVREnabled()) {

            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START,
                    item.getMeta_tags().getLableValue("V_" + item.getContent().getId()));
            AppUtils.sendEngagedevent(mActivity, null, item);

            AppDelegate.getInstance().getObvomexClient();
            item.getContent().isEnable_live_streaming();
        } else if (!isVideoPlayerAlreadyOpen) {
            // Debounce: the flag is cleared 1000 ms later, so a second tap 300 ms after the first
            // does nothing, while a tap at 1200 ms opens the player again.
            isVideoPlayerAlreadyOpen = true;
            videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);

            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(item, mActivity, this);
        }
    }

    /**
     * Dispatches on the content action, ignoring case. "link" and "photo" share one rule: with no
     * filter for the card type, or a filter that locks photos to content, the URL opens through
     * openLink; otherwise the image opens full screen. "video" rewards coins and then opens the
     * URL. Any other action does nothing.
     */
    private void playVideoSocial(final NewsFeedItem item) {
        FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
        if (item.getContent().getAction().equalsIgnoreCase("link")) {
            if (filter == null || filter.isLockPhotoToContent()) {
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    // openLink runs only when the URL is not blank and the client has coin-earning
                    // settings. Its fourth argument is the inverse of open_externally_on_android.
                    openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Child card type 1 shows the card's own image; any other child type uses the
                // large discussion photo URL.
                if (item.getContent().getChild_card_type() == 1) {
                    intent.setData(Uri.parse(item.getContent().getCard_image()));
                } else {
                    intent.setData(Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                }
                startActivity(intent);
            }
        } else if (item.getContent().getAction().equalsIgnoreCase("video")) {
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                // Coins are rewarded only when coin-earning settings exist, but the link opens
                // either way once the URL is not blank.
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), item.getContent().getAction(), false, false, 6);
                }
                openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
            }
        } else if (item.getContent().getAction().equalsIgnoreCase("photo")) {
            if (filter == null || filter.isLockPhotoToContent()) {
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Same image choice as the link branch: child type 1 uses card_image, any other
                // type uses the large photo URL.
                if (item.getContent().getChild_card_type() == 1) {
                    intent.setData(Uri.parse(item.getContent().getCard_image()));
                } else {
                    intent.setData(Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                }
                startActivity(intent);
            }
        }
    }

}
