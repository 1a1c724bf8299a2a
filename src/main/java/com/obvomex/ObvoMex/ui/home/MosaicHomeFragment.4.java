/*
 * Builds the home screen's user header and its tappable widget rows. The header shows either a
 * guest login prompt or a registered user's supporter level, score and progress bar.
 * getUserStatusBarView binds the header views and must run before showRequriedUserStatusView,
 * which picks guest or registered layout. For registered users it draws the cached user at once,
 * then refreshes the score from the server on a background thread and redraws on the UI thread.
 * updateUserStatusBarUI places the user's level in the R.array.constant_supportlevel list to find
 * the next level, the coins still needed and the progress fraction. getView turns a widget type
 * and a list of CTAButtonBean into either a horizontal row of CTA buttons or a scrolling carousel,
 * sized as percentages of screenWidth.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private LinearLayout layoutGuestUser;
    private View layoutRegisteredUser;
    private ImageView imageviewHeaderDc;
    private TextView mRegisterText;
    private Button buttonLogin;
    private Button buttonRegister;
    private View divider;
    private ImageView mProfileImage;
    private ProgressBar progressLevel;
    private TextView mUserPoints;
    private TextView mSupporterMinLevelTxt;
    private TextView textviewUpgradeLevel;
    private TextView mSupporterMaxLevelTxt;
    private TextView mtextview_lifetime;
    private TextView mUserPointsTxt;
    private ImageView statusBarBg;
    private TextView mReachedMaxLevelText;
    private View layoutTopHeader;
    /**
     * Bound to the same view id as layoutTopHeader; updateUserStatusBarUI hides it when coins are
     * disabled and shows it otherwise.
     */
    private View topProfileStatus;
    private BaseActivity mBaseActivity;
    private Typeface typeface;
    private Activity mActivity;
    private View mHtmlWidgetLayout;
    private WebView mWebview;
    /**
     * Bound by getHomeScreenWidget and hidden there straight away, while mWebview stays as laid
     * out.
     */
    private WebView mWebviewForPercent;
    /**
     * Set on the first progress update so the bar animates only once per fragment instance; later
     * updates set the progress without animation.
     */
    private boolean mIsProgressAnimated;
    /**
     * Pixel width that getView and the widget builders use to turn percentage sizes into pixels;
     * it must be set before any widget is built.
     */
    private int screenWidth;

    /**
     * Shows the registered layout and starts a server refresh when the session user is not a
     * guest; otherwise it shows the guest layout and removes the dim touch listeners from the
     * header.
     */
    private void showRequriedUserStatusView() {
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);
            // The dim touch feedback is attached to the header only when the tab bar is enabled;
            // the guest branch clears it again in either case.
            if (Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }
            // Cached user from the user manager; it is drawn immediately (see the call after the
            // thread starts) and updated in place once the server answers.
            MainUser mainUser = AppDelegate.getUserManager().getUser();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network call, which is why it runs on a new thread; the id comes
                    // from the session's main user, not from the user manager's copy.
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    // isAlive() is checked before posting so a fragment that has gone away is not
                    // updated; a failed response goes to the token check instead.
                    if (userResponse.isSuccess() && isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppSession.getInstance().getMainUser() != null && mainUser != null) {
                                    // Score and level are copied to both the user manager's user
                                    // and the session user so the two stay in step.
                                    mainUser.setScore(((MainUser) userResponse).getScore());
                                    mainUser.setLevel(((MainUser) userResponse).getLevel());
                                    AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                    AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());
                                    // The coin balance is taken from the response only when either
                                    // held balance is below 1100; if both are at 1100 or more, the
                                    // local balances are kept.
                                    if (mainUser.getCoinBalance() < 1100 || AppSession.getInstance().getMainUser().getCoinBalance() < 1100) {
                                        mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                        AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                    }
                                    updateUserStatusBarUI(mainUser);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only an invalid token ends the session; other failures leave the
                                // cached values on screen.
                                if (AppAuthTokenValidator.isTokenInValid(userResponse)) {
                                    ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                                }
                            }
                        });
                    }
                }
            }).start();
            // Runs right after the thread starts, so the header shows cached values first and is
            // redrawn when the refresh arrives.
            updateUserStatusBarUI(mainUser);
        } else {
            layoutGuestUser.setVisibility(View.VISIBLE);
            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);
        }

    }


    /**
     * Fills the registered-user header from mainUser. It returns early when there is no client, no
     * user, or the fragment is no longer alive.
     */
    private void updateUserStatusBarUI(MainUser mainUser) {
        if (AppDelegate.getInstance().getObvomexClient() == null || mainUser == null)
            return;
        if (!isAlive()) return;
        // Registered users of a client with coins disabled get no header at all; this early return
        // happens only when topProfileStatus is bound.
        if (!mainUser.isGuest() && AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            if (topProfileStatus != null) {
                topProfileStatus.setVisibility(View.GONE);
                return;
            }
        }
        topProfileStatus.setVisibility(View.VISIBLE);


        if (mainUser == null || getApplicationContext() == null) return;

        // The string array is treated as four ordered levels, lowest first; indexes 0 to 3 below
        // rely on it having at least four entries.
        List<String> listSupporterLevels = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.constant_supportlevel));
        String strSupportLevel = mainUser.getLevel();
        String nextLevel = "";
        // Display name for the current level, looked up from the lower-cased level string and
        // shown upper-cased on the left of the bar.
        String minLevelText = AppUtils.getSupporterLevelDisplayForHomeScreen(strSupportLevel.toLowerCase());

        ImageHelper.displayHomeAvatarImage(mainUser.getImgUrl(), mProfileImage);


        mSupporterMinLevelTxt.setText(minLevelText.toUpperCase());

        // Levels match case-insensitively. Levels 0 to 2 show both the current and next labels
        // with the next level as target. Level 3 hides them and shows the reached-max text
        // instead. A level matching no entry leaves nextLevel empty and the visibilities as they
        // were.
        if (strSupportLevel.equalsIgnoreCase(listSupporterLevels.get(0))) {
            nextLevel = listSupporterLevels.get(1);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (strSupportLevel.equalsIgnoreCase(listSupporterLevels.get(1))) {
            nextLevel = listSupporterLevels.get(2);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);

        } else if (strSupportLevel.equalsIgnoreCase(listSupporterLevels.get(2))) {
            nextLevel = listSupporterLevels.get(3);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (strSupportLevel.equalsIgnoreCase(listSupporterLevels.get(3))) {
            nextLevel = "";
            mReachedMaxLevelText.setVisibility(View.VISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
            mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, minLevelText));
        }

        // With nextLevel empty (top or unknown level), the display lookup gets an empty string,
        // and that result decides below whether the upgrade or the congrats text appears.
        String maxLevelText = AppUtils.getSupporterLevelDisplayForHomeScreen(nextLevel.toLowerCase());


        mSupporterMaxLevelTxt.setText(maxLevelText.toUpperCase());


        double userScore = mainUser.getScore();
        double pointToUpgradeLevel = 0;

        // A negative score is clamped to zero so the coins-needed value and progress never go
        // below their range.
        if (userScore < 0.0) {
            userScore = 0;
        }

        AppUtils.adjustEventReach10KPoint(mBaseActivity, userScore);

        // Progress is a fraction of the current band between level maximums. Example: bronze max
        // 1000, silver max 5000, score 3000, next level silver. Points needed are 5000 + 1 - 3000
        // = 2001, and progress is (3000 - 1000) / (5000 - 1000) = 0.5, shown as 50 of 100.
        double progressPercentage;
        if (nextLevel.equalsIgnoreCase(listSupporterLevels.get(1))) {
            pointToUpgradeLevel = AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount() + 1 - userScore;
            progressLevel.setMax(100);
            // The first band starts at zero, so the fraction is score over the bronze maximum; for
            // example 250 / 1000 = 0.25 and 751 coins to go.
            progressPercentage = (userScore / AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());

        } else if (nextLevel.equalsIgnoreCase(listSupporterLevels.get(2))) {
            pointToUpgradeLevel = AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() + 1 - userScore;
            progressLevel.setMax(100);
            progressPercentage = (userScore - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount()) /
                    (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());

        } else if (nextLevel.equalsIgnoreCase(listSupporterLevels.get(3))) {
            pointToUpgradeLevel = AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() + 1 - userScore;
            progressLevel.setMax(100);
            progressPercentage = (userScore - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount()) /
                    (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount());

        } else {
            // no next level left
            progressLevel.setMax(100);
            // With no next level this is 100 rather than 1.0, so the value passed on is 10000.
            // ProgressBar clamps it to the max of 100, which shows a full bar.
            progressPercentage = 100;
        }


        // Sizes are picked from the label lengths, so the labels must already be set before this
        // call.
        setTextSizeonUserStatusBar(minLevelText.length(), mSupporterMaxLevelTxt.getText().toString().length());


        // The "#,###" pattern adds grouping and drops decimals; for example 2001.0 becomes
        // "2,001".
        NumberFormat decimalFormat = new DecimalFormat("#,###");
        DecimalFormat supportLevelFormat = new DecimalFormat("#.#");
        // Defaults to the app's coins label and is replaced by the client's coin name when one is
        // configured and not blank.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // An empty next-level label means there is nothing to reach, so the congrats text replaces
        // the coins-to-next-level line.
        if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
            textviewUpgradeLevel.setText(decimalFormat.format(pointToUpgradeLevel) + " " + coinsName.toUpperCase() + " " + getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString());
        } else {
            textviewUpgradeLevel.setText(getString(R.string.congrats_text));
        }

        mUserPoints.setText(StringUtils.formatRelativeNumber(userScore, 1000L, 1));
        mUserPointsTxt.setText(coinsName.toUpperCase());

        // The fraction is scaled to the 0 to 100 range set as max; for example 0.5 gives 50.
        progressLevel.setProgress((int) (progressPercentage * 100));

        if (!mIsProgressAnimated) {
            AppUtils.progressBarAnimation(progressLevel, (int) (progressPercentage * 100));
            mIsProgressAnimated = true;
        }
    }

    /**
     * Treats the user as a guest whenever the lookup throws, for example when the session has no
     * main user yet, so the guest layout is the default.
     */
    private boolean isGuestUser() {
        boolean isGuest = true;
        try {
            isGuest = AppSession.getInstance().getMainUser().isGuest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGuest;
    }

    /**
     * Picks one text size for all header labels. Either label over 16 characters gives 8. Both at
     * 8 or fewer keeps 11; anything between gives 10. For example, lengths 10 and 6 give 10. A
     * coin name over 9 characters then overrides any of these with 9.2.
     */
    private void setTextSizeonUserStatusBar(int minSupportLevelLength, int maxSupportLevelLength) {
        float textSizeUpdated = 11;
        if (minSupportLevelLength > 16 || maxSupportLevelLength > 16) {
            textSizeUpdated = 8;
        } else if (!(minSupportLevelLength <= 8 && maxSupportLevelLength <= 8))
            textSizeUpdated = 10;

        // This default is fixed lower-case text, unlike updateUserStatusBarUI, which uses the
        // localised label; only its length matters here.
        String coinsName = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        if (coinsName.length() > 9) {
            textSizeUpdated = 9.2f;
        }
        mSupporterMinLevelTxt.setTextSize(textSizeUpdated);
        mReachedMaxLevelText.setTextSize(textSizeUpdated);
        mSupporterMaxLevelTxt.setTextSize(textSizeUpdated);
        textviewUpgradeLevel.setTextSize(textSizeUpdated);
        mUserPointsTxt.setTextSize(textSizeUpdated);
    }

    /**
     * The height is mWidgetWidth percent of screenWidth; for example 40 on a 1080 px screen gives
     * 432 px. Types 0, 4 and 5 build a carousel and 1, 2 and 3 a CTA row; any other type, or an
     * empty list, returns null.
     */
    private View getView(int widgetType, List<CTAButtonBean> widgetlist, float mWidgetWidth) {
        int mWidgetHeight = (int) (screenWidth * mWidgetWidth / 100);
        View view = null;
        switch (widgetType) {

            case 0:
            case 4:
            case 5:
                view = getSlidingWidget(widgetlist, mWidgetHeight);
                break;
            case 1:
            case 2:
            case 3:
                view = createCTAsView(widgetlist, mWidgetHeight, widgetType);
                break;
            default:
                break;

        }
        return view;
    }

    /**
     * Each bean's width is read as a percent of screenWidth; for example 50 on 1080 px becomes 540
     * px. withWidth and withHeight are called for their effect on the bean, since getCTAsWidget
     * later passes getWidth() on as the button's size. Returns null for a null or empty list.
     */
    private View createCTAsView(List<CTAButtonBean> widgetlist, int widgetHeight, int type) {
        if (widgetlist != null && widgetlist.size() > 0) {
            for (CTAButtonBean ctaButtonBean : widgetlist) {
                int width = screenWidth * ctaButtonBean.getWidth() / 100;
                ctaButtonBean.withWidth(width).withHeight(widgetHeight);
            }
            View view = getCTAsWidget(widgetlist, widgetHeight, type);
            return view;
        }
        return null;

    }

    /**
     * Lays the buttons side by side in one row of the given height, each sized from its bean.
     */
    private View getCTAsWidget(List<CTAButtonBean> widgetlist, int mWidgetHeight, int type) {
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Disabling motion event splitting keeps a multi-touch gesture from reaching two buttons
        // at once.
        mainLayout.setMotionEventSplittingEnabled(false);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mWidgetHeight));
        for (CTAButtonBean ctaButtonBean : widgetlist) {
            final CTAButtonView ctaButtonView = new CTAButtonView(getContext());
            ctaButtonView.setCtaButtonBean(ctaButtonBean);
            ctaButtonView.setData(ctaButtonBean.getBackground_image(), ctaButtonBean.getTitle(), ctaButtonBean);
            ctaButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is read back from the view at click time, so whatever bean the view
                    // holds then is the one acted on.
                    performOperationWhenCtaClicked(ctaButtonView.getCtaButtonBean());
                }
            });
            mainLayout.addView(ctaButtonView);
            // Sizing happens after addView, when the button already belongs to the row.
            ctaButtonView.setViewHeightAndWidth(ctaButtonBean.getWidth(), mWidgetHeight);
        }
        return mainLayout;
    }

    /**
     * Builds a horizontal RecyclerView carousel with left and right arrows that scroll it one item
     * at a time. Returns null for a null or empty list.
     */
    private View getSlidingWidget(List<CTAButtonBean> argWidgetlist, int mWidgetHeight) {
        boolean updateWidth = false;
        if (argWidgetlist != null && argWidgetlist.size() > 0) {
            for (CTAButtonBean ctaButtonBean : argWidgetlist) {
                int width = screenWidth * ctaButtonBean.getWidth() / 100;
                // The height is lowered to the item's pixel width when it is larger, so each
                // bean's height is at most its own width. Example: 1080 px screen, height 432 and
                // an item of 30 percent gives 324 px, so the height becomes 324.
                if (mWidgetHeight > width) {
                    mWidgetHeight = width;
                }
                ctaButtonBean.withWidth(width).withHeight(mWidgetHeight);
            }
            View slidingView = View.inflate(getContext(), R.layout.layout_home_fragment_zbb_sliding_view, null);
            final LinearLayoutManager linearLayoutManager;
            final ImageView leftArrow, rightArrow;
            linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            leftArrow = (ImageView) slidingView.findViewById(R.id.left_arrow);
            rightArrow = (ImageView) slidingView.findViewById(R.id.right_arrow);
            final int padding = (int) this.getResources().getDimension(R.dimen.carousal_arrow_padding);
            leftArrow.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.carousal_arrow_width);
            leftArrow.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.carousal_arrow_height);
            leftArrow.setPadding(padding, padding, padding, padding);
            leftArrow.setImageResource(R.drawable.ic_left);
            rightArrow.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.carousal_arrow_width);
            rightArrow.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.carousal_arrow_height);
            rightArrow.setPadding(padding, padding, padding, padding);
            rightArrow.setImageResource(R.drawable.ic_right);
            // The arrows are small icons, so their touch area is enlarged beyond the drawn size.
            AppUtils.increaseTouchArea(leftArrow);
            AppUtils.increaseTouchArea(rightArrow);
            final RecyclerView mRecyclerView = (RecyclerView) slidingView.findViewById(R.id.home_sliding_view);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            HomeSlidingViewAdapter homeSlidingViewAdapter = new HomeSlidingViewAdapter(mActivity, argWidgetlist);
            // Carousel taps go through the same performOperationWhenCtaClicked path as taps in the
            // fixed CTA rows.
            homeSlidingViewAdapter.setCtaClickListener(ctaButtonBean -> performOperationWhenCtaClicked(ctaButtonBean));
            mRecyclerView.setAdapter(homeSlidingViewAdapter);
            // The list starts at its first item, so there is nothing to the left until it scrolls;
            // the scroll listener and click handlers update the arrows after that.
            leftArrow.setVisibility(View.GONE);
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int firstFullyVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

                        try {
                            // Moves to the item before the first visible one; the try block keeps
                            // a failing scroll from escaping the click handler.
                            linearLayoutManager.scrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        } catch (Exception e) {

                        }
                        // Arrow visibility is worked out again after every scroll, so the two
                        // arrows follow the new position.
                        AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, linearLayoutManager);
                    }
                }
            });

            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        int lastFullyVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        // When the last visible item is already fully shown, the carousel is at
                        // its end, so the right arrow is hidden before scrolling.
                        if (lastVisiblePosition == lastFullyVisiblePosition) {
                            rightArrow.setVisibility(View.GONE);
                        }
                        try {
                            // Moves to the item after the last fully visible one.
                            linearLayoutManager.scrollToPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1);
                        } catch (Exception e) {

                        }
                        AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, linearLayoutManager);

                    }
                }
            });
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Scrolling by swipe also updates the arrows, not only arrow clicks.
                    AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, linearLayoutManager);
                }


            });
            return slidingView;
        }
        return null;
    }

    /**
     * Binds the HTML widget container and its two web views and hides the percent web view;
     * nothing here loads content.
     */
    private void getHomeScreenWidget(View view) {
        mHtmlWidgetLayout = view.findViewById(R.id.html_widget_layout);
        mWebview = (WebView) view.findViewById(R.id.html_widget_web_view);
        mWebviewForPercent = (WebView) view.findViewById(R.id.html_widget_web_view_percent);
        mWebviewForPercent.setVisibility(View.GONE);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Binds the header views, applies the bold font and touch feedback, then applies the status
     * bar theme. Other header methods read these fields, so this must run first.
     */
    private void getUserStatusBarView(View view) {
        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        //using this constant value to set maxwidth for textview.
        int maxWidthForText = (int) (deviceWidth * 0.21f);

        layoutTopHeader = view.findViewById(R.id.layout_top_header);
        layoutGuestUser = (LinearLayout) view.findViewById(R.id.layout_guest_user);
        layoutRegisteredUser = view.findViewById(R.id.layout_registered_user);
        progressLevel = (ProgressBar) view.findViewById(R.id.progress_level);

        statusBarBg = (ImageView) view.findViewById(R.id.home_top_profile_bar_bg);
        topProfileStatus = view.findViewById(R.id.layout_top_header);
        imageviewHeaderDc = (ImageView) view.findViewById(R.id.imageview_header_dc);
        mProfileImage = (ImageView) view.findViewById(R.id.imageview_profile_image);
        mRegisterText = (TextView) view.findViewById(R.id.register_text_home);
        buttonLogin = (Button) view.findViewById(R.id.button_login);
        buttonRegister = (Button) view.findViewById(R.id.button_register);
        divider = view.findViewById(R.id.divider);
        // With OpenID on outside a private community, the separate register button and its divider
        // are hidden, and the login button and prompt switch to the OpenID texts.
        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
            buttonRegister.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mRegisterText.setText(getString(R.string.login_now_reward));
            buttonLogin.setText(getString(R.string.OPENID_BUTTON_TEXT));
        }
        mSupporterMinLevelTxt = (TextView) view.findViewById(R.id.textview_min_level);
        mSupporterMaxLevelTxt = (TextView) view.findViewById(R.id.textview_max_level);
        mReachedMaxLevelText = (TextView) view.findViewById(R.id.textview_reach_max_level);
        mUserPoints = (TextView) view.findViewById(R.id.textview_points);
        mtextview_lifetime = (TextView) view.findViewById(R.id.textview_lifetime);
        mUserPointsTxt = (TextView) view.findViewById(R.id.textview_pt);
        textviewUpgradeLevel = (TextView) view.findViewById(R.id.textview_upgrade_level);

        mUserPoints.setMaxWidth(maxWidthForText);
        mUserPointsTxt.setMaxWidth(maxWidthForText);
        // The font is loaded from the app's assets once per call and shared by all header labels
        // and buttons.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Bold.ttf");
        mSupporterMinLevelTxt.setTypeface(typeface);
        mSupporterMaxLevelTxt.setTypeface(typeface);
        mReachedMaxLevelText.setTypeface(typeface);
        mUserPoints.setTypeface(typeface);
        mUserPointsTxt.setTypeface(typeface);
        textviewUpgradeLevel.setTypeface(typeface);
        mRegisterText.setTypeface(typeface);
        buttonLogin.setTypeface(typeface);
        buttonRegister.setTypeface(typeface);
        buttonLogin.setOnTouchListener(mDimTouchListener);
        buttonRegister.setOnTouchListener(mDimTouchListener);
        updateStatusBarTheme();
    }

}
