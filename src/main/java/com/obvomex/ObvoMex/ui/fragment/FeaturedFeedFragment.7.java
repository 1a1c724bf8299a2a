/*
 * Drives a searchable featured feed list through a NewsFeedAdapter and keeps its inline audio
 * cards in step with a shared AudioPlayerInterface. It also grants coins for content views, with
 * daily and time-based limits, and builds the list header. Submitting a search clears the adapter,
 * stops feed audio and asks for fresh feed details. Player callbacks locate the playing item by
 * adapter position, change the flags on its content and then refresh the list on the UI thread.
 * currentPlayingSongIndex, songTotalDuration and audioPlayerInterface are shared by all the audio
 * callbacks, and getCurrentAAPPlayingSong has to register this fragment with the player before any
 * of those callbacks arrive.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.List;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    /**
     * Feed settings read by getHeaderView; when this is null the CTA button row is hidden.
     */
    private FeaturedFeeds mFeaturedFeed;
    private View mLoaderView;

    private RoundProgress roundProgress;
    private NewsFeedAdapter adapter;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private String searchQuery;
    private boolean isSearched;
    private ImageView imgHeroImage, imgOverlayImage;
    private FeaturedFeedActivity featuredFeedActivity;
    private View newsFeedHeaderLayout;

    private TextView tvNoContentIfHeaderShown;


    private long songTotalDuration;
    /**
     * CTA buttons for the header. The row is built only when this list is non-empty and the feed
     * enables CTA buttons.
     */
    private List<CTAButtonBean> list;
    /**
     * Pixel width set in getHeaderView from 270dp on tablets or 154dp on phones.
     */
    private float slidingCtaButtonWidth;
    // class variable for audio player CallBack changes
    private AudioPlayerInterface audioPlayerInterface;
    private NewsFeedItem currentPlayingSong;
    /**
     * Adapter position of the item whose audio is playing. Every adapter access goes through
     * isInvalidIndex first, and the value is set to -1 when the playing item cannot be located.
     */
    private int currentPlayingSongIndex;
    /**
     * Last played time reported by the player, divided by 100 so it matches the scale of
     * songTotalDuration.
     */
    private long currentSongDuration;

    private View news_feed_list_header_bg_view;

    /**
     * Skipped when there is no main user or the user is a guest. Products and articles are each
     * capped at 2 rewards per day, counted in SharedPref against the stored date. Without
     * payPerInteraction, a video (or a socialitem with a video subType) is rewarded only when the
     * time check against the last video reward passes. Any other source goes straight to the
     * server increment.
     */
    private void rewardCoins(double coinAmount, int contentId, String source, String subType, boolean payPerInteraction, boolean isAftyCard, int buID) {

        if (AppSession.getInstance().getMainUser() == null) return;
        if (AppSession.getInstance().getMainUser().isGuest()) return;

        String today = DateUtils.getTodayDate();
        boolean pass = false;

        if (source.toLowerCase().equals("product") || source.toLowerCase().equals("article")) {

            // The counters only mean anything for the stored date, so a missing or older date
            // sends the code to the reset branch.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && today.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                //if we have current date set as today
                //we check how many times we get reward

                if (source.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2
                        || source.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {

                    pass = false;
                } else {
                    pass = true;
                }
            } else {
                // if current date is null or current date is not null and current date  is not equal to to day date
                // so we reset all values
                pass = true;
                // After this reset the pass block below counts the current reward, so the first
                // product of a new day leaves productCount at 1.
                SharedPref.getInstance(getActivity()).setCurrentDate(today);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }

            // Example: the articles viewed today give counts 0→1 and then 1→2; on the third, the
            // check above sees count 2, pass stays false and the method returns before CoinManager
            // is called.
            if (pass) {

                if (source.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {

                    SharedPref.getInstance(getActivity()).setProductCount((SharedPref.getInstance(getActivity()).getProductCount() + 1));

                } else if (source.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount((SharedPref.getInstance(getActivity()).getArticleCount() + 1));
                }
            } else {
                return;
            }
        } else {
            // Pay-per-interaction rewards skip the video time gate completely.
            if (!payPerInteraction) {

                if (source.toLowerCase().equals("video")
                        || (source.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {

                    if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                        return;
                    }
                    // The time is stored before the server call, so the wait between video rewards
                    // restarts even when that call fails.
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                }
            }
        }

        CoinManager.incrementUserBalanceAsync(coinAmount, contentId, isAftyCard, buID, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The result can arrive after the fragment has gone, so nothing touches the UI
                // unless it is still alive. Success needs no handling here.
                if (!isAlive())
                    return;
                if (!result.isSuccess()) {
                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });

    }


    /**
     * Handles a submitted search and returns true to mark it handled. For a search started outside
     * this screen, it first expands the search view, fills in the text and clears the pref flag so
     * this happens only once. It then empties the list, stops feed audio and drops the pagination
     * and page info, so the results start fresh, before sending the request.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        isSearched = true;
        if (ObvomexPrefs.getAppPrefs(getActivity()).isFromOutsideSearch()) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(query, false);
            ObvomexPrefs.getAppPrefs(getActivity()).removeKeyIsFromOutsideSearch();
        }
        searchView.clearFocus();
        if (adapter != null) {
            adapter.clear();

            killFeedAudioPlayer();
            adapter.setPagination(null);
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }
        searchQuery = query;

        // The loader is shown only while the fragment is alive; the request is sent in either
        // case.
        if (isAlive())
            mLoaderView.setVisibility(View.VISIBLE);

        requestFeaturedFeedsDetails(query, false);
        return true;
    }

    /**
     * Only records the text; returning false leaves SearchView its default handling. No request is
     * made until submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        return false;
    }

    /**
     * Branches on the content action. For link and photo, a missing filter for the card type or a
     * filter that locks photos to content opens the content URL, inside the app unless
     * open_externally_on_android is set. Otherwise the image viewer opens. A video action opens
     * its URL.
     */
    private void playVideoSocial(NewsFeedItem newsFeedItem) {

        FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());

        String openlink = newsFeedItem.getContent().getAction();
        if (openlink.equalsIgnoreCase("link")) {


            if (feedFilter == null || feedFilter.isLockPhotoToContent()) {

                if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                    // When coin settings are missing, the method returns and the link is not
                    // opened.
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() == null) return;
                    openLink(
                            getBaseActivity(),
                            newsFeedItem.getContent().getUrl(),
                            !newsFeedItem.getContent().isOpen_externally_on_android(),
                            true);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Child card type 1 shows the card's own image; any other type shows the large
                // discussion image.
                intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        } else if (openlink.equalsIgnoreCase("video")) {

            if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {


                    rewardCoins(
                            AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),
                            newsFeedItem.getType(),
                            newsFeedItem.getContent().getAction(), false, false, 6);

                }

                // The video opens whether or not coin settings exist; those settings only decide
                // the reward above.
                openLink(
                        getBaseActivity(),
                        newsFeedItem.getContent().getUrl(),
                        !newsFeedItem.getContent().isOpen_externally_on_android(),
                        true);
            }
        } else if (openlink.equalsIgnoreCase("photo")) {


            if (feedFilter == null || feedFilter.isLockPhotoToContent()) {

                if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() == null) return;
                    openLink(getBaseActivity(), newsFeedItem.getContent().getUrl(),
                            !newsFeedItem.getContent().isOpen_externally_on_android(),
                            true);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        }
    }

    /**
     * Records a SKU as purchased only when the purchased map already exists. A duplicate key keeps
     * the existing CustomSku entry.
     */
    private void addPurchasedProductInPurchasedList(String skus) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> hashMapPurchased = InAppItemsBean.getInstance().getPurchasedItems();
            if (!hashMapPurchased.containsKey(skus)) {
                hashMapPurchased.put(skus, new CustomSku(skus));
            }
        }
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * Indexes the fetched SKUs by id so each feed item needs one map lookup; a later entry with
     * the same SKU replaces an earlier one. Only items that have a product id and are not
     * purchased get SKU details. Every adapter item is cast to NewsFeedItem.
     */
    private void updateNewsFeedItems(List<CustomSku> mList) {
        if (mList == null) {
            return;
        }
        final HashMap<String, CustomSku> skuHashMap = new HashMap<>();
        for (CustomSku customSku : mList) {
            skuHashMap.put(customSku.getSku(), customSku);
        }
        for (Response feedItem : adapter.getAllItems()) {
            NewsFeedItem newsFeedItem = (NewsFeedItem) feedItem;
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && !newsFeedItem.isPurchased()) {
                if (skuHashMap.containsKey(newsFeedItem.getProductId()))
                    newsFeedItem.setSku(skuHashMap.get(newsFeedItem.getProductId()));
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Dismissing the progress is handled the same way as a resume of the current song.
     */
    @Override
    public void onDissmissProgress() {
        onSongResume();

    }

    /**
     * The duration is divided by 100, so 185000 becomes 1850, the same scale seekPositionChange
     * uses. It is stored even when the index is invalid, so onSongChangeProgress can apply it
     * later.
     */
    @Override
    public void onPreparedAudio(Audio currentAudio, int duration) {

        songTotalDuration = duration / 100;
        if (isInvalidIndex()) {
            return;
        }
        adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);
    }


    /**
     * Ignored unless the player is on the card screen type. Clears the old item's playing flag,
     * resets every item, finds the new item in the player's original playlist by position and
     * takes its adapter position. The item is marked as playing only if the player is actually
     * playing. Any exception during the lookup leaves no current song, with the index at -1.
     */
    @Override
    public void onPlayingNextSong(int position) {

        if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
            return;
        }
        if (currentPlayingSongIndex != -1) {
            // A stale index past the end of the list stops the update, and the list is not
            // refreshed.
            if (currentPlayingSongIndex > adapter.getCount() - 1) {
                return;
            }
            adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
        }


        try {
            setAllSongPause((List<Response>) (List<?>) adapter.getAllItems());
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(position);
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(audioPlayerInterface.isPlaying());
            adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);
            // The progress ring starts again from zero for the new track.
            roundProgress.setProgress(0);
        } catch (Exception e) {
            currentPlayingSong = null;
            currentPlayingSongIndex = -1;
        }


        // Adapter notifications must run on the main thread, so the refresh is posted with
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only when AAP is enabled and the player has started with a current audio. It replays
     * onPlayingNextSong for the current position to mark the playing card again.
     */
    public void refreshSong() {

        if (Constants.IS_AAP_ENABLED) {

            if (audioPlayerInterface == null) {
                return;
            }

            if (audioPlayerInterface.isStarted()) {
                if (audioPlayerInterface.getCurrentAudio() == null) {
                    return;
                }
                onPlayingNextSong(audioPlayerInterface.getCurrentAudio().getPosition());
            }
        }

    }

    /**
     * True for negative indexes or any index at or past the item count. Example: with 5 items,
     * index 5 is invalid, and with an empty adapter every index is invalid.
     */
    private boolean isInvalidIndex() {
        return ((currentPlayingSongIndex > adapter.getCount() - 1) || (currentPlayingSongIndex < 0));
    }

    @Override
    public void onSongResume() {

        // Both this and onSongPause change only the playing flag of the current card; the
        // running-media state stays as it is.
        if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
            return;
        }
        if (isInvalidIndex()) {
            return;
        }
        adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSongPause() {
        if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
            return;
        }
        if (isInvalidIndex()) {
            return;
        }
        adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);


        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTimeChange(long timePlayed) {
        seekPositionChange(timePlayed);
    }

    /**
     * Scales the played time by 100, so 4200 becomes 42. If the item has no max time yet, it uses
     * the player's paused-song total duration on the same scale. Only that item's view is redrawn,
     * not the whole list.
     */
    private void seekPositionChange(long timePlayed) {
        if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
            return;
        }
        if (isInvalidIndex()) {
            return;
        }

        final NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);

        currentSongDuration = (timePlayed / 100);


        if (item.getContent().getProgressMaxTime() == 0) {
            item.getContent().setProgressMaxTime(audioPlayerInterface.getPausedSongTotalDuration() / 100);
        }
        item.getContent().setProgressTimeChanged(currentSongDuration);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshChild(item);
            }
        });

    }

    /**
     * Runs only when the AAP setting exists and is enabled. It registers this fragment as a player
     * callback before looking for the current item, so the callbacks stay registered even if the
     * item is not in this list. Any failure, such as a missing current audio, is logged and clears
     * currentPlayingSong.
     */
    public void getCurrentAAPPlayingSong() {
        try {
            AapSetting aapSetting = AppUtils.getAapSetting();

            if (aapSetting == null) {
                return;
            }

            if (!aapSetting.is_aap_enable()) {
                return;
            }
            audioPlayerInterface = AudioPlayerInterface.getInstance(getActivity().getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            if (isInvalidIndex()) {
                return;
            }
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);


            try {
                setAllSongPause((List<Response>) (List<?>) adapter.getAllItems());
                // On any other screen type the flags have just been cleared and the method returns
                // before notifying the adapter.
                if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
                    return;
                }

                if (audioPlayerInterface.isPlaying()) {
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
                }
                adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);
                // Brings the card's progress to the player's paused position.
                seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());

            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            adapter.notifyDataSetChanged();


        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
            currentPlayingSong = null;

        }
    }

    /**
     * Clears the playing and running-media flags on every item so that at most one card shows as
     * active. Every element is cast to NewsFeedItem.
     */
    private void setAllSongPause(List<Response> arrayList) {
        for (int x = 0; x < arrayList.size(); x++) {
            NewsFeedItemContent newsFeedItemContent = ((NewsFeedItem) arrayList.get(x)).getContent();
            newsFeedItemContent.setPlaying(false);
            newsFeedItemContent.setRunningMediaState(false);
        }
    }

    /**
     * Applies the last prepared duration to the current card.
     */
    @Override
    public void onSongChangeProgress(View view) {
        if (isInvalidIndex()) {
            return;
        }
        adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);
    }

    /**
     * Inflates the list header and sets the CTA button width. The header background is shown only
     * while the activity's tab host has a visible tab layout. The CTA row is hidden, through
     * mLoaderView, when there is no feed, the feed disables CTA buttons, or the button list is
     * null or empty, so mLoaderView must already be set when this runs.
     */
    private View getHeaderView() {
        View header = View.inflate(getActivity(), R.layout.fragment_newsfeed_header, null);

        newsFeedHeaderLayout = header.findViewById(R.id.frag_newsfeed_header_layout);

        news_feed_list_header_bg_view = header.findViewById(R.id.item_news_feed_headerView);
        if (AppUtils.isTablet(getContext())) {
            slidingCtaButtonWidth = AppUtils.convertDpToPixelTop(270, getContext());
        } else {
            slidingCtaButtonWidth = AppUtils.convertDpToPixelTop(154, getContext());
        }

        if (this.featuredFeedActivity != null && this.featuredFeedActivity.getTabHostFragment() != null && this.featuredFeedActivity.getTabHostFragment().tabLayout != null
                && this.featuredFeedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE
        ) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);

        }

        imgHeroImage = (ImageView) header.findViewById(R.id.imgHeroImage);

        imgOverlayImage = (ImageView) header.findViewById(R.id.img_overlay);

        tvNoContentIfHeaderShown = (TextView) header.findViewById(R.id.tvNoContent_headerView);

        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));


        if (this.mFeaturedFeed == null || !this.mFeaturedFeed.isEnable_cta_buttons_on_app() || this.list == null || this.list.isEmpty()) {
            mLoaderView.findViewById(R.id.ll_cta).setVisibility(View.GONE);
        } else {
            inflateCTAButtonInHeader(header);
        }


        return header;
    }

}
