/*
 * Routes a tap on a news feed card to the screen, web view or browser that shows it, and grants
 * coins for reading, watching or listening. onCardClicked first runs the group check in
 * RestContext and then userHasAccess, which may show a lock, VIP or purchase dialog and stop the
 * tap. It then branches on the lowercased card type. Most content branches try the external URL,
 * then internal HTML content, then fall back to openFeedActivity. rewardCoins keeps daily article
 * and product counters and a video reward timestamp in SharedPref, and reports each grant to
 * CoinManager asynchronously.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

public class CardClickUtil {
    /**
     * Entry point for a card tap: if either gate returns false, the call ends with no navigation.
     * Type strings are compared after toLowerCase, so "Video" and "VIDEO" both take the video
     * branch.
     */
    public static void onCardClicked(BaseActivity baseActivity, BaseFragment fragment, NewsFeedItem item) {
        if (!RestContext.isCardValidateAsGroups(item))
            return;
        if (!userHasAccess(baseActivity, item))
            return;
        if (item.getType().toLowerCase().equals("video")) {
            playVideo(baseActivity, item, fragment);
        } else if (item.getType().toLowerCase().equals("article")) {
            openArticle(baseActivity, fragment, item);
        } else if (item.getType().toLowerCase().equals("comic")) {
            // Comics reward the read_article amount but pass their own type "comic", so
            // rewardCoins applies no daily cap and sends coin type -1. The reward is requested
            // before the page opens, and only when the client defines coin_earned.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(baseActivity, fragment, AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
                AppUtils.openUrl(baseActivity, item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), false, false, null);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(baseActivity, fragment, AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
                ApplicationPager.openWebView(baseActivity, item.getContent().getInternalContent(), "comic", item.getContent().getIc_title());
            } else {
                openFeedActivity(baseActivity, item);
            }
        } else if (item.getType().toLowerCase().equals("socialitem")) {
            // Social items open in the same URL, internal content, fallback order as comics, but
            // earn no coins here.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                AppUtils.openUrl(baseActivity, item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), false, false, null);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                ApplicationPager.openWebView(baseActivity, item.getContent().getInternalContent(), "socialitem", item.getContent().getIc_title());
            } else {
                openFeedActivity(baseActivity, item);
            }
        } else if (item.getType().toLowerCase().equals("product")) {
            // Products record a buy analytics event before opening, but this path grants no coins,
            // so nothing here advances the product counter in rewardCoins.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                AppUtils.attachAmplitudeAnalyticsBuy(item);
                AppUtils.openUrl(baseActivity, item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), false, false, null);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                AppUtils.attachAmplitudeAnalyticsBuy(item);
                ApplicationPager.openWebView(baseActivity, item.getContent().getInternalContent(), "product", item.getContent().getIc_title());
            } else {
                openFeedActivity(baseActivity, item);
            }
        } else if (item.getType().toLowerCase().equals("audiotrack")) {
            // Audio tracks use only the Google Play link; a blank link makes the card fall back to
            // openFeedActivity. The reward uses the listen_to_song amount.
            String googlePlayURL = item.getContent().getGooglePlayUrl();
            if (!StringUtils.isBlank(googlePlayURL)) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(baseActivity, fragment, AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "");
                AppUtils.openUrl(baseActivity, item.getContent().isUse_restricted_internal_browser(), googlePlayURL, false, false, null);
            } else {
                openFeedActivity(baseActivity, item);
            }
        } else if (item.getType().toLowerCase().equals("photo") && item.getContent().getChild_card_type() != 1) {
            FeedFilter feedsFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
            // VR photos do nothing on tap.
            if (item.getContent().isVr_photo()) {
                return;
            }
            // If the filter exists and does not lock photos to content, the large photo opens in
            // ImageViewActivity. Otherwise the content URL is opened. With no usable filter and no
            // URL, the tap does nothing.
            if (feedsFilter != null && !feedsFilter.isLockPhotoToContent()) {
                Intent intent = new Intent(baseActivity, ImageViewActivity.class);
                intent.setData(Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                baseActivity.startActivity(intent);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                AppUtils.openUrl(baseActivity, item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), false, false, null);
            }
        } else if (item.getType().toLowerCase().equals("clientchallenge") && !Constants.IS_TAB_BAR_ENABLED) {
            // This branch is reached only when the tab bar is disabled; a false guest check ends
            // the tap here.
            if (!baseActivity.checkGuestUserWithWarning())
                return;
            AppSession.getInstance().getFeedsFilterByCardType(item.getType());
            // A challenge that is already unlocked and has no instant reward only shows a warning.
            // The warning uses alert_description when it is non-empty, and the default string
            // otherwise. Any other challenge is serialized whole to JSON for
            // ChallengeDetailActivity.
            if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())) && item.getContent().getInstantReward() == null) {
                String msg = baseActivity.getResources().getString(R.string.message_challenge_already_completed);
                if (item.getContent().getAlert_description() != null && item.getContent().getAlert_description().length() > 0)
                    msg = item.getContent().getAlert_description();
                if (item.getContent().getAlert_button_title() != null && item.getContent().getAlert_button_title().length() > 0)
                    item.getContent().getAlert_button_title();
                baseActivity.showWarningDialog(msg);
            } else {
                Intent intent = new Intent(baseActivity, ChallengeDetailActivity.class);
                intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                baseActivity.startActivity(intent);
            }
        } else if (item.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
            // Featured feeds open their topic only when the tab bar is enabled. Without it they
            // reach openFeedActivity, which then does nothing.
            launchFeedTopic(baseActivity, item.getThemeInfo().getId(), item.getThemeInfo().getName());
        } else {
            // Every unmatched type ends here. So does each type whose tab bar or child card type
            // condition failed, for example a challenge while the tab bar is enabled.
            openFeedActivity(baseActivity, item);
        }
    }

    /**
     * Uses the same URL-then-internal-content order as the other types. Internal content goes to
     * openWebViewWithCard with the whole item bundled under "newsfeeditem", rather than just the
     * HTML and title. Coins are requested with type "article", so the daily article cap applies.
     */
    private static void openArticle(BaseActivity context, BaseFragment fragment, NewsFeedItem item) {
        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(context, fragment, AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
            AppUtils.openUrl(context, item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), false, false, null);
        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(context, fragment, AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
            Bundle bundle = new Bundle();
            bundle.putBundle("newsfeeditem", item.toBundle());
            ApplicationPager.openWebViewWithCard(context, bundle);
        } else {
            openFeedActivity(context, item);
        }
    }

    /**
     * Opens FeedActivity with the card type as the tab name and the item's bundle. When the tab
     * bar is disabled it does nothing, so every fallback card is then inert.
     */
    private static void openFeedActivity(BaseActivity baseActivity, NewsFeedItem item) {
        if (Constants.IS_TAB_BAR_ENABLED) {
            Intent intent = new Intent(baseActivity, FeedActivity.class);
            intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
            intent.putExtra("CARD_DATA", item.toBundle());
            baseActivity.startActivity(intent);
        }
    }

    /**
     * Grants amount coins unless the main user is null or a guest. Videos, including social items
     * whose socialType is video, are limited by the interval checked in
     * isTimeIsGreatorThanThreeMinute; other non-article, non-product types are not limited. The
     * counters and timestamp are updated before the server call, so a failed call still uses up
     * the allowance.
     */
    private static void rewardCoins(final BaseActivity baseActivity, final BaseFragment fragment, final double amount, String type, String socialType) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest())
            return;
        // Today's date string from DateUtils is compared with the stored one to detect a new day.
        String currentDate = DateUtils.getTodayDate();
        if (type.toLowerCase().equals("product") || type.toLowerCase().equals("article")) {
            // at most two product and two article rewards per day
            if (SharedPref.getInstance(baseActivity).getCurrentDate() != null && currentDate.equals(SharedPref.getInstance(baseActivity).getCurrentDate())) {
                // Example: the stored date is today and productCount is 1, so this check passes
                // and the count becomes 2 below; the next product reward that day returns here.
                if ((type.toLowerCase().equals("product") && SharedPref.getInstance(baseActivity).getProductCount() >= 2) || (type.toLowerCase().equals("article") && SharedPref.getInstance(baseActivity).getArticleCount() >= 2)) {
                    return;
                }
            } else {
                // A missing or older stored date starts a new day. Both counters reset to zero
                // before the current type is counted, so the first article of the day leaves
                // articleCount at 1.
                SharedPref.getInstance(baseActivity).setCurrentDate(currentDate);
                SharedPref.getInstance(baseActivity).setArticleCount(0);
                SharedPref.getInstance(baseActivity).setProductCount(0);
            }
            if (type.toLowerCase().equals("product") && SharedPref.getInstance(baseActivity).getProductCount() < 2) {
                SharedPref.getInstance(baseActivity).setProductCount(SharedPref.getInstance(baseActivity).getProductCount() + 1);
            } else if ((type.toLowerCase().equals("article") && SharedPref.getInstance(baseActivity).getArticleCount() < 2)) {
                SharedPref.getInstance(baseActivity).setArticleCount(SharedPref.getInstance(baseActivity).getArticleCount() + 1);
            }
        } else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && socialType.equalsIgnoreCase("video"))) {
            // The stored time is replaced with now only when the reward goes ahead, so repeated
            // taps inside the interval do not push the window back.
            if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(baseActivity).getTimeofVedioReward()))
                return;
            else SharedPref.getInstance(baseActivity).saveTimeofVedioReward(System.currentTimeMillis());
        }
        // Maps the card type to the coin type sent to CoinManager. Comic and any other unlisted
        // type keep -1; for example, audiotrack becomes 8.
        int coinType = -1;
        if (type.toLowerCase().equals("product")) {
            coinType = 9;
        } else if (type.toLowerCase().equals("article")) {
            coinType = 7;
        } else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && socialType.equalsIgnoreCase("video"))) {
            coinType = 6;
        } else if (type.toLowerCase().equals("audiotrack")) {
            coinType = 8;
        }
        CoinManager.incrementUserBalanceAsync(amount, false, coinType, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The result is dropped once fragment.isAlive() is false. Otherwise a failed
                // response shows the coin API error message through the activity.
                if (!fragment.isAlive())
                    return;
                if (!response.isSuccess()) {
                    baseActivity.showMsgServerError(baseActivity.getResources().getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }

    private static void playVideo(BaseActivity context, NewsFeedItem item, BaseFragment fragment) {
        // Guests are also rejected inside rewardCoins; this outer check only skips the coin_earned
        // lookup for them.
        if (!AppSession.getInstance().getMainUser().isGuest())
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(context, fragment, AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "");
        item.getContent().getUrl();
        // Non-VR videos show a wait dialog before AppUtils.playVideo takes over; the VR branch
        // starts no playback here.
        if (!item.getContent().isVREnabled()) {
            context.showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(item, context, fragment);
        } else {
            AppDelegate.getInstance().getObvomexClient();
            item.getContent().isEnable_live_streaming();
        }
    }

    private static void launchFeedTopic(BaseActivity activity, int selected_featured_feed_id, String selected_featured_feed_name) {
        // Refuses to open a featured feed that the session no longer lists, showing the
        // disabled-from-CMS warning. Otherwise it passes the id, the name and HomeActivity as the
        // origin class to FeaturedFeedActivity.
        if ((AppSession.getInstance().getFeaturedFeedByID(selected_featured_feed_id)) == null) {
            activity.showWarning(R.string.error_disable_from_cms);
            return;
        }
        Intent intent = new Intent(activity, FeaturedFeedActivity.class);
        intent.putExtra("selected_featured_feed_id", selected_featured_feed_id);
        intent.putExtra("selected_featured_feed_name", selected_featured_feed_name);
        intent.putExtra("extra_from_class", HomeActivity.class.getName());
        intent.setFlags(0);
        activity.startActivity(intent);
    }

    /**
     * Decides whether the card may open. When skipping login is enabled, every card opens. A guest
     * on an age- or gender-restricted card gets only the guest check's result. Otherwise the saved
     * news feed item is cleared and the card's unlock type picks an action; every locked type
     * returns false, so the tap never continues after a dialog or purchase flow.
     */
    private static boolean userHasAccess(BaseActivity activity, NewsFeedItem item) {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return true;
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender())
            return activity.checkGuestUserWithWarning();
        SharedPref.getInstance(activity).removeSavedNewsFeedItem();
        // Unlock types not listed here open freely.
        switch (item.getUnlockType()) {
            case 4:
            case 7:
            case 10:

                // Types 4, 7 and 10 show the VIP dialog with the item's AccessControlBean as
                // extras, and the dialog type depends on whether the user is already VIP.
                if (activity.checkGuestUserWithWarning()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
                    new DialogActivity.Builder(activity)
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .withExtras(bundle)
                            .enableCloseButton(true)
                            .show();
                }
                return false;
            case 2:
            case 8:
                // Types 2 and 8 show the same VIP dialog without item extras.
                if (activity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(activity).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true).enableCloseButton(true)
                            .show();
                }
                return false;
            case 1:
                // Type 1 is a coin card: a member gets its coin unlock, and the tap stops for all.
                if (activity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(activity, AccessControlBean.from(item));
                }
                return false;
            case 3:
                if (activity.checkGuestUserWithWarning()) {
                    // Type 3 hands the item to ContentAccessUtil's user-level unlock, while type
                    // 11 below opens its in-app purchase VIP popup.
                    ContentAccessUtil.unlockUserLevelCard(activity, AccessControlBean.from(item));
                }
                return false;
            case 6:
                if (activity.checkGuestUserWithWarning()) {
                    item.getSku();
                }
                return false;
            case 11:
                if (activity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(activity, AccessControlBean.from(item));
                }
                return false;
            default:
                return true;
        }
    }

}
