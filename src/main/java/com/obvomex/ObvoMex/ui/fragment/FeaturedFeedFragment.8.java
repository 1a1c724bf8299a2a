/*
 * Shows a horizontal carousel of call-to-action buttons in the feed header and sends each tapped
 * button to a screen or action chosen by its button type. inflateCTAButtonInHeader builds the
 * RecyclerView over the shared list and mFeaturedFeed, adds arrow buttons that scroll by
 * slidingCtaButtonWidth, and keeps the arrows' visibility in step with the scroll position. The
 * adapter's click callback calls performOperationWhenCtaClicked, which logs analytics and then
 * runs the branch for the button type. Some branches go through helpers: getCheckCourseStatus
 * checks the subscription on a background thread, launchFeedTopic restarts the host activity on
 * another feed, and showEmojiKeyBoardPopup shows a dialog. The code reads list, mLoaderView,
 * featuredFeedActivity, mBaseActivity and mActivity but never assigns them, so they must be set
 * before the header is built or a button is tapped.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingLogicImpl;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.ecourse.ui.activity.CourseDummyActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.CoursesHomeActivity;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.Utills;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class FeaturedFeedFragment extends BaseFragment implements
        SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener,
        NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener ,
        IDialogListener ,
        ContentAccessUtil.IapUnlockCallback,GroupClickListener{
    /**
     * Id of the feed on screen; launchFeedTopic compares a target id against it so that a button
     * pointing at the current feed does nothing.
     */
    private int featuredFeedId;

    private RelativeLayout includedRelativeLayout;
    private RecyclerView recyclerView;
    private List<CTAButtonBean> list;
    /**
     * Width that the right-arrow handler uses to find the free space to the right of the last
     * fully visible button. The local variable of the same name in inflateCTAButtonInHeader holds
     * a different value and does not change this field.
     */
    private int screenWidth;
    /**
     * Distance in pixels that one arrow tap scrolls the carousel. The partial-item arithmetic in
     * the arrow handlers assumes each button is about this wide.
     */
    private float slidingCtaButtonWidth;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    /**
     * Shimmer placeholder; its ll_cta child is resized to match the carousel container so the
     * placeholder takes the same space.
     */
    private View mLoaderView;
    private FeaturedFeedActivity featuredFeedActivity;
    private Activity mActivity;
    private BaseActivity mBaseActivity;
    private FeaturedFeeds mFeaturedFeed;

    /**
     * Requires list to be non-null, because its size is read both when the method runs and on
     * later scroll events. The layout manager and arrows are captured by the listeners created
     * here, so all of them share the same instances.
     */
    void inflateCTAButtonInHeader(View fragmentView) {
        includedRelativeLayout = fragmentView.findViewById(R.id.layout_recyclerview_container);
        // This listener is used to set a specific height of the CTA layout dynamically.
        // It removes itself after the first layout pass so it runs only once.
        includedRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run only on the first layout pass,
                // not after every later layout.
                includedRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View shimmerView = mLoaderView.findViewById(R.id.ll_cta);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) shimmerView.getLayoutParams();
                int viewItemHeight = includedRelativeLayout.getHeight();
                // The height is copied from the measured container, so this only works once layout
                // has run. Making the view INVISIBLE rather than GONE keeps the space reserved
                // while hiding the shimmer.
                p.height = viewItemHeight;
                shimmerView.setLayoutParams(p);
                shimmerView.setVisibility(View.INVISIBLE);

            }
        });
        // Create LayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.home_sliding_view);
        recyclerView.setLayoutManager(layoutManager);
        // Get the left and right arrow on RecyclerView.
        arrowLeft = (ImageView) fragmentView.findViewById(R.id.left_arrow);
        arrowRight = (ImageView) fragmentView.findViewById(R.id.right_arrow);
        final int padding = (int) getResources().getDimension(R.dimen.carousal_arrow_padding);
        // Set the arrow size
        arrowLeft.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowLeft.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowLeft.setPadding(padding, padding, padding, padding);
        arrowLeft.setImageResource(R.drawable.ic_left);
        arrowRight.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowRight.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowRight.setPadding(padding, padding, padding, padding);
        arrowRight.setImageResource(R.drawable.ic_right);
        // Increase touch area of arrows.
        AppUtils.increaseTouchArea(arrowLeft);
        AppUtils.increaseTouchArea(arrowRight);

        // Click listener for left arrow.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no children attached there is nothing to measure, so the tap is ignored.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // If the leftmost visible item is fully shown, scroll back one whole button.
                    // Otherwise align the partly hidden item to the left edge. Example: width 300
                    // and the first fully visible item's left at 120 give a scroll of -180, which
                    // moves that item to 300 and the previous one to 0..300.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == layoutManager.findFirstVisibleItemPosition()) {
                        recyclerView.smoothScrollBy((int) -slidingCtaButtonWidth, 0);
                    } else {
                        View ctaItemView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                        recyclerView.smoothScrollBy((int) (-slidingCtaButtonWidth + ctaItemView.getLeft()), 0);
                    }
                    // Runs right after the smooth scroll starts; the scroll listener calls it
                    // again when the scroll state changes.
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
                }
            }
        });

        // Click listener for right arrow.
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // Mirror of the left arrow. Example: screenWidth 1080, button width 300, last
                    // fully visible item ending at 900 give free space 180 and a scroll of 120, so
                    // the partly hidden next item (900..1200) ends flush at 780..1080.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.findLastCompletelyVisibleItemPosition()) {
                        recyclerView.smoothScrollBy((int) slidingCtaButtonWidth, 0);
                    } else {
                        View ctaItemView = layoutManager.findViewByPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                        int spaceAvailableAtRight = screenWidth - ctaItemView.getRight();
                        recyclerView.smoothScrollBy((int) (slidingCtaButtonWidth - spaceAvailableAtRight), 0);
                    }
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
                }

            }
        });

        includedRelativeLayout.setVisibility(View.VISIBLE);
        // The adapter shares the same list instance that the scroll listener and the item-count
        // check below read, so they stay in step with what is shown.
        HomeSlidingViewAdapter mAdapter = new HomeSlidingViewAdapter(getActivity(), list, true,mFeaturedFeed);
        mAdapter.setCtaClickListener(new HomeSlidingViewAdapter.CtaClickedListener() {
            @Override
            public void onctaClicked(CTAButtonBean ctaButtonBean) {
                performOperationWhenCtaClicked(ctaButtonBean);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The carousel starts at position 0, so there is nothing to scroll back to.
        arrowLeft.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The left arrow is hidden only while item 0 is fully visible. The AppUtils call
                // afterwards may still adjust both arrows.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    arrowLeft.setVisibility(View.GONE);

                } else {
                    arrowLeft.setVisibility(View.VISIBLE);
                }
                // For an empty list this compares against -1, which is also what the layout
                // manager returns when no item is fully visible, so the right arrow is hidden.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == list.size() - 1) {
                    arrowRight.setVisibility(View.GONE);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }
                AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
            }
        });
        arrowLeft.setVisibility(View.GONE);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Integer count of 154-dp slots that fit across the display. Example: if dpToPx returns
        // 400 and the width is 1080 pixels, the count is 2, so a list of 2 or fewer buttons never
        // shows the right arrow.
        int screenWidth = metrics.widthPixels / AppUtils.dpToPx(getContext(), 154);
        if (screenWidth >= list.size())
            arrowRight.setVisibility(View.GONE);
    }

    /**
     * A null button or an empty type returns before analytics, so only typed buttons are counted.
     * A type that matches no case is logged and then does nothing.
     */
    private void performOperationWhenCtaClicked(CTAButtonBean ctaButtonBean) {

        if (ctaButtonBean==null || TextUtils.isEmpty(ctaButtonBean.getButton_type())) {
            return;
        }
        com.obvomex.ObvoMex.utils.TammAnalyticsManager.callCtaInteractionAnalytics(ctaButtonBean.getId());

        switch (ctaButtonBean.getButton_type()) {

            case "rl":
                // Guests may not open buttons flagged as restricted by age or gender; they get the
                // warning and the branch stops. The same gate repeats in most of the cases below.
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                mBaseActivity.showLocationDialog();
                break;
            case "ek":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }

                showEmojiKeyBoardPopup();
                break;
            case "ct":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }

                // Only runs when the tab bar is enabled. When no tab matches the button's content
                // type, the tap has no effect.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    String cardType = ctaButtonBean.getContent_type();

                    Tab tab = featuredFeedActivity.getTabOfSelectedCardType(cardType);
                    if(tab != null) {
                        if(featuredFeedActivity != null) {
                            featuredFeedActivity.moveToSelectedPosition(cardType);
                            featuredFeedActivity.onTabSelected(tab);
                        }
                    }
                }
                break;
            case "el":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                Bundle extras = null;
                // mailto: links go straight to the mail client and skip the header and browser
                // handling below.
                if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url()) && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                    AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
                    break;
                }
                // Custom header settings are passed as extras; when the flag is off, extras stays
                // null.
                if (ctaButtonBean.isCustom_header()) {
                    extras = new Bundle();
                    extras.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                    extras.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                    extras.putString("user_header_key", ctaButtonBean.getCustom_header_setting().getHeader_user_filed());
                }
                // Asks for an external browser only when use_external_browser is set, because the
                // third argument is its negation.
                AppUtils.openUrl(getActivity(), ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, extras);
                break;
            case "mp":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                // Builds a styled page from the button's title and colors; the markdown content is
                // passed where other branches pass a URL.
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", ctaButtonBean.getIc_title());
                bundle.putInt("extra_css_type",0);
                bundle.putString("extra_bg_color",ctaButtonBean.getIc_background_color());
                bundle.putString("extra_font_color",ctaButtonBean.getIc_text_color());

                AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true, false, bundle);
                break;
            case "card":
                onCardClicked(ctaButtonBean.getCard());
                break;
            case "ft":
                // The view event is sent before the access check, so it fires even when access is
                // denied. launchFeedTopic sends its own event when the id differs.
                if (ctaButtonBean.getFeatured_feed() != null) {
                    AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
                }

                // The feed is handed to userHasAccess even when it is null; the launch below still
                // checks for null.
                if (!userHasAccess(ctaButtonBean.getFeatured_feed())) {
                    break;
                }

                if (ctaButtonBean.getFeatured_feed() != null) {
                    launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(), ctaButtonBean.getFeatured_feed().getName());
                }
                break;
            case "la":
                // Without the AAP feature flag, every button of this type shows the not-enabled
                // warning, and the guest gate is never reached.
                if (Constants.IS_AAP_ENABLED) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                        break;
                    }
                    AppUtils.launchAAPTopic(ctaButtonBean.getAap_screen(), getActivity());
                } else {
                    showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                }
                break;
            case "sl":
                try {
                    // A feed item id of 0 opens the shows list; otherwise the attached card opens.
                    // This type and "ep" and "se" pass 1 to the list screen, while "ml" and "me"
                    // pass 2.
                    if (ctaButtonBean.getFeed_item_id()==0) {

                        ShowsListActivity.start(getActivity(), 1);

                    } else {
                        if (ctaButtonBean.getCard() != null) {

                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ml":
                try {
                    if (ctaButtonBean.getFeed_item_id()==0) {
                        ShowsListActivity.start(getActivity(), 2);

                    } else {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "sml":
                ShareLocationActivity.start(getActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());
                break;
            case "ep":
                try {
                    if (ctaButtonBean.getFeed_item_id()==0) {
                        ShowsListActivity.start(getActivity(), 1);
                    } else {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        } else {
                            // Logs the missing card and opens nothing.
                            Log.e("Card not prasent", "card not "+ctaButtonBean.getCard());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "se":
                try {
                    if (ctaButtonBean.getFeed_item_id()==0) {
                        ShowsListActivity.start(getActivity(), 1);
                    } else {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not "+ctaButtonBean.getCard());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "me":
                try {
                    if (ctaButtonBean.getFeed_item_id()==0) {
                        ShowsListActivity.start(getActivity(), 2);

                    } else {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not "+ctaButtonBean.getCard());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //subscription
            case "subs":
                AppUtils.showSubscription(getBaseActivity());
                break;
            case "ar":
                // This type gets only the analytics call made above the switch.
                break;

            case "us":

                try {
                    // The search screen opens only when the guest check returns true.
                    if (mBaseActivity.checkGuestUserWithWarning()) {
                        ApplicationPager.openSearchActivity(mBaseActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "forum":
                // A non-empty message board label opens the forum directly; otherwise the forum
                // opens only if checkIfEntireForumIsLocked returns true.
                if (AppSession.getInstance().getObvoMexClient().getMessage_board_label()!=null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                    AppUtils.openForumScreen(mBaseActivity);
                } else {
                    if (AppUtils.checkIfEntireForumIsLocked(getActivity(),mBaseActivity))
                        AppUtils.openForumScreen1(mBaseActivity);
                }

                break;
            case "feed_all":

                AppUtils.openFeedScreen(mBaseActivity);
                break;

            case "spotify_single":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                // Nothing happens without a network connection. A single playlist is sent with
                // mode 0 as a one-item list; the multiple-playlist branch below uses mode 1.
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> playlistId = new ArrayList<>();
                    if (!TextUtils.isEmpty(ctaButtonBean.getPlaylistId())) {
                        playlistId.add(ctaButtonBean.getPlaylistId());
                        SpotifyService.INSTANCE.authenticateSpotify(0, playlistId);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
                break;

            case "spotify_multiple":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> playlistIds = new ArrayList<>();
                    if (ctaButtonBean.getSpotify_playlists() != null && ctaButtonBean.getSpotify_playlists().size() > 0) {
                        playlistIds.addAll(ctaButtonBean.getSpotify_playlists());
                        SpotifyService.INSTANCE.authenticateSpotify(1, playlistIds);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
                break;
            case "clp":
                    startActivity(new Intent(getActivity(), CoursesHomeActivity.class));
                break;

            case "cdp":
                // A null course id shows a toast instead of starting the status check.
                if(ctaButtonBean.getCourseId()!=null) {
                    getCheckCourseStatus(ctaButtonBean.getCourseId());

                }
                else {
                    Toast.makeText(getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
                }

                break;
            case "ptf":
                startActivity(new Intent(getActivity(), PortfolioExplorerActivity.class));
                break;
        }
    }

    // Checks the subscription state in the background, then opens the course or the membership screen.
    public void getCheckCourseStatus(final String courseId){

        showProgressDialog(R.string.dialog_msg_wait);

        Thread thread = new Thread()
        {
            @Override
            public void run() {
                try {
                    // Subscription and merchant details are fetched only when none are cached and
                    // the LtFlag is false.
                    if(AppSession.getInstance().getSubDetails() == null && !AppSession.getInstance().getLtFlag()) {
                        fetchSubDetail();
                        fetchMerchantDetail();
                    }

                    // When the LtFlag is set and there are still no details, a free-subscription
                    // JSON is built with the current time passed as both arguments and then
                    // processed through the billing logic.
                    if(AppSession.getInstance().getSubDetails() == null && AppSession.getInstance().getLtFlag()){
                        // Converting through Date gives back the same millisecond value, so
                        // milliSecs is the current time as a decimal string.
                        long millis=System.currentTimeMillis();
                        java.util.Date date=new java.util.Date(millis);
                        String milliSecs = String.valueOf(date.getTime());

                        JSONObject jsonObject = Utills.getFreeSubDetailsJson(milliSecs,milliSecs);

                        new BillingLogicImpl(AppSession.getInstance().getOurIabClient(), AppSession.getInstance().getOurClient()).processSubscriptionDetails(null,getActivity(),jsonObject,null,true,getActivity(),getActivity());

                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // The choice rests on the details after the attempts above. If any step threw, the
                // details stay null and the membership screen opens.
                if(AppSession.getInstance().getSubDetails() != null) {
                    // The dialog is hidden through runOnUiThread because its views belong to the
                    // main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                    Intent intent = new Intent(getActivity(), CourseDummyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("courseId",courseId);
                    intent.putExtra("bundleData",bundle);
                    startActivity(intent);
                }

                else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                    callIapMembershipActivity("");
                }
            }
        };
        thread.start();
    }

    /**
     * Builds a full-screen dialog with a transparent background whose button leads to the system
     * input-method settings.
     */
    public void showEmojiKeyBoardPopup(){
        Dialog emojiDialog = new Dialog(mBaseActivity);
        emojiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emojiDialog.setContentView(R.layout.dialog_emojikeyboard);
        Window window =  emojiDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // copyFrom keeps the window's current attributes, so only the width and height change.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        emojiDialog.show();
        TextView popUpText = emojiDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout rootLayout = emojiDialog.findViewById(R.id.emoji_root_layout);
        // Sets the root height to half the display width, read from the system resources and not
        // from the activity.
        rootLayout.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().widthPixels/2;
        popUpText.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button button = (Button) emojiDialog.findViewById(R.id.button_activate_emoji_keyboard);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the settings screen starts, so it is gone when
                // the user returns.
                emojiDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /**
     * A target equal to the current feed id is ignored. A feed id that AppSession does not know
     * shows a warning. Any other id reopens the host activity on the new feed.
     */
    private void launchFeedTopic(int f_id,String feedTopicName){
        if(f_id!=featuredFeedId) {
            AppUtils.sendFeedTopicViewEvent(feedTopicName);
            FeaturedFeeds featuredFeeds = AppSession.getInstance().getFeaturedFeedByID(f_id);
            if (featuredFeeds==null){
                showWarning(R.string.error_disable_from_cms);
                return;
            }
            // Reuses the host activity's own intent, so its other extras stay while the selected
            // feed id and name are replaced. The activity is finished before the intent is started
            // again.
            Intent intent = featuredFeedActivity.getIntent();
            intent.putExtra("selected_featured_feed_id", f_id);
            intent.putExtra("selected_featured_feed_name", feedTopicName);
            featuredFeedActivity.finish();
            startActivity(intent);
        }

    }
}
