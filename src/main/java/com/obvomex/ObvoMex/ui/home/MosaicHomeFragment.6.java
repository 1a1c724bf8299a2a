/*
 * Handles taps on home feed cards by first running an access check on the card and then sending
 * it, by its type string, to a player, article, web page, image viewer, audio player, schedule
 * screen, course check or a generic feed screen. The two userHasAccess overloads look at guest
 * state and the unlock type; when a card is locked they start the matching unlock flow and return
 * false, so the caller stops. openFeedActivity chooses between FeaturedFeedActivity and
 * FeedActivity and marks shop cards with GET_TIME. mBaseActivity and mActivity are shared by most
 * methods and are used without null checks, so both must be set before any card is handled.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The fragment passes itself as the callback to the AppUtils playback helpers, so those helpers
 * report back through the interfaces listed here.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {
    /**
     * mBaseActivity runs guest checks, warnings and URL opening, and hosts the in-app dialog.
     * mActivity is the context for plain video playback and feed-topic intents.
     */
    private BaseActivity mBaseActivity;
    private Activity mActivity;

    /**
     * Set to true only by fetchSkuDetailAgain, when an unlock-type-6 card is tapped and has no SKU
     * attached.
     */
    private boolean isFetchingSkuDetailAgain = false;

    /**
     * Returns true only when the card needs no unlock. A guest on an age- or gender-restricted
     * card gets the result of the guest warning, and the unlock switch is skipped. For the other
     * cases, each listed unlock type starts its unlock flow, but only if the guest check passes,
     * and then returns false. Types not listed fall through to true. Example: a registered user
     * taps a type 1 card, unlockCoinCard runs, the method returns false, and onCardClicked returns
     * without opening the card.
     */
    private boolean userHasAccess(NewsFeedItem item) {

        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {

            return mBaseActivity.checkGuestUserWithWarning();
        }
        // The saved feed item is cleared before every unlock decision, but not on the
        // guest-restricted path, which has already returned.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        switch (item.getUnlockType()) {
            // Types 4, 7 and 10 open the VIP pop-up with the card's AccessControlBean under the
            // key "access_control_bean". Types 2 and 8, below, open the same pop-up without
            // extras.
            case 4:
            case 7:
            case 10:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("access_control_bean", AccessControlBean.from(item));
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .withExtras(extras)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 3:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
                }
                return false;

            case 2:
            case 8:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 1:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                }
                return false;
            // Type 6 needs a SKU for the purchase pop-up. Without one, no dialog is shown and only
            // the refetch flag is set.
            case 6:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    if (item.getSku() == null) {
                        fetchSkuDetailAgain();
                    } else {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(item));
                    }
                }
                return false;

            // Type 11 opens the purchase pop-up without checking for a SKU, and it uses
            // getBaseActivity() instead of the cached mBaseActivity.
            case 11:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
                }
                return false;
        }

        return true;
    }

    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
    }

    /**
     * Builds a titleless dialog that fills the window and has a transparent background. The price
     * is put into the inapp_purchase_title text only when sku is non-null. Otherwise the layout's
     * own text stays.
     */
    public void showInAppPurchasePopup(CustomSku sku) {
        Dialog inAppDialog = new Dialog(mBaseActivity);
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // copyFrom keeps the window's other attributes, so only width and height change to
        // MATCH_PARENT before they are written back.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();

        // The header layout takes the primary colour from the CMS settings, so the dialog matches
        // the client's theme.
        TextView popUpText = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        ((LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout))
                .setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buyButton = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);
        if (sku != null) {
            popUpText.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomSku selectedSku = sku;
                inAppDialog.dismiss();
            }
        });
        ((Button) inAppDialog.findViewById(R.id.button_cancel_inapp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppDialog.dismiss();
            }
        });
    }

    /**
     * This check for featured-feed topics covers fewer types than the card version: only 4, 2, 8,
     * 1 and 3 are blocked. Types 6, 7, 10 and 11 fall through to true here. It does not clear the
     * saved feed item. A guest on a restricted topic again gets only the guest warning result.
     */
    private boolean userHasAccess(FeaturedFeeds feeds) {

        if (AppSession.getInstance().getMainUser().isGuest() && feeds.isRestrictedByAgeOrGender()) {

            return mBaseActivity.checkGuestUserWithWarning();
        }
        switch (feeds.getUnlockType()) {
            case 4:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("access_control_bean", AccessControlBean.from(feeds));
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .withExtras(extras)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 2:
            case 8:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 1:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(feeds));
                }
                return false;

            case 3:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(feeds));
                }
                return false;
        }

        return true;
    }

    /**
     * A progress dialog covers the request, and the callback dismisses it before branching. A
     * response that succeeds but is not a ScheduleModel opens nothing.
     */
    private void openScheduleLandingPage(NewsFeedItem newsFeedItem) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getScheduleFromFeedId(newsFeedItem.getId(), baseResponse -> {
            dismissProgressDialog();
            if (!baseResponse.isSuccess()) {
                showResponseError(baseResponse);
            } else if (baseResponse instanceof ScheduleModel) {
                ApplicationPager.openScheduleEventActivity(getBaseActivity(), ((ScheduleModel) baseResponse).getId());
            }
        });
    }

    /**
     * A null item is ignored. The branches are checked in order, and the first type that matches
     * wins. Types are compared without regard to case. LandingPage cards are handled before the
     * access check, so schedule landing pages skip unlock handling. Any type not matched below
     * ends in openFeedActivity.
     */
    private void onCardClicked(NewsFeedItem item) {

        if (item != null) {

            if (item.getType().equalsIgnoreCase("LandingPage")) {
                //Open the landing page as it is from a schedule card
                openScheduleLandingPage(item);
                return;
            }

            // check access lock
            if (!userHasAccess(item))
                return;

            // The video branch rewards coins and may open the live discussion instead of the
            // player (see playVideo).
            if (item.getType().toLowerCase().equals("video")) {
                // play video
                playVideo(item);
            } else if (item.getType().toLowerCase().equals("episode")) {
                // Episodes and season extras both use the series player. Movies and movie extras
                // use the movie player with a first argument of 0. Any exception from these
                // helpers is only printed.
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(
                            item,
                            getBaseActivity(),
                            this
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("movieextra")) {
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(
                            0,
                            item,
                            getBaseActivity(),
                            this,
                            null
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("seasonextra")) {
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(
                            item,
                            getBaseActivity(),
                            this
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("movie")) {
                // play video
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(
                            0,
                            item,
                            getBaseActivity(),
                            this,
                            null
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("series")) {
                // When the client's series settings turn on the season intermediate page, the card
                // opens ShowsListActivity with 11. Otherwise the card is wrapped in a
                // NewsFeedResponse and played through the "shows" route with the content id and
                // slug. Adding "" turns the slug into a String, so a null slug is passed as the
                // text null.
                try {
                    if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                        Bundle params = new Bundle();
                        params.putLong("id", item.getContent().getId());
                        params.putString("series_title", item.getContent().getTitle());
                        params.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                        ShowsListActivity.start(getBaseActivity(), 11, item);
                    } else {
                        showProgressDialog(R.string.dialog_msg_wait);
                        NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                        newsFeedResponse.setCard(item);
                        AppUtils.playVideoForMoviesAndSeries("shows", item.getContent().getId(), 0,
                                newsFeedResponse, getBaseActivity(), this, item.getSlug() + "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getType().toLowerCase().equals("article")) {
                openArticle(item);

            } else if (item.getType().toLowerCase().equals("comic")) {
                // Comics try the external URL first, then internal HTML content, and then the feed
                // screen. On the first two paths, read_article coins are rewarded before opening,
                // and only if the client has a coin configuration.
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                item.getType(), "");

                    // The fourth argument is the inverse of the content's
                    // open_externally_on_android flag.
                    AppUtils.openUrl(
                            mBaseActivity,
                            item.getContent().isUse_restricted_internal_browser(),
                            item.getContent().getUrl(),
                            !item.getContent().isOpen_externally_on_android(),
                            true, null);

                } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                item.getType(), "");

                    ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "comic", item.getContent().getIc_title());
                } else {
                    openFeedActivity(item);
                }
            } else if (item.getType().toLowerCase().equals("socialitem")) {
                // Social items follow the same URL, internal content, feed screen order as comics,
                // but give no coin reward.
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    AppUtils.openUrl(
                            mBaseActivity,
                            item.getContent().isUse_restricted_internal_browser(),
                            item.getContent().getUrl(),
                            !item.getContent().isOpen_externally_on_android(),
                            true, null);
                } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {

                    ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "socialitem", item.getContent().getIc_title());
                } else {
                    openFeedActivity(item);
                }
            } else if (item.getType().toLowerCase().equals("product")) {

                // Products are checked in this order: the photo viewer, when a filter exists for
                // the type and does not lock photos to content; then merchandise_item and
                // concert_ticket categories, which go to the feed screen, where GET_TIME is added;
                // then URL; then internal content; then the feed screen. Only the URL and
                // internal-content paths record the buy analytics event.
                FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
                if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {

                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    // A child_card_type of 1 shows the card image. Any other value shows the large
                    // discussion photo URL.
                    String url = (item.getContent().getChild_card_type() == 1) ? item.getContent().getCard_image() : item.getAftyDiscussionImageUrlForLargePhoto();

                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (item != null && !TextUtils.isEmpty(item.getContent().getCategory()) && item.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                    openFeedActivity(item);
                } else if (item != null && !TextUtils.isEmpty(item.getContent().getCategory()) && item.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                    openFeedActivity(item);
                } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(item);
                    AppUtils.openUrl(
                            mBaseActivity,
                            item.getContent().isUse_restricted_internal_browser(),
                            item.getContent().getUrl(),
                            !item.getContent().isOpen_externally_on_android(),
                            true, null);

                } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(item);
                    ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "product", item.getContent().getIc_title());
                } else {
                    openFeedActivity(item);
                }
            } else if (item.getType().toLowerCase().equals("audiotrack")) {
                // A Google Play URL always wins and is opened with false as the fourth argument,
                // after listen_to_song coins are rewarded. Without one, the in-app audio player is
                // used when IS_AAP_ENABLED is set: album, then playlist, then a single track.
                // Otherwise the card goes to the feed screen.
                String googlePlayStoreUrl = item.getContent().getGooglePlayUrl();
                if (!StringUtils.isBlank(googlePlayStoreUrl)) {

                    //  coins reward
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "");

                    AppUtils.openUrl(
                            mBaseActivity,
                            item.getContent().isUse_restricted_internal_browser(),
                            googlePlayStoreUrl,
                            false,
                            true, null);
                } else if (Constants.IS_AAP_ENABLED) {

                    if (item.isAudioAlbum()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForAlbum(item, getActivity());
                    } else if (item.isAudioPlaylist()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForPlaylist(item, getActivity());
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());
                    }
                } else {
                    openFeedActivity(item);
                }
            } else if (item.getType().toLowerCase().equals("photo") && item.getContent().getChild_card_type() != 1) {

                if (item.getContent().isVr_photo()) {
                    // VR photos are not opened here
                } else {
                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    String url = item.getAftyDiscussionImageUrlForLargePhoto();
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            } else if (item.getType().toLowerCase().equals("clientchallenge")) {

                // Challenges need a signed-in user. If the guest check fails, nothing opens.
                if (!mBaseActivity.checkGuestUserWithWarning()) {
                    return;
                }

                // A child_card_type of 1 marks a referral challenge, and that card is sent to the
                // detail screen as JSON.
                if (item.getContent().getChild_card_type() == 1) {
                    Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                    intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                    startActivity(intent);
                } else {
                    // A challenge already unlocked by the user, with no instant reward, shows a
                    // warning instead of reopening. The CMS alert_description replaces the default
                    // message when it is non-empty.
                    if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())) && item.getContent().getInstantReward() == null) {

                        String message = getString(R.string.message_challenge_already_completed);
                        String title = "";

                        if (item.getContent().getAlert_description() != null && item.getContent().getAlert_description().length() > 0) {
                            message = item.getContent().getAlert_description();
                        }

                        if (item.getContent().getAlert_button_title() != null && item.getContent().getAlert_button_title().length() > 0) {
                            title = item.getContent().getAlert_button_title();
                        }

                        mBaseActivity.showWarningDialog(message);
                    } else {
                        openFeedActivity(item);
                    }

                }

            } else if (item.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
                // Featured-feed cards are handled here only when the tab bar is on. With it off
                // they fall to openFeedActivity, which also does nothing without the tab bar, so
                // the tap has no effect.
                AppUtils.sendFeedTopicViewEvent(item.getThemeInfo().getName());

                launchFeedTopic(item.getThemeInfo().getId(), item.getThemeInfo().getName());
            } else if (item.getType().equalsIgnoreCase("course")) {
                // The course content ID is passed as a string to the course status check.
                getCheckCourseStatus(String.valueOf(item.getContent().getID()));
            } else {
                openFeedActivity(item);
            }
        }
    }


    /**
     * A layout of 1 opens the article as a discussion thread. Any other layout opens the standard
     * article screen.
     */
    private void openArticle(NewsFeedItem item) {
        if (item.getContent().getLayout() == 1) {
            getBaseActivity().openDiscussion(item, false, null, null);
        } else {
            ApplicationPager.openArticle(getBaseActivity(), item);
        }
    }

    /**
     * Watch_video coins go only to non-guest users with a coin configuration, and they are given
     * before the branch below. So a live-commenting video still earns coins even though it opens
     * the discussion instead of the player.
     */
    private void playVideo(NewsFeedItem item) {
        if (!AppSession.getInstance().getMainUser().isGuest()) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "");
        }

        item.getContent().getUrl();

        if (item.getContent().isLive_commentingEnable()) {
            getBaseActivity().openDiscussion(item, false, null, null);
            return;
        } else if (!item.getContent().isVREnabled()) {
            // The progress dialog is shown before playback starts, and this fragment is passed as
            // the callback to AppUtils.playVideo.
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(item, mActivity, this);
        } else {
            AppDelegate.getInstance().getObvomexClient();
            item.getContent().isEnable_live_streaming();
        }
    }


    /**
     * Does nothing unless IS_TAB_BAR_ENABLED is set. Cards that belong in a feed topic need that
     * topic to exist in the session and to pass the featured-feed access check. If it is missing,
     * the method returns silently. Other cards open FeedActivity with the card bundle.
     */
    private void openFeedActivity(NewsFeedItem item) {
        if (Constants.IS_TAB_BAR_ENABLED) {

            if (AppUtils.shouldOpenInFeedtopicScreen(item)) {
                FeaturedFeeds feedTopic = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                if (feedTopic == null) {
                    return;
                }

                if (!userHasAccess(feedTopic)) return;

                Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);

                // The topic's logo-or-title toggle and logo image travel with the intent, along
                // with the card, so the topic screen can draw its header.
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());
                intent.putExtra("newsfeed_show_logo_or_title", feedTopic.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", feedTopic.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                intent.setFlags(android.R.id.background);
                setGetTimeIfRequired(intent, item);
                startActivity(intent);

            } else {
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                setGetTimeIfRequired(intent, item);
                startActivity(intent);
            }
        }

    }

    /**
     * Sets GET_TIME to true only for cards whose content category equals merchandise_item or
     * concert_ticket, ignoring case. For any other category the extra is left unset. getContent()
     * is called without a null check, so a card with a non-null item and null content would throw
     * here.
     */
    private void setGetTimeIfRequired(Intent intent, NewsFeedItem item) {
        boolean shouldFetchTime = (item != null && !TextUtils.isEmpty(item.getContent().getCategory())
                && item.getContent().getCategory().equalsIgnoreCase("merchandise_item")) ||
                (item != null && !TextUtils.isEmpty(item.getContent().getCategory())
                        && item.getContent().getCategory().equalsIgnoreCase("concert_ticket"));

        if (shouldFetchTime) {
            intent.putExtra("GET_TIME", true);
        }
    }

    /**
     * Opens a featured-feed topic by id, but only if the session still knows it. Otherwise it
     * shows the disabled-from-CMS warning. The source class recorded here is HomeActivity, while
     * openFeedActivity records NewsFeedFragment.
     */
    private void launchFeedTopic(int selected_feed_id, String selected_feed_name) {


        if (AppSession.getInstance().getFeaturedFeedByID(selected_feed_id) == null) {
            showWarning(R.string.error_disable_from_cms);
            return;
        }


        Intent intent = new Intent(mActivity, FeaturedFeedActivity.class);
        intent.putExtra("selected_featured_feed_id", selected_feed_id);
        intent.putExtra("selected_featured_feed_name", selected_feed_name);
        intent.putExtra("extra_from_class", HomeActivity.class.getName());
        intent.setFlags(android.R.id.background);
        startActivity(intent);
    }

}
