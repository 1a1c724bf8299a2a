/*
 * Routes taps on news-feed cards to the right destination. The tapped item is cast to
 * NewsFeedItem. Ad cards get the first chance to handle the tap. Forum-group audience flags are
 * then written into the AppSession singleton. After that, a switch on the clicked view id picks
 * one branch. Most branches pass through the same gates in order: a guest check through
 * checkGuestUserWithWarning, a content check through userHasAccess, and sometimes a VIP popup.
 * Only after these gates do they send engagement and analytics events and open an activity, using
 * an intent that carries the card as JSON or as a Bundle. The branches also update shared state:
 * the tempVideoItem and hasVideoPlayed fields, the static commentClicked flag, and playing flags
 * on adapter items.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.donation.DonationDetailsActivity;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Of the many listener interfaces this class declares, the card click router below is the method
 * that connects a tapped view id to a destination screen, browser, player or network request.
 */
public class NewsFeedFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, DrawerLayout.DrawerListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {


    /**
     * Theme of the feed this fragment shows. It is compared with a card's theme when the author
     * area is tapped. When it is null, any card that has theme info opens its featured feed. When
     * it is set, only a card whose non-blank theme name differs from it opens one.
     */
    private FeaturedFeeds mainFeedThemeInfo;
    /**
     * Host activity passed to the engagement, live-chat and CTA helpers. Other calls in the router
     * use getActivity() or getBaseActivity() instead.
     */
    private Activity mActivity;
    /**
     * Card whose video was last started from the video area or from a video call-to-action button.
     * It is assigned before the playback helpers are called.
     */
    private NewsFeedItem tempVideoItem;

    /**
     * List that anchors the card action menu and is searched for the merchandise view holder at a
     * grid card's position.
     */
    private RecyclerView listView;
    /**
     * Adapter whose full item list is walked to pause every song before the advanced audio player
     * opens for one track.
     */
    private NewsFeedAdapterFeed adapter;
    /**
     * Set to true on a video-area tap when the card type is video, seasonextra, movie, movieextra
     * or episode. The movie, movieextra, episode and seasonextra branches reset it to false before
     * their loaders run, so after a tap it stays true only for types that play directly.
     */
    private boolean hasVideoPlayed;
    /**
     * Static, so one value is shared by every instance. While it is true, a card-body tap that
     * reaches the final fallback branch does not open the discussion.
     */
    public static boolean commentClicked = false;
    /**
     * Progress ring of the audio card last sent to the advanced audio player. It is read from the
     * tapped view's tag.
     */
    private RoundProgress roundProgress;

    // Dispatches a click on a feed card by the id of the clicked view.
    @Override
    public void onClick(View view, Response response, int position) {
        // The cast assumes every Response routed here is a NewsFeedItem. Any other subtype throws
        // ClassCastException before any other step runs.
        NewsFeedItem feed = ((NewsFeedItem) response);
        Log.d("Article", "onClick " + view.getId());
        // When handleAdCardClick reports that it handled the tap, nothing below runs, including
        // the session flag reset. An ad card that does not handle the tap goes on to the normal
        // routing.
        if (feed.isAdCard() && feed.handleAdCardClick(getBaseActivity(), view)) {
            return;
        }
        // The flag is cleared on every routed tap, so a value left by an earlier group card does
        // not carry over to a card without groups.
        AppSession.getInstance().setFromCommunityGroup(false);
        // Only the first forum group's male, female and other flags are copied into the session.
        // The list is assumed to be non-null, since size() is called on it directly.
        if (feed.getForum_groups().size() > 0) {
            AppSession.getInstance().setFromCommunityGroup(true);
            AppSession.getInstance().setForMale(feed.getForum_groups().get(0).isMale());
            AppSession.getInstance().setForFemale(feed.getForum_groups().get(0).isFemale());
            AppSession.getInstance().setForOther(feed.getForum_groups().get(0).isOther());

        }
        // Most cases call userHasAccess(feed) before anything else and return when it fails.
        // Because of that order, engagement and analytics events are normally sent only for taps
        // that pass the access check.
        switch (view.getId()) {
            case R.id.cardLayout:
            case R.id.tvTitle:
            case R.id.tvCaption:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
            case R.id.articleLayout:
            case R.id.topRightLayout:
            case R.id.btnCallToAction:
                // Lowercasing the type makes "ClientChallenge" and "clientchallenge" match alike.
                // A guest who gets the warning stops here, before the access check.
                if (feed.getType().toLowerCase().equals("clientchallenge")) {
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                }
                if (!userHasAccess(feed)) return;
                //check if user can access this feed.
                AppUtils.sendEngagedevent(mActivity, null, feed);
                // Engagement and analytics are both sent before any type routing. A body tap that
                // passes access is therefore counted even when it ends up opening nothing, for
                // example a tap on the title of a referral card.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                // Donation types are compared case-sensitively here, unlike most type checks in
                // this method. Only the call-to-action button opens donation details. Other taps
                // on a donation card continue to the routing below.
                if (feed.getType().equals("ArticleDonation") || feed.getType().equals("VideoDonation")
                        || feed.getType().equals("PhotoDonation") || feed.getType().equals("GifDonation"))
                {
                    if (view.getId() == R.id.btnCallToAction)
                    {
                        Intent detailsIntent = new Intent(getActivity(), DonationDetailsActivity.class);
                        // The whole card is serialized with Gson under the key
                        // "referral_feed_item". The referral and challenge screens receive theirs
                        // through ConversionHelper.objectToJson instead.
                        detailsIntent.putExtra("referral_feed_item", new Gson().toJson(feed));
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(detailsIntent);
                        return;
                    }
                }

                // A card with child_card_type 1 reacts only to its call-to-action button, which
                // opens the referral details. Title, caption and layout taps on such a card do
                // nothing after the events above.
                if (feed.getContent().getChild_card_type() == 1) {
                    if (view.getId() == R.id.btnCallToAction) {
                        Intent referIntent = new Intent(getActivity(), ReferralDetailActivity.class);
                        referIntent.putExtra("referral_feed_item", ConversionHelper.objectToJson(feed));
                        startActivity(referIntent);
                    }
                } else {
                    if (feed.getType().toLowerCase().equals("clientchallenge")) {
                        // The completion flag and the attempt code from hasUserHaveAttempts,
                        // computed from the daily cap and the overall cap, pick the outcome.
                        // Completed with code 2 shows the per-day warning. Completed with code 1
                        // and no instant reward shows the already-completed message, or the card's
                        // alert_description when that is not blank. Every other combination opens
                        // ChallengeDetailActivity, including code 1 with instant reward enabled.
                        boolean challengeCompleted = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(feed.getId()));
                        int attempts = AppSession.getInstance().getMainUser().hasUserHaveAttempts(feed.getId(),
                                feed.getContent().getPer_user_daily_participation_cap(), feed.getContent().getPer_user_participation_cap());
                        if (challengeCompleted && attempts == 2) {
                            String message = getString(R.string.warning_challenge_complete_per_day);
                            getBaseActivity().showWarningDialog(message);
                            return;
                        }
                        if (challengeCompleted && attempts == 1 && !feed.getContent().isInstantRewardEnable()) {
                            String message = getString(R.string.message_challenge_already_completed);
                            if (!StringUtils.isBlank(feed.getContent().getAlert_description())) {
                                message = feed.getContent().getAlert_description();
                            }
                            getBaseActivity().showWarningDialog(message);
                            return;
                        }
                        Intent challengeIntent = new Intent(getActivity(), ChallengeDetailActivity.class);
                        challengeIntent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(feed));
                        startActivity(challengeIntent);
                    }
                     else if ((view.getId() == R.id.btnCallToAction || view.getId() == R.id.tvCaptionArticle || view.getId() == R.id.tvTitleArticle) && feed.getType().toLowerCase().equals("article")) { //Open article directly
                        // The external-URL flag wins. Without it, layout 1 shows the discussion
                        // screen, and any other layout value opens the article page.
                        if (feed.getContent().isEnable_external_url()) {
                            ApplicationPager.openArticle(getBaseActivity(), feed);
                        } else {
                            if (feed.getContent().getLayout() == 1) {
                                openDiscussion(feed, false);
                            } else {
                                ApplicationPager.openArticle(getBaseActivity(), feed);
                            }
                        }
                    } else if (feed.getType().toLowerCase().equals("comic") || (feed.getType().toLowerCase().equals("article"))) {
                        if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                            //coins
                            if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                                if (feed.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                            feed.getType(), "", false, false, 7);
                                }
                            }
                            // The arguments choose the restricted internal browser when the card
                            // asks for it. Passing !open_externally_on_android means a card
                            // flagged for external opening gets false for in-app display.
                            AppUtils.openUrl(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true, null);

                        } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                            //coins
                            if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                                if (feed.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                            feed.getType(), "", false, false, 7);
                                }
                            }
                            Bundle bundle = new Bundle();
                            // The card is nested under the key "newsfeeditem" inside an outer
                            // Bundle, which is what openWebViewWithCard receives.
                            bundle.putBundle("newsfeeditem", feed.toBundle());
                            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                        }
                    } else {
                        // Fallback for every other type. The discussion opens unless
                        // commentClicked is set. A discussion card is skipped only when its live
                        // chat is created and its status is true. For example, a discussion with
                        // live chat created but status false still opens the discussion screen.
                        if (!commentClicked && (!feed.getType().equalsIgnoreCase("discussion") ||
                                (!feed.getContent().isLive_chat_created() || !feed.getContent().isStatus()))) {
                            openDiscussion(feed, false);
                        }
                    }
                }
                break;
            // Merchandise, social and video layout taps. Engagement is sent for all types, but the
            // analytics interaction is sent only for audiotrack cards.
            case R.id.btnBuy:
            case R.id.merchandiseLayout:
            case R.id.socialItemLayout:
            case R.id.videoLayout:
            case R.id.tvCaptionsocial:
            case R.id.tvTitlesocial:
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
                if (!userHasAccess(feed)) return;

                if (feed.getType().toLowerCase().equals("audiotrack")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                }
                AppUtils.sendEngagedevent(mActivity, null, feed);
                // Internal or Shopify products bought through the buy button go to the product
                // screen for signed-in users. The branch returns in every case, so a guest who
                // sees the warning never falls through to the link opening below. Shopify products
                // also send an analytics interaction.
                if (view.getId() == R.id.btnBuy && feed.getContent().getProductType() != null && ((feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") ||
                        feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) &&
                        feed.getType().toLowerCase().equals("product")) {
                    if (feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    }
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        openProductScreen(feed);
                    }
                    return;
                }

                // Audio tracks link to their Google Play URL and all other types link to their
                // content URL. A blank link ends the tap after the engagement event has already
                // been sent.
                String link = feed.getType().toLowerCase().equals("audiotrack") ? feed.getContent().getGooglePlayUrl() : feed.getContent().getUrl();
                if (StringUtils.isBlank(link)) return;
                openLink(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), link, !feed.getContent().isOpen_externally_on_android(), true);
                // Amplitude audio analytics is attached only after the audio link has been handed
                // to openLink.
                if (feed.getType().toLowerCase().equals("audiotrack")) {
                    AppUtils.attachAmplitudeAnalyticsAudio(feed);
                } else {
                    if (view.getId() == R.id.articleLayout) {
                        if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                            if (feed.getType().toLowerCase().equals("article")) {
                                getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                        feed.getType(), "", false, false, 7);
                            }
                        }
                    }
                }
                break;
            // The favorite toggle follows the current is_favorite value. Guests see the warning
            // and nothing changes.
            case R.id.ivFavorite:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (!feed.is_favorite()) {
                        requestFavorite(getActivity(), feed);
                    } else {
                        requestUnFavorite(feed);
                    }
                }
                break;
            // A completed quiz is blocked only when it has no instant reward. A completed quiz
            // that has an instant reward can be opened again. The card goes to QuizFlowActivity as
            // JSON under "extra_quiz_feed_item".
            case R.id.btnStartQuiz:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(feed)) return;
                boolean completed = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(feed.getId()));
                if (completed && feed.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                } else {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    AppUtils.sendEngagedevent(mActivity, null, feed);
                    Intent intent = new Intent(getActivity(), QuizFlowActivity.class);
                    intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(feed));
                    startActivity(intent);
                }
                break;
            case R.id.btnViewGallery:
                if (!userHasAccess(feed)) return;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                AppUtils.sendEngagedevent(mActivity, null, feed);
                // Colors from the card content build the gallery theme, and its id is taken from
                // the content id so the gallery screen shows the items for this card.
                GalleryDetailTheme galleryTheme = new GalleryDetailTheme(feed.getContent().getGallery_header_title(),
                        feed.getContent().getBackground_color(), feed.getContent().getText_color(),
                        feed.getContent().getHeader_background_color(), feed.getContent().getGrid_button_pressed_color(),
                        feed.getContent().getHeader_text_color(), feed.getContent().getList_seperator_color(),
                        feed.getContent().getMessage_bubble_color(), feed.getContent().getMessage_text_color());
                galleryTheme.set_id(feed.getContent().getId());
                // Footer colors come from the card's theme info only for the NEW_CARD layout.
                // getThemeInfo() must be non-null in that layout.
                if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                    galleryTheme.setFooter_text_color(feed.getThemeInfo().getFooter_text_color());
                    galleryTheme.setFooter_background_color(feed.getThemeInfo().getFooter_background_color());
                }
                Intent galleryIntent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                galleryIntent.putExtra("GALLERY_THEME", galleryTheme.toBundle());
                // Whether commenting is on is sent as a separate extra, outside the theme bundle.
                galleryIntent.putExtra("is_commenting_enabled", feed.isCommentingOn());
                getActivity().startActivity(galleryIntent);
                break;
            // This branch has no guest or access check and opens nothing. It records events and
            // shows the already-completed warning only for a completed quiz without an instant
            // reward.
            case R.id.btnCompleteQuiz:
                boolean completedQuiz = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(feed.getId()));
                AppUtils.sendEngagedevent(mActivity, null, feed);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                if (completedQuiz && feed.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                }
                break;
            // Reward unlock requires a signed-in user and access. Both events are sent before
            // unlockRewardCard runs.
            case R.id.btnReward:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;

                if (!userHasAccess(feed)) return;
                AppUtils.sendEngagedevent(mActivity, null, feed);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);

                unlockRewardCard(feed);
                break;

            case R.id.btnPlayNow:
            case R.id.audioImageLayout:
            case R.id.audioImageLayoutAAP:

                if (!userHasAccess(feed)) return;
                AppUtils.sendEngagedevent(mActivity, null, feed);
                // With the advanced audio player enabled, albums and playlists open their own
                // player and stop. A single track first takes its progress ring from the view tag,
                // then opens the advanced player with the card bundle. Without the advanced
                // player, playFeedAudio plays the track inline, using the tapped view and
                // position.
                if (Constants.IS_AAP_ENABLED) {
                    if (feed.isAudioAlbum()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForAlbum(feed, getActivity());
                        break;
                    } else if (feed.isAudioPlaylist()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForPlaylist(feed, getActivity());
                        break;
                    }
                    roundProgress = (RoundProgress) view.getTag();
                    // Every item is paused before this card is marked as playing. If the order
                    // were reversed, the pause pass would also clear this card's playing flag.
                    setAllSongPause(adapter.getAllItems());
                    feed.getContent().setPlaying(true);
                    feed.getContent().setRunningMediaState(true);
                    ApplicationPager.openAdvancedAudioPlayer(getActivity(), feed.toBundle());
                } else {
                    playFeedAudio(feed, view, position);
                }
                break;

            // Adding to a playlist requires a signed-in user and access. The popup is opened with
            // false and null for its last two arguments.
            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;

                if (!userHasAccess(feed)) return;
                AppUtils.openPopupAddToPlaylist(getActivity(), feed, false, null);
                break;

            // A tap on a blurred GIF only records analytics and engagement once access passes. No
            // screen opens from this branch.
            case R.id.gifiImage_blur:
                if (!userHasAccess(feed)) return;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                AppUtils.sendEngagedevent(mActivity, null, feed);
                break;

            // When community access control limits feed comments to VIPs, a signed-in non-VIP user
            // sees the VIP popup, new or old depending on isNewSubscriptionEnable, and the like is
            // not sent. A null main user passes this gate and reaches the guest check.
            case R.id.ivLike:
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) {
                    if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()) {
                        if (mainUser != null && !mainUser.isObvoMexVip()) {
                            DialogActivity.Builder builder = new DialogActivity.Builder(getActivity()).
                                    fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).
                                    dimBackground(true).
                                    enableCloseButton(true);

                            builder.show();
                            return;
                        }
                    }
                }

                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // has_liked equal to 1 means the card is already liked, so the tap unlikes it.
                    // Otherwise the local like count and like type are updated before requestLike
                    // is called.
                    if (feed.getHas_liked() == 1) {
                        unlikePost(feed);
                    } else {
                        feed.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
                        feed.setLikeType(LikeType.LIKE);
                        requestLike(feed);
                    }
                }

                break;
            // The comment icon's id comes from com.obvomex.ObvoMex.Nflpa.R, not the app's own R.
            // Engagement is sent before the VIP gate, so taps blocked by the popup are still
            // counted.
            case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
            case R.id.tv_comment:
                AppUtils.sendEngagedevent(mActivity, null, feed);
                mainUser = AppSession.getInstance().getMainUser();
                if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) {
                    if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()) {
                        if (mainUser != null && !mainUser.isObvoMexVip()) {
                            DialogActivity.Builder builder = new DialogActivity.Builder(getActivity()).
                                    fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).
                                    dimBackground(true).
                                    enableCloseButton(true);

                            builder.show();
                            return;
                        }
                    }
                }
            // There is no break above. Comment taps that pass the VIP gate fall through into this
            // live-chat case and share its access check and checkStatusForLiveChat.
            case R.id.btnJoinLiveChat:


                if (!userHasAccess(feed)) return;

                // Comment taps send an analytics interaction and a second engagement event, since
                // one was already sent before the VIP gate. The live-chat button sends only the
                // live text chat event.
                if (view.getId() != R.id.btnJoinLiveChat) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    AppUtils.sendEngagedevent(mActivity, null, feed);
                }
                if (view.getId() == R.id.btnJoinLiveChat) {
                    AppUtils.sendLivetextChatEvent(mActivity, false, feed);
                }

                checkStatusForLiveChat(feed);


                break;

            case R.id.ivVideoPlayerState:
            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.video_layout:

                if (!userHasAccess(feed)) return;
                // The flag is computed from the lowercased type. The loader branches below reset
                // it to false, so after this case it remains true only for plain video cards.
                hasVideoPlayed = feed.getType().toLowerCase().equals("video") ||
                        feed.getType().toLowerCase().equals("seasonextra") || feed.getType().toLowerCase().equals("movie") ||
                        feed.getType().toLowerCase().equals("movieextra") || feed.getType().toLowerCase().equals("episode");


                // The card is stored before any branch, including the VR photo and image branches
                // that play nothing.
                tempVideoItem = feed;

                // Seasonextra and episode taps send no analytics or engagement events here.
                if (!feed.getType().toLowerCase().equals("seasonextra") &&
                        !feed.getType().toLowerCase().equals("episode")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    AppUtils.sendEngagedevent(mActivity, null, feed);
                }
                // For a VR photo the tap ends after the events, and no viewer is opened from this
                // branch.
                if (feed.getContent().isVr_photo()) {
                    AppSession.getInstance().getObvoMexClient();
                    break;
                }
                // Movies and movie extras show a wait dialog and load from position 0 through
                // playVideoForMoviesFeed, with this fragment passed as the callback.
                if (feed.getType().toLowerCase().equals("movie")) {
                    showProgressDialog(R.string.dialog_msg_wait);
                    hasVideoPlayed = false;
                    AppUtils.playVideoForMoviesFeed(0, feed, getActivity(), this, null);

                } else if (feed.getType().toLowerCase().equals("movieextra")) {
                    showProgressDialog(R.string.dialog_msg_wait);
                    hasVideoPlayed = false;
                    AppUtils.playVideoForMoviesFeed(0, feed, getActivity(), this, null);

                } else if (feed.getType().toLowerCase().equals("episode")) {
                    // Episodes and season extras go through the series player. An exception from
                    // that call is printed, and the wait dialog shown just before it is not
                    // dismissed here.
                    try {
                        showProgressDialog(R.string.dialog_msg_wait);
                        hasVideoPlayed = false;
                        AppUtils.playVideoPlayerForSeriesFromFeed(feed, getActivity(), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (feed.getType().toLowerCase().equals("seasonextra")) {
                    try {
                        showProgressDialog(R.string.dialog_msg_wait);
                        hasVideoPlayed = false;
                        AppUtils.playVideoPlayerForSeriesFromFeed(feed, getActivity(), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Video, videodonation, and discussion cards with a non-blank live video chat
                    // URL play directly. Social items use the social player.
                    if (feed.getType().toLowerCase().equals("video") || feed.getType().toLowerCase().equals("videodonation")
                            || (feed.getType().toLowerCase().equals("discussion") && !StringUtils.isBlank(feed.getContent().getLive_video_chat_url()))) {
                        playVideo(feed);
                    } else if (feed.getType().toLowerCase().equals("socialitem")) {
                        playVideoSocial(feed);
                    } else {
                        // Other types check the FeedFilter for their card type. A missing filter,
                        // or one that locks photos to content, sends the image tap to the card's
                        // content. Otherwise the full image viewer opens.
                        FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(feed.getType());
                        if (filter == null || filter.isLockPhotoToContent()) {
                            if (feed.getType().toLowerCase().equals("comic") || feed.getType().toLowerCase().equals("article")) {
                                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                                    //coins
                                    if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                                        if (feed.getType().toLowerCase().equals("article")) {
                                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                                    feed.getType(), "", false, false, 7);
                                        }
                                    }
                                    openLink(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                                } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                                    //coins
                                    if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                                        if (feed.getType().toLowerCase().equals("article")) {
                                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                                    feed.getType(), "", false, false, 7);
                                        }
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putBundle("newsfeeditem", feed.toBundle());
                                    ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                                }
                            } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getProductType() != null && ((feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") ||
                                    feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")))) {
                                if (feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                                }
                                if (getBaseActivity().checkGuestUserWithWarning()) {
                                    openProductScreen(feed);
                                }
                            } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getCategory() != null && ((feed.getContent().getCategory().equalsIgnoreCase("merchandise_item") ||
                                    feed.getContent().getCategory().equalsIgnoreCase("concert_ticket")))) {
                                if (getBaseActivity().checkGuestUserWithWarning()) {
                                    openProductScreen(feed);
                                }
                            } else {
                                // Any other type opens its content URL when that URL is not blank.
                                // Otherwise the tap does nothing.
                                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                                    openLink(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                                }

                            }
                        } else {
                            Intent iPhoto = new Intent(getActivity(), ImageViewActivity.class);

                            // Cards with child_card_type 1 show their card_image in the viewer.
                            // All other cards use the large photo URL.
                            iPhoto.setData(Uri.parse(feed.getContent().getChild_card_type() == 1 ?
                                    feed.getContent().getCard_image() : feed.getAftyDiscussionImageUrlForLargePhoto()));
                            startActivity(iPhoto);
                        }
                    }
                }

                break;

            // Author and header taps open the card's featured feed only when the card has theme
            // info and its theme differs from mainFeedThemeInfo, ignoring case. For example, with
            // a fragment theme "Sports", a card theme "sports" does nothing, while "Music" opens
            // Music's feed.
            case R.id.user_title_layout:
            case R.id.ivUserPicture:
            case R.id.ivUserPictureSquare:
            case R.id.tvUserName:
            case R.id.tvUserLevel:
                if ((mainFeedThemeInfo == null && feed.getThemeInfo() != null) || (mainFeedThemeInfo != null && feed.getThemeInfo() != null && !StringUtils.isBlank(feed.getThemeInfo().getName()) && !feed.getThemeInfo().getName().equalsIgnoreCase(mainFeedThemeInfo.getName()))) {
                    // The topic view event is sent before the access check, so it is recorded even
                    // when access to the featured feed is denied.
                    FeaturedFeeds tempTheme = AppSession.getInstance().getFeaturedFeedByID(feed.getThemeInfo().getId());
                    AppUtils.sendFeedTopicViewEvent(feed.getThemeInfo().getName());
                    if (!userHasAccess(tempTheme)) return;
                    Intent intent = new Intent(getBaseActivity(), FeaturedFeedActivity.class);
                    intent.putExtra("selected_featured_feed_id", feed.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", feed.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", tempTheme.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", tempTheme.getLogo_image());
                    intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    intent.setFlags(android.R.id.background);
                    startActivity(intent);
                }
                break;

            // The card menu is anchored to the tapped view inside the list.
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(feed, listView, view);
                break;

            // The like detail screen is keyed by the discussion id and opened with the card's
            // current like frequency.
            case R.id.like_count_bar_layout:
                ApplicationPager.openLikeDetailScreen(getContext(), feed.getAftyDiscussionId(), feed.getLikeFrequency(), false);

                break;
            case R.id.layout_who_view:
                WhoWatchedActivity.start(getActivity(), feed);
                break;
            // A grid card looks up its row holder at the given position. A disabled buy button
            // swallows the tap without any event. A null holder, for example a row that is off
            // screen, does not block the tap.
            case R.id.cardLayoutGrid:
                if (!userHasAccess(feed)) return;
                NewsFeedAdapterFeed.MerchandiseViewHolder productViewHolder = (NewsFeedAdapterFeed.MerchandiseViewHolder) getViewByPosition(position, listView);
                if (productViewHolder != null && !productViewHolder.btnBuy.isEnabled()) {
                    return;
                }

                AppUtils.sendEngagedevent(mActivity, null, feed);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                // Grid routing follows the image-tap product rules. A Shopify product sends a
                // second analytics interaction on top of the one just sent.
                if (feed.getType().toLowerCase().equals("product") && feed.getContent().getProductType() != null &&
                        ((feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") ||
                                feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")))) {
                    if (feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    }
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        openProductScreen(feed);
                    }
                } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getCategory() != null && ((feed.getContent().getCategory().equalsIgnoreCase("merchandise_item") ||
                        feed.getContent().getCategory().equalsIgnoreCase("concert_ticket")))) {
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        openProductScreen(feed);
                    }
                } else {
                    if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                        openLink(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                    }
                }
                break;
            // The more-options popup gets no guest or access check in this branch.
            case R.id.iv_more_options:
                showMoreOptionsPopup(feed, view);
                break;
            // Only albums and playlists open a player. Other card types just send the analytics
            // interaction. Nothing opens when the fragment is detached.
            case R.id.btnListenToPlaylist:
                if (!userHasAccess(feed)) return;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                if (feed.isAudioAlbum()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForAlbum(feed, getActivity());
                } else if (feed.isAudioPlaylist()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForPlaylist(feed, getActivity());
                }
                break;
            // The download starts only when access passes. A denied tap ends silently.
            case R.id.btn_download:
                //downloadSong on Click
                if (userHasAccess(feed)) {
                    downloadSong(feed);
                }
                break;

            // The VIP discount info opens the same VIP popup as the gates above, but only for
            // signed-in users.
            case R.id.tv_vip_discount_info:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    DialogActivity.Builder builder = new DialogActivity.Builder(getActivity()).
                            fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).
                            dimBackground(true).
                            enableCloseButton(true);

                    builder.show();
                }
                break;
            // The progress dialog is shown first, and every early exit dismisses it. Expiry is
            // checked before sold-out, so a deal that is both expired and sold out shows only the
            // expired text.
            case R.id.btnviewDetail:
                showProgressDialogOnUIThread();
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    dismissProgressDialog();
                    return;
                }
                if (!userHasAccess(feed)) {
                    dismissProgressDialog();
                    return;
                }
                if (feed.getContent().isDealExpired()) {
                    dismissProgressDialog();
                    showWarningDialog(feed.getContent().getDeal_expired_text());
                    return;
                }
                if (feed.getContent().isIs_sold_out()) {
                    dismissProgressDialog();
                    showWarningDialog(feed.getContent().getSold_out_text());
                    return;
                }
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                AppUtils.sendEngagedevent(mActivity, null, feed);
                getDealDetail(feed);
                break;
            // Media call-to-action buttons open donation details for donation types. A video card
            // with no CTA URL plays in place. Every other card opens its CTA URL through
            // openUrlOnCtaClick.
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionGallery:


                if (!userHasAccess(feed)) return;
                //check if user can access this feed.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                AppUtils.sendEngagedevent(mActivity, null, feed);
                if (feed.getType().equals("ArticleDonation") || feed.getType().equals("VideoDonation")
                        || feed.getType().equals("PhotoDonation") || feed.getType().equals("GifDonation"))
                {
                    Intent detailsIntent = new Intent(getActivity(), DonationDetailsActivity.class);
                    detailsIntent.putExtra("referral_feed_item", new Gson().toJson(feed));
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(detailsIntent);
                } else if (feed.getType().equalsIgnoreCase("Video") && TextUtils.isEmpty(feed.getContent().getCta_button_url())) {

                    // The enclosing condition has already matched the type "video" ignoring case,
                    // so this expression always yields true here.
                    hasVideoPlayed = feed.getType().toLowerCase().equals("video") ||
                            feed.getType().toLowerCase().equals("seasonextra") || feed.getType().toLowerCase().equals("movie") ||
                            feed.getType().toLowerCase().equals("movieextra") || feed.getType().toLowerCase().equals("episode");


                    tempVideoItem = feed;
                    playVideo(feed);

                } else {
                    AppUtils.openUrlOnCtaClick(mActivity, feed);
                }
                break;

            // When the season intermediate page is enabled, the shows list opens with mode 11.
            // Otherwise the series plays from position 0, and any exception is printed.
            case R.id.btnCallToActionViewSeries:

                if (!userHasAccess(feed)) return;

                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    ShowsListActivity.start(getActivity(), 11, feed);
                } else {
                    try {
                        AppUtils.playVideoForMoviesAndSeries("shows", feed.getContent().getId(), 0, null, getActivity(), this, feed.getDisplayTitle(getContext()), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            // A chosen poll option id of -1 means nothing is selected, which shows a warning. Any
            // other id sends the vote after the guest and access checks.
            case R.id.btnvote:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(feed)) return;
                AppUtils.sendEngagedevent(mActivity, null, feed);
                if (feed.getContent().getChoosen_poll_option_id() != -1) {
                    requestPollsVote(feed);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }
                break;
        }
    }

}
