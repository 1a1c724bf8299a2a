/*
 * Shows the cards of one featured feed in a list, styled with that feed's theme colours. Each
 * news-feed response is handed to the UI thread. There, each card is checked against local files,
 * gets its store SKU and purchased flag, and is added to the adapter. If the response has
 * products, a once-a-second sale timer is started, and analytics impressions are recorded. Tapping
 * a locked card either spends coins to unlock it or walks the user through a reward redemption,
 * using dialogs chained through async callbacks. Each callback checks isAlive() before it touches
 * the UI.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Takes part in search, audio playback, billing, download, dialog and in-app-unlock callbacks
 * through the implemented interfaces. The mActivity field is cast to FeaturedFeedActivity when
 * impressions are handled, so the fragment must be hosted by that activity.
 */
public class FeaturedFeedFragment extends BaseFragment implements
        SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener,
        NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<com.obvomex.ObvoMex.api.model.response.Response>,
        OnSubItemLongClickListener<com.obvomex.ObvoMex.api.model.response.Response>,
        BaseFragment.DownloaderListener,
        IDialogListener,
        ContentAccessUtil.IapUnlockCallback,
        GroupClickListener {

    private NewsFeedAdapter adapter;
    private FeaturedFeedActivity featuredFeedActivity;
    private ImageView imgOverlayImage;
    /**
     * Cleared as the first step of onNewsFeedResponse, so it stays true only while a delivered
     * response has not yet been processed.
     */
    private boolean isCallToOnNewsFeedResponsePending;
    /**
     * Package-private flag that stops feed impression analytics from repeating. It is set only
     * when the host activity has a feed item.
     */
    boolean isImpressionEventTriggered;
    private List<CTAButtonBean> list;
    private ListView listView;
    private Activity mActivity;
    /**
     * Theme source used by updateUiWithTheme and by the hero-overlay decision. Null means no
     * overlay is shown.
     */
    private FeaturedFeeds mFeaturedFeed;
    private SwipeRefreshLayout mSwipeLayout;
    private View newsFeedHeaderLayout;
    /**
     * Drives customRunnable every 1000 ms. Both are replaced together whenever a response with
     * products arrives.
     */
    private Timer timer;
    private TextView tvNoContent;
    private TextView tvNoContentIfHeaderShown;
    /**
     * The sale countdown task that currently owns the timer. It is finished before a new one is
     * created, so only one countdown is ever live.
     */
    private SaleTimerTask customRunnable = null;

    /**
     * Merges one page of cards into the adapter and refreshes every view that depends on it.
     * Loader and swipe spinner are closed first, so the UI never stays in a loading state even if
     * later steps fail.
     */
    private void onNewsFeedResponse(final NewsFeedResponse response, final String searchQuery,
                                    final HashMap<String, CustomSku> hashMapPurchasableItems) {
        isCallToOnNewsFeedResponsePending = false;
        dismissLoaderView();
        finishRefreshing();
        // Sets no-content visibility from the adapter's count before the new cards are added. The
        // second runnable sets it again once the cards are in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
            }
        });
        // Sends one card-impression event per response, covering every card as an id/type pair,
        // before any card is shown.
        if (response != null) {
            if (response.getCards() != null) {
                ArrayList<IdTypePair> idTypePairList = new ArrayList<>();
                for (NewsFeedItem nfv1 : response.getCards()) {
                    IdTypePair idTypePair = new IdTypePair(nfv1.getId(), nfv1.getType());
                    idTypePairList.add(idTypePair);
                }

                TammAnalyticsManager.callCardImpressionAnalytics(idTypePairList);
            }
        }
// check if unlocked or not
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Card decoration must happen before adapter.addAll, so rows are first drawn with
                // their SKU and purchased state already set.
                for (NewsFeedItem nfv : response.getCards()) {

                    checkExistingFile(nfv);

                    final String productId = nfv.getProductId();
                    // Only cards with a non-empty product id are matched against the purchasable
                    // SKU map. Cards whose id is missing from the map keep whatever SKU they had.
                    if (productId != null && !productId.equals("")) {
                        if (hashMapPurchasableItems != null && hashMapPurchasableItems.containsKey(productId)) {
                            nfv.setSku(hashMapPurchasableItems.get(productId));
                        }
                    }
                    if (InAppItemsBean.getInstance().getPurchasedItems() != null)
                        if (InAppItemsBean.getInstance().getPurchasedItems().containsKey(productId))
                            nfv.setPurchased(true);
                }

                adapter.addAll(response.getCards());
                // Stops any previous countdown and purges its timer before starting a new one, so
                // two tasks never tick over the same rows.
                if (response.isHasProduct()) {
                    if (customRunnable != null) {
                        customRunnable.finishTask();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                    // Current device time in milliseconds minus response.getDeviceTime(). It is
                    // passed to the task as its elapsed time, so the countdown starts from that
                    // offset and not from zero.
                    final long differenceSeconds = Calendar.getInstance().getTimeInMillis() - response.getDeviceTime();

                    // The task gets the adapter's full item list, not just this page, so sale rows
                    // from earlier pages keep counting down too.
                    customRunnable = new SaleTimerTask(getActivity(), adapter.getAllItems(), listView, adapter);
                    timer = new Timer();
                    customRunnable.setElapsed_time(differenceSeconds);
                    timer.scheduleAtFixedRate(customRunnable, 0, 1000);
                }
                adapter.setPagination(response.getPagination());
                // Playback state is re-applied after the cards are added, so a song that is
                // already playing shows as active in the new rows.
                refreshSong();
                getCurrentAAPPlayingSong();
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
                // The no-result message appears only on the first page, meaning pagination is null
                // or has a blank prev link, and only when a query is present. For example, query
                // "abc" with no prev link shows the no-search-result string followed by "abc" in
                // quotes.
                if ((response.getPagination() == null || StringUtils.isBlank(response.getPagination().getPrev()))
                        && !StringUtils.isBlank(searchQuery)) {
                    tvNoContent.setText(getString(R.string.no_search_result) + " \"" + searchQuery + "\"");
                    tvNoContent.setVisibility(View.VISIBLE);
                    listView.setEmptyView(tvNoContent);
                }
                // The first card's theme colour drives the list background and the header tint. A
                // missing theme or a bad colour string throws, the exception is only logged, and
                // the previous colours stay.
                if (response.getCards().size() > 0) {
                    try {
                        listView.setBackground(new ColorDrawable(Color.parseColor(response.getCards().get(0).getThemeInfo().getCard_bg_color())));
                        updateOverlayImageTexture(response.getCards().get(0).getThemeInfo().getCard_bg_color());
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
                // When the host activity has no feed item, the flag is never set. Impressions are
                // then recorded for every later page and refresh as well.
                if (!isImpressionEventTriggered) {
                    if (((FeaturedFeedActivity) mActivity).getFeedItem() != null) {
                        isImpressionEventTriggered = true;
                    }
                    for (NewsFeedItem nfv : response.getCards()) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(mActivity, null, nfv));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), null, nfv);
                    }
                }
                // The hero overlay shows only when slant is on, the first item is not a video or
                // metadata is off, the featured feed toggles its hero image, and the client
                // enables slant. Any other mix hides it.
                if (adapter.getCount() > 0) {
                    NewsFeedItem datum = adapter.getItem(0);
                    if (AppUtils.isSlantEnabled() && (!datum.getType().toLowerCase().equals("video")
                            || !AppDelegate.getInstance().isMetaDataEnabled())) {
                        if (mFeaturedFeed != null && mFeaturedFeed.isToggle_hero_image() &&
                                AppDelegate.getInstance().getObvomexClient().isEnable_slant())
                            imgOverlayImage.setVisibility(View.VISIBLE);
                        else imgOverlayImage.setVisibility(View.GONE);
                    } else imgOverlayImage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Applies the featured feed's colours to the list, dividers, adapter and action bar. Each
     * colour step has its own try, so one malformed colour does not skip the others.
     */
    private void updateUiWithTheme() {
        try {
            listView.setBackground(new ColorDrawable(Color.parseColor(mFeaturedFeed.getCard_bg_color())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null if the background colour can't be parsed, and null is passed to the adapter
        // as the divider.
        Drawable divider = null;
        try {
            int themeBgCollor = Color.parseColor(mFeaturedFeed.getBackground_color());
            // If the activity has a pattern, the divider becomes that pattern tinted with the
            // theme colour. Otherwise it is a plain colour.
            if (featuredFeedActivity.getPattern() != null) {
                divider = ActionBarUtils.getBgPattern(themeBgCollor, featuredFeedActivity.getPattern());
            } else {
                divider = new ColorDrawable(themeBgCollor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setListViewDivider(divider);
        // A theme switches the adapter to featured-feed views and clears the static textviews list
        // shared by the adapter. Without a theme the adapter goes back to normal views.
        if (mFeaturedFeed.getTheme_info() != null) {
            adapter.setFeedType(NewsFeedAdapter.FeedType.FEATURED_FEED);
            adapter.setThemeAttr(mFeaturedFeed.getTheme_info());
            NewsFeedAdapter.textviews.clear();
        } else {
            adapter.resetAdapterToNormalViews();
        }
        try {
            // A blank header colour falls back to the app's default action bar theme.
            if (StringUtils.isBlank(mFeaturedFeed.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mFeaturedFeed.getHeader_theme_color());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateOverlayImageTexture(mFeaturedFeed.getCard_bg_color());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the header background and the overlay image with the same colour. Color.parseColor
     * throws IllegalArgumentException on a bad string, so both callers wrap this call in a try.
     */
    private void updateOverlayImageTexture(String textureColor) {
        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(textureColor));
        imgOverlayImage.setColorFilter(Color.parseColor(textureColor));
    }

    /**
     * Spends the card's coin cost asynchronously, then records the unlock. The progress dialog is
     * shown first and dismissed in the callback.
     */
    private void requestUnlockCard(final NewsFeedItem featuredFeed) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(featuredFeed.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback may arrive after the fragment is gone. Returning early avoids
                // touching dismissed dialogs or a detached adapter.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();

                if (response.isSuccess()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // The content is marked as unlocked in the local session before the
                    // UnlockContent request is sent. This lets notifyDataSetChanged redraw the
                    // card as unlocked right away, without waiting for the server.
                    mainUser.addUnlockedContent(String.valueOf(featuredFeed.getId()));

                    APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                    // Path ids are the user id and then the card id, in that order.
                    requestBuilder.setPathIds(mainUser.getId(), featuredFeed.getId());

                    APIRequest apiRequest = requestBuilder.build();
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, apiRequest);
                    adapter.notifyDataSetChanged();

                } else {
                    // some kind of error happens
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * Either opens a prize the user already has, or asks the user to confirm a redemption. The ask
     * depends on whether the coin balance covers the point cost.
     */
    private void unlockRewardCard(final NewsFeedItem feed) {
        MainUser user = AppSession.getInstance().getMainUser();

        // Already unlocked with a prize URL means the prize link opens directly, with no dialog
        // and no second redemption.
        if (user.hasUnlockedContent(String.valueOf(feed.getContent().getId()))
                && !StringUtils.isBlank(feed.getContent().getVirtualPrizeUrl())) {
            openLink(getActivity(), feed.getContent().getVirtualPrizeUrl(), false, true);
            return;
        }

        String title = getString(R.string.title_redeem_reward);

        // Server-supplied titles and texts replace the default strings wherever they are not
        // blank. The same pattern repeats for message and button labels below.
        if (!StringUtils.isBlank(feed.getContent().getInitial_message_title())) {
            title = feed.getContent().getInitial_message_title();
        }

        // Defaults to the lower-cased coins label. A non-blank client coin name replaces it
        // unchanged.
        String coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        // For example, a point cost of 500 against a balance of 300 goes here. Whether coins can
        // be bought picks both the message and the buttons.
        if (feed.getContent().getPointCost() > user.getCoinBalance()) {
            String message;
            boolean showBuyCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            if (showBuyCoins) {
                message = getString(R.string.message_redeem_reward_not_enough_coins, coinName);
            } else {
                message = getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, coinName, coinName);
            }

            ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(title, message);
            if (showBuyCoins) {
                dialogBuilder.addButton("buy_coins", getString(R.string.button_buy_more_coins, coinName))
                        .addButton("cancel", getString(R.string.button_cancel))
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String dialogTag, String buttonTag) {
                                // Only the buy_coins button acts. It opens ProfileActivity with
                                // the show_purchase_coin action, and cancel just closes the
                                // dialog.
                                if (buttonTag.equals("buy_coins")) {
                                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                    intent.setAction("show_purchase_coin");
                                    startActivity(intent);
                                }
                            }
                        });
            } else {
                dialogBuilder.addButton("ok", getString(R.string.button_ok));
            }

            dialogBuilder.showDialog(getBaseActivity());

        } else {
            // The cost is formatted with the default locale's NumberFormat, so 1500 shows as
            // "1,500" in a US locale.
            String message = getString(R.string.message_redeem_reward,
                    NumberFormat.getInstance().format(feed.getContent().getPointCost()), coinName);

            if (!StringUtils.isBlank(feed.getContent().getInitial_message_description())) {
                message = feed.getContent().getInitial_message_description();
            }

            String buttonMessage = getString(R.string.button_redeem);

            if (!StringUtils.isBlank(feed.getContent().getRedeem_button_text())) {
                buttonMessage = feed.getContent().getRedeem_button_text();
            }

            new ButtonDialogFragment.Builder(title, message)
                    .addButton("redeem", buttonMessage)
                    .addButton("cancel", getString(R.string.button_cancel))
                    .setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String dialogTag, String buttonTag) {
                            // Only the redeem button starts the server redemption. Cancel does
                            // nothing.
                            if (buttonTag.equals("redeem")) {
                                requestRedeemReward(feed);
                            }
                        }
                    })
                    .showDialog(getActivity());
        }
    }

    /**
     * Thin wrapper that always passes null as the final openUrl argument.
     */
    private void openLink(Context context, String link, boolean isForceOpenWebView, boolean isForceInAppBrowser) {
        AppUtils.openUrl(context, link, isForceOpenWebView, isForceInAppBrowser, null);
    }

    /**
     * Asks the server to redeem the reward, then picks one of three dialogs: an error, a
     * max-redemptions warning, or a congratulations dialog with optional follow-up links.
     */
    private void requestRedeemReward(final NewsFeedItem feedItem) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        MainUser user = AppSession.getInstance().getMainUser();

        RestContext.redeemUserRewardAsyncForFeed(user.getId(), feedItem, new OnResultListener<SaveRewardResponse>() {
            @Override
            public void onResult(final SaveRewardResponse response) {
                if (!isAlive()) {
                    return;
                }

                dismissProgressDialog();

                // Any non-empty error string is shown as "no items left", whatever the error says.
                // The OK listener takes no action.
                if (!response.getError().isEmpty()) {
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_items_not_left));
                    builder.addButton("ok", getString(R.string.button_ok))
                            .setListener(new IDialogListener() {
                                             @Override
                                             public void onDialogAction(String dialogTag, String buttonTag) {
                                                 if (buttonTag.equals("ok")) {
                                                 }
                                             }
                                         }
                            );
                    builder.showDialog(getBaseActivity());
                } else {
                    // A feed id of 0 in a successful response is treated as the user having
                    // reached the maximum number of redemptions.
                    if (response.getFeed_id() == 0) {
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_mx_no_redemptions));
                        builder.addButton("ok", getString(R.string.button_ok))
                                .setListener(new IDialogListener() {
                                                 @Override
                                                 public void onDialogAction(String dialogTag, String buttonTag) {
                                                     if (buttonTag.equals("ok")) {
                                                     }
                                                 }
                                             }
                                );
                        builder.showDialog(getBaseActivity());
                    } else {
                        // This reduces to: a non-blank follow-up URL, or a blank virtual prize
                        // URL. For example, a blank follow-up URL with a set prize URL skips the
                        // per-user redemption record.
                        if ((!StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_url()))
                                || (StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl()))) {
                            ObvomexPrefs.getAppPrefs(getContext())
                                    .setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(feedItem.getContent().getId()));
                        }
                        // The local available quantity drops by one, so the card's count updates
                        // on notifyDataSetChanged without a reload.
                        feedItem.getContent().decreaseQuantity_availableByOne();
                        String title = getString(R.string.title_congrats);

                        if (!StringUtils.isBlank(feedItem.getContent().getFollow_up_message_title())) {
                            title = feedItem.getContent().getFollow_up_message_title();
                        }

                        String message = getContext().getString(R.string.text_redeem_info);

                        // Remaining = max per user minus the server's redemption count. For
                        // example, max 3 and count 1 leaves 2, and the no-URL message shows "2".
                        if (StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl()) && (feedItem.getContent().getMax_redemption_per_user() - response.getRedemption_count()) > 0) {
                            message = getContext().getString(R.string.text_redeem_info_no_url, "" + (feedItem.getContent().getMax_redemption_per_user() - response.getRedemption_count()));
                        }

                        // When none are left, for example max 3 and count 3, the warning is
                        // appended to the base info text. Both cases apply only when there is no
                        // virtual prize URL.
                        if (StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl()) && (feedItem.getContent().getMax_redemption_per_user() - response.getRedemption_count()) == 0) {

                            message = getContext().getString(R.string.text_redeem_info) + getString(R.string.warning_mx_no_redemptions);
                        }

                        // A follow-up description replaces whichever message was chosen above.
                        if (!StringUtils.isBlank(feedItem.getContent().getFollow_up_message_description())) {
                            message = feedItem.getContent().getFollow_up_message_description();
                        }

                        String buttonTitle = getString(R.string.button_view_reward);

                        if (!StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_button_label())) {
                            buttonTitle = feedItem.getContent().getFollow_up_ext_button_label();
                        }

                        ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(title, message);

                        // Without any URL the dialog has only an OK button. Otherwise a redeem
                        // button with the follow-up label comes first.
                        if (StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl())) {
                            dialogBuilder.addButton("cancel", getString(R.string.button_ok));
                        } else {
                            dialogBuilder.addButton("redeem", buttonTitle);
                            dialogBuilder.addButton("cancel", getString(R.string.button_ok));
                        }
                        dialogBuilder.setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String dialogTag, String buttonTag) {
                                        // The follow-up URL takes priority over the virtual prize
                                        // URL. Both open in the in-app browser, not in a forced
                                        // web view.
                                        if (buttonTag.equals("redeem")) {
                                            if (!StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_url())) {
                                                openLink(getActivity(), feedItem.getContent().getFollow_up_ext_url(), false,true);
                                            } else if (!StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl())) {
                                                openLink(getActivity(), feedItem.getContent().getVirtualPrizeUrl(), false, true);
                                            }
                                        }
                                    }
                                }
                        );

                        dialogBuilder.showDialog(getActivity());
                        // Redraws the list so the decreased quantity and redemption state show at
                        // once.
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Safe to call from any thread, since the spinner update is posted to the UI thread. It does
     * nothing once the fragment is no longer alive, and it only stops the spinner if it is
     * actually refreshing.
     */
    protected void finishRefreshing() {
        if (!isAlive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null) {
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                }

            }
        });
    }
}
