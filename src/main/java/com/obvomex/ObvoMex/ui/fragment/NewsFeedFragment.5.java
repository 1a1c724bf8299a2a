/*
 * Builds and refreshes a scrolling news feed of cards, and handles the actions taken on those
 * cards. A feed response goes to onNewsFeedResponse, which logs impressions, stops the
 * pull-to-refresh spinner and then, on the UI thread, attaches SKU, purchase and theme data to
 * each card. It then fills the adapter, restarts a one-second sale countdown when the feed has
 * products, and sets the list background, empty-state text and hero strip from the first card.
 * Reward cards go through unlockRewardCard, which checks the user's coin balance and then calls
 * requestRedeemReward through a confirmation dialog. Favorite and unfavorite requests are handed
 * to the host activity, which calls back to redraw the one changed card.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class NewsFeedFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener,
        FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener{

    /**
     * Holds the cards shown in listView; onNewsFeedResponse fills it, the sale timer task is built
     * on its items, and the ad filter and redeem flow change its list in place before calling
     * notifyDataSetChanged.
     */
    private NewsFeedAdapterFeed adapter;

    /**
     * Set to true when a live video chat is opened, so the fragment can tell on return that it
     * left the screen for that chat.
     */
    private boolean doRefreshOnresume;
    private ImageView imgHeroImageOverlayStrip;
    /**
     * Once true, the per-card impression events in onNewsFeedResponse are not sent again for later
     * responses.
     */
    boolean isImpressionEventTriggered;
    private View loaderView;
    private SelfPublishDialogs mSelfPublishDialog;
    private FeaturedFeeds mainFeedThemeInfo;
    private View newsFeedHeaderLayout;
    /**
     * Runs customRunnable once per second; the two are replaced together whenever a response has
     * products.
     */
    private Timer timer;
    private TextView tvNoContent;
    /**
     * Empty-state label used when the header stays visible; onNewsFeedResponse shows it when the
     * adapter holds at most one item.
     */
    private TextView tvNoContentIfHeaderShown;
    private boolean isForceScroll = false;

    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView listView;
    private Activity mActivity;
    private SaleTimerTask customRunnable = null;
    /**
     * Collects every card from responses while "Product" is among cardTypes, and keeps the ad
     * cards that filterCardsWithOutAds removes from the adapter.
     */
    private List<NewsFeedItem> listWithAds = new ArrayList<>();


    /**
     * Card type filter; when it contains "Product", ad cards are stripped from a flat layout and
     * responses are also added to listWithAds.
     */
    private ArrayList<String> cardTypes;



    /**
     * Hands the favorite request to the host activity, which calls back with the changed item;
     * refreshChild then redraws only that card instead of reloading the feed.
     */
    private void requestFavorite(Context context, NewsFeedItem item) {
        getBaseActivity().requestFavorite(context, item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem feedItem) {
                refreshChild(feedItem);
            }
        });
    }

    /**
     * Same as requestFavorite but removes the favorite; the activity's callback passes the updated
     * item on to refreshChild.
     */
    private void requestUnFavorite(NewsFeedItem item) {
        getBaseActivity().requestUnFavorite(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem feedItem) {
                refreshChild(feedItem);
            }
        });
    }

    /**
     * The self-publish dialog is closed before the chat opens so it does not stay over the screen,
     * and doRefreshOnresume marks that the feed should reload on return.
     */
    private void startLiveVideoChat(Bundle data) {
        doRefreshOnresume = true;
        if (mSelfPublishDialog != null) {
            mSelfPublishDialog.dismiss();
        }
        ApplicationPager.openVideoLiveChat(getActivity(), data);
    }



    /**
     * A null filter asks for the unfiltered feed; isRefresh is passed through unchanged.
     */
    private void requestNewsFeed(boolean isRefresh) {
        requestNewsFeedWithFilter(null, isRefresh);
    }



    /**
     * Collects product IDs that still need SKU details, skipping null, empty and already purchased
     * ones. For cards with IDs "a", "", null and "b", with "b" purchased, the result is ["a"]. A
     * null purchased map means nothing is skipped, and duplicate IDs are added once per card.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards) {
        ArrayList<String> skus = new ArrayList<String>();
        // skip items that are already purchased
        HashMap<String, CustomSku> purchasedItemDetails = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : cards) {
            String productID = item.getProductId();
            if (productID != null && !productID.equals("")) {
                if (purchasedItemDetails == null || !purchasedItemDetails.containsKey(productID)){
                    skus.add(productID);
                }
            }
        }
        return skus;
    }



    private void showProgressDialogOnUIThread() {
        // Guards against a detached fragment, where getBaseActivity would have no activity to show
        // the dialog in.
        if (isAlive()) {
            getBaseActivity().showProgressDialogOnUIThread();
        }
    }


    /**
     * listItemDetail maps product ID to SKU details, and searchQuery only changes the empty-state
     * text. All view work runs inside one runOnUiThread block, so the adapter is reset, refilled
     * and redrawn as a single step.
     */
    private void onNewsFeedResponse(final NewsFeedResponse response, final String searchQuery, final HashMap<String, CustomSku> listItemDetail) {
        // Cleared first, so the flag shows no response is waiting even if a later step throws.
        isCallToOnNewsFeedResponsePending = false;

        // Sends one ID/type pair per card for impression analytics, before and outside the
        // UI-thread block.
        if (response.getCards() != null) {
            ArrayList<IdTypePair> idTypePairs = new ArrayList<IdTypePair>();
            for (NewsFeedItem cardType : response.getCards()) {
                idTypePairs.add(new IdTypePair(cardType.getId(), cardType.getType()));
            }

            TammAnalyticsManager.callCardImpressionAnalytics(idTypePairs);
        }

        // Stops the pull-to-refresh spinner; finishRefreshing posts its own UI-thread task and
        // does nothing once the fragment is gone.
        finishRefreshing();
        runOnUiThread(() -> {
            // The adapter is reset before the new cards are added; the new cards are added on top
            // of whatever the adapter holds after the reset.
            adapter.resetAdapterToNormalViews();
            List<NewsFeedItem> cards = response.getCards();

            // theme of the main feed
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getContext()).getMainThemeInfoObject();

            // For each card, checks for an already downloaded file, attaches SKU details found in
            // listItemDetail, and sets the purchased flag from the shared in-app purchase list.
            for (NewsFeedItem item : cards) {
                checkExistingFile(item);
                String productID = item.getProductId();
                if (productID != null && !productID.equals("")) {
                    if (listItemDetail != null) {
                        if (listItemDetail.containsKey(productID)) {
                            item.setSku(listItemDetail.get(productID));
                        }
                    }
                }

                // mark items that are already purchased
                if (InAppItemsBean.getInstance().getPurchasedItems() != null){
                    // productID may be null or empty here because the SKU check above did not skip
                    // the card; such an ID simply finds no entry.
                    if (InAppItemsBean.getInstance().getPurchasedItems().containsKey(productID)) {
                        item.setPurchased(true);
                    }
                }
            }


            // use the main feed theme for cards whose theme is not a known featured feed
            if (mainThemeInfoObject != null){
                for (NewsFeedItem item : cards) {
                    if (item.getThemeInfo() != null){
                        // A card whose theme differs from the main theme by ID or name keeps its
                        // own theme only if that ID is a known featured feed; otherwise the main
                        // theme's colors are copied onto it.
                        if (item.getThemeInfo().getId() != mainThemeInfoObject.get_id() || !item.getThemeInfo().getName().equals(mainThemeInfoObject.getName())){
                            FeaturedFeeds feedByID = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                            if (feedByID == null){
                                item.setTheme_info(mainThemeInfoObject.getTheme_info());
                            }
                        }
                    }
                }
            }

            // The header goes in before the cards so it stays at the top; pagination is stored so
            // the adapter knows whether more pages follow.
            addHeader();
            adapter.addAll(response.getCards());
            adapter.setPagination(response.getPagination());

            if (cardTypes != null && !cardTypes.isEmpty()) {
                if (cardTypes.contains("Product")) {
                    // Ads are removed only in the flat layout, and only after the new cards are in
                    // the adapter, so the new ads are filtered as well.
                    if (adapter.isFlatLayout()) {
                        filterCardsWithOutAds();
                    }
                    listWithAds.addAll(response.getCards());
                }
            }

            // restart the sale countdown timer
            if (response.isHasProduct()) {
                // The old task's view-holder map is cleared and the old task and timer are stopped
                // before new ones are made, so only one countdown updates the list.
                if (customRunnable != null) {
                    customRunnable.getViewHolderMapFeed().clear();
                    customRunnable.finishTask();
                    if (timer != null){
                        timer.cancel();
                        timer.purge();
                    }
                }
                // How long ago the response time was recorded, by this device's clock: if now is
                // 10,000 ms and getDeviceTime is 7,500 ms, the task starts 2,500 ms along.
                long elapsed = Calendar.getInstance().getTimeInMillis() - response.getDeviceTime();
                customRunnable = new SaleTimerTask(getActivity(), adapter.getAllItems(), listView, adapter);
                customRunnable.setElapsed_time(elapsed);
                timer = new Timer();
                // First tick at once, then every 1000 ms; the Timer runs on its own background
                // thread.
                timer.scheduleAtFixedRate(customRunnable, 0, 1000);
            }
            // The flag is raised before a one-pixel scroll so scroll handling that reads it during
            // that scroll sees it set.
            isForceScroll = true;
            listView.scrollBy(0, -1);
            if (loaderView != null)
                loaderView.setVisibility(View.GONE);

            // A count of at most one means only the header row is present, so the no-content label
            // shows under the header.
            if (tvNoContentIfHeaderShown != null && adapter != null && adapter.getItemCount() <= 1) {
                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
            } else {
                if (tvNoContentIfHeaderShown != null)
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
            }


            if (!response.getCards().isEmpty()) {
                NewsFeedItem firstItem = response.getCards().get(0);
                String json = ConversionHelper.objectToJson(firstItem);
                NewsFeedItem item = ConversionHelper.objectFromJson(json, NewsFeedItem.class);

                item.setType("seasonepisode");
                item.set_id(firstItem.getId());
                item.setContent(firstItem.getContent());
                item.setTheme_info(firstItem.getThemeInfo());
            }
            // The first card's theme sets one background color for the list, the header and the
            // hero strip tint together. With no theme color the three are set to white instead.
            if (adapter.getItemCount() > 0) {

                NewsFeedItem firstItemData = adapter.getItem(0);
                if (firstItemData != null && firstItemData.getThemeInfo() != null
                        && !StringUtils.isBlank(firstItemData.getThemeInfo().getCard_bg_color())) {
                    // Color.parseColor throws on a badly formatted value; the error is caught and
                    // the backgrounds keep their previous color.
                    try {
                        int bgColor = Color.parseColor(firstItemData.getThemeInfo().getCard_bg_color());
                        listView.setBackgroundColor(bgColor);
                        newsFeedHeaderLayout.setBackgroundColor(bgColor);
                        imgHeroImageOverlayStrip.setColorFilter(bgColor);

                    } catch (Exception e) {

                    }

                } else {
                    int bgColor = ContextCompat.getColor(getActivity(), android.R.color.white);
                    listView.setBackgroundColor(bgColor);
                    newsFeedHeaderLayout.setBackgroundColor(bgColor);
                    imgHeroImageOverlayStrip.setColorFilter(bgColor);
                }
            }

            // Brings the song shown in the list back in line with the audio player after the
            // adapter was refilled.
            refreshSong();
            getCurrentAAPPlayingSong();


            adapter.notifyDataSetChanged();

            // With no items at all, a search shows the "no results" text with the quoted query,
            // and a plain load shows the label under the header.
            if (adapter.getItemCount() == 0) {
                if (!StringUtils.isBlank(searchQuery)) {
                    tvNoContent.setText(getString(R.string.no_search_result) + " \"" + searchQuery + "\"");
                    tvNoContent.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                }
            } else {
                tvNoContentIfHeaderShown.setVisibility(View.GONE);
            }
            // Sends one impression event per card to both analytics providers. Cards whose product
            // type is ShopifyMerchandise, in any letter case, use the merchandise event name and
            // all others use the feed content name. The flag is set only when the host
            // FeedActivity has a feed item.
            if (!isImpressionEventTriggered) {
                if (((FeedActivity)mActivity).getFeedItem() != null){
                    isImpressionEventTriggered = true;
                }
                List<NewsFeedItem> itemList = new ArrayList<>();
                for (NewsFeedItem data : response.getCards()) {
                    if (data.getContent().getProductType() != null && data.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        itemList.add(data);
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                                "Shopify Merchandise Impressions",
                                AppUtils.getEventPropsImpressions(mActivity, null, data));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(
                                getContext(),
                                null, data);
                    } else {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(mActivity, null, data));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), null, data);
                    }
                }
            }

            if (adapter.getItemCount() > 0){

                NewsFeedItem newsFeedItem = adapter.getItem(0);
                // The strip can show only when slant is enabled and the first card is not a video
                // with metadata enabled. It then shows only if the main feed theme turns the hero
                // image on; in every other case it is hidden.
                if (AppUtils.isSlantEnabled() && (!newsFeedItem.getType().toLowerCase().equals("video") || !AppDelegate.getInstance().isMetaDataEnabled())){
                    if (mainFeedThemeInfo != null && mainFeedThemeInfo.isToggle_hero_image()){
                        imgHeroImageOverlayStrip.setVisibility(View.VISIBLE);
                    }else {
                        imgHeroImageOverlayStrip.setVisibility(View.GONE);
                    }
                }else {
                    imgHeroImageOverlayStrip.setVisibility(View.GONE);
                }
            }



            setHeroImage();
        });

    }

    /**
     * Removes the five ad card types, compared without letter case, from the adapter's own list in
     * place. It then redraws the list, and only when "Product" is among cardTypes.
     */
    private void filterCardsWithOutAds() {
        if (cardTypes != null && !cardTypes.isEmpty() && cardTypes.contains("Product")) {
            for (int i = 0; i < adapter.getAllItems().size(); i++) {
                NewsFeedItem item = adapter.getAllItems().get(i);
                if (item.getType().equalsIgnoreCase("articleadvertisement") ||
                        item.getType().equalsIgnoreCase("photoadvertisement") ||
                        item.getType().equalsIgnoreCase("videoadvertisement") ||
                        item.getType().equalsIgnoreCase("gifadvertisement") ||
                        item.getType().equalsIgnoreCase("google_native_ads")) {
                    // Stepping the index back after a removal makes the next loop pass look at the
                    // item that moved into this slot; without it, two ads in a row would leave the
                    // second one in place.
                    adapter.getAllItems().remove(i);
                    i--;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cleared at the start of onNewsFeedResponse; the code that sets it is outside this class.
     */
    private boolean isCallToOnNewsFeedResponsePending;

    /**
     * A user who already completed the card and has a prize link goes straight to the link.
     * Otherwise the card's point cost is compared with the coin balance: too few coins gives a
     * dialog offering a coin purchase or just OK, and enough coins gives a confirm dialog that
     * calls requestRedeemReward.
     */
    private void unlockRewardCard(NewsFeedItem data) {
        MainUser user = AppSession.getInstance().getMainUser();


        // open the prize link directly if the user already completed this card
        if (user.hasFeedCompleted(String.valueOf(data.getContent().getId())) && !StringUtils.isBlank(data.getContent().getVirtualPrizeUrl())) {
            // The card decides whether the link opens in the restricted in-app browser.
            openLink(getActivity(), data.getContent().isUse_restricted_internal_browser(), data.getContent().getVirtualPrizeUrl(), false, true);
        } else {
            // default title unless one is set for the card
            String title = getString(R.string.title_redeem_reward);
            if (!StringUtils.isBlank(data.getContent().getInitial_message_title())) {
                title = data.getContent().getInitial_message_title();
            }

            // Uses the client's own name for coins in every dialog text when it is set, and the
            // lower-cased default label otherwise.
            String defaultCoinsName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null
                    && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                defaultCoinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            // A cost equal to the balance passes; for example, a 500-point card with a 500-coin
            // balance goes to the redeem dialog.
            if (data.getContent().getPointCost() > user.getCoinBalance()) {
                boolean purchaseEnabled = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
                String message = purchaseEnabled ? getString(R.string.message_redeem_reward_not_enough_coins, defaultCoinsName)
                        : getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, defaultCoinsName, defaultCoinsName);

                // build dialog fragment
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                // When purchases are on, choosing "buy_coins" opens ProfileActivity with the
                // show_purchase_coin action; "cancel" has no handler, so it only closes the
                // dialog.
                if (purchaseEnabled) {
                    builder.addButton("buy_coins", getString(R.string.button_buy_more_coins, defaultCoinsName))
                            .addButton("cancel", getString(R.string.button_cancel))
                            .setListener(new IDialogListener() {
                                @Override
                                public void onDialogAction(String tag, String action) {
                                    if (action.equals("buy_coins")) {
                                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                        intent.setAction("show_purchase_coin");
                                        startActivity(intent);
                                    }
                                }
                            });
                } else {
                    builder.addButton("ok", getString(R.string.button_ok));
                }

                builder.showDialog(getBaseActivity());
            } else {
                // default message unless one is set for the card
                String message = getString(R.string.message_redeem_reward, NumberFormat.getInstance().format(data.getContent().getPointCost()), defaultCoinsName);
                if (!StringUtils.isBlank(data.getContent().getInitial_message_description())) {
                    message = data.getContent().getInitial_message_description();
                }

                String permanent = getString(R.string.button_redeem_now);
                if (!StringUtils.isBlank(data.getContent().getRedeem_button_text())) {
                    permanent = data.getContent().getRedeem_button_text();
                }
                new ButtonDialogFragment.Builder(title, message)
                        .addButton("redeem", permanent)
                        .addButton("cancel", getString(R.string.button_cancel))
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                if (action.equals("redeem")) {
                                    requestRedeemReward(data);
                                }
                            }
                        }).showDialog(getActivity());
            }
        }
    }

    /**
     * The progress dialog blocks the UI until the server answers. The result gives an error
     * dialog, a no-redemptions-left dialog when feed_id is 0, or a follow-up dialog after the
     * card's local counters are updated.
     */
    private void requestRedeemReward(NewsFeedItem data) {
        // lock user UI
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        RestContext.redeemUserRewardAsyncForFeed(AppSession.getInstance().getMainUser().getId(), data, new OnResultListener<SaveRewardResponse>() {
            @Override
            public void onResult(SaveRewardResponse result) {
                // A callback that arrives after the fragment has gone shows nothing and leaves the
                // progress dialog as it is.
                if (!isAlive()) {
                    return;
                }
                // unlock UI
                dismissProgressDialog();
                // handle the error case first
                if (!TextUtils.isEmpty(result.getError())) {
                    // Any non-empty error string gives the same "no items left" message, whatever
                    // the server's error was.
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                            getString(R.string.title_error),
                            getString(R.string.warning_items_not_left));
                    builder.addButton("ok", getString(R.string.button_ok))
                            .setListener(new IDialogListener() {
                                @Override
                                public void onDialogAction(String tag, String action) {
                                    action.equals("ok");
                                }
                            });
                    builder.showDialog(getBaseActivity());
                } else {
                    // A success with feed_id 0 gives the no-redemptions message and leaves the
                    // card's quantity unchanged.
                    if (result.getFeed_id() == 0) {
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                                getString(R.string.title_congrats),
                                getString(R.string.warning_mx_no_redemptions));
                        builder.addButton("ok", getString(R.string.button_ok))
                                .setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String tag, String action) {
                                        action.equals("ok");
                                    }
                                });
                        builder.showDialog(getBaseActivity());
                    } else {
                        // count the redemption when a follow-up link is set or no prize link is set
                        if (!StringUtils.isBlank(data.getContent().getFollow_up_ext_url()) ||
                                (StringUtils.isBlank(data.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(data.getContent().getVirtualPrizeUrl()))) {
                            // Stored per user ID and card ID in the app preferences; the condition
                            // is true unless only a virtual prize URL is set.
                            ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(data.getContent().getId()));
                        }
                        // Lowers the card's available count locally, so the redraw at the end of
                        // this branch shows the new count without reloading the feed.
                        data.getContent().decreaseQuantity_availableByOne();


                        // default title unless one is set for the card
                        String title = getString(R.string.title_congrats);
                        if (!StringUtils.isBlank(data.getContent().getFollow_up_message_title())) {
                            title = data.getContent().getFollow_up_message_title();
                        }
                        // default message unless one is set for the card
                        String message = getContext().getString(R.string.text_redeem_info);
                        if (!StringUtils.isBlank(data.getContent().getFollow_up_message_description())) {
                            message = data.getContent().getFollow_up_message_description();
                        }
                        String permanent = getString(R.string.button_view_reward);
                        if (!StringUtils.isBlank(data.getContent().getFollow_up_ext_button_label())) {
                            permanent = data.getContent().getFollow_up_ext_button_label();
                        }
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                        // With neither a follow-up link nor a prize link there is nothing to open,
                        // so only an OK button is shown. Its "cancel" tag has no handler and
                        // simply closes the dialog.
                        if (StringUtils.isBlank(data.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(data.getContent().getVirtualPrizeUrl())) {
                            builder.addButton("cancel", getString(R.string.button_ok));
                        } else {
                            builder.addButton("redeem", permanent);
                            builder.addButton("cancel", getString(R.string.button_ok));
                        }
                        builder.setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                // The follow-up link wins when both are set, and the prize link is
                                // used only when no follow-up link exists.
                                if (action.equals("redeem")) {
                                    if (!StringUtils.isBlank(data.getContent().getFollow_up_ext_url())) {
                                        openLink(getActivity(), data.getContent().isUse_restricted_internal_browser(), data.getContent().getFollow_up_ext_url(), false, true);
                                    } else if (!StringUtils.isBlank(data.getContent().getVirtualPrizeUrl())) {
                                        openLink(getActivity(), data.getContent().isUse_restricted_internal_browser(), data.getContent().getVirtualPrizeUrl(), false, true);
                                    }
                                }
                            }
                        });
                        builder.showDialog(getActivity());
                        // Redraws every card so the reduced quantity shows; the whole list is
                        // redrawn, not only this card.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });


    }

    /**
     * Safe to call from any thread, since it posts its own UI-thread task. It does nothing when
     * the fragment is gone or the spinner is not running.
     */
    protected void finishRefreshing() {
        if (!isAlive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

}
