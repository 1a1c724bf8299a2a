/*
 * Routes every tap on a featured news-feed card to the action for the view that was tapped:
 * voting, quizzes, galleries, live chat, deals, audio, video, products, articles, challenges,
 * favourites and likes. The adapter calls onClick with the tapped view, the card's data and its
 * position. Each branch runs some mix of the same gates in a fixed order: analytics events first,
 * then the guest check, then userHasAccess, then card-specific state such as completion, expiry or
 * sold-out. Only after those gates does it open an activity, a player, a link or a web view. Some
 * branches also record the last tapped video in fields so other callbacks on this fragment can
 * read them.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Implements many callback interfaces, but the code below covers only the sub-item click callback.
 * Its type argument is Response, yet every branch casts the data to NewsFeedItem, so the adapter
 * must only deliver NewsFeedItem instances or the casts throw ClassCastException.
 */
public class FeaturedFeedFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {
    /**
     * Context used by the deal-detail and non-advanced audio paths when sending engaged events,
     * and by the call-to-action URL opener. Other branches use getActivity() instead.
     */
    private Activity mActivity;
    private NewsFeedAdapter adapter;
    /**
     * Starts null and is passed only to ApplicationPager.openArticle for articles with a layout
     * other than 1, so it must be set before such a card is tapped.
     */
    private BaseActivity mBaseActivity = null;
    /**
     * Holds the progress view taken from the tag of the audio control most recently tapped while
     * the advanced player is enabled. A view without such a tag leaves it null, and a tag of
     * another type throws ClassCastException on the cast.
     */
    private RoundProgress roundProgress;

    /**
     * True when the last tapped card in the buy/social/video-layout group or the image group was
     * of type "video". It is assigned before the access check, so it changes even when access is
     * then refused.
     */
    private boolean hasVideoPlayed;
    /**
     * Last card tapped in the image group (any type), or the last "video" card in the buy/social
     * group. Other card types in that group leave it unchanged, so it can point to an older card.
     */
    private NewsFeedItem tempVideoItem;

    /**
     * Passed to showCardMenu along with the tapped view when the card's action menu is opened.
     */
    private ListView listView;

    /**
     * Dispatches one tap. The position argument is used only by the non-advanced audio path. Each
     * case either returns early when a gate fails or breaks after starting its action. View ids
     * with no matching case do nothing.
     */
    @Override
    public void onClick(View v, Response data, int position) {

        // The && means handleAdCardClick runs only for ad cards. If it reports the tap as handled,
        // nothing else runs. Otherwise an ad card still falls through to the normal dispatch by
        // view id.
        if (((NewsFeedItem) data).isAdCard() && ((NewsFeedItem) data).handleAdCardClick(getBaseActivity(), v)) {
            return;
        }

        // Cases are chosen by the tapped view's id. One id comes from a different R class, so
        // views from both resource sets reach this switch.
        switch (v.getId()) {

            case R.id.btnvote:
                NewsFeedItem item = (NewsFeedItem) data;
                // The engaged event goes out before the guest and access gates, so a vote tap is
                // counted even when the vote is then blocked.
                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess((NewsFeedItem) data))
                    return;
                // A chosen option id of -1 leads to the not-selected warning instead of a vote
                // request. For example, a poll where nothing was picked keeps -1 and only shows
                // the dialog.
                if (item.getContent().getChoosen_poll_option_id() != -1) {
                    requestPollsVote(item);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }

                break;


            // Reward cards send both analytics events and then unlock only for non-guests. Unlike
            // most cases, there is no userHasAccess gate here.
            case R.id.btnReward: {
                NewsFeedItem newsFeedItem = (NewsFeedItem) data;

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                if (getBaseActivity().checkGuestUserWithWarning()) {
                    unlockRewardCard(newsFeedItem);
                }
                break;
            }

            // Only sends analytics and may show the already-completed warning; no screen is opened
            // from this case.
            case R.id.btnCompleteQuiz: {
                NewsFeedItem quizFeedItem = (NewsFeedItem) data;

                boolean mIsUnlocked = AppSession.getInstance().getMainUser().
                        hasUnlockedContent(String.valueOf(quizFeedItem.getId()));

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, quizFeedItem);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                // The warning shows only when the content is already unlocked for the user and the
                // card carries no instant reward. Any other combination just breaks out.
                if (mIsUnlocked && quizFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;
            }

            case R.id.btnStartQuiz: {
                NewsFeedItem quizFeedItem = (NewsFeedItem) data;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, quizFeedItem);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                // Order matters: guest check, then access, then completion. A guest sees only the
                // guest warning, even for a quiz they could not access.
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(quizFeedItem))
                    return;

                boolean mIsUnlocked = AppSession.getInstance().getMainUser().
                        hasUnlockedContent(String.valueOf(quizFeedItem.getId()));

                // An unlocked quiz can be replayed only when an instant reward is present;
                // otherwise the completed warning ends the tap.
                if (mIsUnlocked && quizFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }

                // The whole card is serialized to JSON and passed under this extra key, so the
                // quiz screen needs no further lookup of the card.
                Intent i = new Intent(getActivity(), QuizFlowActivity.class);
                i.putExtra("extra_quiz_feed_item",
                        ConversionHelper.objectToJson(quizFeedItem));
                startActivity(i);

                break;
            }

            case R.id.btnViewGallery: {
                NewsFeedItem galleryItem = (NewsFeedItem) data;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, galleryItem);

                AppUtils.sendEngagedevent(getActivity(), null, galleryItem);

                if (!userHasAccess(galleryItem))
                    return;

                // Builds the gallery's colours and title from the card content. The argument order
                // must match the GalleryDetailTheme constructor, and the theme is passed on as a
                // Bundle.
                GalleryDetailTheme theme = new GalleryDetailTheme(galleryItem.getContent().getGallery_header_title(),
                        galleryItem.getContent().getBackground_color(), galleryItem.getContent().getText_color(),
                        galleryItem.getContent().getHeader_background_color(),
                        galleryItem.getContent().getGrid_button_pressed_color(), galleryItem.getContent().getHeader_text_color(),
                        galleryItem.getContent().getList_seperator_color(), galleryItem.getContent().getMessage_bubble_color(),
                        galleryItem.getContent().getMessage_text_color());
                // The content id is put on the theme so the gallery screen knows which gallery to
                // load, alongside the commenting flag sent as a separate extra.
                theme.set_id(galleryItem.getContent().getId());

                Intent i = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                i.putExtra("GALLERY_THEME", theme.toBundle());
                i.putExtra("is_commenting_enabled", galleryItem.isCommentingOn());
                getActivity().startActivity(i);

                break;
            }

            // The join button, comment icon and comment label all share one path: analytics,
            // access check, then the live-chat status check.
            case R.id.btnJoinLiveChat:
            case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
            case R.id.tv_comment:
                NewsFeedItem joinLiveChat = (NewsFeedItem) data;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, joinLiveChat);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));
                if (!userHasAccess((NewsFeedItem) data))
                    return;
                checkStatusForLiveChat((NewsFeedItem) data);
                break;

            case R.id.btnviewDetail:
                NewsFeedItem viewDetailCta = (NewsFeedItem) data;
                // The wait dialog appears before any check. Every early return below must dismiss
                // it. On the path that reaches getDealDetail, the dialog is left showing here.
                showProgressDialog(R.string.dialog_msg_wait);

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, viewDetailCta);

                AppUtils.sendEngagedevent(mActivity, null, ((NewsFeedItem) data));

                // Failure order is guest, access, expired, sold out. Only the first failing
                // condition shows its message.
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    dismissProgressDialog();
                    return;
                }

                if (!userHasAccess((NewsFeedItem) data)) {
                    dismissProgressDialog();
                    return;
                }

                // Expired and sold-out cards show the server-provided text from the card content
                // instead of a string resource.
                if (viewDetailCta.getContent().isDealExpired()) {
                    dismissProgressDialog();
                    showWarningDialog(viewDetailCta.getContent().getDeal_expired_text());
                    return;
                }

                if (viewDetailCta.getContent().isIs_sold_out()) {
                    dismissProgressDialog();
                    showWarningDialog(viewDetailCta.getContent().getSold_out_text());
                    return;
                }

                // Reached only when every gate has passed, with the progress dialog still visible.
                getDealDetail(viewDetailCta);

                break;

            case R.id.btnListenToPlaylist:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);

                if (!userHasAccess((NewsFeedItem) data))
                    return;

                // Albums and playlists open the full player, guarded by getActivity() so a
                // detached fragment opens nothing. Any other card type falls through to break and
                // does nothing further.
                if (((NewsFeedItem) data).isAudioAlbum()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getBaseActivity()).openPlayerForAlbum((NewsFeedItem) data, getActivity());
                    }
                    return;
                } else if (((NewsFeedItem) data).isAudioPlaylist()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getBaseActivity()).openPlayerForPlaylist((NewsFeedItem) data, getActivity());
                    }
                    return;
                }

                break;

            // All four media call-to-action buttons share this path. After the gates, the URL
            // opening is handed to AppUtils with this card.
            case R.id.btnCallToActionVideo:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionGallery:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                if (!userHasAccess((NewsFeedItem) data))
                    return;

                AppUtils.openUrlOnCtaClick(mActivity, (NewsFeedItem) data);

                break;

            // Handles taps on the card body and on article captions or titles. The card type is
            // lower-cased for every comparison, so getType() must be non-null on this path.
            case R.id.cardLayout:
            case R.id.btnCallToAction:
            case R.id.tvCaptionArticle:
            case R.id.articleLayout:
            case R.id.tvTitleArticle:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);
                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));
                // Only "clientchallenge" cards need the guest check. Other types go straight to
                // the access check.
                if (((NewsFeedItem) data).getType().toLowerCase().equals("clientchallenge") && !getBaseActivity().checkGuestUserWithWarning())
                    return;
                if (!userHasAccess((NewsFeedItem) data))
                    return;
                if (((NewsFeedItem) data).getType().toLowerCase().equals("clientchallenge")) {
                    /*For  Attempts*/

                    boolean isCompleted = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(((NewsFeedItem) data).getId()));
                    // The attempt helper gets the card id plus the daily and overall participation
                    // caps from the content. It returns an int that the branches below compare to
                    // 2 and 1. When completed with 2, the per-day warning ends the tap. When
                    // completed with 1, the already-completed message ends it unless instant
                    // reward is enabled. Every other case opens the challenge.
                    int hasUserAttempt = AppSession.getInstance().getMainUser().hasUserHaveAttempts(((NewsFeedItem) data).getId(), ((NewsFeedItem) data).getContent().getPer_user_daily_participation_cap(), ((NewsFeedItem) data).getContent().getPer_user_participation_cap());
                    //First check count exhausted then completed already or not in the end if all condition not reached then open for response.

                    /*Attempts condition*/
                    if (isCompleted && hasUserAttempt == 2) {
                        String msg = getString(R.string.warning_challenge_complete_per_day);
                        getBaseActivity().showWarningDialog(msg);
                        return;
                    } else if (isCompleted && hasUserAttempt == 1) {
                        // When instant reward is on, a completed challenge with result 1 still
                        // opens the detail screen below.
                        if (!((NewsFeedItem) data).getContent().isInstantRewardEnable()) {
                            String msg = getString(R.string.message_challenge_already_completed);
                            String display;
                            // A non-blank alert description from the content replaces the default
                            // completed message.
                            if (!StringUtils.isBlank(((NewsFeedItem) data).getContent().getAlert_description()))
                                display = ((NewsFeedItem) data).getContent().getAlert_description();
                            else
                                display = msg;
                            getBaseActivity().showWarningDialog(display);
                            return;
                        }

                    }

                    // The challenge screen receives the whole card as JSON under this key.
                    Intent i = new Intent(getActivity(),
                            ChallengeDetailActivity.class);

                    i.putExtra("challenge_detail_fragment_challenge",
                            ConversionHelper.objectToJson((NewsFeedItem) data));

                    startActivity(i);

                } else if (((v.getId() == R.id.btnCallToAction) || (v.getId() == R.id.tvCaptionArticle) || (v.getId() == R.id.tvTitleArticle))
                        && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {

                    // For articles tapped on the button, caption or title, layout 1 opens the
                    // discussion view. Any other layout opens the article screen through
                    // mBaseActivity.
                    if (((NewsFeedItem) data).getContent().getLayout() == 1) {
                        openDiscussion((NewsFeedItem) data, false);
                    } else {
                        ApplicationPager.openArticle(mBaseActivity, (NewsFeedItem) data);
                    }
                } else if (((NewsFeedItem) data).getType().toLowerCase().equals("comic") || ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {

                    // A non-blank URL wins over internal content. For example, an article with a
                    // blank URL but internal content skips openLink and opens the card's bundle in
                    // a web view. If both are blank, nothing opens.
                    if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                        }
                        // The third argument is the inverse of open_externally_on_android, so the
                        // link opens in the app unless the card asks for external opening.
                        openLink(getBaseActivity(), ((NewsFeedItem) data).getContent().getUrl(), !((NewsFeedItem) data).getContent().isOpen_externally_on_android(), true);
                    } else if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getInternalContent())) {

                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                        }

                        // The web view gets the whole card as a nested bundle under this key,
                        // rather than a URL.
                        Bundle bundle = new Bundle();
                        bundle.putBundle("newsfeeditem", ((NewsFeedItem) data).toBundle());
                        ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                    }
                } else {
                    // Any card type other than challenge, comic or article, and articles tapped on
                    // the card or article layout, fall through to the discussion view.
                    openDiscussion((NewsFeedItem) data, false);
                }

                break;

            // Adding to a playlist needs both a non-guest user and access, checked in that order.
            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess((NewsFeedItem) data))
                    return;
                AppUtils.openPopupAddToPlaylist(getActivity(), (NewsFeedItem) data, false, null);
                break;

            // The three audio controls share one path. When the advanced player is enabled, albums
            // and playlists open their player and single tracks open the advanced player;
            // otherwise playback stays inside the feed.
            case R.id.audioImageLayout:
            case R.id.audioImageLayoutAAP:
            case R.id.btnPlayNow:
                if (!userHasAccess((NewsFeedItem) data))
                    return;

                if (Constants.IS_AAP_ENABLED) {
                    if (((NewsFeedItem) data).isAudioAlbum()) {
                        if (getActivity() != null) {
                            ((BaseActivity) getBaseActivity()).openPlayerForAlbum((NewsFeedItem) data, getActivity());
                        }
                        return;
                    } else if (((NewsFeedItem) data).isAudioPlaylist()) {
                        if (getActivity() != null) {
                            ((BaseActivity) getBaseActivity()).openPlayerForPlaylist((NewsFeedItem) data, getActivity());
                        }
                        return;
                    }

                    // The tapped view's tag is expected to be a RoundProgress for this path.
                    roundProgress = (RoundProgress) v.getTag();

                    // Every adapter item is paused first, so this card is the only one flagged as
                    // playing when its two state flags are set next.
                    setAllSongPause(adapter.getAllItems());
                    ((NewsFeedItem) data).getContent().setPlaying(true);
                    ((NewsFeedItem) data).getContent().setRunningMediaState(true);

                    // The player receives the card as a bundle after its playing flags have been
                    // set, so the bundle carries the updated state.
                    ApplicationPager.openAdvancedAudioPlayer(getActivity(), ((NewsFeedItem) data).toBundle());
                } else {
                    // The engaged event is sent only on the in-feed path; the advanced-player path
                    // above sends none.
                    AppUtils.sendEngagedevent(mActivity, null, ((NewsFeedItem) data));
                    playFeedAudio((NewsFeedItem) data, v, position);
                }
                break;

            case R.id.btnBuy:
            case R.id.tvCaptionMerchandise:
            case R.id.tvCaptionsocial:
            case R.id.merchandiseLayout:
            case R.id.tvTitleMerchandise:
            case R.id.tvTitlesocial:
            case R.id.socialItemLayout:
            case R.id.videoLayout:

                // This group handles buy buttons, merchandise and social captions and layouts, and
                // the video layout.
                hasVideoPlayed = ((NewsFeedItem) data).getType().toLowerCase().equals("video");
                if (hasVideoPlayed) {
                    tempVideoItem = (NewsFeedItem) data;
                }

                // The interaction event is skipped for "video" and "audiotrack" cards; the engaged
                // event below is always sent.
                if (!((NewsFeedItem) data).getType().toLowerCase().equals("video") && !((NewsFeedItem) data).getType().toLowerCase().equals("audiotrack")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);
                }

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                if (!userHasAccess((NewsFeedItem) data))
                    return;

                // A buy tap on a product of type InternalMerchandise opens the in-app product
                // screen for non-guests. Every other combination goes through a URL instead.
                if (v.getId() == R.id.btnBuy && ((NewsFeedItem) data).getContent().getProductType() != null && ((NewsFeedItem) data).getContent().getProductType().equalsIgnoreCase("InternalMerchandise") && ((NewsFeedItem) data).getType().toLowerCase().equals("product")) {
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        openProductScreen((NewsFeedItem) data);
                    }
                } else {
                    // Audio tracks link to their store URL field; all other types use the general
                    // URL.
                    String url;
                    if (((NewsFeedItem) data).getType().toLowerCase().equals("audiotrack")) {
                        url = ((NewsFeedItem) data).getContent().getGooglePlayUrl();
                    } else {
                        url = ((NewsFeedItem) data).getContent().getUrl();
                    }
                    // A blank URL opens nothing and sends none of the follow-up analytics.
                    if (!StringUtils.isBlank(url)) {
                        openLink(getBaseActivity(), url, !((NewsFeedItem) data).getContent().isOpen_externally_on_android(), true);
                        if (((NewsFeedItem) data).getType().toLowerCase().equals("audiotrack")) {
                            AppUtils.attachAmplitudeAnalyticsAudio((NewsFeedItem) data);
                        }
                        //adding analytics for buy product
                        else if (v.getId() == R.id.btnBuy && ((NewsFeedItem) data).getType().toLowerCase().equals("product")) {
                            AppUtils.attachAmplitudeAnalyticsBuy((NewsFeedItem) data);
                        } else if (v.getId() == R.id.articleLayout && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                            }

                        }
                    }
                }
                break;

            case R.id.ivFavorite:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    NewsFeedItem newsFeedItem = (NewsFeedItem) data;
                    // Favouriting toggles on the current is_favorite flag: false sends a favourite
                    // request, true sends an unfavourite request. Both happen only for non-guests.
                    if (!newsFeedItem.is_favorite()) {
                        requestFavorite(getActivity(), (NewsFeedItem) data);
                    } else {
                        requestUnFavorite((NewsFeedItem) data);
                    }
                }
                break;

            case R.id.ivLike:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    requestLike((NewsFeedItem) data);
                }
                break;

            // The card menu opens without guest or access checks.
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu((NewsFeedItem) data, listView, v);
                break;

            // A download starts only when access is granted, with no guest check.
            case R.id.btn_download:
                if (userHasAccess((NewsFeedItem) data))
                    downloadSong((NewsFeedItem) data);
                break;

            // The who-watched screen opens with no gates.
            case R.id.layout_who_view:
                WhoWatchedActivity.start(getActivity(), (NewsFeedItem) data);
                break;

            // Sends both analytics events and runs the access check; no further action follows in
            // either outcome.
            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                if (userHasAccess((NewsFeedItem) data)) {
                    break;
                }
                return;

            // Whether the series opens its season list or plays directly depends on a client
            // setting. The list screen gets the constant 11 and the card.
            case R.id.btnCallToActionViewSeries: {
                NewsFeedItem viewSeriesItem = (NewsFeedItem) data;

                if (!userHasAccess((NewsFeedItem) data))
                    return;

                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    ShowsListActivity.start(getActivity(), 11, (NewsFeedItem) data);
                } else {
                    // Direct playback passes "shows", the content id, 0 and the card's display
                    // title. Any exception is caught and printed, so a failure does not crash the
                    // tap handler.
                    try {
                        AppUtils.playVideoForMoviesAndSeries("shows", viewSeriesItem.getContent().getId(), 0, null, getActivity(), this, ((NewsFeedItem) data).getDisplayTitle(getContext()), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            // Image, thumbnail and video-player taps. Unlike the buy group, this group records
            // every tapped card in tempVideoItem, not only videos.
            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.video_layout:
            case R.id.ivVideoPlayerState: {

                hasVideoPlayed = ((NewsFeedItem) data).getType().toLowerCase().equals("video");

                tempVideoItem = (NewsFeedItem) data;

                // Both analytics events are skipped for video, movie, episode and extras types;
                // every other type sends them before the access check.
                if (!((NewsFeedItem) data).getType().toLowerCase().equals("video") && !((NewsFeedItem) data).getType().toLowerCase().equals("seasonextra") && !((NewsFeedItem) data).getType().toLowerCase().equals("episode") && !((NewsFeedItem) data).getType().toLowerCase().equals("movieextra") && !((NewsFeedItem) data).getType().toLowerCase().equals("movie")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);
                    AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));
                }

                if (!userHasAccess((NewsFeedItem) data))
                    return;


                // VR photos end the tap after the access check and open nothing further.
                if (((NewsFeedItem) data).getContent().isVr_photo()) {
                    break;
                }
                // Movies, videos and social items each go to their own player and return,
                // bypassing the feed-filter logic below.
                if (((NewsFeedItem) data).getType().toLowerCase().equals("movie")) {
                    AppUtils.playVideoForMovies(0, (NewsFeedItem) data, getActivity(), this, null);
                    return;
                } else if (((NewsFeedItem) data).getType().toLowerCase().equals("video")) {
                    playVideo((NewsFeedItem) data);
                    return;
                } else if (((NewsFeedItem) data).getType().toLowerCase().equals("socialitem")) {
                    playVideoSocial((NewsFeedItem) data);
                    return;
                }

                // The feed filter for this card type decides whether a photo tap opens the linked
                // content or a full-screen image viewer.
                FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(((NewsFeedItem) data).getType());
                // A missing filter is treated the same as one that locks the photo to its content.
                if (feedFilter == null || feedFilter.isLockPhotoToContent()) {
                    // Comics and articles repeat the URL-then-internal-content rule of the
                    // card-body path, including the article-only coin reward.
                    if (((NewsFeedItem) data).getType().toLowerCase().equals("comic") || ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                        if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getUrl())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                            }

                            openLink(getBaseActivity(), ((NewsFeedItem) data).getContent().getUrl(), !((NewsFeedItem) data).getContent().isOpen_externally_on_android(), true);
                        } else if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getInternalContent())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putBundle("newsfeeditem", ((NewsFeedItem) data).toBundle());
                            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);

                        }
                    } else if (((NewsFeedItem) data).getType().toLowerCase().equals("product") && ((NewsFeedItem) data).getContent().getProductType() != null && (((NewsFeedItem) data).getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || ((NewsFeedItem) data).getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
                        // ShopifyMerchandise products send an extra interaction event, which is
                        // the only analytics sent in this group for types skipped above.
                        if (((NewsFeedItem) data).getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);
                        }
                        if (getBaseActivity().checkGuestUserWithWarning())
                            openProductScreen((NewsFeedItem) data);
                    } else if (((NewsFeedItem) data).getType().toLowerCase().equals("product") && ((NewsFeedItem) data).getContent().getCategory() != null && (((NewsFeedItem) data).getContent().getCategory().equalsIgnoreCase("merchandise_item") || ((NewsFeedItem) data).getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                        // Products in the merchandise_item or concert_ticket category also open
                        // the product screen, but only for non-guests.
                        if (getBaseActivity().checkGuestUserWithWarning())
                            openProductScreen((NewsFeedItem) data);
                    } else {
                        // Any other type opens its URL when it is not blank; otherwise the tap
                        // ends silently.
                        if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getUrl())) {
                            openLink(getBaseActivity(), ((NewsFeedItem) data).getContent().getUrl(), !((NewsFeedItem) data).getContent().isOpen_externally_on_android(), true);
                        }
                    }
                } else {
                    // Reached only when a filter exists and does not lock photos to content.
                    Intent i = new Intent(getActivity(),
                            ImageViewActivity.class);
                    // A child card type of 1 shows the card image. Any other value uses the large
                    // discussion photo URL. For example, a photo card with child card type 2 opens
                    // the viewer on the large photo URL.
                    i.setData(Uri.parse(((NewsFeedItem) data).getContent().getChild_card_type() == 1 ? ((NewsFeedItem) data).getContent().getCard_image() : ((NewsFeedItem) data).getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(i);
                }
                break;
            }
        }
    }

}
