/*
 * Handles taps and long presses on feed cards shown in a discussion chat, sending each clicked
 * view id to its action: liking, poll voting, audio and video playback, downloads, links, quizzes,
 * challenges, galleries and favorites. Most branches first log engagement, then pass the
 * guest-user gate and userHasAccess, which either lets the action go ahead or shows an unlock or
 * VIP prompt and stops it. The current user and client settings come from the AppSession
 * singleton, so checks here and elsewhere read the same state. Coin unlocks charge the balance
 * asynchronously through CoinManager and, on success, record the item as unlocked locally before
 * asking the API to unlock it.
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
 * Chat fragment over DiscussionMessage items. Its own code is the feed-card click and long-click
 * routing below; the listener interfaces it implements are declared on the class line.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * requestUnlockCard casts this to DiscussionActivity, so it must hold that activity type
     * before that method runs; a null value or another activity type would throw there.
     */
    private Activity mActivity;
    /**
     * Decides whether a gated action may go ahead, based only on the item's unlock type. Types 1,
     * 2, 3, 4, 7 and 8 each show an unlock or VIP prompt and return false, so callers return at
     * once. Any other type returns true. For example, an item with unlock type 4 opens the VIP
     * dialog with its access details and the caller's tap does nothing more.
     */
    private boolean userHasAccess(NewsFeedItem newsFeedItem) {

        // The skip-login build flag grants everything and also skips the SharedPref clear below.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return true;


        // The saved feed item is cleared on every gated check, whether or not access is then
        // granted.
        SharedPref.getInstance(getContext()).removeSavedNewsFeedItem();

        // unlock types 4 and 7 show the VIP popup with the access control details attached
        if (newsFeedItem.getUnlockType() == 4 || newsFeedItem.getUnlockType() == 7) {
            // The popup reads the access details from this bundle, so the "access_control_bean"
            // key must match what the dialog side expects.
            Bundle bundle = new Bundle();
            bundle.putParcelable("access_control_bean", AccessControlBean.from(newsFeedItem));
            // Passes whether the current user is already VIP, so the dialog can choose its
            // variant.
            new DialogActivity.Builder(getContext()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
            return false;
        } else if (newsFeedItem.getUnlockType() == 2 || newsFeedItem.getUnlockType() == 8) {
            // Types 2 and 8 show the same VIP popup but attach no access control details.
            new DialogActivity.Builder(getContext()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true)
                    .show();
            return false;
        } else if (newsFeedItem.getUnlockType() == 1) {

            // Coin cards hand off to ContentAccessUtil. Returning false means the tapped action
            // does not run in this call, even if the unlock later succeeds.
            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(newsFeedItem) );
            return false;
        } else if (newsFeedItem.getUnlockType() == 3) {

            // User-level cards are passed the activity rather than the context.
            ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(newsFeedItem));
            return false;
        }
        // Reached for every unlock type not listed above, including values with no branch at all.
        return true;
    }

    /**
     * Charges the item's coin access cost and, once the charge succeeds, marks the item as
     * unlocked. The progress dialog is shown before the async call and dismissed inside the
     * callback, so both outcomes of the charge clear it.
     */
    private void requestUnlockCard(NewsFeedItem newsFeedItem) {
        ((DiscussionActivity) mActivity).showProgressDialog(R.string.dialog_msg_wait);
        // The balance is decremented first; the unlock request is only sent from the success path
        // of this callback.
        CoinManager.decrementUserBalanceAsync(newsFeedItem.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (DiscussionChatFragmentwithNewLayout.this.isAlive()) {
                    return;
                }
                // Dismissed before branching, so the success and error paths both leave no dialog
                // behind.
                DiscussionChatFragmentwithNewLayout.this.dismissProgressDialog();
                if (response.isSuccess()) {
                    MainUser mainClient = AppSession.getInstance().getMainUser();
                    // The id is turned into a string key in the same way the hasUnlockedContent
                    // checks in onClick build theirs. Recording it locally first lets those checks
                    // see the unlock before the server answers.
                    mainClient.addUnlockedContent("" + newsFeedItem.getId());

                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    // The unlock endpoint is addressed by the user id and then the item id as path
                    // ids.
                    builder.setPathIds(mainClient.getId(), newsFeedItem.getId());
                    // The response of this request is not handled here; only the coin charge
                    // result drives the UI.
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                } else {
                    // A failed charge shows the server error and records nothing, so the item
                    // stays locked locally.
                    showResponseError(response);
                }
            }
        });
    }


    /**
     * Routes a tap on a card by the tapped view's id. v is the tapped view, clickedView is handed
     * to inline audio playback, and mViewHolder goes to poll voting and reward unlocking. In every
     * case a failed guest or access check returns early, so no later step of that case runs.
     */
    public void onClick(final View v, final NewsFeedItem newsFeedItem, final View clickedView, final BaseViewHolder mViewHolder) {
        switch (v.getId()) {

            case R.id.ivLike:
                // Guests are stopped before any like count is touched.
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                // Toggles the like. The like path bumps the count and sets the like type on the
                // item locally before the request, so the card can reflect it at once.
                if (newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    unlikeNewsFeed(newsFeedItem);
                } else {
                    newsFeedItem.getLikeFrequency()
                            .increaseLikeCount(LikeType.LIKE.getTypeName());
                    newsFeedItem.setLikeType(LikeType.LIKE);

                    requestLike(newsFeedItem);
                }
                break;

            case R.id.btnvote:

                // Engagement is sent before the guest and access checks, so even taps that are
                // then blocked are counted.
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
               // -1 marks "no option chosen". Without a selection the user gets a warning and no
               // vote is sent.
               if(newsFeedItem.getContent().getChoosen_poll_option_id() != -1) {
                   requestPollsVote(newsFeedItem, mViewHolder);
               }else{
                   getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
               }
                break;

            // A tap on a blurred GIF only logs events and prompts an unlock; if access is granted
            // nothing further happens here.
            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                break;
            case R.id.audioImageLayoutAAP:
            case R.id.audioImageLayout:
            case R.id.btnPlayNow:
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                // With the advanced audio player enabled, albums and playlists open their own
                // players and single tracks open from the item's bundle. Otherwise audio plays
                // inline, anchored on clickedView.
                if (Constants.IS_AAP_ENABLED) {
                    if (newsFeedItem.isAudioAlbum()) {
                        openPlayerForAlbum(newsFeedItem);
                    } else if (newsFeedItem.isAudioPlaylist()) {
                        openPlayerForPlaylist(newsFeedItem);
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), newsFeedItem.toBundle());
                    }
                } else {
                    playFeedAudio(newsFeedItem, clickedView);
                }
                break;

            case R.id.btn_download:
                // Download and button text change happen only when access is granted. There is no
                // guest check on this path.
                if (userHasAccess(newsFeedItem)) {
                    downloadSong(newsFeedItem);
                    changeButtonText(newsFeedItem);
                }
                break;

            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                AppUtils.openPopupAddToPlaylist(getActivity(), newsFeedItem, false, null);
                break;

            case R.id.videoLayout:
            case R.id.socialItemLayout:
            case R.id.tvTitlesocial:
            case R.id.tvCaptionsocial:
            case R.id.merchandiseLayout:
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
            case R.id.btnBuy: {

                if (!newsFeedItem.getType().toLowerCase().equals("video") &&
                        !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                }
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }

                // Audio tracks would use the Google Play URL, but they break out just below, so
                // the URL is only used for the other types in this group.
                String url = newsFeedItem.getType().toLowerCase().equals("audiotrack") ? newsFeedItem.getContent().getGooglePlayUrl() : newsFeedItem.getContent().getUrl();
                if (newsFeedItem.getType().toLowerCase().equals("audiotrack")) {
                    break;
                }
                // The Buy button on a product card opens the content URL, using the internal or
                // restricted browser according to the item's flag.
                if (v.getId() == R.id.btnBuy && newsFeedItem.getType().toLowerCase().equals("product")) {
                    AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
                } else if (v.getId() == R.id.articleLayout && newsFeedItem.getType().toLowerCase().equals("article")) {
                    AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                    }
                }
            }
            break;

            case R.id.tvTitle:
            case R.id.tvCaption:
            case R.id.cardLayout:
            case R.id.btnCallToAction:
            case R.id.topRightLayout:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
            case R.id.articleLayout: {

                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!newsFeedItem.getType().toLowerCase().equals("video") &&
                        !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                }

                // Only challenge cards require a signed-in user here; the other types in this
                // group allow guests through to the access check.
                if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                }

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }

                // For referral child cards (child card type 1), only the call-to-action opens the
                // referral screen; every other tap on such a card ends here without doing
                // anything.
                if (newsFeedItem.getContent().getChild_card_type() == 1) {
                    if (v.getId() == R.id.btnCallToAction) {
                        Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                        // The whole item travels to the next screen as JSON under this extra key.
                        intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                        startActivity(intent);
                    }
                    return;
                }

                if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {
                    // A challenge opens when it is not yet unlocked, or when it carries an instant
                    // reward. For example, an unlocked challenge without an instant reward shows
                    // the "already completed" message instead.
                    if (!AppSession.getInstance().getMainUser().hasUnlockedContent(newsFeedItem.getId() + "") || newsFeedItem.getContent().getInstantReward() != null) {
                        Intent intent = new Intent(getActivity(), ChallengeDetailActivity.class);
                        intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(newsFeedItem));
                        startActivity(intent);
                    } else {
                        String text = getString(R.string.message_challenge_already_completed);
                        String actionButonText = null;

                        // A non-empty alert description from the server replaces the default
                        // "already completed" text.
                        if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0) {
                            text = newsFeedItem.getContent().getAlert_description();
                        }

                        if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0) {
                            actionButonText = newsFeedItem.getContent().getAlert_button_title();
                        }

                        // Only the message text is shown in the warning dialog.
                        getBaseActivity().showWarningDialog(text);
                    }
                } else if ((v.getId() == R.id.btnCallToAction ||
                        v.getId() == R.id.tvCaptionArticle ||
                        v.getId() == R.id.tvTitleArticle) && newsFeedItem.getType().toLowerCase().equals("article")) {
                    // Articles tapped on their call-to-action or text grant read_article coins
                    // when the client config has coin_earned, whether the article has a URL or
                    // only internal content. With a URL, the coins are granted before the URL
                    // opens.
                    if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {

                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), false, false, null);
                    } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())
                            && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                    }
                } else if (newsFeedItem.getType().toLowerCase().equals("comic") || newsFeedItem.getType().toLowerCase().equals("article")) {
                    if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {

                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && newsFeedItem.getType().toLowerCase().equals("article")) {
                            // This path goes through the activity's rewardCoins overload with an
                            // extra argument, unlike the fragment-level calls elsewhere in this
                            // method.
                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false, 7);
                        }
                        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), false, false, null);
                    } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && newsFeedItem.getType().toLowerCase().equals("article")) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                        ApplicationPager.openWebView(getBaseActivity(),newsFeedItem.getContent().getInternalContent(), newsFeedItem.getType().toLowerCase(),newsFeedItem.getContent().getIc_title());
                    }
                }
            }
            break;
            // Reward cards need a signed-in user and access; unlockRewardCard also receives the
            // view holder.
            case R.id.btnReward: {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                unlockRewardCard(newsFeedItem, mViewHolder);
            }
            break;


            case R.id.btnStartQuiz: {

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }

                // Uses the same rule as challenges: the quiz opens when the item is not yet
                // unlocked or has an instant reward, and otherwise shows the "quiz already
                // completed" warning.
                if (!AppSession.getInstance().getMainUser().hasUnlockedContent(newsFeedItem.getId() + "") || newsFeedItem.getContent().getInstantReward() != null) {
                    Intent intent = new Intent(getActivity(), QuizFlowActivity.class);
                    intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                    startActivity(intent);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                }
            }
            break;
            case R.id.btnCompleteQuiz: {

                // Checks the unlock state before any events are sent. The only action here is the
                // warning when the quiz is already done and has no instant reward.
                boolean isAlreadyPurchased = AppSession.getInstance().getMainUser().hasUnlockedContent(newsFeedItem.getId() + "");
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (isAlreadyPurchased && newsFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
            }
            break;
            case R.id.btnViewGallery: {

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                // The gallery screen's colours and header title all come from the item content.
                // The theme is then tagged with the content id and passed to the gallery screen as
                // a bundle.
                GalleryDetailTheme theme = new GalleryDetailTheme(newsFeedItem.getContent().getGallery_header_title(), newsFeedItem.getContent().getBackground_color(), newsFeedItem.getContent().getText_color(), newsFeedItem.getContent().getHeader_background_color(), newsFeedItem.getContent().getGrid_button_pressed_color(), newsFeedItem.getContent().getHeader_text_color(), newsFeedItem.getContent().getList_seperator_color(), newsFeedItem.getContent().getMessage_bubble_color(), newsFeedItem.getContent().getMessage_text_color());
                theme.set_id(newsFeedItem.getContent().getId());
                Intent intent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                intent.putExtra("GALLERY_THEME", theme.toBundle());
                getActivity().startActivity(intent);
            }
            break;

            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionGallery:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionVideo:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                // The link opens only when a call-to-action URL is set. The in-app flag passed is
                // the inverse of open_externally_on_android.
                if (!StringUtils.isBlank(newsFeedItem.getContent().getCta_button_url())) {
                    AppUtils.openUrl(getActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getCta_button_url(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
                }
                break;

            case R.id.ivCardActionMenu:
                // The card menu is anchored to the tapped view and also receives the list view.
                getBaseActivity().showCardMenu(newsFeedItem, getmListView(), v);
                break;
            // Only albums and playlists start playback here; other items do nothing after passing
            // the access check.
            case R.id.btnListenToPlaylist:
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                if (newsFeedItem.isAudioAlbum()) {
                    openPlayerForAlbum(newsFeedItem);
                } else if (newsFeedItem.isAudioPlaylist()) {
                    openPlayerForPlaylist(newsFeedItem);
                }
                break;

            case R.id.ivFavorite:
                // Favourites toggle on is_favorite, and only for users who pass the guest check.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (!newsFeedItem.is_favorite()) {
                        requestFavorite(newsFeedItem);
                    } else {
                        requestUnFavorite(newsFeedItem);
                    }
                }
                break;
            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.video_layout:

                if (!newsFeedItem.getType().toLowerCase().equals("video") &&
                        !newsFeedItem.getType().toLowerCase().equals("video") ) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                }
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                // VR photos stop here after the access check, so none of the players or viewers
                // below open for them.
                if (newsFeedItem.getContent().isVr_photo()) {
                    return;
                }
                // Chooses a player by card type: video, movie or movie extra, the series family of
                // types, social items, and otherwise the full-screen image viewer.
                if (newsFeedItem.getType().toLowerCase().equals("video")) {
                    playVideo(newsFeedItem);
                } else if (newsFeedItem.getType().toLowerCase().equals("movie") || newsFeedItem.getType().toLowerCase().equals("movieextra")) {
                    playVideoMovies(newsFeedItem);
                } else if (newsFeedItem.getType().toLowerCase().equals("seasonepisode") || newsFeedItem.getType().toLowerCase().equals("episode") || newsFeedItem.getType().toLowerCase().equals("episode") || newsFeedItem.getType().toLowerCase().equalsIgnoreCase("series") || newsFeedItem.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
                    AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getActivity(), this);

                } else if (newsFeedItem.getType().toLowerCase().equals("socialitem")) {
                    playVideoSocial(newsFeedItem);
                } else {

                    FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
                    // The image viewer opens only when a feed filter exists for this card type and
                    // does not lock photos to content. A missing filter means the tap does
                    // nothing.
                    if(feedFilter !=null && !feedFilter.isLockPhotoToContent()) {
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                        // Referral child cards show their card image; all other cards show the
                        // large discussion image URL.
                        Uri contentUri = Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto());
                        intent.setData(contentUri);
                        startActivity(intent);
                    }

                }
                break;

        }

    }

    /**
     * Handles long presses. It returns true only when the like reaction popup is shown, which
     * marks the long press as consumed; every other path returns false. It only acts when
     * improvised likes are enabled, and only on the like icon.
     */
    public boolean onLongClick(View view, final NewsFeedItem newsFeedItem) {

        // A fragment with no context cannot show dialogs, so the long press is left unhandled.
        if (getContext() == null) {
            return false;
        }
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            switch (view.getId()) {
                case R.id.ivLike:
                    MainUser srvMainUser = AppSession.getInstance().getMainUser();
                    // When feed comments are VIP-only and the signed-in user is not VIP, a
                    // subscription popup appears instead of reactions. The popup class depends on
                    // whether the new subscription flow is enabled, and false is still returned
                    // after it is shown.
                    if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null &&
                            AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() &&
                            srvMainUser != null &&
                            !srvMainUser.isObvoMexVip()) {
                        new DialogActivity.Builder(getActivity())
                                .fragmentClass(AppUtils.isNewSubscriptionEnable()?NewVipPopupFragment.class:BecomeVIPFragment.class)
                                .dimBackground(true).enableCloseButton(true).show();
                    } else {
                        // Guests get the usual warning, and the long press is reported as not
                        // handled.
                        if (!getBaseActivity().checkGuestUserWithWarning()) {
                            return false;
                        }

                        showLikePopupNewsFeed(view, newsFeedItem);
                        return true;
                    }
                    return false;
            }
        }

        return false;
    }


}
