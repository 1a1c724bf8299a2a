/*
 * Builds the home screen's carousel of news cards and its pager of featured feed topics, and
 * decides whether a tapped card may be opened. Each request reads the device location into shared
 * latitude/longitude fields, derives optional age and gender values from the signed-in user, and
 * calls the REST layer off the main thread. Carousel results go through an in-app product check:
 * if any card's product is not yet purchased, the response is parked in pendingCarousalListData
 * and SKU details are fetched first; otherwise purchased cards are flagged and the carousel is
 * drawn on the UI thread. Featured feed results set the header theme, insert a synthetic main
 * feed, filter topics and fill the pager. Card taps are validated, logged to analytics, then
 * routed to article, video or unlock flows.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Listens for search queries, billing state, merchandise and sub-item clicks, back presses and
 * in-app unlock callbacks, so the host activity and billing code can call back into this fragment.
 */
public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick,
        BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback  {


    private BaseActivity mBaseActivity;
    private Activity mActivity;

    private ViewPagerCustom mViewPager;
    private CarousalView mCarousalView;

    private ProgressBar carousalProgressBar;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private View mViewPagerLayout;
    private RelativeLayout carousalViewLayout;
    private CountDownTimerView countDownTimerView;

    /**
     * Random tag set at the start of each carousel request; a worker thread compares its captured
     * copy against this field and drops its result if a newer request has replaced the tag.
     */
    private String requestTag;
    /**
     * Set when a carousel request thread starts, before the access-token lookup.
     */
    private long startTime;

    /**
     * Counts passed to the host activity's home-icon logic; feedtopicListSize is computed from the
     * featured feed response.
     */
    private int shortcutListSize, feedtopicListSize;
    /**
     * Readiness flags for the home icon: it is updated only when both the CTA and feed-topic flags
     * are true, and doHaveMainFeed is true unless the response asks to hide the main feed.
     */
    private boolean isCTAButtonResponserecieve, isFeedTopicResponrecieve, doHaveMainFeed;

    /**
     * Product IDs from the latest carousel response that have no entry in the purchased-items map.
     */
    private ArrayList<String> listProductIdsOfCarousal;
    private boolean isCalledFromCarouselFeeds;
    /**
     * Carousel response held back while SKU details for its unpurchased products are fetched.
     */
    private NewsFeedResponse pendingCarousalListData;

    /**
     * Shared by both request methods and never reset, so when no location is available the last
     * known coordinates (or null on the first call) are sent.
     */
    String latitude = null, longitude = null;

    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();


    /**
     * Applies a carousel response to the views, always on the UI thread because it may be called
     * from the request worker thread.
     */
    private void onNewsFeedResponse(NewsFeedResponse newsFeedResponse) {
        HomeFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int carousalBorderColor;
                int padding = 0;
                int fillColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                try {
                    // With the outline enabled, the server colour is parsed and the stroke size
                    // becomes the padding; with it disabled, the border colour is 0 (fully
                    // transparent) and the padding stays 0.
                    if (newsFeedResponse.isCarousel_box_outline_color()) {
                        carousalBorderColor = Color.parseColor(newsFeedResponse.getCarouselBorderColor());
                        padding = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                    } else {
                        carousalBorderColor = 0;
                    }
                } catch (Exception e) {
                    // Any failure, such as an unparseable colour string, falls back to a grey
                    // border. The padding uses the resource stroke size only while the fragment is
                    // alive and is otherwise 1 pixel, because the resources may not be reachable.
                    carousalBorderColor = Color.parseColor("#A9A9A9");
                    padding = isAlive() ? AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size)) : 1;
                }

                Drawable fillDrawable = AppUtils.getFillDrawable(mBaseActivity, fillColor, carousalBorderColor, null);

                mCarousalView.setBackground(fillDrawable);
                // The cast assumes the model returns an ArrayList; the same list is kept so that
                // later clicks refer to the cards shown.
                listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse.getCards();
                mCarousalView.addSlider(listCarousalCards, newsFeedResponse.isCarousel_auto_rotation(), newsFeedResponse.isCarousel_gradient());
                mCarousalView.setPadding(padding, padding, padding, padding);

                // Rotation follows the response on every update, so a later response can turn
                // auto-sliding off again.
                if (newsFeedResponse.isCarousel_auto_rotation()) {
                    mCarousalView.startAutoSliding();
                } else {
                    mCarousalView.stopAutoSliding();
                }

                if (carousalProgressBar != null) {
                    carousalProgressBar.setVisibility(View.GONE);
                }

                // A null or empty card list hides the whole carousel block rather than showing an
                // empty slider.
                if (newsFeedResponse.getCards() == null || newsFeedResponse.getCards().size() == 0) {
                    carousalViewLayout.setVisibility(View.GONE);
                }

                // The countdown clock gets the same padding as the carousel so their borders line
                // up.
                if (newsFeedResponse.isEnable_countdown_clock() && countDownTimerView != null) {
                    countDownTimerView.setPadding(padding, padding, padding, padding);
                    countDownTimerView.updateCountDownClockInfo((newsFeedResponse.getCountdown_clock_info()));
                }
            }
        });
    }

    /**
     * Requests the home screen carousel feeds.
     */

    private void requestHomeScreenCarouselFeeds() {

        // A fresh tag on every call makes any earlier in-flight request stale; the captured copy
        // below lets the worker recognise this.
        requestTag = UUID.randomUUID().toString();

        final String currentRequestTag = requestTag;

        // Location comes from the host activity only while the fragment is attached; the cast
        // assumes the host is a HomeActivity.
        if (isAlive()) {
            Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startTime = System.currentTimeMillis();
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();

                    // Without a token no request is made; the warning is shown and the thread
                    // ends.
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    }

                    String birth_year = null;
                    String gender = null;
                    MainUser mainUser = AppSession.getInstance().getMainUser();

                    // Age and gender are sent only for signed-in, non-guest users; guests send
                    // null for both.
                    if ((mainUser != null) && !(AppSession.getInstance().getMainUser().isGuest())) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            // The birth date is normalised to MM/dd/yyyy before parsing.
                            // Subtracting its year from the current date leaves the difference in
                            // years, so a user born 30 years before the current year sends "30" as
                            // birth_year.
                            DateTime dateTimeDT = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            DateTime currentDate = DateTime.now();
                            DateTime startOfYear = currentDate.minusYears(dateTimeDT.year().get());
                            birth_year = startOfYear.getYear() + "";
                        }

                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }

                    }

                    Response response = RestContext.getHomeScreenFeeds(oAuthAccessToken.getAccessToken(), latitude, longitude, birth_year, gender);

                    // On failure the error is shown and the spinner hidden on the UI thread,
                    // because this code runs on the worker thread.
                    if (!response.isSuccess()) {
                        showResponseError(response);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (carousalProgressBar != null) {
                                    carousalProgressBar.setVisibility(View.GONE);
                                }
                            }
                        });

                        return;
                    }

                    NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

                    // Each carousel response overwrites this field, which the SKU callback path
                    // later uses.
                    listProductIdsOfCarousal = getProductIdFromCarousalList(newsFeedResponse.getCards());

                    // Unpurchased products need SKU details first; keep the response pending and fetch them
                    if (listProductIdsOfCarousal.size() > 0) {
                        // The response waits in this field, and the flag tells the SKU handling
                        // that the result belongs to the carousel. The request-tag check below is
                        // not reached on this path.
                        pendingCarousalListData = newsFeedResponse;
                        isCalledFromCarouselFeeds = true;
                        fetchSkuDetail(listProductIdsOfCarousal);
                        return;
                    }

                    // Drops the result if requestHomeScreenCarouselFeeds was called again while
                    // this thread was waiting on the network.
                    if (!currentRequestTag.equals(requestTag)) {
                        return;
                    }

                    // Purchased flags must be set before the cards reach the carousel so they
                    // render as unlocked.
                    addPurchasedProductsInCarousalFeedResponse(newsFeedResponse.getCards());

                    onNewsFeedResponse(newsFeedResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Flags each card whose product ID appears in the purchased-items map. For example, cards with
     * IDs "a", "" and "b" and a map holding "b" leave only the third card marked purchased. A null
     * list or null map makes no change.
     */
    private void addPurchasedProductsInCarousalFeedResponse(List<NewsFeedItem> arrayList) {
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();

        if (arrayList == null || purchasedItems == null) {
            return;
        }

        for (NewsFeedItem skuDetail : arrayList) {

            if (!TextUtils.isEmpty(skuDetail.getProductId()) && purchasedItems.containsKey(skuDetail.getProductId())) {
                skuDetail.setPurchased(true);
            }
        }
    }


    /**
     * Collects the non-null, non-empty product IDs that are absent from the purchased map; an
     * empty result means no SKU lookup is needed. Duplicate IDs across cards are added once per
     * card, and unlike addPurchasedProductsInCarousalFeedResponse there is no null check on the
     * list or the map.
     */
    private ArrayList<String> getProductIdFromCarousalList(List<NewsFeedItem> listCards) {
        String productId;
        ArrayList<String> list = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : listCards) {
            productId = item.getProductId();
            if (productId != null) {
                if (!productId.equals("")) {
                    if (!purchasedItems.containsKey(productId)) {
                        list.add(productId);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Send Request to get the featured feed list.
     * If Response success, it saves the main feed theme and updates the UI.
     */
    private void requestFeaturedFeeds() {


        // The pager stays hidden until a successful response with at least one available topic
        // makes it visible.
        mViewPagerLayout.setVisibility(View.GONE);

        if (isAlive()) {
            Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String birth_year = null;
                String gender = null;
                MainUser mainUser = AppSession.getInstance().getMainUser();
                // Same age and gender derivation as the carousel request, so both endpoints
                // receive identical targeting values.
                if ((mainUser != null) && !(AppSession.getInstance().getMainUser().isGuest())) {

                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        DateTime dateTimeDT = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                        DateTime currentDate = DateTime.now();
                        DateTime startOfYear = currentDate.minusYears(dateTimeDT.year().get());
                        birth_year = startOfYear.getYear() + "";
                    }

                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }

                RestContext.getFeaturedFeedListAsync(latitude, longitude, birth_year, gender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {

                        // The result is discarded once the fragment is no longer alive, since it
                        // touches views, resources and the activity.
                        if (!isAlive()) {
                            return;
                        }

                        List<FeaturedFeeds> arrayFeaturedList = null;
                        FeaturedFeedsMain featuredFeedsMain = null;

                        if (!result.isSuccess()) {
                            showResponseError(result);
                        } else {
                            featuredFeedsMain = (FeaturedFeedsMain) result;
                            doHaveMainFeed = !featuredFeedsMain.isHide_main_feed();
                            FeaturedFeeds mainFeed = featuredFeedsMain.getMain_feed();

                            if (mainFeed != null) {

                                // The main feed is saved as the theme source before the action bar
                                // is styled, so other screens can read the same theme.
                                SharedPref.getInstance(getActivity()).saveMainThemeInfoObject(mainFeed);

                                // A blank header colour falls back to the app's default themed
                                // action bar; otherwise the given colour is applied and the status
                                // bar adjusted to match.
                                if (StringUtils.isBlank(mainFeed.getHeader_theme_color())) {
                                    if (isAlive()) {
                                        ActionBarUtils.makeActionBarThemeColored(mBaseActivity);
                                    }
                                } else {
                                    if (isAlive()) {
                                        ActionBarUtils.setColor(mBaseActivity, mainFeed.getHeader_theme_color());
                                        AppUtils.changeStatusBarStuff(getBaseActivity());
                                    }
                                }
                            }

                            arrayFeaturedList = featuredFeedsMain.getFeatured_feeds();

                            if (arrayFeaturedList != null) {
                                if (!featuredFeedsMain.isHide_main_feed()) {
                                    // Inserts the main feed as a synthetic first topic with id -1
                                    // unless the first entry already has that id, which prevents a
                                    // second copy. For example, topics with ids [5, 7] become [-1,
                                    // 5, 7], and an empty list becomes [-1].
                                    if (arrayFeaturedList.size() == 0 || (arrayFeaturedList.size() > 0 && arrayFeaturedList.get(0).get_id() != -1)) {

                                        mainFeed = featuredFeedsMain.getMain_feed();

                                        // When the server sends no main feed, a placeholder named
                                        // after the client with an "(All News)" suffix stands in.
                                        if (mainFeed == null) {
                                            mainFeed = new FeaturedFeeds();
                                            mainFeed.setName(getString(R.string.client_name) + " (All News)");
                                        }

                                        mainFeed.setShow_in_ham_menu(true);
                                        mainFeed.set_id(-1);

                                        arrayFeaturedList.add(0, mainFeed);
                                    }
                                }

                                if (arrayFeaturedList.size() != 0) {

                                    // With feed topics disabled in the client's home-screen
                                    // settings, the pager is hidden even though topics exist.
                                    if (AppSession.getInstance().getObvoMexClient().getHome_screen().isEnable_feed_topic()) {

                                        // The copy lets the original list be cleared and refilled
                                        // in place with only the feeds available to this user, so
                                        // the size counted below reflects the filtered list.
                                        List<FeaturedFeeds> list = new ArrayList<>(arrayFeaturedList);
                                        arrayFeaturedList.clear();

                                        for (FeaturedFeeds feed : list) {

                                            if (AppUtils.isAvailableToUser(feed)) {
                                                arrayFeaturedList.add(feed);
                                            }
                                        }


                                        // The topic box styling from the response is stored on the
                                        // session before the adapter is built, so the pager pages
                                        // and updateFeedTopicsTheme can read it.
                                        FTThemeBean ftThemeBean = new FTThemeBean();
                                        ftThemeBean.setFtTitle(featuredFeedsMain.getFt_title());
                                        ftThemeBean.setFtFont(featuredFeedsMain.getFt_font());
                                        ftThemeBean.setFtBoxFill(featuredFeedsMain.getFt_box_fill());
                                        ftThemeBean.setFtBoxBorder(featuredFeedsMain.getFt_box_border());
                                        ftThemeBean.setFtApplyTexture(featuredFeedsMain.getFt_apply_texture());
                                        ftThemeBean.setFt_box_bg_image(featuredFeedsMain.getFt_box_bg_image());
                                        ftThemeBean.setFt_box_outline_color(featuredFeedsMain.isFt_box_outline_color());

                                        AppSession.getInstance().setFtThemeBean(ftThemeBean);

                                        mViewPagerLayout.setVisibility(View.VISIBLE);
                                        mViewPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager(), arrayFeaturedList, AppSession.getInstance().getObvoMexClient().getShape()));
                                        updateFeedTopicsTheme();
                                    } else {
                                        mViewPagerLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    mViewPagerLayout.setVisibility(View.GONE);
                                }

                            } else {
                                mViewPagerLayout.setVisibility(View.GONE);
                            }
                        }

                        // A non-null list implies a successful response, so featuredFeedsMain is
                        // set here; on failure the previous count is kept.
                        if (arrayFeaturedList != null) {
                            feedtopicListSize = featuredFeedsMain.getHamburgerMenuFeedTopicListSize(arrayFeaturedList);
                        }

                        // This flag is set even on failure, so the home icon can still be updated
                        // with the counts already held.
                        isFeedTopicResponrecieve = true;

                        // Show the home icon once both responses have been received
                        if (mBaseActivity == null || !isCTAButtonResponserecieve || !isFeedTopicResponrecieve || !(isAlive())) {
                            return;
                        }

                        ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feedtopicListSize, shortcutListSize);
                    }
                });
            }
        }).start();
    }

    /**
     * Handles a carousel card tap: the card must pass group validation, then analytics are
     * recorded before onCardClicked routes it. A non-NewsFeedItem object makes the cast throw.
     */
    @Override
    public void onClick(View v, Object object, int position) {
        NewsFeedItem newsFeed = (NewsFeedItem) object;

        // Validate the card against the user's groups
        if (!RestContext.isCardValidateAsGroups(newsFeed)) {
            return;
        }

        HashMap<String, Object> clevertapHashMap = new HashMap<>();
        String type;
        if (newsFeed != null) {
            //CleverTap Analytics
            type = newsFeed.getTypeForClevertap();
            clevertapHashMap.put("Content Type", type);

            String postTitle = newsFeed.getDisplayTitle(getContext());

            if (!StringUtils.isBlank(postTitle)) {

                // Titles are capped at 1024 characters for the analytics payload; a 1500-character
                // title is sent as its first 1024. The full title is still sent to Google
                // Analytics below.
                if (postTitle.length() > 1024) {
                    postTitle = postTitle.substring(0, 1024);
                }
            }
            clevertapHashMap.put("Post Name Carousel", postTitle);
            AppUtils.setCleverTabMetaTags(clevertapHashMap, AppDelegate.getInstance().getObvomexClient(), newsFeed);

            //TAMM Analytics
            TammAnalyticsManager.callFeedInteraction(newsFeed.getId(), newsFeed.getType());
            // Both analytics calls run for every accepted tap, before navigation starts.
            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction", false, null, false, null,
                    null, null, null, null);

            //Analytics
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", clevertapHashMap);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(newsFeed.getType(), "Feed Content Interactions", newsFeed.getDisplayTitle(getContext()));
            onCardClicked(newsFeed);
        }
    }

    /**
     * Opens an article, as a discussion when its layout is 1.
     */

    private void openArticle(NewsFeedItem newsFeed) {
        // Layout 1 opens the article inside a discussion screen; any other layout uses the
        // standard article pager.
        if (newsFeed.getContent().getLayout() == 1) {
            getBaseActivity().openDiscussion(newsFeed, false, null, null);
        } else {
            ApplicationPager.openArticle(getBaseActivity(), newsFeed);
        }
    }


    /**
     * Plays a video card, rewarding coins to signed-in users.
     */

    private void playVideo(NewsFeedItem newsFeed) {

        // Coins are awarded before playback starts, and only to non-guest users whose client
        // defines coin earnings; guests get none.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeed.getType(), "");
        }

        newsFeed.getContent().getUrl();
        // Live-commenting videos open in the discussion screen instead of a player.
        if (newsFeed.getContent().isLive_commentingEnable()) {
            getBaseActivity().openDiscussion(newsFeed, false, null, null);
        } else {
            if (!newsFeed.getContent().isVREnabled()) {
                // For normal videos a wait dialog is shown before playback begins, and this
                // fragment is passed in as the listener.
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideo(newsFeed, mActivity, this);
            } else {
                // VR videos record a start event labelled "V_" followed by the content id.
                String videoLabel = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(videoLabel, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + newsFeed.getContent().getId());

                AppDelegate.getInstance().getObvomexClient();

                newsFeed.getContent().isEnable_live_streaming();
            }
        }
    }



    /**
     * Checks whether the user can open the card, showing the matching unlock prompt when not.
     */
    private boolean userHasAccess(NewsFeedItem newsFeed) {

        // Guests blocked by age or gender rules stop here, and the result of the guest check is
        // returned as the access result.
        if ((AppSession.getInstance().getMainUser().isGuest()) && newsFeed.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        // Any saved card is cleared before the unlock checks, on every path past the guest check.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();

        // Each locked unlock type shows its own prompt only to users who pass the guest check, and
        // always returns false so the caller does not open the card. Only types outside 1, 2, 3,
        // 4, 6, 7, 8, 10 and 11 return true.
        int unlockType = newsFeed.getUnlockType();

        // Types 4, 7 and 10 open the VIP popup with the card's access details passed under
        // "access_control_bean".
        if (unlockType == 4 || unlockType == 7 || unlockType == 10) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(newsFeed));
                new DialogActivity.Builder(getActivity()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
            }

            return false;
        }

        // Types 2 and 8 open the VIP popup without card details.
        if (unlockType == 2 || unlockType == 8) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();
            }

            return false;
        }

        // Type 1 starts the coin unlock flow for the card.
        if (unlockType == 1) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(newsFeed));
            }

            return false;
        }

        if (unlockType == 3) {

            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            // Type 3 starts the user-level unlock flow.
            if (mBaseActivity.checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(newsFeed));
            }

            return false;
        }

        if (unlockType == 6) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                CustomSku customSku = newsFeed.getSku();
                Log.e("sku", String.valueOf(customSku));
                // Type 6 needs the card's SKU before a purchase popup can open; without one, SKU
                // details are requested again and the tap is ignored, so the user must tap again
                // once they arrive.
                if (customSku == null) {
                    Log.e("sku == null ", arrayListProductIdNotHavingSku.toString());
                    // call SKU Details
                    fetchSkuDetailAgain();
                    return false;
                } else {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(newsFeed));
                }
            }

            return false;
        }

        if (unlockType == 11) {

            // Type 11 opens the in-app purchase popup without checking for a SKU.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(newsFeed));
            }

            return false;
        }


        return true;

    }


}
