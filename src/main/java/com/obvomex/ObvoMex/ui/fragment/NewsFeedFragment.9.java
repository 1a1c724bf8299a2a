/*
 * Drives a feed list of cards whose items can hold live chats, audio tracks, coin or VIP locked
 * content and in-app products, and keeps each card's state in step with server replies, the
 * billing data and a shared audio player. Live chat taps run a status check on a background thread
 * and end in one of three places: opening the discussion, ending the chat, or an end-of-chat
 * dialog whose "ok" opens the discussion for mChatItem. Audio player callbacks move the
 * currentPlayingSongIndex/currentPlayingSong pair and flip each card's playing and progress flags.
 * Seek updates repaint only the matching visible card through refreshChild rather than rebinding
 * the whole list.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for its own views, the search box, the drawer, billing, the audio player,
 * adapter item clicks and its dialogs, so all of those callbacks land on this one instance and
 * share the fields below.
 */
public class NewsFeedFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener,
        FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    private RecyclerView listView;
    private NewsFeedAdapterFeed adapter;

    /**
     * Adapter position of the card tied to the playing track; -1 marks that no card matches, and
     * isInvalidIndex guards each use.
     */
    private int currentPlayingSongIndex;
    private NewsFeedItem currentPlayingSong;

    private Activity mActivity;
    /**
     * Track length divided by 100, the same scale applied to seek positions, so the card's
     * progress max and progress value can be compared directly.
     */
    private long songTotalDuration;
    private AudioPlayerInterface audioPlayerInterface;
    private RoundProgress roundProgress;
    /**
     * Feed item that the end-of-chat dialog refers to; every path that shows that dialog sets it
     * first, because onDialogAction reads it later.
     */
    private NewsFeedItem mChatItem;

    /**
     * Decides what a live chat tap does. If a chat exists and is flagged live, the server is asked
     * for the real status off the main thread. If the server says live, the owner ends the chat
     * and anyone else opens the discussion; if not, the card is updated and the end dialog shown.
     * A chat flagged not live goes straight to the end dialog, and an item without a chat opens
     * the discussion directly.
     */
    private void checkStatusForLiveChat(final NewsFeedItem item) {
        if (item.getContent().isLive_chat_created()) {
            if (item.getContent().isStatus()) {
                showProgressDialog(R.string.dialog_msg_wait);
                // The status request blocks, so it runs on a plain thread; each exit path must
                // dismiss the progress dialog shown just above.
                final Thread rec = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        OAuthAccessToken accessToken = ObvoMexOAuthManager
                                .getAccessToken();

                        if (accessToken == null) {
                            dismissProgressDialog();
                            showWarningDialog(getString(R.string.warning_access_token));
                            return;
                        }

                        Response response = RestContext
                                .checkLiveChatStatus(accessToken.getAccessToken(),
                                        item.getContent().getId() + "");
                        if (!response.isSuccess()) {
                            dismissProgressDialog();
                            if (item.getContent().isLiveVideoChat())
                                showWarningDialog(getString(R.string.err_live_video_chat_status_unknown));
                            else
                                showWarningDialog(getString(R.string.err_live_chat_status_unknown));
                            return;
                        }
                        LiveChatStatusResponse statusResponse = (LiveChatStatusResponse) response;
                        if (statusResponse != null) {

                            boolean status = statusResponse.getStatus();
                            if (status) {
                                // getGroup returns null once the fragment is no longer alive, and
                                // that null is passed on to isSameUser.
                                if (AppUtils.isSameUser(getGroup(item))) {
                                    // endChat dismisses the progress dialog itself
                                    endChat(item);
                                    return;
                                } else {

                                    // The static commentClicked flag suppresses opening the
                                    // discussion, so the same chat is not opened twice.
                                    if (!commentClicked)
                                        openDiscussion(item, status);
                                }

                            } else {

                                // The server reports the chat is over, so the local item takes the
                                // server's title and a false status; a later tap then takes the
                                // local not-live branch without another request.
                                mChatItem = item;
                                item.getContent().setTitle(statusResponse.getTitle());
                                item.getContent().setStatus(false);

                                // The item is changed on the worker thread, but the adapter may
                                // only be notified on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                if (item.getContent().isLiveVideoChat()) {
                                    showDialog(getString(R.string.msg_live_video_chat_end));
                                } else
                                    showDialog(getString(R.string.msg_live_chat_end));
                            }
                        }
                        dismissProgressDialog();
                    }
                });
                rec.start();


            } else {
                // Local state already says the chat ended, so no request is made; mChatItem is set
                // so that "ok" in the dialog opens this item's discussion.
                mChatItem = item;
                if (item.getContent().isLiveVideoChat()) {
                    if (mActivity != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    showDialog(getString(R.string.msg_live_video_chat_end));
                } else
                    showDialog(getString(R.string.msg_live_chat_end));
            }
        } else {
            if (!commentClicked)
                openDiscussion(item, false);
        }

    }

    /**
     * Returns null when the fragment is not alive, so callers must tolerate a missing group.
     */
    private Group getGroup(NewsFeedItem item) {
        if (isAlive()) {
            return getBaseActivity().getGroup(item, this);
        }
        return null;
    }

    /**
     * Sends the end-chat request for the owner's live chat on a worker thread. On success it marks
     * the item as ended and generated from the app, then calls checkStatusForLiveChat again. With
     * status now false, that call takes the local not-live branch and shows the end dialog, so the
     * owner sees the same confirmation as other users.
     */
    private void endChat(final NewsFeedItem item) {

        final Thread rec = new Thread(new Runnable() {

            @Override
            public void run() {

                OAuthAccessToken accessToken = ObvoMexOAuthManager
                        .getAccessToken();

                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                // The last argument is 5 for a live video chat and 4 otherwise; the other
                // arguments are fixed values.
                Response response = RestContext.endChat(
                        accessToken.getAccessToken(), "0", item.getContent()
                                .getId() + "", false, false, false, false, false, false, 0, -1, item.getContent().isLiveVideoChat() ? 5 : 4);

                // Both paths dismiss the progress dialog that checkStatusForLiveChat left open
                // before handing over to this method.
                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }
                dismissProgressDialog();
                item.getContent().setStatus(false);
                item.getContent().setIsGeneratedFromApp(true);
                checkStatusForLiveChat(item);

            }
        });
        rec.start();


    }

    /**
     * Builds a two-button dialog whose action tags "cancel" and "ok" are the exact strings
     * onDialogAction compares, with this fragment as the listener.
     */
    private void showDialog(String message) {

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                getString(R.string.client_name), message,
                "ButtonDialogFragment");
        builder.addButton("cancel",
                getString(R.string.cancel_btn_text));
        builder.addButton("ok",
                getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    @Override
    public void onDialogAction(String mDialogTag, String action) {
        // Blank and "cancel" actions do nothing; any tag other than "ok" is ignored too.
        if (StringUtils.isBlank(action))
            return;
        if (action.equals("cancel"))
            return;

        if (action.equals("ok")) {

            //GoogleAnalyticsUtil sending event

            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, mChatItem);
            // The analytics and engagement events are sent before the discussion opens, so they
            // are recorded even when commentClicked blocks the open.
            AppUtils.sendEngagedevent(getActivity(), null, mChatItem);
            if (!commentClicked)
                openDiscussion(mChatItem, false);
        }
    }

    /**
     * For checking if the user has access to view the feed
     *
     * @param item Feed.
     * @return true if user has access to view the feed. false otherwise.
     */
    private boolean userHasAccess(final FeaturedFeeds item) {
        if (item == null) return false;

        // Guests are stopped from age- or gender-restricted items first, whatever the unlock type;
        // the result is whatever the guest check returns.
        if (AppSession.getInstance().getMainUser().isGuest()
                && item.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        }

        // Every locked unlock type returns false, so the caller does not open the feed; the popup
        // or unlock flow shown here takes over instead. Only types outside this switch count as
        // accessible. Each popup appears only when the guest check passes.
        switch (item.getUnlockType()) {
            case 4:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // Unlike types 2 and 8, this popup gets the item's bundle as extras.
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .withExtras(item.toBundle())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            // Types 1 and 3 both start the coin-card unlock with an access bean built from the
            // item.
            case 1:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                }
                return false;

            case 3:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                }
                return false;

            case 2:
            case 8:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            default:
                return true;
        }

    }

    /**
     * When the user has some coins to unlock the feed.
     *
     * @param feed Feed
     */
    private void requestUnlockCard(final FeaturedFeeds feed) {
        // Spends the item's coin cost through an async callback, then records the unlock locally
        // before telling the server, so the session reflects the unlock at once. The server
        // request's result is not checked here.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(feed.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        // The callback may arrive after the fragment is gone, so it stops before
                        // touching dialogs or the session.
                        if (!isAlive()) return;
                        dismissProgressDialog();
                        if (!result.isSuccess()) {
                            showResponseError(result);
                            return;
                        }
                        MainUser user = AppSession.getInstance().getMainUser();
                        user.addUnlockedContent(String.valueOf(feed.get_id()));

                        // Updating server with unlocked feeds. (making api calls)
                        APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                        requestBuilder.setPathIds(user.getId(), feed.get_id());
                        APIRequest request = requestBuilder.build();
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);
                    }
                });
    }

    @Override
    public void onSongChangeProgress(View v) {
        // Copies the scaled total duration onto the playing card so its progress ring gets a max
        // before position updates start.
        if (isInvalidIndex()) return;
        NewsFeedItem item = (NewsFeedItem) adapter.getItem(currentPlayingSongIndex);
        if (item != null && item.getContent() != null)
            item.getContent().setProgressMaxTime(songTotalDuration);
    }

    /**
     * Adding purchased product in the InAppItemsBean.getPurchasedItems
     *
     * @param sku Product sku
     */
    private void addPurchasedProductInPurchasedList(String sku) {

        // Does nothing when the purchased map has not been loaded, and never replaces an entry
        // that is already there, so existing CustomSku data is kept.
        if (InAppItemsBean.getInstance().getPurchasedItems() == null)
            return;

        HashMap<String, CustomSku> skuDetails = InAppItemsBean.getInstance().getPurchasedItems();
        if (skuDetails.containsKey(sku)) return;
        CustomSku cSku = new CustomSku(sku);
        skuDetails.put(sku, cSku);
    }

    /**
     * Updating CustomSku in the NewsFeedItem
     *
     * @param skuDetails ProductDetails List fetched from the billing library
     */
    private void updateNewsFeedItems(List<CustomSku> skuDetails) {

        //checking if the skuList is not null
        if (skuDetails == null) return;

        //updating product details on inapp feeds
        HashMap<String, CustomSku> listWithSkuAsKeys = new HashMap<>();
        for (CustomSku product : skuDetails) {
            listWithSkuAsKeys.put(product.getSku(), product);
        }
        List<Response> list = adapter.getAllItems();
        for (Response anItemsList : list) {
            // Every adapter item is cast to NewsFeedItem, so this assumes the list holds only feed
            // items.
            NewsFeedItem item = (NewsFeedItem) anItemsList;
            if (!TextUtils.isEmpty(item.getProductId())) {
                // Only items with a product id that are not yet purchased receive product details;
                // purchased cards keep what they had.
                if (!item.isPurchased() &&
                        listWithSkuAsKeys.containsKey(item.getProductId())) {
                    CustomSku product =
                            listWithSkuAsKeys.get(item.getProductId());
                    item.setSku(product);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * If the api call to fetch products fails
     */
    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    @Override
    public void onDissmissProgress() {
        // Re-marks the current card as playing once a progress dialog is closed.
        onSongResume();
    }

    @Override
    public void onPreparedAudio(Audio audio, int duration) {

        // Scaled by 100 to match seekPositionChange, e.g. a duration of 183000 gives a max of
        // 1830, and a later currentMillis of 91500 gives 915, half the ring.
        songTotalDuration = duration / 100;
        if (currentPlayingSongIndex > (adapter.getItemCount() - 1))
            return;
        adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);
    }

    @Override
    public void onPlayingNextSong(int endPos) {

        // Card state is only followed when the player's screen type is CARD; in any other mode
        // every card is shown paused.
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {

            try {
                if (currentPlayingSongIndex != -1) {
                    if (isInvalidIndex()) return;
                    // The old card is cleared before the index moves, so two cards never show as
                    // playing.
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
                }
                setAllSongPause(adapter.getAllItems());
                // The new track is looked up by position in the player's original playlist and
                // then mapped to this adapter's position, since the two lists can differ in order
                // or length.
                currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist()
                        .get(endPos);
                currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);

                if (audioPlayerInterface.isPlaying())
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);

                adapter.getItem(currentPlayingSongIndex)
                        .getContent().setRunningMediaState(true);
                // The shared progress view restarts from zero for the new track.
                roundProgress.setProgress(0.0);
            } catch (Exception e) {
                currentPlayingSong = null;
                currentPlayingSongIndex = -1;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            setAllSongPause(adapter.getAllItems());
        }
    }

    /**
     * Re-syncs the cards with the player through the next-song path, using the current audio's
     * playlist position; it does nothing unless the feature constant is on and the player has
     * started with an audio loaded.
     */
    public void refreshSong() {
        if (Constants.IS_AAP_ENABLED) {
            if (audioPlayerInterface != null &&
                    audioPlayerInterface.isStarted() &&
                    audioPlayerInterface.getCurrentAudio() != null) {
                onPlayingNextSong(audioPlayerInterface.getCurrentAudio().getPosition());
            }
        }
    }

    @Override
    public void onSongResume() {

        // Resume and pause only flip the current card's playing flag and redraw; they do not move
        // the index.
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            if (isInvalidIndex()) return;
            adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onSongPause() {

        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {

            if (isInvalidIndex()) return;
            adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onTimeChange(long currentMillis) {
        seekPositionChange(currentMillis);
    }

    /**
     * Stores the position on the playing card, scaled by 100 like the max. If the prepared
     * callback has not set a max yet (it is still 0), the paused song's total duration scaled the
     * same way is used instead. The repaint then goes to refreshChild on the UI thread, so only
     * one visible card is touched.
     */
    private void seekPositionChange(long currentMillis) {

        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {

            if (isInvalidIndex()) return;

            final NewsFeedItem item = (NewsFeedItem) adapter.getItem(currentPlayingSongIndex);
            item.getContent().setProgressTimeChanged(currentMillis / 100);

            if (item.getContent().getProgressMaxTime() == 0)
                item.getContent().setProgressMaxTime(audioPlayerInterface.getPausedSongTotalDuration() / 100);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    refreshChild(item);

                }

            });
        }
    }

    /*AAP related work start*/
    public void getCurrentAAPPlayingSong() {
        try {


            if (AppUtils.getAapSetting() == null) return;

            if (!AppUtils.getAapSetting().is_aap_enable()) return;

            // Registers this fragment with the shared player before reading its state, so later
            // callbacks reach the list even if restoring the current song fails below.
            audioPlayerInterface = AudioPlayerInterface.getInstance(mActivity.getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            // Throws if no audio is loaded or the playlist entry is not a feed item; the outer
            // catch then clears currentPlayingSong.
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist()
                    .get(audioPlayerInterface.getCurrentAudio().getPosition());
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);


            if (isInvalidIndex()) return;

            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            try {
                setAllSongPause(adapter.getAllItems());
                // Outside CARD mode every card stays paused and the method returns early, skipping
                // the final notify.
                if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
                    return;
                }

                if (audioPlayerInterface.isPlaying())
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
                adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);


                // Pushes the player's current position through the normal seek path so the ring
                // matches the player right away.
                seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
            } catch (Exception e) {

            }
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            currentPlayingSong = null;
        }
    }

    /**
     * Finds the given item among the visible rows by id and updates its play/pause icon and
     * progress ring in place. It then requests a layout for that row and notifies the adapter. The
     * loop stops at the first match.
     */
    private void refreshChild(NewsFeedItem item) {

        if (null == item) return;

        // Visible positions can only be read from a LinearLayoutManager; other layout managers
        // make this a no-op.
        if (listView.getLayoutManager() instanceof LinearLayoutManager) {
            int firstVisible = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            int lastVisible = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();
            NewsFeedItem responseItem;

            for (int pos = firstVisible; pos <= lastVisible; pos++) {
                try {

                    responseItem = (NewsFeedItem) adapter.getItem(pos);
                    if (responseItem == null) continue;
                    if (item.getId().equals(responseItem.getId())) {
                        // The item's refresh-images flag is cleared before the layout request that
                        // follows.
                        responseItem.setDoRefreshImages(false);
                        // Child views are indexed from the first visible row, e.g. first visible
                        // 12 and match at 14 gives child 2.
                        View view = listView.getChildAt(pos - firstVisible);
                        /* Update the play/pause icon of the visible card. */
                        try {
                            if (!item.getContent().isPlaying()) {
                                ((ImageView) view.findViewById(R.id.ivAudioPlayerState))
                                        .setImageResource(R.drawable.media_play_icon);
                            } else {
                                ((ImageView) view.findViewById(R.id.ivAudioPlayerState))
                                        .setImageResource(R.drawable.media_pause_icon);
                            }
                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }

                        try {

                            // A card in running-media state shows its stored progress; otherwise
                            // the ring shows the player's paused position.
                            if (item.getContent().isRunningMediaState()) {
                                RoundProgress progress = (RoundProgress) view.findViewById(R.id.blue_progress_bar);
                                progress.setMax(item.getContent().getProgressMaxTime());
                                progress.setProgress(item.getContent().getProgressTimeChanged());

                            } else if (audioPlayerInterface != null) {
                                RoundProgress progress = (RoundProgress) view.findViewById(R.id.blue_progress_bar);
                                progress.setMax(item.getContent().getProgressMaxTime());
                                progress.setProgress(audioPlayerInterface.getPausedSongCurrentDuration());
                            }
                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }

                        // invalidating recyclerView
                        ((LinearLayoutManager) listView.getLayoutManager()).findViewByPosition(pos).requestLayout();
                        adapter.notifyDataSet();
                        break;

                    }
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            }
        }
    }

    /**
     * Applies one kind of change to the visible card with the given feed id and redraws that row.
     * LIVE_CHAT_COMPLETE, DEAL_EXPIRED and DEAL_SOLD_OUT set a flag on the item, COMPLETE_ITEM
     * only redraws, and REFRESH_LIKE_COMMENT_COUNT updates the counts. flag records whether a
     * visible match was found.
     */
    private void refreshSingleFeedCard(String feedId, RefreshType refreshType) {
        if (null == feedId) return;
        boolean flag = false;

        if (listView.getLayoutManager() instanceof LinearLayoutManager) {
            int firstVisible = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            int lastVisible = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();


            for (int pos = firstVisible; pos <= lastVisible; pos++) {

                try {

                    NewsFeedItem responseItem = (NewsFeedItem) adapter.getItem(pos);
                    if (responseItem == null) continue;
                    if (feedId.equals(responseItem.getId())) {
                        flag = true;
                        View view = listView.getChildAt(pos - firstVisible);

                        switch (refreshType) {
                            case LIVE_CHAT_COMPLETE:
                                responseItem.getContent().setStatus(false);
                                break;
                            case COMPLETE_ITEM:
                                break;
                            case DEAL_EXPIRED:
                                responseItem.getContent().setDealExpired(true);
                                break;
                            case DEAL_SOLD_OUT:
                                responseItem.getContent().setIs_sold_out(true);
                                break;
                            case REFRESH_LIKE_COMMENT_COUNT:
                                updateLikeCommentCount(responseItem);
                                break;
                        }
                        // invalidating recyclerView
                        ((LinearLayoutManager) listView.getLayoutManager()).findViewByPosition(pos).requestLayout();

                        adapter.notifyDataSet();
                        break;
                    }
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            }
        }
        // When the card is not visible, or the layout manager is not linear, the item is looked up
        // by id and only updateLikeCommentCount runs, whatever refreshType was asked for.
        if (!flag && adapter != null) {
            updateLikeCommentCount(adapter.getItem(feedId));
        }
    }

    /**
     * Chooses which change refreshSingleFeedCard applies to the matched card before redrawing it.
     */
    public enum RefreshType {
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM,
        DEAL_EXPIRED,
        DEAL_SOLD_OUT,
        REFRESH_LIKE_COMMENT_COUNT
    }

    /**
     * Static, so one value is shared by every instance of this fragment; while true,
     * checkStatusForLiveChat and onDialogAction skip opening the discussion.
     */
    public static boolean commentClicked = false;
}
