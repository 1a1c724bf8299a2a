/*
 * Routes taps on feed cards in a featured feed screen to the right destination: a video or article
 * viewer, web view, audio player, image viewer, challenge screen or another feed screen.
 * onCardClicked first gates each card through userHasAccess and AppUtils.isAvailableToUser, then
 * dispatches on the lowercased card type, falling back to openFeedActivity. rewardCoins grants
 * coins for reading and listening, capping article and product rewards per day with SharedPref
 * counters before calling CoinManager. Download callbacks update the item's percent and
 * downloading flag, then updateDownloadingStatus redraws the one visible list row showing that
 * item. userHasAccess and unlockCoinCard handle locked feeds through dialogs and return false
 * whenever the user must act first.
 */
package com.obvomex.ObvoMex.ui.fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener,
        ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    /**
     * Only its visible rows are scanned and redrawn by updateDownloadingStatus. It is used there
     * without a null check, so it must be set before any download callback arrives.
     */
    private ListView listView;
    /**
     * When non-null and a card belongs to this feed's topic, openFeedActivity switches this host's
     * tab instead of launching a new screen.
     */
    private FeaturedFeedActivity featuredFeedActivity;
    private List<CTAButtonBean> list;
    /**
     * Topic id compared against cards through isOfSameFeedTopic to decide whether a card stays
     * inside this screen.
     */
    private int featuredFeedId;
    /**
     * Activity used for links, guest checks, warnings and error messages; the click and reward
     * paths use it without null checks.
     */
    private BaseActivity mBaseActivity;


    /**
     * Checks run in a fixed order: null card, access gate, availability, then type dispatch. Each
     * failing check ends the tap silently, apart from any dialog it showed itself. Types are
     * compared in lowercase, so "Video" and "VIDEO" take the same branch. getType() must be
     * non-null here, or toLowerCase throws.
     */
    private void onCardClicked(final NewsFeedItem item) {
        if (item == null) return;

        // userHasAccess may open an unlock or warning dialog and return false; navigation stops so
        // the card opens only after the user acts.
        if (!userHasAccess(item))
            return;

        if (!AppUtils.isAvailableToUser(getBaseActivity(), item))
            return;

        if (item.getType().toLowerCase().equals("video")) {
            playVideo(item);
        } else if (item.getType().toLowerCase().equals("article")) {
            // Articles with layout 1 open as a discussion, with false as the second argument. Any
            // other layout goes through openArticle, which chooses between URL, internal content
            // and the feed screen.
            if (item.getContent().getLayout() == 1) {
                openDiscussion(item, false);
            } else {

                openArticle(item);
            }
        } else if (item.getType().toLowerCase().equals("comic")) {
            // A URL takes precedence over internal content. Both paths grant read-article coins,
            // but only when the client has a coin_earned config. openLink receives the inverse of
            // the card's open-externally flag as its third argument.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {

                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
                }
                openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {


                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
                }
                ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "comic", item.getContent().getIc_title());
            } else {
                openFeedActivity(item);
            }
        } else if (item.getType().toLowerCase().equals("socialitem")) {
            // Social items open exactly like comics but never earn coins.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "socialitem", item.getContent().getIc_title());
            } else {
                openFeedActivity(item);
            }
        } else if (item.getType().toLowerCase().equals("product")) {
            // Products record a buy analytics event before opening, and earn no coins here.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                AppUtils.attachAmplitudeAnalyticsBuy(item);

                openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                AppUtils.attachAmplitudeAnalyticsBuy(item);

                ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "product", item.getContent().getIc_title());
            } else {
                openFeedActivity(item);
            }
        } else if (item.getType().toLowerCase().equals("audiotrack")) {
            // A track with a store URL opens that link and earns listen-to-song coins. Without
            // one, the in-app player is used only when IS_AAP_ENABLED; otherwise the card falls
            // back to the feed screen.
            String url = item.getContent().getGooglePlayUrl();
            if (!StringUtils.isBlank(url)) {
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "");
                }
                openLink(mBaseActivity, url, !item.getContent().isOpen_externally_on_android(), true);
            } else {
                if (Constants.IS_AAP_ENABLED) {
                    // Albums and playlists need a live activity, so when getActivity() is null the
                    // tap does nothing. Single tracks go to the advanced player with the card's
                    // bundle.
                    if (item.isAudioAlbum()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForAlbum(item, getActivity());

                    } else if(item.isAudioPlaylist()){
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForPlaylist(item, getActivity());
                    }
                    else
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());
                } else {
                    openFeedActivity(item);
                }
            }
        } else if (item.getType().toLowerCase().equals("photo") && item.getContent().getChild_card_type() != 1) {
            final FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
            // VR photos are ignored here, so tapping one opens nothing.
            if (item.getContent().isVr_photo()) {
              return;
            } else if (feedFilter == null || feedFilter.isLockPhotoToContent()) {
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                }
            } else {
                Intent i = new Intent(getActivity(), ImageViewActivity.class);
                i.setData(Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(i);
            }
        }
        // Referral challenges are handled here only with the tab bar, other challenges only without it
        else if (item.getType().toLowerCase().equals("clientchallenge") && ((item.getContent().getChild_card_type() == 1) == Constants.IS_TAB_BAR_ENABLED))
        {
            // Guests get the warning and the challenge does not open. Trace of the condition
            // above: with the tab bar on, a referral card gives true == true and enters; a plain
            // challenge gives false == true and falls through to openFeedActivity.
            if (!mBaseActivity.checkGuestUserWithWarning())
                return;

            // Referral card
            if (item.getContent().getChild_card_type() == 1) {

                // The whole card goes to the referral screen as JSON under "referral_feed_item".
                Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                startActivity(intent);
            } else {
                // The card's own alert text is used when non-empty; otherwise the default "already
                // completed" string is used.
                String alreadyCompleted = item.getContent().getAlert_description() != null && item.getContent().getAlert_description().length() > 0 ? item.getContent().getAlert_description() : getString(R.string.message_challenge_already_completed);

                    // A challenge whose id is in the user's unlocked content is blocked with that
                    // warning, unless the card carries an instant reward; then the detail screen
                    // still opens.
                    if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))
                    && item.getContent().getInstantReward()==null) {


                    mBaseActivity.showWarningDialog(alreadyCompleted);

                    return;
                }
                Intent intent = new Intent(getActivity(), ChallengeDetailActivity.class);
                // The card is passed as a JSON string, matching the referral path's approach.
                intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                startActivity(intent);
            }
        } else if (item.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED)
        {
            // Featured-feed cards open their topic by theme id and name only with the tab bar.
            // Without it, they reach the final else, where openFeedActivity returns at once, so
            // nothing opens.
            launchFeedTopic(item.getThemeInfo().getId(), item.getThemeInfo().getName());
        } else {
            // Every unmatched type, and every branch condition above that failed, ends here.
            openFeedActivity(item);
        }
    }

    /**
     * Same URL-then-internal-content order as comics, with read-article coins on both. Internal
     * content is shown through openWebViewWithCard with the whole card bundled under
     * "newsfeeditem" rather than as a raw string. With neither available, the card goes to the
     * feed screen.
     */
    private void openArticle(NewsFeedItem item) {

        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
            if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
            }
            openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
            if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
            }
            Bundle b = new Bundle();
            b.putBundle("newsfeeditem", item.toBundle());
            ApplicationPager.openWebViewWithCard(getBaseActivity(), b);
        } else {
            openFeedActivity(item);
        }
    }

    /**
     * Products and articles are capped at two rewards each per calendar day. Video rewards, and
     * social items whose post_type is video, are spaced by AppUtils.isTimeIsGreatorThanThreeMinute
     * against the last stored video reward time. Other types such as audio tracks and comics have
     * no limit. Example: a third article on the same day finds articleCount 2 and returns before
     * any server call.
     */
    private void rewardCoins(final double coins, final String type, final String post_type) {
        String currentDate = DateUtils.getTodayDate();
        if (!type.toLowerCase().equals("product") && !type.toLowerCase().equals("article")) {
            // && binds tighter than ||, so this reads as video, or a social item whose post_type
            // is video.
            if (type.toLowerCase().equals("video") || type.toLowerCase().equals("socialitem") && post_type.equalsIgnoreCase("video")) {
                // The timestamp is saved only when the reward goes ahead, so a refused attempt
                // does not restart the wait.
                if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward()))
                    return;
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            }

        } else {
            // A null stored date, as before the first reward ever, counts as a new day and takes
            // the reset branch.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) {
                    return;
                } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                    return;
                }
            } else {
                // On a new day the date is stored and both counters zeroed before the increment
                // below, so the first reward of the day leaves the count at 1.
                SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }

            // After the early returns and the reset, the count here is always below 2 for products
            // and articles, so the matching counter always goes up by one.
            if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }

        }

        // Engagement event type sent along with the coin reward
        int eventType = -1;
        // Types not listed, such as comic, keep -1 and are sent with that value.
        if (type.toLowerCase().equals("product")) {
            eventType = 9;
        } else if (type.toLowerCase().equals("article")) {
            eventType = 7;
        } else if (type.toLowerCase().equals("video") || type.toLowerCase().equals("socialitem") && post_type.equalsIgnoreCase("video")) {
            eventType = 6;
        } else if (type.toLowerCase().equals("audiotrack")) {
            eventType = 8;
        }

        // The balance change is requested asynchronously with false as the second argument. The
        // callback reports only failures; success needs no UI change here.
        CoinManager.incrementUserBalanceAsync(coins, false, eventType,new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {

            @Override
            public void onResult(com.obvomex.ObvoMex.api.model.response.Response response) {
                // The response can arrive after the fragment is gone; without this guard,
                // getString and the error message would run on a detached fragment.
                if (!isAlive()) return;
                if (!response.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });
    }


    /**
     * Without the tab bar nothing opens from here, which silences every fallback in onCardClicked
     * and openArticle. A card from this screen's own topic switches tabs in place. A card from
     * another featured topic opens that topic's screen, and anything else opens the generic feed
     * screen.
     */
    private void openFeedActivity(NewsFeedItem item) {
        if(!Constants.IS_TAB_BAR_ENABLED)
            return;

        // The card is wrapped in a one-card response and fed back through onNewsFeedResponse with
        // null extras, after the host moves to the tab for the card's type.
        if (featuredFeedActivity != null && item.isOfSameFeedTopic(featuredFeedId)) {
            NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
            ArrayList<NewsFeedItem> feeds = new ArrayList<>();
            feeds.add(item);
            newsFeedResponse.setCards(feeds);
            featuredFeedActivity.moveToSelectedPosition(item.getType());
            onNewsFeedResponse(newsFeedResponse,null,null);
        } else if(AppUtils.shouldOpenInFeedtopicScreen(item)){
            // If no featured feed matches the card's theme id, nothing opens. A match is gated
            // through userHasAccess with the feed's own unlock settings.
            FeaturedFeeds  feaure = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
            if(feaure !=null) {

                if (!userHasAccess(feaure))
                    return;
                final Intent intent;
                intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());
                intent.putExtra("newsfeed_show_logo_or_title", feaure.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", feaure.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }else {
            // The generic feed screen receives only the tab name and the card bundle, without
            // topic or logo extras.
            final Intent intent;
            intent = new Intent(mBaseActivity, FeedActivity.class);
            intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
            intent.putExtra("CARD_DATA", item.toBundle());
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }


    }

    /**
     * The card returns to its not-downloaded state: no file, audio token 0 and not downloading.
     * Its visible row is then redrawn.
     */
    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem newsFeedItem) {
        newsFeedItem.isExistingFile = false;
        newsFeedItem.audioToken = 0;
        newsFeedItem.setIsDownloading(false);
        updateDownloadingStatus(newsFeedItem);
    }


    /**
     * Re-applies the item's current download state to its visible row.
     */
    @Override
    public void updateDownloadedItem(NewsFeedItem item) {
        updateDownloadingStatus(item);
    }

    /**
     * Runs on the UI thread because it touches views. Rows are matched by id, and the state is
     * copied into the adapter's own item, which may be a different object from the callback's.
     * Only the matching row is rebound by calling getView with its existing child view. The child
     * index is the position minus the first visible position: first visible 10 and a match at 12
     * gives child 2. Items scrolled off screen are not updated.
     */
    private void updateDownloadingStatus(final NewsFeedItem item) {
        if (item == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    try {
                        NewsFeedItem newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                        if (newsFeedItem != null && item.getId().equals(newsFeedItem.getId())) {
                            int wantedPosition = i;
                            View wantedView = listView.getChildAt(wantedPosition - firstVisiblePosition);
                            ProgressBar progress_download = (ProgressBar) wantedView.findViewById(R.id.progress_download);
                            // A row already showing a visible bar at 100 ends the whole scan
                            // without changes, so later updates for that item are ignored while it
                            // stays in view.
                            if (progress_download.getProgress() == 100 && progress_download.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            // A downloading item carries its percent across; otherwise the row's
                            // percent resets to 0.
                            if (item.isDownloading()) {
                                newsFeedItem.setIsDownloading(true);
                                newsFeedItem.setPercent(item.getPercent());
                            } else {
                                newsFeedItem.setIsDownloading(false);
                                newsFeedItem.setPercent(0);
                            }
                            listView.getAdapter().getView(wantedPosition, wantedView, listView);
                            break;
                        }
                    } catch (Exception ex) {
                        // A failure on one row, such as a cast error or missing view, is logged
                        // and the scan moves on to the next position.
                        AndroidLogger.logException(ex.getMessage());
                    }
                }
            }
        });
    }


    @Override
    public void onDownloadProcess(long id, NewsFeedItem newsFeedItem, int percent, long size) {
        // The base class handles the event first; the item is then marked as downloading at the
        // reported percent and its row redrawn.
        super.onDownloadProcess(id, newsFeedItem, percent, size);
        newsFeedItem.setPercent(percent);
        newsFeedItem.setIsDownloading(true);
        updateDownloadingStatus(newsFeedItem);
    }

    @Override
    public void onDownloadFinished(long audioToken, NewsFeedItem newsFeedItem) {
        super.onDownloadFinished(audioToken, newsFeedItem);
        // A finished download keeps the downloading flag true at 100 percent, so the row takes the
        // downloading path with a full bar, which the early return in updateDownloadingStatus then
        // checks.
        newsFeedItem.setPercent(100);
        newsFeedItem.setIsDownloading(true);

        updateDownloadingStatus(newsFeedItem);
    }

    @Override
    public void onDownloadingError(NewsFeedItem newsFeedItem) {
        // A null item is ignored; otherwise the percent resets to 0 and the item leaves the
        // downloading state before the row is redrawn.
        if (newsFeedItem == null)
            return;
        newsFeedItem.setPercent(0);

        newsFeedItem.setIsDownloading(false);

        updateDownloadingStatus(newsFeedItem);
    }

    /**
     * Returns true only for cards whose unlock type is not 1, 2, 3, 4 or 8. Every locked branch
     * first requires a non-guest, shows some UI and returns false, so the caller never opens a
     * locked card directly. For a guest on an age- or gender-restricted feed, the guest check's
     * result is returned as is and the unlock type is never examined.
     */
    private boolean userHasAccess(FeaturedFeeds item) {
        // Guests are limited on age- or gender-restricted feeds
        if (AppSession.getInstance().getMainUser().isGuest()  && item.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        // Unlock type 4 passes an access-control bean built from the feed to the dialog activity.
        // Types 2 and 8 show the same popup without extras. In both, the popup style follows the
        // user's VIP status.
        if (item.getUnlockType() == 4) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return false;
            Bundle extra = new Bundle();
            extra.putParcelable("access_control_bean", AccessControlBean.from(item));
            new DialogActivity.Builder(getActivity())
                    .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                    .withExtras(extra)
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();

            return false;
        } else if (item.getUnlockType() == 2 || item.getUnlockType() == 8) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return false;

            new DialogActivity.Builder(getActivity())
                    .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();

            return false;
        } else if (item.getUnlockType() == 1) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return false;
            // Even when the user confirms spending coins, this call has already returned false;
            // any unlock happens from the dialog's OK handler.
            unlockCoinCard(item);
            return false;
        } else if (item.getUnlockType() == 3) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return false;
            // Unlock type 3 hands the feed's access-control bean to the user-level unlock flow.
            ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
            return false;
        }
        return true;
    }

    private void unlockCoinCard(final FeaturedFeeds item) {
        // The client's coin name overrides the lowercased default label when it is set and not
        // blank.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();

        // Cost is compared strictly against the balance, so a cost equal to the balance counts as
        // affordable. Example: cost 50 with balance 30 shows the shortfall dialog, while cost 30
        // with balance 30 shows the spend confirmation.
        if (item.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            // When purchases are off, a different message is used that takes the coin name twice.
            String messageCoinPurchase = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ?
                    getString(R.string.warning_msg_not_enough_coins, coinsName)
                    : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setMessage(messageCoinPurchase)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // OK opens the profile's coin purchase screen only when purchases are
                            // allowed; otherwise it just closes the dialog.
                            if (canPurchaseCoins) {
                                Intent intent_gotoProfile = new Intent(getActivity(), ProfileActivity.class);
                                intent_gotoProfile.setAction("show_purchase_coin");
                                startActivity(intent_gotoProfile);
                            }
                        }
                    });

            // Cancel is added only when purchases are allowed, so a user who cannot buy coins sees
            // only OK.
            if (canPurchaseCoins) {
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
            // Buttons are styled after show(), because AlertDialog.getButton returns them only
            // once the dialog is built; the null checks cover a button that was never added.
            Button btn_neutral_1 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn_neutral_1 != null) {
                btn_neutral_1.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                btn_neutral_1.setAllCaps(false);
            }

            Button btn_negative_1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn_negative_1 != null) {
                btn_negative_1.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                btn_negative_1.setAllCaps(false);
            }
        } else {
            // The confirmation shows the cost in relative number format together with the coin
            // name.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), coinsName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only this OK path requests the unlock; Cancel just closes the dialog
                            // and leaves the card locked.
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.show();
            Button btn_neutral_1 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn_neutral_1 != null) {
                btn_neutral_1.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                btn_neutral_1.setAllCaps(false);
            }

            Button btn_negative_1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn_negative_1 != null) {
                btn_negative_1.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                btn_negative_1.setAllCaps(false);
            }
        }

    }


}
