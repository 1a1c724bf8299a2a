/*
 * Handles taps and long presses on news-feed cards shown inside a discussion chat. Each tapped
 * view id is routed to analytics, an access check, and then the matching action: opening a URL,
 * player, gallery, quiz, challenge or referral screen, or sending a like, favorite or vote
 * request. Most branches keep one order: interaction and engagement events first, then a guest
 * check where needed, then userHasAccess, which either lets the action run or opens an unlock
 * popup and stops it. Shared state lives in the AppSession singleton and in the feed item itself,
 * and requestUnlockCard updates the session user before it notifies the API.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The click handlers take the tapped view together with its NewsFeedItem and view holder as
 * arguments, so whoever calls them must pass all three. The long-press handler takes the view and
 * item only.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * requestUnlockCard casts this to DiscussionActivity, so it must hold a DiscussionActivity
     * before that method runs.
     */
    private Activity mActivity;

    /**
     * Returns true when the item may be opened. Otherwise it opens the matching unlock popup and
     * returns false, so callers just return. For example, an item with unlock type 1 starts the
     * coin unlock flow and yields false, while an unlock type not listed in the switch, such as 5,
     * yields true with no popup.
     */
    private boolean userHasAccess(NewsFeedItem item) {
        // With the skip-login constant on, every card is treated as open, and the saved item below
        // is not cleared.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        }
        // This runs before the switch, so the saved item is cleared on every check, whether or not
        // access is then granted.
        SharedPref.getInstance(getContext()).removeSavedNewsFeedItem();
        // Each unlock type opens its own popup and blocks access; other types are open.
        switch (item.getUnlockType()) {
            // Types 2 and 8 get the dialog with no extras; only the user's VIP flag selects its
            // popup type.
            case 2:
            case 8:
                new DialogActivity.Builder(getContext())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
                return false;
            case 1:
                // Coin and user-level unlocks are delegated with the item's access data; the level
                // variant receives the activity rather than the context.
                ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                return false;
            case 3:
                ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
                return false;
            case 4:
            case 7:
                Bundle bundle = new Bundle();
                // The access data travels under the "access_control_bean" key so the dialog can
                // read the card's access settings.
                bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
                new DialogActivity.Builder(getContext()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show();

                return false;
            default:
                return true;
        }
    }

    /**
     * Spends the card's coin access cost and then marks the card unlocked. A progress dialog
     * covers the async balance call. On success the item id is added to the session user's
     * unlocked content and an UnlockContent request is sent with the user id and item id as path
     * ids. On failure the response error is shown and nothing is recorded.
     */
    private void requestUnlockCard(NewsFeedItem item) {
        ((DiscussionActivity) mActivity).showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback may arrive after the fragment is gone; stopping here avoids
                // touching dialogs or views of a dead fragment.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (response.isSuccess()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // Ids are stored as strings, matching the String.valueOf lookups in onClick.
                    // For example, item 42 is stored as "42", so a later quiz or challenge tap
                    // sees it as unlocked at once.
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), item.getId());
                    // The local unlock is recorded before this request goes out, and the request's
                    // own result is not awaited here.
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * v is the tapped view and its id picks the branch. view is handed to in-feed audio playback,
     * and mViewHolder to poll voting and reward unlocks. Type strings are lower-cased before
     * comparison, so a type of "Video" still matches "video".
     */
    public void onClick(View v, final NewsFeedItem newsFeedItem, View view, BaseViewHolder mViewHolder) {
        switch (v.getId()) {
            case R.id.btnBuy:
            case R.id.merchandiseLayout:
            case R.id.socialItemLayout:
            case R.id.tvCaptionMerchandise:
            case R.id.tvCaptionsocial:
            case R.id.tvTitleMerchandise:
            case R.id.tvTitlesocial:
            case R.id.videoLayout:
                // Video cards skip the analytics interaction event; the engagement event below is
                // sent for every type.
                if (!newsFeedItem.getType().toLowerCase().equals("video")
                        && !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                }
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                // The events above are already sent, even when the access check then blocks the
                // tap.
                if (!userHasAccess(newsFeedItem)) return;

                // Audio tracks use their Google Play URL and other types use the content URL.
                String url = newsFeedItem.getType().toLowerCase().equals("audiotrack") ?
                        newsFeedItem.getContent().getGooglePlayUrl() :
                        newsFeedItem.getContent().getUrl();

                // Audio tracks leave here without opening anything.
                if (newsFeedItem.getType().toLowerCase().equals("audiotrack"))
                    return;
                // Within this group, the buy button on a product card opens the URL, in the
                // browser mode the item requests.
                if (v.getId() == R.id.btnBuy && newsFeedItem.getType().toLowerCase().equals("product")) {
                    AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
                } else if (v.getId() == R.id.articleLayout && newsFeedItem.getType().toLowerCase().equals("article")) {
                    AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                }
                break;

            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionGallery:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                // Nothing opens when the CTA URL is blank. The fourth argument is the inverse of
                // the item's open-externally-on-Android flag.
                if (!StringUtils.isBlank(newsFeedItem.getContent().getCta_button_url())) {
                    AppUtils.openUrl(getActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(),
                            newsFeedItem.getContent().getCta_button_url(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
                }
                break;

            case R.id.btnvote:
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(newsFeedItem)) return;
                // An option id of -1 means no choice yet. For example, with option 3 chosen the
                // vote is sent; with -1 the user gets a warning instead.
                if (newsFeedItem.getContent().getChoosen_poll_option_id() != -1) {
                    requestPollsVote(newsFeedItem, mViewHolder);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }
                break;
            // The blurred GIF only sends events and runs the access check, so on a locked card the
            // tap just opens the unlock popup.
            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                break;
            case R.id.video_layout:
            case R.id.ivImage:
            case R.id.ivImage_thumb:
                if (!newsFeedItem.getType().toLowerCase().equals("video")
                        && !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                }
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                // VR photos end after the access check with no viewer opened.
                if (newsFeedItem.getContent().isVr_photo()) return;

                // Dispatch goes by the lower-cased type. For example, "MovieExtra" becomes
                // "movieextra" and goes to playVideoMovies, and series-like types go to AppUtils
                // with this fragment as callback.
                if (newsFeedItem.getType().toLowerCase().equals("video")) {
                    playVideo(newsFeedItem);
                } else if (newsFeedItem.getType().toLowerCase().equals("movie")
                        || newsFeedItem.getType().toLowerCase().equals("movieextra")) {
                    playVideoMovies(newsFeedItem);
                } else if (newsFeedItem.getType().toLowerCase().equals("seasonepisode")
                        || newsFeedItem.getType().toLowerCase().equals("episode")
                        || newsFeedItem.getType().toLowerCase().equals("episode")
                        || newsFeedItem.getType().toLowerCase().equalsIgnoreCase("series")
                        || newsFeedItem.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
                    AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getActivity(), this);

                } else if (newsFeedItem.getType().toLowerCase().equals("socialitem")) {
                    playVideoSocial(newsFeedItem);
                } else {
                    // Other types open the full image only when a feed filter exists for the card
                    // type and does not lock photos to content. A missing filter means the tap
                    // does nothing. Child card type 1 shows its card image; other cards show the
                    // large discussion image URL.
                    FeedFilter feedsFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
                    if (feedsFilter != null && !feedsFilter.isLockPhotoToContent()) {
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                        intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btnCompleteQuiz:
                // The unlock state is read before the events are sent, and the events are sent
                // whatever that state is.
                boolean isUnlocked = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()));
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                // A quiz already unlocked and without an instant reward counts as completed, so
                // the user is warned instead.
                if (isUnlocked && newsFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;
            case R.id.btnReward:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                // Guests are stopped with a warning before the access check, so they never see
                // unlock popups from this button.
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(newsFeedItem)) return;
                unlockRewardCard(newsFeedItem, mViewHolder);
                break;
            // This branch sends no analytics or engagement events.
            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(newsFeedItem)) return;
                AppUtils.openPopupAddToPlaylist(getActivity(), newsFeedItem, false, null);
                break;
            case R.id.btnListenToPlaylist:
                if (!userHasAccess(newsFeedItem)) return;
                // Albums take priority over playlists; an item that is neither does nothing.
                if (newsFeedItem.isAudioAlbum())
                    openPlayerForAlbum(newsFeedItem);
                else if (newsFeedItem.isAudioPlaylist())
                    openPlayerForPlaylist(newsFeedItem);
                break;
            case R.id.btnViewGallery:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                // The gallery screen is themed from the item's header title and colors; the
                // content id is set on the theme afterwards.
                GalleryDetailTheme theme = new GalleryDetailTheme(
                        newsFeedItem.getContent().getGallery_header_title(),
                        newsFeedItem.getContent().getBackground_color(),
                        newsFeedItem.getContent().getText_color(),
                        newsFeedItem.getContent().getHeader_background_color(),
                        newsFeedItem.getContent().getGrid_button_pressed_color(),
                        newsFeedItem.getContent().getHeader_text_color(),
                        newsFeedItem.getContent().getList_seperator_color(),
                        newsFeedItem.getContent().getMessage_bubble_color(),
                        newsFeedItem.getContent().getMessage_text_color()
                );
                theme.set_id(newsFeedItem.getContent().getId());
                Intent detailIntent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                // The theme travels as a bundle under the "GALLERY_THEME" key.
                detailIntent.putExtra("GALLERY_THEME", theme.toBundle());
                getActivity().startActivity(detailIntent);
                break;

            case R.id.audioImageLayout:
            case R.id.audioImageLayoutAAP:
            case R.id.btnPlayNow:
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                // With the advanced audio player enabled, albums and playlists get their own
                // players and single items open the advanced player from the item's bundle.
                // Otherwise playback stays in the feed, using the tapped view.
                if (Constants.IS_AAP_ENABLED) {
                    if (newsFeedItem.isAudioAlbum())
                        openPlayerForAlbum(newsFeedItem);
                    else if (newsFeedItem.isAudioPlaylist())
                        openPlayerForPlaylist(newsFeedItem);
                    else
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), newsFeedItem.toBundle());
                } else {
                    playFeedAudio(newsFeedItem, view);
                }
                break;
            case R.id.btn_download:
                if (userHasAccess(newsFeedItem)) {
                    downloadSong(newsFeedItem);
                    // The button text is updated right after the download starts, and only for
                    // cards that passed the access check.
                    changeButtonText(newsFeedItem);
                }
                break;
            case R.id.btnStartQuiz:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(newsFeedItem)) return;
                boolean quizAlreadyUnlocked = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()));
                // This is the same completed-quiz rule as the complete button, but here it blocks
                // the quiz screen from opening.
                if (quizAlreadyUnlocked && newsFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                Intent intent = new Intent(getActivity(), QuizFlowActivity.class);
                // The whole item is passed as JSON under "extra_quiz_feed_item" for the quiz flow
                // to rebuild.
                intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                startActivity(intent);
                break;
            case R.id.tvTitle:
            case R.id.tvCaption:
            case R.id.btnCallToAction:
            case R.id.articleLayout:
            case R.id.tvCaptionArticle:
            case R.id.tvTitleArticle:
            case R.id.topRightLayout:
            case R.id.cardLayout:
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);

                if (!newsFeedItem.getType().toLowerCase().equals("video")
                        && !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                }

                // Only challenge cards require a non-guest user in this group; other types go
                // straight to the access check.
                if (newsFeedItem.getType().toLowerCase().equals("clientchallenge"))
                    if (!getBaseActivity().checkGuestUserWithWarning()) return;

                if (!userHasAccess(newsFeedItem)) return;

                // Child card type 1 is handled as a referral card. Only its CTA button opens the
                // referral screen, and any other tap on it ends here.
                if (newsFeedItem.getContent().getChild_card_type() == 1) {
                    if (!(v.getId() == R.id.btnCallToAction)) return;
                    Intent referralIntent = new Intent(getActivity(), ReferralDetailActivity.class);
                    referralIntent.putExtra("referral_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                    startActivity(referralIntent);
                    return;
                }

                if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {
                    // A challenge already unlocked and without an instant reward counts as
                    // completed and shows a warning instead of the detail screen.
                    boolean hasUnlockedContent = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()));
                    if (hasUnlockedContent && newsFeedItem.getContent().getInstantReward() == null) {
                        String alert_description = getString(R.string.message_challenge_already_completed);

                        // The item's own alert text replaces the default message only when it is
                        // non-null and non-empty.
                        if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0) {
                            alert_description = newsFeedItem.getContent().getAlert_description();
                        }

                        String alert_button_title = null;

                        if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0) {
                            alert_button_title = newsFeedItem.getContent().getAlert_button_title();
                        }

                        getBaseActivity().showWarningDialog(alert_description);
                        return;
                    }

                    Intent chaallengeIntent = new Intent(getActivity(), ChallengeDetailActivity.class);
                    chaallengeIntent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(newsFeedItem));
                    startActivity(chaallengeIntent);
                } else if ((v.getId() == R.id.btnCallToAction || v.getId() == R.id.tvCaptionArticle || v.getId() == R.id.tvTitleArticle)
                        && newsFeedItem.getType().toLowerCase().equals("article")) {
                    if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), false, false, null);
                    } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                    }
                } else if (newsFeedItem.getType().toLowerCase().equals("comic") || newsFeedItem.getType().toLowerCase().equals("article")) {
                    if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && newsFeedItem.getType().toLowerCase().equals("article")) {
                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false, 7);
                        }
                        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), false, false, null);

                    } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && newsFeedItem.getType().toLowerCase().equals("article")) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                        ApplicationPager.openWebView(getBaseActivity(), newsFeedItem.getContent().getInternalContent(), newsFeedItem.getType().toLowerCase(), newsFeedItem.getContent().getIc_title());
                    }

                }
                break;
            case R.id.ivLike:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                // Liking is a toggle keyed on the current user's id in the item's likes.
                if (newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    unlikeNewsFeed(newsFeedItem);
                } else {
                    // The like count and type are updated on the item before the request, so the
                    // card shows the like at once.
                    newsFeedItem.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
                    newsFeedItem.setLikeType(LikeType.LIKE);
                    requestLike(newsFeedItem);
                }
                break;

            case R.id.ivFavorite:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                // The favorite state is read from the item's flag, and the opposite request is
                // sent.
                if (!newsFeedItem.is_favorite()) {
                    requestFavorite(newsFeedItem);
                } else {
                    requestUnFavorite(newsFeedItem);
                }
                break;

            case R.id.ivCardActionMenu:
                // The card menu receives the list view and is anchored to the tapped view.
                getBaseActivity().showCardMenu(newsFeedItem, getmListView(), v);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the like-type popup is shown. It returns false without a context,
     * when improvised likes are off, for views other than the like icon, and after the VIP popup.
     */
    public boolean onLongClick(View view, NewsFeedItem newsFeedItem) {
        if (getContext() == null || !AppSession.getInstance().getObvoMexClient().isImprovisedLikes())
            return false;
        if (view.getId() == R.id.ivLike) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            // The VIP gate applies only when the client limits feed comments to VIPs and a non-VIP
            // user is signed in. A null user skips it and goes on to the guest check.
            if ((AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null &&
                    AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()
                    && mainUser != null && !mainUser.isObvoMexVip())) {
                new DialogActivity.Builder(getActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else {
                if (!getBaseActivity().checkGuestUserWithWarning()) return false;
                showLikePopupNewsFeed(view, newsFeedItem);
                return true;
            }
        }
        return false;
    }
}
