/*
 * Builds the home screen from three server calls and the current session user. CTA buttons are
 * requested with the user's location, age and gender, filtered, cached and either shown in the
 * category grid or first routed through product-id collection for unpurchased card items; their
 * ham-menu subset plus an optional forum entry sets a shortcut count. An HTML widget is wrapped in
 * a black page and scaled to the screen, either from a pixel width in its markup or by measuring a
 * rendered snapshot and reloading into a second WebView. The header shows a guest or registered
 * layout, refreshing score, level and coins in the background.
 */
package com.obvomex.ObvoMex.ui.home;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.adapter.CategoryAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.ExpandableHeightGridView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Implements several listener interfaces, so instances of this fragment receive search,
 * billing-state, merchandise, back-button, sub-item and IAP-unlock callbacks in addition to the
 * screen logic below.
 */
public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private BaseActivity mBaseActivity;
    private View rooLayout;

   private LinearLayout layoutGuestUser;

    private RelativeLayout layoutTopHeader;
    private View layoutRegisteredUser;

    private int shortcutListSize;

    /**
     * Set when the CTA response arrives, on success or failure; together with
     * isFeedTopicResponrecieve it gates the call to makeVisibleHomeIcon, which needs both.
     */
    private boolean isCTAButtonResponserecieve;
    private boolean isFeedTopicResponrecieve;
    /**
     * Passed unchanged, with shortcutListSize, to makeVisibleHomeIcon once both response flags are
     * true.
     */
    private boolean doHaveMainFeed;
    private int feedtopicListSize;
    private ResponseList<CTAButtonBean> listCTAButton;

    private ExpandableHeightGridView gridviewCategories;
    private CategoryAdapter categoryAdapter;
    /**
     * Product ids of unpurchased card buttons; fetchSkuDetail appends the VIP SKU ids to this same
     * list.
     */
    private ArrayList<String> listProductIdsOfCTA;

    private View mHtmlWidgetLayout;
    private WebView mWebview;
    /**
     * Second WebView that receives the widget again, at a measured scale, when the first load
     * could not get a width from the markup.
     */
    private WebView mWebviewForPercent;

    /**
     * Strings of the last known location; null until a fix exists, and left at their previous
     * values when a later read returns no location.
     */
    String latitude = null, longitude = null;

    private boolean isCalledFromCTAButton;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    /**
     * Becomes true once a scale has been chosen, either from the markup or from the first
     * onPageFinished, so the bitmap measurement runs at most once per flag reset.
     */
    private boolean isAlreadyCalculated;

    /**
     * Location is read only while the fragment is alive; otherwise the request goes out with
     * whatever latitude and longitude were stored before.
     */
    private void requestCTAButtonList() {
        if (isAlive()) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            Location currentLocation = homeActivity.getCurrentLoacationObject();
            if (currentLocation != null) {
                latitude = "" + currentLocation.getLatitude();
                longitude = "" + currentLocation.getLongitude();
            }
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();
        String age = null;
        String gender = null;
        // Age and gender are sent only for a registered user; guests and a null user send nulls
        // for both.
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                // formatBirthDate output must match MM/dd/yyyy; an IllegalArgumentException from a
                // non-matching string is not caught in this method.
                DateTime birthdate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                DateTime now = DateTime.now();
                // Subtracting the birth year from now and reading the year yields current year
                // minus birth year, so month and day are ignored and the value may be one above
                // the exact age.
                age = "" + now.minusYears(birthdate.year().get()).getYear();
            }

            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }

        RestContext.getCTAButtonDataAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    gridviewCategories.setVisibility(View.GONE);
                    showResponseError(response);
                } else {
                    // This local shadows the listCTAButton field, which is the list the grid
                    // adapter is notified about in displayCTAButtonData.
                    ResponseList<CTAButtonBean> listCTAButton = (ResponseList<CTAButtonBean>) response;
                    if (listCTAButton != null && listCTAButton.size() > 0) {

                        /*Do not show portfolio*/
                        if (!AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioEnabled()) {
                            ArrayList<CTAButtonBean> tempList = new ArrayList<>();
                            for (CTAButtonBean bean : listCTAButton) {
                                if (!bean.getButton_type().equalsIgnoreCase("ptf")) {
                                    tempList.add(bean);
                                }
                            }
                            listCTAButton.clear();
                            listCTAButton.addAll(tempList);
                        }

                        // The cache receives the filtered list before any card is marked
                        // purchased.
                        SharedPref.getInstance(getActivity()).saveCTAButtonListObject(listCTAButton);

                        listProductIdsOfCTA = getProductIdFromCTAButtonList(listCTAButton);
                        // If any card product is still unpurchased, the list is parked in
                        // pendingCTAButtonBeans with isCalledFromCTAButton set, and the grid is
                        // not filled on this path; otherwise purchased flags are applied and the
                        // grid is shown directly.
                        if (listProductIdsOfCTA.size() > 0) {
                            pendingCTAButtonBeans = listCTAButton;
                            isCalledFromCTAButton = true;
                            fetchSkuDetail(listProductIdsOfCTA);
                        } else {
                            addPurchasedProductsInCTAButtonResponse(listCTAButton);
                            displayCTAButtonData(listCTAButton);
                        }
                    } else {
                        gridviewCategories.setVisibility(View.GONE);

                    }

                    // Shortcuts are built from the filtered list regardless of which display path
                    // was taken, and on failure shortcutListSize keeps its earlier value.
                    ResponseList<CTAButtonBean> shortcutList = new ResponseList<>();
                    if (listCTAButton != null && listCTAButton.size() > 0) {
                        for (CTAButtonBean bean : listCTAButton) {
                            if (bean.isInclude_in_ham_menu()) {
                                shortcutList.add(bean);
                            }
                        }
                    }

                    // The forum entry is added before counting, so it is included in
                    // shortcutListSize.
                    addForumInCTA(shortcutList);
                    shortcutListSize = shortcutList.size();
                }

                // Set on both success and failure, so the home icon can still be made visible
                // after a failed request.
                isCTAButtonResponserecieve = true;

                if (mBaseActivity != null) {
                    if (isCTAButtonResponserecieve && isFeedTopicResponrecieve) {
                        if (isAlive()) {
                            ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feedtopicListSize, shortcutListSize);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends a forum button only when the fragment is alive and the client config enables the
     * forum in the ham menu.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> shortcutList) {
        if (isAlive()) {
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (obvomexClient != null && obvomexClient.isShow_forum_ham_menu()) {

                /*Forum information*/
                CTAButtonBean forumButtonBean = AppUtils.getCTAButtonObjectForForum(getActivity(), obvomexClient.getShow_forum_ham_image());
                shortcutList.add(forumButtonBean);
            }
        }
    }

    /**
     * Marks each card whose product id is a key of the purchased map; nothing changes when either
     * the list or the map is null.
     */
    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> data) {
        HashMap<String, CustomSku> purchasedProductMap = InAppItemsBean.getInstance().getPurchasedItems();

        if (data != null && purchasedProductMap != null)
            for (CTAButtonBean object : data) {
                NewsFeedItem card = object.getCard();
                if (card != null) {
                    if (!TextUtils.isEmpty(card.getProductId()) && purchasedProductMap.containsKey(card.getProductId())) {
                        card.setPurchased(true);
                    }
                }
            }
    }

    /**
     * Appends the monthly and yearly VIP SKU ids to the given list when their resources are not
     * empty, then logs the combined list at error level; the list passed in is modified, not
     * copied.
     */
    private void fetchSkuDetail(ArrayList<String> listProductIdsOfCTA) {
        String SKU_VIP_Monthly = getString(R.string.IAP_VIP_MONTHLY);
        String SKU_VIP_Yearly = getString(R.string.IAP_VIP_YEARLY);

        if (!SKU_VIP_Monthly.isEmpty())
            listProductIdsOfCTA.add(SKU_VIP_Monthly);

        if (!SKU_VIP_Yearly.isEmpty())
            listProductIdsOfCTA.add(SKU_VIP_Yearly);

        Log.e("fetchSkuDetail", listProductIdsOfCTA.toString());
    }

    /**
     * Collects product ids only from buttons of type card with a non-empty id not yet purchased;
     * if the purchased map is null no id is added, so the caller takes the direct display path.
     */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCTAButton) {
        ArrayList<String> listProductIds = new ArrayList<>();

        HashMap<String, CustomSku> purchasedProductMap = InAppItemsBean.getInstance().getPurchasedItems();

        for (CTAButtonBean object : listCTAButton) {
            NewsFeedItem card = object.getCard();
            if (object.getButton_type().equalsIgnoreCase("card")) {
                if (card != null && card.getProductId() != null && !card.getProductId().equals("")) {
                    if (purchasedProductMap != null) {
                        if (!purchasedProductMap.containsKey(card.getProductId()))
                            listProductIds.add(card.getProductId());
                    }
                }
            }
        }

        return listProductIds;
    }

    /**
     * Only buttons flagged for the home CTA are appended to the field list, which is added to, not
     * replaced, before the adapter is refreshed.
     */
    private void displayCTAButtonData(ResponseList<CTAButtonBean> listCTAButton) {
        gridviewCategories.setVisibility(View.VISIBLE);
        ResponseList<CTAButtonBean> mainDispList = new ResponseList<CTAButtonBean>();

        for (CTAButtonBean bean : listCTAButton) {
            if (bean.isIncludeInHomeCTA()) {
                mainDispList.add(bean);
            }
        }

        this.listCTAButton.addAll(mainDispList);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when login skipping is enabled or the user is registered; a guest instead gets
     * TransparentActivity opened for result with request code 36, and false tells the caller to
     * stop.
     */
    public boolean checkGuestUserWithWarning() {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        } else if (AppSession.getInstance().getMainUser().isGuest()) {
            Intent intent = new Intent(getActivity(), TransparentActivity.class);
            intent.putExtra("SplashContainerFragmentGuestSignIn", true);
            // CLEAR_TOP with SINGLE_TOP reuses an existing TransparentActivity in the task instead
            // of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 36);
            return false;
        } else {
            return true;
        }
    }

    private void launchAAPGener() {
        AppUtils.openAlbumActivity(getActivity(), 0, true);
    }

    /**
     * Location is read on the calling thread; age, gender and the widget request run on a new
     * background thread.
     */
    private void loadHtmlWidget() {
        if (isAlive()) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            Location currentLocation = homeActivity.getCurrentLoacationObject();
            if (currentLocation != null) {
                latitude = "" + currentLocation.getLatitude();
                longitude = "" + currentLocation.getLongitude();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                String age = null;
                String gender = null;
                if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        DateTime birthdate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                        DateTime now = DateTime.now();
                        age = "" + now.minusYears(birthdate.year().get()).getYear();
                    }

                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }

                RestContext.getHtmlWidget(latitude, longitude, age, gender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!response.isSuccess()) {
                            showResponseError(response);
                        } else {
                            setWebView(response);
                        }
                    }
                });
            }
        }).start();
    }

    private void setWebView(Response response) {
        final HomeScreenHtmlWidget data = (HomeScreenHtmlWidget) response;
        if (data == null) return;

        // The first WebView's visibility follows the enabled flag alone; the container is shown
        // only when the widget body is also non-blank.
        mWebview.setVisibility(data.isHs_widget_enabled() ? View.VISIBLE : View.GONE);

        if (data.isHs_widget_enabled() && !StringUtils.isBlank(data.getHs_widget())) {
            mHtmlWidgetLayout.setVisibility(View.VISIBLE);

            int strokeColor = 0;
            int stroke = 0;

            // With outline disabled both values stay 0, giving no border and no padding; a border
            // colour that Color.parseColor rejects falls back to grey with the configured stroke,
            // or 1 px when the activity is gone.
            try {
                if (data.isHtml_widget_outline_color()) {
                    strokeColor = Color.parseColor(data.getWidget_border()); //validation may needed
                    stroke = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }
            } catch (Exception e) {
                strokeColor = Color.parseColor("#A9A9A9");
                stroke = getActivity() != null ? AppUtils.getPxFromDip(getContext(), (getResources().getInteger(R.integer.home_stroke_size))) : 1;
            }

            mHtmlWidgetLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.WHITE, strokeColor, null));
            mHtmlWidgetLayout.setPadding(stroke, stroke, stroke, stroke);

            // The black page background is what resizeWithBitmap later counts as empty margin, so
            // it must stay in step with the colour checked there.
            final String html = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<body>\n" +
                    "<style type=\"text/css\">\n" +
                    "html, body {\n" +
                    "width:100%;\n" +
                    "height: 100%;\n" +
                    "background: #000000;" +
                    "margin: 0px;\n" +
                    "padding: 0px;\n" +
                    "}\n" +
                    "</style>\n" +
                    data.getHs_widget() +
                    "</body>\n" +
                    "</html>";

            mWebview.loadData(html, "text/html", null);

            if (isAlive()) {
                mWebview.setPadding(0, 0, 0, 0);

                int defaultVideoWidth = 0;

                // A width of 0 makes getScale read the width from the widget markup instead of a
                // measurement.
                int defaultZoom = getScale(data.getHs_widget(), defaultVideoWidth);

                // Zero means the markup had a percentage width, no width or an unparsable one; the
                // page then loads at 100% in overview mode and isAlreadyCalculated stays false so
                // onPageFinished measures it.
                if (defaultZoom == 0) {
                    mWebview.getSettings().setLoadWithOverviewMode(true);
                    mWebview.setInitialScale(100);
                } else {
                    isAlreadyCalculated = true;
                    mWebview.setInitialScale(defaultZoom);
                }
            }

            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Runs only on the first finished load without a markup width; later finish
                    // events skip it because the flag is already set.
                    if (!isAlreadyCalculated) {
                        isAlreadyCalculated = true;

                        int updatedVideoWidth = resizeWithBitmap();

                        // A failed snapshot leaves the first WebView shown at 100% and does not
                        // retry, since the flag is already true.
                        if (updatedVideoWidth == -1) {
                            return;
                        }

                        // The same HTML is reloaded into the second WebView at a scale computed
                        // from the measured content width.
                        mWebview.setVisibility(View.GONE);
                        mWebviewForPercent.setVisibility(View.VISIBLE);

                        mWebviewForPercent.loadData(html, "text/html", null);

                        if (isAlive()) {
                            mWebviewForPercent.setPadding(0, 0, 0, 0);

                            int zoom = getScale(data.getHs_widget(), updatedVideoWidth);

                            mWebviewForPercent.setInitialScale(zoom);
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link tap is consumed by returning true, so the WebView never navigates
                    // itself; guests get the sign-in prompt and registered users get the URL
                    // opened through AppUtils.openUrl.
                    if (AppSession.getInstance().getMainUser().isGuest()) {
                        mBaseActivity.checkGuestUserWithWarning();
                        return true;
                    }

                    AppUtils.openUrl(mBaseActivity, url, false, false, null);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
                    // The SSL error handler is handed to the dialog, which decides whether the
                    // load proceeds or is cancelled.
                    DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, er);
                }
            });

        } else {
            mHtmlWidgetLayout.setVisibility(View.GONE);
        }
    }

    // Estimates the rendered content width by counting the black margin pixels on the left of the snapshot
    private int resizeWithBitmap() {
        // Captured at scale 1, so the bitmap is the view's width by its content height.
        Bitmap myBitmap = screenshot(mWebview, 1f);

        if (myBitmap == null) return -1;

        int[] pixelArray = new int[myBitmap.getWidth() * myBitmap.getHeight()];
        myBitmap.getPixels(pixelArray, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

        int len = 0;

        // Pixels are read row by row from the top-left, stopping at the first non-black pixel or
        // half the array, whichever comes first.
        for (int ix = 0; ix < pixelArray.length / 2; ++ix) {

            int color = pixelArray[ix];

            // This value is opaque black in ARGB, the colour the wrapper page uses for its
            // background.
            if (color == -16777216) {
                len++;
            } else {
                break;
            }
        }

        // Doubling assumes the right margin equals the left; for example a 1080-px bitmap with 140
        // leading black pixels gives 1080 - 280 = 800.
        int dwidth = len * 2;

        int width = myBitmap.getWidth() - dwidth;

        return width;
    }

    public static Bitmap screenshot(WebView view, float scaleFactor) {
        try {
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            int height = (int) (view.getContentHeight() * scaleFactor + 0.5);
            // createBitmap throws when the view width or content height is zero; the catch turns
            // that into null, which resizeWithBitmap reports as -1.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a WebView initial scale as a percentage: available width divided by content width,
     * times 100, truncated; 0 means no scale could be derived.
     */
    private int getScale(String data, int videoWidth) {

        // Needs an attached activity; getActivity() returning null would throw here.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        // Available width is the display width minus the horizontal paddings of the root and
        // widget container and the left padding of the WebView.
        width = width - (rooLayout.getPaddingLeft() + rooLayout.getPaddingRight() + mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() + mWebview.getPaddingLeft());

        if (videoWidth != 0) {
            // For example 1000 px available and a measured width of 500 gives 200, loading the
            // page at twice its size.
            Double val = new Double(width) / new Double(videoWidth);
            val = val * 100d;
            return val.intValue();
        } else {

            try {

                double videoWidth1 = getContentWidth(data);

                // Zero here means the markup gave no usable pixel width, so the caller falls back
                // to overview mode.
                if (videoWidth1 == 0) return 0;

                Double val = new Double(width) / new Double(videoWidth1);
                val = val * 100d;
                return val.intValue();

            } catch (Exception e) {
                // Integer.parseInt overflow on an overlong digit run in getContentWidth ends here
                // as 0.
                return 0;
            }
        }
    }

    private double getContentWidth(String data) {
        if (data == null) {
            return 0;
        }

        int width = 0;

        // Any percentage width anywhere in the markup makes the content width unknown, even if
        // pixel widths also appear.
        Pattern findWidthRegex = Pattern.compile("width=\"\\d+%");
        Matcher hasWidth = findWidthRegex.matcher(data);

        if (hasWidth.find()) {
            return 0;
        }

        //get width in px
        findWidthRegex = Pattern.compile("width=\"\\d+");
        hasWidth = findWidthRegex.matcher(data);

        if (hasWidth.find()) {
            String widthString = hasWidth.group();
            // Seven characters is the length of the width=" prefix, leaving only the digits.
            widthString = widthString.substring(7);
            width = Integer.parseInt(widthString);
        }

        return width;
    }

    private void showRequriedView() {
        // isGuestUser treats a missing or failing session user as a guest, so that case takes the
        // guest branch.
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);

            if (Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }

            // Captured before the thread starts, so the refresh below updates this same object.
            final MainUser mainUser = AppDelegate.getUserManager().getUser();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fetched synchronously on the background thread; the UI is touched only
                    // through runOnUiThread, and only while the fragment is alive.
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    if (userResponse.isSuccess() && isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppSession.getInstance().getMainUser() != null) {
                                    if (mainUser != null) {
                                        mainUser.setScore(((MainUser) userResponse).getScore());
                                        mainUser.setLevel(((MainUser) userResponse).getLevel());

                                        AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                        AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());

                                        // Coin balances are overwritten from the server only when
                                        // either local copy is below 1100; for example local 1200
                                        // and session 900 both take the server value, while 1200
                                        // and 1500 keep theirs.
                                        if ((mainUser.getCoinBalance() < 1100d) || (AppSession.getInstance().getMainUser().getCoinBalance() < 1100d)) {
                                            mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                            AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                        }

                                        updateUI(mainUser);
                                    }
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed fetch logs the user out only when the response marks
                                // the auth token invalid; other failures leave the cached header
                                // as shown.
                                if (AppAuthTokenValidator.isTokenInValid(userResponse)) {
                                    ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                                }
                            }
                        });
                    }
                }

            }).start();

            // Draws the header from cached values at once; the background result redraws it when
            // it arrives.
            updateUI(mainUser);

        } else {
            // With login skipping enabled, guests see no header at all rather than the guest
            // layout.
            if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
                layoutTopHeader.setVisibility(View.GONE);
            } else {
                layoutGuestUser.setVisibility(View.VISIBLE);
            }

            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);
        }
    }

    /**
     * Any exception, such as a null session user, is treated as guest, so callers fall back to the
     * guest layout instead of crashing.
     */
    private boolean isGuestUser() {
        try {
            return AppSession.getInstance().getMainUser().isGuest();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
