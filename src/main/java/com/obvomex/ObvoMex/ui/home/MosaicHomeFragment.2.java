/*
 * Builds the home screen from several server responses. requestFeaturedFeeds collects the user's
 * age and gender on a worker thread and fetches the featured feeds. Its callback then calls
 * requestCTARowList, which lays out the button rows, sets the home icon and loads the HTML widget.
 * requestHomeScreenCarouselFeeds fetches the carousel on its own thread and renders it through
 * onNewsFeedResponse. When items still need SKU details, the response is kept in the pending
 * fields with a flag set before fetchSkuDetail is called. UI work goes through runOnUiThread and
 * is skipped once isAlive is false.
 */
package com.obvomex.ObvoMex.ui.home;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This is the MosaicHome
 * which renders the menu buttons
 * render the carousal view
 * render html widget
 *
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private CarousalView mCarousalView;
    private ProgressBar carousalProgressBar;
    private View carousalViewLayout;
    private WebView mWebview;
    private LinearLayout mainView;
    /**
     * Set from the CTA row response and passed to getCtaRows, which replaces each row's button
     * list with a filtered one.
     */
    private List<CTARowBean> ctaRowBeanList;
    /**
     * Negation of the server's hide_main_feed flag, set on every successful featured feeds
     * response and passed to makeVisibleHomeIcon.
     */
    private boolean doHaveMainFeed;
    private BaseActivity mBaseActivity;
    private View mHtmlWidgetLayout;
    private CountDownTimerView countDownTimerView;
    private ArrayList<NewsFeedItem> listCarousalCards;
    /**
     * A fresh random UUID for each carousel request; a response whose captured tag no longer
     * matches is not rendered in the branch that checks it.
     */
    private String requestTag;
    /**
     * Product ids on carousel cards that are not yet in the purchased map; duplicates are kept.
     */
    private ArrayList<String> listProductIdsOfCarousal;
    /**
     * Set together with pendingCarousalListData just before fetchSkuDetail is called for carousel
     * products.
     */
    private boolean isCalledFromCarouselFeeds;
    private NewsFeedResponse pendingCarousalListData;
    /**
     * Unpurchased product ids from the flattened CTA buttons, filled just before fetchSkuDetail is
     * called for them.
     */
    private ArrayList<String> listProductIdsOfCTA;
    /**
     * Set together with pendingCTAButtonBeans just before fetchSkuDetail is called for CTA
     * products.
     */
    private boolean isCalledFromCTAButton;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    /**
     * Shared by all three request methods, each of which overwrites them from HomeActivity's
     * location when one exists; otherwise the previous values, or null, are sent.
     */
    String latitude = null;
    String longitude = null;
    /**
     * Draws the whole scrollable content, not just the visible part, into a bitmap as wide as the
     * view. If bitmap creation or drawing throws, for example because the width or scaled height
     * is zero, it prints the trace and returns null.
     */
    public static Bitmap screenshot(WebView webview, float scale) {
        try {
            // Adding 0.5 before the int cast rounds to the nearest pixel: a content height of 300
            // at scale 1.5 gives 450.5, which becomes 450.
            int height = (int) (webview.getContentHeight() * scale + 0.5);
            Bitmap bitmap = Bitmap.createBitmap(webview.getWidth(), height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webview.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the percent zoom that makes HTML content of a given pixel width fit the space left
     * on screen, truncated toward zero. Example: display width 1080 minus 80 of padding leaves
     * 1000; a content width of 500 gives 1000 / 500 * 100 = 200. It needs an attached activity and
     * inflated views, because the first two statements sit outside the try.
     */
    private int getScale(final String html, int contentWidth) {
        int wm = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        // Subtracts both side paddings of the two containers but only the left padding of the
        // WebView.
        int availableWidth = (wm - (mainView.getPaddingLeft() + mainView.getPaddingRight() + mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() + mWebview.getPaddingLeft()));
        if (contentWidth != 0) {
            return Double.valueOf((Double.valueOf(new Double(availableWidth)
                    / new Double(contentWidth)) * 100)).intValue();
        }
        // Without a known width, falls back to the first pixel width attribute in the markup. It
        // returns 0 when none is found or when parsing throws, such as a number too large for an
        // int.
        try {
            double cw = getContentWidth(html);
            if (cw != 0) {
                return Double.valueOf((Double.valueOf(new Double(
                        availableWidth) / new Double(cw)) * 100)).intValue();
            } else {
                return 0;
            }

        } catch (Exception e) {
            return 0;

        }
    }

    /**
     * Returns the number from the first width="N" attribute, or 0 for null HTML. Example: markup
     * containing width="640" returns 640.
     */
    private double getContentWidth(final String html) {
        if (html == null) {
            return 0;
        }

        // Any percentage width anywhere in the markup makes the width unknown (0), even if a pixel
        // width appears earlier.
        if (Pattern.compile("width=\"\\d+%").matcher(html).find()) {
            return 0;
        }

        Matcher matcher = Pattern.compile("width=\"\\d+").matcher(html);
        if (matcher.find()) {
            String width = matcher.group();
            int begin = "width=\"".length();
            return Integer.parseInt(width.substring(begin));
        }

        return 0;
    }

    /**
     * The location is read on the calling thread. Age, gender and the request itself are handled
     * on a new thread, so the callback can run off the main thread. If the birth date does not
     * parse as MM/dd/yyyy, the thread ends with an exception before any request is sent.
     */
    private void requestFeaturedFeeds() {
        if (isAlive()) {
            final Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }
    new Thread(new Runnable() {
        @Override
        public void run() {
            String age = null;
            String gender = null;
            // Guests and sessions without a user send null age and gender.
            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                    String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                    DateTime birthDateTemp = DateTime.parse(birthDate, formatter);
                    // Subtracting the birth year from now and reading the year gives current year
                    // minus birth year, ignoring month and day. Someone born 30 calendar years ago
                    // reads as 30 even before their birthday.
                    age = DateTime.now().minusYears(birthDateTemp.year().get()).getYear() + "";
                }


                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                }
            }
            RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
                @Override
                public void onResult(Response element) {
                    // Drops the response once the fragment is gone, so nothing below runs against
                    // a detached view.
                    if (!isAlive()) {
                        return;
                    }
                    // A failed feed request still continues to the CTA rows, with no feeds, so the
                    // rest of the home screen is built.
                    if (!element.isSuccess()) {
                        requestCTARowList(null);
                        return;
                    }

                    FeaturedFeedsMain featureFeedsResponse = (FeaturedFeedsMain) element;

                    FeaturedFeeds mainFeed = featureFeedsResponse.getMain_feed();
                    // The main feed's theme is saved before the list is built. A blank header
                    // color falls back to the default themed action bar; otherwise the given color
                    // is applied and the status bar updated.
                    if(mainFeed != null ){
                        SharedPref.getInstance(getActivity()).saveMainThemeInfoObject(mainFeed);
                        if(StringUtils.isBlank(mainFeed.getHeader_theme_color()) ){
                            if(isAlive())
                                ActionBarUtils.makeActionBarThemeColored(mBaseActivity);
                        } else{
                            if(isAlive()) {
                                ActionBarUtils.setColor(mBaseActivity, mainFeed.getHeader_theme_color());
                                AppUtils.changeStatusBarStuff(getBaseActivity());

                            }
                        }

                    }


                    // When this list is null, the CTA rows are not requested from the success
                    // path.
                    List<FeaturedFeeds> featuredFeeds = featureFeedsResponse.getFeatured_feeds();
                    doHaveMainFeed = !featureFeedsResponse.isHide_main_feed();
                    if (featuredFeeds != null) {
                        // Adds the main feed at the front unless the server hides it or the first
                        // entry already has id -1, so repeated handling of one list does not
                        // insert it twice. Example: [A(5)] becomes [main(-1), A], and an empty
                        // list becomes [main(-1)].
                        if (!featureFeedsResponse.isHide_main_feed() && (featuredFeeds.size() == 0 || (featuredFeeds.size() >0 && featuredFeeds.get(0).get_id() != -1))) {
                            mainFeed = featureFeedsResponse.getMain_feed();
                            // With no main feed object in the response, a placeholder is built
                            // from the client name.
                            if(mainFeed == null){
                                mainFeed = new FeaturedFeeds();
                                mainFeed.setName(getString(R.string.client_name) + " (All News)");
                            }
                            // The id -1 is how the main feed entry is recognized in the list,
                            // including by the check above.
                            mainFeed.set_id(-1);
                            featuredFeeds.add(0, mainFeed);
                        }
                        // The feed topic theme is stored only when there is at least one feed and
                        // the client has feed topics enabled.
                        if(featuredFeeds.size() != 0 && AppSession.getInstance().getObvoMexClient().getHome_screen().isEnable_feed_topic()){
                            FTThemeBean ftThemeBean = new FTThemeBean();
                            ftThemeBean.setFtTitle(featureFeedsResponse.getFt_title());
                            ftThemeBean.setFtFont(featureFeedsResponse.getFt_font());
                            ftThemeBean.setFtBoxFill(featureFeedsResponse.getFt_box_fill());
                            ftThemeBean.setFtBoxBorder(featureFeedsResponse.getFt_box_border());
                            ftThemeBean.setFtApplyTexture(featureFeedsResponse.getFt_apply_texture());
                            ftThemeBean.setFt_box_bg_image(featureFeedsResponse.getFt_box_bg_image());
                            ftThemeBean.setFt_box_outline_color(featureFeedsResponse.isFt_box_outline_color());
                            AppSession.getInstance().setFtThemeBean(ftThemeBean);
                        }
                        requestCTARowList(featuredFeeds);
                    }

                }
            });
        }
    }).start();
    }

    /**
     * Unlike the other two requests, this one calls RestContext synchronously on its own thread
     * and catches every exception there, printing it.
     */
    private void requestHomeScreenCarouselFeeds() {
        // Written before the thread starts, so a newer call replaces the value any still-running
        // older thread compares against.
        requestTag = UUID.randomUUID().toString();
        final String tag = requestTag;

        if (isAlive()) {
            final Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }

        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken mOAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    // Without an access token, only a warning is shown and no request is made.
                    if (mOAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;

                    }
                    String age = null;
                    String gender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                            String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            DateTime birthDateTemp = DateTime.parse(birthDate, formatter);
                            age = DateTime.now().minusYears(birthDateTemp.year().get()).getYear() + "";
                        }


                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }
                    Response responseCarousal = RestContext.getHomeScreenFeeds(mOAuthAccessToken.getAccessToken(), latitude, longitude, age, gender);

                    // On failure, the error is reported and the progress bar is hidden on the UI
                    // thread, since this code runs on the worker thread.
                    if (!responseCarousal.isSuccess()) {
                        showResponseError(responseCarousal);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (carousalProgressBar != null)
                                    carousalProgressBar.setVisibility(View.GONE);
                            }
                        });

                        return;
                    }

                    NewsFeedResponse newsFeedResponse = (NewsFeedResponse) responseCarousal;
                    // Cards with products not yet bought need SKU details first. In that branch
                    // the response is stored, and the tag comparison below is not applied.
                    listProductIdsOfCarousal = getProductIdFromCarousalList(newsFeedResponse.getCards());
                    if (listProductIdsOfCarousal.size() > 0) {
                        pendingCarousalListData = newsFeedResponse;
                        isCalledFromCarouselFeeds = true;
                        fetchSkuDetail(listProductIdsOfCarousal);
                    } else {
                        // only the latest request may update the carousel
                        if (tag.equals(requestTag)) {
                            addPurchasedProductsInCarousalFeedResponse(newsFeedResponse.getCards());
                            onNewsFeedResponse(newsFeedResponse);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        thread.start();
    }

    /**
     * Renders on the UI thread: a dark fill with an optional border, the slider cards, auto
     * rotation, and the optional countdown clock. The border width is also used as padding so the
     * content sits inside it.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if(!isAlive())
                return;
                int backgroundColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                // Both stay 0 when the outline flag is off, which gives no border and no padding.
                int strecksize = 0;
                int strokeColor = 0;
                try {
                    if(newsFeedResponse.isCarousel_box_outline_color()){
                        strokeColor = Color.parseColor(newsFeedResponse.getCarouselBorderColor());
                        strecksize = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                    }
                } catch (Exception e) {
                    strokeColor = Color.parseColor("#A9A9A9");
                    strecksize = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }
                Drawable backgroundDrawable = AppUtils.getFillDrawable(mBaseActivity, backgroundColor, strokeColor, null);
                mCarousalView.setBackground(backgroundDrawable);
                // The card list must be an ArrayList at runtime, or this cast throws.
                listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse.getCards();
                mCarousalView.addSlider(listCarousalCards, newsFeedResponse.isCarousel_auto_rotation(), newsFeedResponse.isCarousel_gradient());
                mCarousalView.setPadding(strecksize, strecksize, strecksize, strecksize);
                if (newsFeedResponse.isCarousel_auto_rotation())
                    mCarousalView.startAutoSliding();
                else
                    mCarousalView.stopAutoSliding();
                if (carousalProgressBar != null)
                    carousalProgressBar.setVisibility(View.GONE);
                // The slider is still given the empty or null list; the whole carousel area is
                // then hidden.
                if(newsFeedResponse.getCards() == null || newsFeedResponse.getCards().size() == 0){
                    carousalViewLayout.setVisibility(View.GONE);
                    }
                if (newsFeedResponse.isEnable_countdown_clock() && countDownTimerView != null) {
                    countDownTimerView.setPadding(strecksize, strecksize, strecksize, strecksize);
                    countDownTimerView.updateCountDownClockInfo(newsFeedResponse.getCountdown_clock_info());
                }
            }
        });
    }

    /**
     * Sets the purchased flag on each card whose product id is in the purchased map. It never
     * clears a flag, and it does nothing when either the list or the map is null.
     */
    private void addPurchasedProductsInCarousalFeedResponse(List<NewsFeedItem> carousalCards) {
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        if(carousalCards == null || purchasedItems == null)
            return;
        for (NewsFeedItem newsFeedItem : carousalCards) {
            String productId = newsFeedItem.getProductId();
            if (!TextUtils.isEmpty(productId)) {
                if (purchasedItems.containsKey(productId))
                    newsFeedItem.setPurchased(true);
            }

        }

    }

    /**
     * Collects product ids that are not empty and not yet purchased, keeping duplicates; two cards
     * with one id add it twice. Unlike the method above, it expects both the card list and the
     * purchased map to be non-null.
     */
    private ArrayList<String> getProductIdFromCarousalList(List<NewsFeedItem> carousalCards) {
        ArrayList<String> listProductIds = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem newsFeedItem : carousalCards) {
            String productId = newsFeedItem.getProductId();
            if (productId != null && !productId.equals("")) {
                if (!purchasedItems.containsKey(productId))
                    listProductIds.add(productId);

            }
        }
        return listProductIds;
    }

    /**
     * Runs on whatever thread calls it and computes age and gender the same way as the feed
     * requests. On failure it still loads the HTML widget and shows the home icon with a menu
     * count of 0.
     */
    private void requestCTARowList(final List<FeaturedFeeds> featuredFeeds) {
        if (isAlive()) {
            final Location location = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }

        }
        String age = null;
        String gender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                DateTime birthDateTemp = DateTime.parse(birthDate, formatter);
                age = DateTime.now().minusYears(birthDateTemp.year().get()).getYear() + "";
            }


            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }
        RestContext.getCTARowDataAsync(latitude, longitude,age,gender, new OnResultListener<Response>() {
            @Override
            public void onResult(final Response element) {

                if (!element.isSuccess()) {
                    showResponseError(element);
                    if(mBaseActivity != null){
                        loadHtmlWidget();
                        if(isAlive()) {
                            HomeActivity baseActivity = (HomeActivity) mBaseActivity;
                            baseActivity.makeVisibleHomeIcon(doHaveMainFeed, featuredFeeds != null ? featuredFeeds.size() : 0, 0);
                        }
                    }
                    return;
                }
                ResponseList<CTAButtonBean> listCTAButtons = null;
                // Assumes a successful response is itself the list of rows.
                ctaRowBeanList = (List) element;
                listCTAButtons = new ResponseList<>();
                // Flattens every row's buttons into one list. When portfolios are disabled,
                // buttons of type "ptf" (any case) are dropped. Example: rows [a, ptf] and [b]
                // give [a, b].
                for (CTARowBean ctaRowBean : ctaRowBeanList) {
                    if(!AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioEnabled()) {
                        ArrayList<CTAButtonBean> listCButtonBeans = new ArrayList<>();
                        for (CTAButtonBean buttonBean : ctaRowBean.getCta_buttons()) {
                            if (!buttonBean.getButton_type().equalsIgnoreCase("ptf"))
                                listCButtonBeans.add(buttonBean);
                        }
                        listCTAButtons.addAll(listCButtonBeans);
                    } else listCTAButtons.addAll(ctaRowBean.getCta_buttons());
                }
                // The button list is saved only when not empty. Rows are laid out here only when
                // no SKU lookup is needed; otherwise the buttons are kept as pending.
                if (listCTAButtons.size() > 0) {
                    SharedPref.getInstance(getActivity()).saveCTAButtonListObject(listCTAButtons);
                    listProductIdsOfCTA = getProductIdFromCTAButtonList(listCTAButtons);
                    if (listProductIdsOfCTA.size() > 0) {
                        pendingCTAButtonBeans = listCTAButtons;
                        isCalledFromCTAButton = true;
                        fetchSkuDetail(listProductIdsOfCTA);
                    } else {
                        addPurchasedProductsInCTAButtonResponse(listCTAButtons);
                        displayCTAButtonData(listCTAButtons);
                        getCtaRows(ctaRowBeanList);
                    }
                }

                // The hamburger menu takes the flagged buttons, plus whatever addForumInCTA adds.
                // Its size is passed to the home icon together with the feed count.
                ResponseList<CTAButtonBean> menuList = new ResponseList<>();
                if (listCTAButtons.size() > 0) {
                    Iterator<CTAButtonBean> itr = listCTAButtons.iterator();
                    while (itr.hasNext()) {
                        CTAButtonBean button = itr.next();
                        if (button.isInclude_in_ham_menu())
                            menuList.add(button);
                    }
                }
                addForumInCTA(menuList);
                if (mBaseActivity != null && isAlive()) {
                    HomeActivity baseActivity = (HomeActivity)mBaseActivity;
                    baseActivity.makeVisibleHomeIcon(doHaveMainFeed, featuredFeeds != null ? featuredFeeds.size() : 0, menuList.size());
                }
                // On success the widget loads even when mBaseActivity is null, whereas the failure
                // path checks it first.
                loadHtmlWidget();

            }
        });
    }

    /**
     * Adds a view for each row to mainView on the UI thread, and does nothing for a null or empty
     * list.
     */
    private void getCtaRows(final List<CTARowBean> ctaRowBeans) {
        if (ctaRowBeans != null && ctaRowBeans.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (CTARowBean ctaRowBean : ctaRowBeans) {
                        List<CTAButtonBean> allCTAButtons  = new ResponseList<>();
                        // Keeps only buttons marked for the home screen, then applies the same
                        // portfolio filter as requestCTARowList.
                        for (CTAButtonBean ctaButtonBean : ctaRowBean.getCta_buttons()) {
                            if(ctaButtonBean.isIncludeInHomeCTA())
                                allCTAButtons.add(ctaButtonBean);
                        }
                        if(!AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioEnabled()) {
                            ArrayList<CTAButtonBean> listCButtonBeans = new ArrayList<>();
                            for (CTAButtonBean buttonBean : allCTAButtons) {
                                if (!buttonBean.getButton_type().equalsIgnoreCase("ptf"))
                                    listCButtonBeans.add(buttonBean);
                            }
                            allCTAButtons.clear();
                            allCTAButtons.addAll(listCButtonBeans);
                        }
                        // Replaces the row's own button list, so ctaRowBeanList holds the filtered
                        // buttons from now on.
                        ctaRowBean.setCta_buttons(allCTAButtons);
                        // Rows whose height is 0 after the int cast are skipped, so a fractional
                        // height under 1 also hides the row.
                        if((int)ctaRowBean.getRow_height() == 0)
                            continue;

                        // getView may return null for a row, and then nothing is added.
                        View miniIconsView = getView(ctaRowBean.getRow_type(), ctaRowBean.getCta_buttons(),ctaRowBean.getRow_height());
                        if (miniIconsView != null) {
                            mainView.addView(miniIconsView);
                        }

                    }
                }
            });
        }
    }
}
