/*
 * Drives the home screen's header area: it themes the user status bar and the feed-topics box from
 * CMS settings held in AppSession, and shows the user's level, coin count and progress toward the
 * next level. Each colour is parsed from a CMS string, with a hard-coded fallback used when
 * parsing fails. updateUI matches the user's level against a four-entry string-array resource to
 * find the next level, and reads the level thresholds from the client held by AppDelegate. The
 * lifecycle hooks refresh the user after a URL was opened, collapse search and stop carousel
 * sliding on pause, and release the receiver and sale timer on destroy.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        BillingStateListener, OnMerchandiseClick,
        BaseActivity.BackButtonListener, OnSubItemClickListener,
        ContentAccessUtil.IapUnlockCallback {


    // Carousal
    private CarousalView mCarousalView;

    // profileInfo UI
    private TextView mSupporterMaxLevelTxt;
    private TextView mSupporterMinLevelTxt;
    private TextView mReachedMaxLevelText;
    private TextView mUserPoints;
    private TextView mRegisterText;
    private TextView mUserPointsTxt;
    private ImageView mProfileImage;

    private View mViewPagerLayout;
    private ImageView mViewPagerLayoutBg;
    
    private View topProfileStatus;

    private TextView textviewUpgradeLevel;
    private ProgressBar progressLevel;

    /**
     * Set after the first progress animation, so later updateUI calls only set the progress value
     * and do not animate again.
     */
    private boolean mIsProgressAnimated;

    private TextView textview_lifetime;
    // Title Bar
    
    private RelativeLayout layoutTopHeader;
    private ImageView statusBarBg;

    private ImageView imageviewHeaderDc;
    
    private Button buttonLogin;
    private Button buttonRegister;

    private Activity mActivity;
    private BaseActivity mBaseActivity;
    private MenuItem searchMenuItem;

    private Timer timer;

    private boolean isInBackground = false;

    /**
     * When non-null, onDestroy cancels and purges timer and then calls finishTask on this task.
     */
    private SaleTimerTask customRunnable = null;

    /**
     * Adapter layout position of the merchandise row whose lock state must be rechecked; -1 means
     * nothing is pending.
     */
    private int updateBuyNowPosition = -1;

    private RecyclerView recyclerViewMerchandise = null;

    /**
     * Indexed by the same layout positions as the rows of recyclerViewMerchandise, so
     * updateLockContent bounds-checks the index before using it.
     */
    private List<NewsFeedItem> newsFeedItems = null;

    /**
     * When true at onStart, the user is refreshed once and the flag is cleared, so the refresh
     * does not repeat on later starts.
     */
    private boolean isOpenUrl;

    /**
     * Re-runs the lock check for the one pending row, passing the holder's lock layout the feed
     * item at the same position. A row that is not currently laid out gives a null holder and is
     * skipped, but the position is still reset, so it is not retried. An exception, such as a
     * failed cast, is printed and leaves the position pending.
     */
    private void updateLockContent() {
        if(updateBuyNowPosition!=-1) {
            try {
                // findViewHolderForLayoutPosition returns null for rows that are not laid out; the
                // cast assumes the row at this position uses EventsViewHolder.
                MerchandiseHomeScreenAdapter.EventsViewHolder holder = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerViewMerchandise.findViewHolderForLayoutPosition(updateBuyNowPosition);
                if(newsFeedItems != null && updateBuyNowPosition < newsFeedItems.size()) {
                    NewsFeedItem feedItem = newsFeedItems.get(updateBuyNowPosition);

                    if(holder != null) {
                        LockLayout lockLayout = (LockLayout) holder.locked_layout;
                        lockLayout.checkLockCondition(feedItem);
                    }
                }
                updateBuyNowPosition = -1;
            }catch (Exception e ) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isOpenUrl) {
            AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
        // Collapsing the search action view means the screen does not come back with search still
        // expanded.
        if(searchMenuItem!=null)searchMenuItem.collapseActionView();
        // Stops the carousel from advancing while the fragment is not in the foreground.
        mCarousalView.stopAutoSliding();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the failure is logged instead of crashing teardown.
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
        }catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        try {
            // cancel stops further runs of the timer and purge drops the cancelled tasks from its
            // queue; the timer is only touched when a task exists.
            if (customRunnable != null) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Updates the status bar (logo, login/register buttons, level and points) to the theme
     * configured in the CMS on the ObvoMexClient object
     */
    private void updateStatusBarTheme() {

        // Expects the client, its home screen and its user status bar to be present; the logo is
        // shown only when the CMS gives a non-blank URL.
        USBBean bean = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();
        if(!StringUtils.isBlank(bean.getUsb_logo())) {
            imageviewHeaderDc.setVisibility(View.VISIBLE);
            ImageHelper.displayHomeAvatarImage(bean.getUsb_logo(), imageviewHeaderDc);
        } else {
            imageviewHeaderDc.setVisibility(View.GONE);
        }
        // Color.parseColor throws on null or unrecognised strings, so every CMS colour below is
        // parsed inside a try with its own default.
        @ColorInt int color = Color.parseColor("#D3D3D3");

        try {
            color = Color.parseColor(bean.getLogin_font_color());
            buttonLogin.setTextColor(color);
            buttonRegister.setTextColor(color);
        } catch (Exception ignored) {
            buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
            buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // The first font colour styles the level labels; if it cannot be parsed, they stay light
        // grey.
        @ColorInt  int firstColor =  Color.parseColor("#D3D3D3");

        try {
            firstColor =  Color.parseColor(bean.getFirst_font_color());
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        mSupporterMinLevelTxt.setTextColor(firstColor);
        mSupporterMaxLevelTxt.setTextColor(firstColor);
        mReachedMaxLevelText.setTextColor(firstColor);

        // If the second font colour fails to parse (for example "#12"), only the register text
        // turns black, while points, upgrade and lifetime texts keep the grey default.
        @ColorInt  int secondColor = Color.parseColor("#A9A9A9");
        try {
            secondColor =  Color.parseColor(bean.getSecond_font_color());
            mRegisterText.setTextColor(secondColor);
        } catch (Exception e) {
            mRegisterText.setTextColor(Color.BLACK);
        }

        mUserPoints.setTextColor(secondColor);
        textviewUpgradeLevel.setTextColor(secondColor);
        mUserPointsTxt.setTextColor(secondColor);
        textview_lifetime.setTextColor(secondColor);

        int loginColor = Color.parseColor("#555555");
        try {
            loginColor = Color.parseColor(bean.getLogin_button_color());
        }catch (Exception ignore){}

        int registerColor = Color.parseColor("#555555");
        try {
            registerColor = Color.parseColor(bean.getRegister_button_color());
        }catch (Exception ignore){}

        buttonLogin.setBackgroundColor(loginColor);
        buttonRegister.setBackgroundColor(registerColor);

        // The fill colour and texture are used only in the no-background-image branch below.
        int fillColor = Color.parseColor("#FFFFFF");
        int borderColor = Color.parseColor("#A9A9A9");
        boolean enableTexture = bean.isUsb_apply_texture();
        try {
            fillColor = Color.parseColor(bean.getUsb_fill());
        } catch (Exception e) {}

        try {
            // A border of 0 (transparent) is used when outlining is off; if outlining is on but
            // the border string is invalid, the grey default remains.
            borderColor = bean.isUsb_outline_color()?Color.parseColor(bean.getUsb_border()):0;
        } catch (Exception e) {}

        Drawable drawable = null;
        if(enableTexture) {
            drawable = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);
        }


        // With a background image, it is loaded into statusBarBg and the header's own colour is
        // cleared. Without one, the image view is hidden and the header is painted with the fill,
        // border and optional texture.
        if(!StringUtils.isBlank(bean.getUsb_bg_image())) {
            Glide.with(getActivity()).load(bean.getUsb_bg_image()).into(statusBarBg);
            if(bean.isUsb_outline_color()) {
                // The padding equals the stroke width in pixels, converted from a dip resource, so
                // the border drawable shows as a ring of that width around the image.
                int paddingPixel = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                statusBarBg.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                statusBarBg.setBackground(AppUtils.getFillDrawable(mBaseActivity,0, borderColor,null));
            }
            layoutTopHeader.setBackgroundColor(0);
        } else {
            statusBarBg.setVisibility(View.GONE);
            layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity, fillColor, borderColor, drawable));
        }

        // The progress foreground reuses the first font colour, with light grey as the default.
        @ColorInt int progressColor = Color.parseColor("#D3D3D3");
        // secondColor is reset here so the earlier font colour does not carry into the progress
        // background, which comes from the CMS primary colour.
        secondColor = Color.parseColor("#A9A9A9");
        try {
            progressColor = Color.parseColor(bean.getFirst_font_color());
        } catch (Exception ignore) {}
        try {
            secondColor =  AppUtils.getObvomexPrimaryColorCms(getActivity());
        } catch (Exception ignore) {}
        AppUtils.setProgressDrawable(progressLevel, progressColor, secondColor );
    }

    /** Updates the feed topics outer box theme upon CMS Configuration **/
    private void updateFeedTopicsTheme() {
        FTThemeBean themeBean = AppSession.getInstance().getFtThemeBean();
        int fillColor = Color.parseColor("#FFFFFF");
        int borderColor = Color.parseColor("#A9A9A9");

        // With no theme bean, the method returns and leaves the box unstyled.
        if(themeBean == null) {
            return;
        }

        // A null fill is skipped, not parsed, so the white default stays.
        if(themeBean.getFtBoxFill()!=null) {
            try {
                fillColor = Color.parseColor(themeBean.getFtBoxFill());
            } catch (Exception e) {
            }
        }

        try {
            borderColor = themeBean.isFt_box_outline_color()?Color.parseColor(themeBean.getFtBoxBorder()):0;
        } catch (Exception e) {
        }

        Drawable drawable = null;
        // The texture needs the activity as context, so it is skipped when mBaseActivity is null.
        if(themeBean.isFtApplyTexture() && mBaseActivity!=null) {
            drawable = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);
        }

        // Same two branches as the status bar, wrapped in one catch. A failure partway through
        // silently leaves the box partly styled.
        try {
            if (!StringUtils.isBlank(themeBean.getFt_box_bg_image())) {
                mViewPagerLayout.setBackgroundColor(0);
                if(themeBean.isFt_box_outline_color()) {
                    int paddingPixel = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                    mViewPagerLayoutBg.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                    mViewPagerLayoutBg.setBackground(AppUtils.getFillDrawable(mBaseActivity,0, borderColor,null));
                }
                Glide.with(getActivity()).load(themeBean.getFt_box_bg_image()).into(mViewPagerLayoutBg);
            } else {
                // No image: the image view is hidden and the layout itself carries fill, border
                // and texture.
                mViewPagerLayoutBg.setVisibility(View.GONE);
                mViewPagerLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, fillColor, borderColor, drawable));
            }
        } catch (Exception e) {}

    }

    /** Update UI elements such as Status Bar, Level metres, User point with new values **/
    private void updateUI(MainUser selectedUser) {
        // Nothing is updated without a client or user, or once isAlive reports false.
        if(AppDelegate.getInstance().getObvomexClient() == null || selectedUser==null) return;
        if(!isAlive()) return;

        // Signed-in users on a client with coins disabled get the whole status panel hidden;
        // guests still see it.
        if(!selectedUser.isGuest() && AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            if(topProfileStatus != null) {
                topProfileStatus.setVisibility(View.GONE);
                return;
            }
        }
        topProfileStatus.setVisibility(View.VISIBLE);

        double calculatedPercentage = 0;
        double currentLevelPercentage = 0;
        double currentScore = 0;
        String calculatedPercentageTxt = "";

        Resources resources = getResources();

        if(selectedUser != null && resources != null){

            // The array must hold at least four levels ordered lowest to highest. A user at entry
            // 0, 1 or 2 gets the next entry as maxLevel, and a user at entry 3 gets an empty
            // maxLevel and the reached-max message. If no entry matches, maxLevel stays empty and
            // label visibility is left unchanged.
            List<String> supportLevelArray = Arrays.asList(getApplicationContext().getResources()
                    .getStringArray(R.array.constant_supportlevel));

            String selectedUserSupportLevel = selectedUser.getLevel();
            String userProfileLevel = AppUtils.getSupporterLevelDisplayForHomeScreen(selectedUserSupportLevel.toLowerCase());

            // Update Avatar
            AppUtils.loadThumbnailImage(mProfileImage, selectedUser.getImgUrl(), selectedUser.getImgFullUrl(), true, false);

            // Update User Level
            mSupporterMinLevelTxt.setText(userProfileLevel.toUpperCase());

            String maxLevel = "";

            if (selectedUserSupportLevel.equalsIgnoreCase(supportLevelArray.get(0))) {
                maxLevel = supportLevelArray.get(1);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (selectedUserSupportLevel.equalsIgnoreCase(supportLevelArray.get(1))) {
                maxLevel = supportLevelArray.get(2);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (selectedUserSupportLevel.equalsIgnoreCase(supportLevelArray.get(2))) {
                maxLevel = supportLevelArray.get(3);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (selectedUserSupportLevel.equalsIgnoreCase(supportLevelArray.get(3))) {
                maxLevel = "";
                mReachedMaxLevelText.setVisibility(View.VISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
                mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, userProfileLevel));

            }

            mSupporterMaxLevelTxt.setText(AppUtils.getSupporterLevelDisplayForHomeScreen(maxLevel.toLowerCase()).toUpperCase());

            //Score
            double score = selectedUser.getScore();

            // Negative scores are clamped to 0 so neither the remaining coins nor the progress can
            // exceed their level span.
            if (score < 0) {
                score = 0;
            }

            currentScore = score;

            AppUtils.adjustEventReach10KPoint(mBaseActivity,score);

            // Update Score and Level Percentage
            if (maxLevel.equalsIgnoreCase(supportLevelArray.get(1))) {

                //bronze
                calculatedPercentage = (AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount() +1) - score;
                // calculatedPercentage holds coins still needed, not a percentage: with a bronze
                // maximum of 999 and score 250, it is (999 + 1) - 250 = 750, and the fraction is
                // 250 / 999 ≈ 0.25.
                progressLevel.setMax(100);
                currentLevelPercentage = score / AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount();
            } else if (maxLevel.equalsIgnoreCase(supportLevelArray.get(2))) {
                //Silver
                calculatedPercentage = (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() + 1) - score;
                // The progress is measured within the level band: with bronze max 999, silver max
                // 4999 and score 2999, the fraction is (2999 - 999) / 4000 = 0.5, shown as 50.
                progressLevel.setMax(100);
                currentLevelPercentage = (score - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount())
                        / (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());

            } else if (maxLevel.equalsIgnoreCase(supportLevelArray.get(3))) {
                //Gold
                calculatedPercentage = (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() + 1) - score;
                progressLevel.setMax(100);
                currentLevelPercentage = (score - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount()) /
                        (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount());

            } else {
                //Gold , Reach Max Level, So set to 100
                progressLevel.setMax(100);
                // 100 becomes 10000 at setProgress, which ProgressBar clamps to the max of 100,
                // giving a full bar.
                currentLevelPercentage = 100;
            }
            
            setTextSizeonUserStatusBar(userProfileLevel.length(),
                    mSupporterMaxLevelTxt.getText().toString().length()
            );
            
            // "#,###" drops decimals with half-even rounding and groups thousands, so 1234.0
            // becomes "1,234".
            DecimalFormat myFormatter = new DecimalFormat("#,###");
            String output = myFormatter.format(calculatedPercentage);

            // The coin label defaults to the string resource in lower case, replaced by the CMS
            // coins name when that is non-blank.
            String coinsName = getString(R.string.label_coins).toLowerCase();
            if(AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            // An empty next-level label means the top level, so a congratulation replaces the
            // "coins to next level" text.
            if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
                calculatedPercentageTxt = output + " " + coinsName.toUpperCase() + " " +
                        getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString();
                textviewUpgradeLevel.setText(calculatedPercentageTxt);

            } else {
                textviewUpgradeLevel.setText(getString(R.string.congrats_text));
            }

            mUserPoints.setText(StringUtils.formatRelativeNumber(currentScore, 1000L, 1));
            mUserPointsTxt.setText(coinsName.toUpperCase());
            // The fraction is scaled by 100 to match the max of 100 set above.
            progressLevel.setProgress((int) (currentLevelPercentage * 100));
            // Only the first update animates the bar; later ones just set the value.
            if (!mIsProgressAnimated) {
                AppUtils.progressBarAnimation(progressLevel, (int) (currentLevelPercentage * 100));
                mIsProgressAnimated = true;
            }
        }
    }

}
