/*
 * Sets up the home screen's image carousel and turns a tapped call-to-action button into
 * navigation, dialogs or analytics. getCarousalView finds the carousel, sizes its container once
 * layout has run, sends image clicks back to this fragment and hands it the scroll view.
 * performOperationWhenCtaClicked checks the button bean, records analytics, applies the gender
 * firewall and then switches on the button-type string to open the matching screen. The fragment
 * fields mBaseActivity, mActivity, mScrollView and carousalViewLayout are read here but assigned
 * elsewhere, so they must be set before these methods run. showEmojiKeyBoardPopup shows a
 * full-window dialog that leads to the system input-method settings.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MessageBoardTopic;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.ecourse.ui.activity.CoursesHomeActivity;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadListActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TopicListActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The implemented listener interfaces let this fragment act as the callback target itself; for
 * example, getCarousalView registers this instance as the carousel's image-click listener.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,BillingStateListener,OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    // The CarousalView that will hold the image slider.
    private CarousalView mCarousalView;
    /**
     * Loading spinner for the carousel, recoloured through AppUtils when the carousel is set up.
     */
    private ProgressBar carousalProgressBar;
    /**
     * Host activity used for guest-user checks, forum and message-board launches and dialogs; many
     * CTA cases dereference it, so it must be non-null before a CTA is handled.
     */
    private BaseActivity mBaseActivity;
    /**
     * Activity used to start screens for the "ct", "el" and "mp" button types; it must be set
     * before those cases run.
     */
    private Activity mActivity;

    /**
     * Holds the boolean returned by AppUtils.showSubscription when a "subs" button is tapped.
     */
    private boolean isOpenUrl;
    /**
     * Container whose layout params the posted runnable in getCarousalView overwrites; it must be
     * non-null by the time that runnable runs.
     */
    private View carousalViewLayout;
    /**
     * Scroll view reference handed to the carousel, so it should be assigned before
     * getCarousalView is called or the carousel receives null.
     */
    private CScrollView mScrollView;

    /**
     * Looks up the carousel in the given root view, queues a size adjustment for its container,
     * prepares the spinner and wires click and scroll-view references back to this fragment.
     */
    private void getCarousalView(View view) {
        mCarousalView = (CarousalView) view.findViewById(R.id.carousal_view_home);
        // Posting defers the sizing until the view has been measured; reading getMeasuredHeight
        // directly here could return 0 before the first layout pass.
        mCarousalView.post(new Runnable() {
            @Override
            public void run() {
                // Width comes from the system display metrics, i.e. the full screen width, not
                // this view's own width.
                int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                int maxAllowToHeight = deviceWidth / 2;
                int originalHeight = mCarousalView.getMeasuredHeight();
                // The container is always full screen width and its height is capped at half that
                // width; e.g. width 1080 gives a cap of 540, so a measured height of 400 stays 400
                // while 700 is reduced to 540.
                if (maxAllowToHeight > originalHeight) {
                    carousalViewLayout.getLayoutParams().height = originalHeight;
                    carousalViewLayout.getLayoutParams().width = deviceWidth;
                } else {
                    carousalViewLayout.getLayoutParams().height = maxAllowToHeight;
                    carousalViewLayout.getLayoutParams().width = deviceWidth;
                }
            }
        });
        carousalProgressBar = (ProgressBar) view.findViewById(R.id.carousalpbImageLoading);

        AppUtils.changeIndeterminateProgressColor(getContext(),carousalProgressBar);

        mCarousalView.setOnImageClickListener(this);

        // pass ScrollView
        mCarousalView.setScrollViewRef(mScrollView);
    }

    /**
     * Runs all checks and analytics for a tapped CTA button, then dispatches on its button type;
     * each case either launches a screen, shows a dialog or does nothing.
     */
    private void performOperationWhenCtaClicked(CTAButtonBean ctaBannerButtonBean) {


        // A null bean or an empty button type ends the call before any analytics are recorded or
        // any screen is opened.
        if(ctaBannerButtonBean == null || TextUtils.isEmpty(ctaBannerButtonBean.getButton_type()))
        {
            return;
        }
        // The availability check runs only when a card is attached; a button without a card skips
        // it.
        if(ctaBannerButtonBean.getCard() != null) {
            if (!AppUtils.isAvailableToUser(getBaseActivity(), ctaBannerButtonBean.getCard())) {
                return;
            }
        }

        HashMap<String, Object> buttonParam = new HashMap<>();
        buttonParam.put("Content Type", "CTA Button");
        // The title is passed through AppUtils.checkAndReturenMaxCharaterLimit before it becomes
        // an analytics parameter value.
        buttonParam.put("Post Name CTA Button", AppUtils.checkAndReturenMaxCharaterLimit(ctaBannerButtonBean.getTitle()));

        // Card metadata is added to the event only for the "card" type, compared here without
        // regard to case.
        if (ctaBannerButtonBean.getButton_type().equalsIgnoreCase("card")){
            AppUtils.setCleverTabMetaTags(buttonParam, AppDelegate.getInstance().getObvomexClient(), ctaBannerButtonBean.getCard());
        }

        // Both analytics events are sent before the gender firewall check, so a tap on restricted
        // content is still recorded.
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", buttonParam);

        //Setting Google Analytics for CTA Button
        AppDelegate.getInstance().getGoogleAnalyticsProvider()
                .sendGAEvent("CTA Button", "Feed Content Interactions",
                        ctaBannerButtonBean.getTitle());

        // When the firewall restricts the button, a warning dialog is shown and no screen is
        // opened.
        if (new Filters().new GenderFireWallFilter().isCardRestrictedByGenderFirewall(ctaBannerButtonBean)) {
            showWarningDialog(getString(R.string.you_can_not_access_this_content));
            return;
        }

        TammAnalyticsManager.callCtaInteractionAnalytics(ctaBannerButtonBean.getId());

        // The switch compares the type string exactly; a type that matches no case leaves the tap
        // with analytics only.
        switch (ctaBannerButtonBean.getButton_type()) {
            case "card":
                onCardClicked(ctaBannerButtonBean.getCard());
                break;
            case "ct":
                // Guests tapping a button restricted by age or gender get the guest warning and
                // the method returns; the same guard is repeated in most cases below.
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // With the tab bar disabled, a "ct" button does nothing further.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    String tab_title = ctaBannerButtonBean.getContent_type();
                    Intent intent = new Intent(mActivity, FeedActivity.class);
                    // String.valueOf turns a null content type into the text "null" rather than
                    // leaving the extra null.
                    intent.putExtra("TAB_NAME", String.valueOf(tab_title));
                    intent.putExtra("extra_from_class", HomeActivity.class.getName());
                    intent.putExtra("ct_btn_type", true);
                    mActivity.startActivity(intent);
                }
                break;
            case "el":
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Links starting with "mailto:" go to a mail client; all other links, including
                // blank ones, go to AppUtils.openUrl.
                if (!StringUtils.isBlank(ctaBannerButtonBean.getExternal_link_url()) && ctaBannerButtonBean.getExternal_link_url().startsWith("mailto:")) {
                    AppUtils.openMailClient(mActivity,ctaBannerButtonBean.getExternal_link_url());
                }else {
                    // extras stays null unless the button asks for a custom header, in which case
                    // the header key, value and user field are copied from its header setting.
                    Bundle extras = null;
                    if(ctaBannerButtonBean.isCustom_header()){
                        extras = new Bundle();
                        extras.putString("header_key",ctaBannerButtonBean.getCustom_header_setting().getHeader_key());
                        extras.putString("header_value",ctaBannerButtonBean.getCustom_header_setting().getHeader_value());
                        extras.putString("user_header_key",ctaBannerButtonBean.getCustom_header_setting().getHeader_user_filed());
                    }
                    // If "is_use_external_browser" is true then open external browser e.g. Chrome,
                    // else open in Application e.g. WebViewActivity

                    AppUtils.openUrl(mActivity, ctaBannerButtonBean.getExternal_link_url(), !ctaBannerButtonBean.isUse_external_browser(), true,extras);
                }
                break;
            case "mp":
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Title, CSS type 0 and the background and font colours are passed as extras so
                // the markdown page is drawn with the button's styling.
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", ctaBannerButtonBean.getIc_title());
                bundle.putInt("extra_css_type", 0);
                bundle.putString("extra_bg_color", ctaBannerButtonBean.getIc_background_color());
                bundle.putString("extra_font_color", ctaBannerButtonBean.getIc_text_color());

                // The markdown content is passed in the URL position of openUrl, with the in-app
                // flag true and the second flag false.
                AppUtils.openUrl(mActivity, ctaBannerButtonBean.getMarkdown_content(), true, false, bundle);
                break;
            case "la":
                // When IS_AAP_ENABLED is off, the guest check is skipped and a warning dialog is
                // shown instead.
                if (Constants.IS_AAP_ENABLED) {
                    if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    AppUtils.launchAAPTopic(ctaBannerButtonBean.getAap_screen(),getActivity());
                } else {
                    showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                }
                break;
            case "rl":
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                showLocationDialog();
                break;

            case "ft":

                // Without a featured feed the "ft" case does nothing.
                if (ctaBannerButtonBean.getFeatured_feed() != null) {
                    // The view event is sent before the access check, so a denied feed topic is
                    // still recorded; a denial leaves the switch with break.
                    AppUtils.sendFeedTopicViewEvent(ctaBannerButtonBean.getFeatured_feed().getName());
                    if (!userHasAccess(ctaBannerButtonBean.getFeatured_feed())) {
                        break;
                    }

                    launchFeedTopic(ctaBannerButtonBean.getFeatured_feed().get_id(), ctaBannerButtonBean.getFeatured_feed().getName());
                }

                break;

            case "ek":

                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                showEmojiKeyBoardPopup();

                break;
            case "sl":
                try {
                    // A non-zero feed item id with a card opens that card's own screen; a zero id
                    // opens the shows list with argument 1. Any exception here is printed and
                    // swallowed.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        }
                    }else {
                        ShowsListActivity.start(getActivity(), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ml":
                try {
                    // Same flow as "sl", but the fallback list is opened with argument 2.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        }
                    }else {
                        ShowsListActivity.start(getActivity(), 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "se":
                try {
                    // Same flow as "sl", except that a non-zero id without a card is only logged.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        } else {
                            Log.e("Card not prasent", "card not " + ctaBannerButtonBean.getCard());
                        }
                    }else{
                        ShowsListActivity.start(getActivity(), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ep":
                try {
                    // Same flow as "se": a missing card is logged and the fallback list uses
                    // argument 1.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        } else {
                            Log.e("Card not prasent", "card not " + ctaBannerButtonBean.getCard());
                        }
                    }else {
                        ShowsListActivity.start(getActivity(), 1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "me":
                try {
                    // Same flow as "ml", logging a missing card through AndroidLogger; the
                    // fallback list uses argument 2.
                    if (ctaBannerButtonBean.getFeed_item_id() != 0) {
                        if (ctaBannerButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaBannerButtonBean.getCard(),this);
                        } else {
                            AndroidLogger.logErrorMessage("card not " + ctaBannerButtonBean.getCard());
                        }
                    }else {
                        ShowsListActivity.start(getActivity(), 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "subs":
                // The result of showSubscription is kept in isOpenUrl for use elsewhere in the
                // fragment.
                isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                break;
            case "sml":
                ShareLocationActivity.start(getActivity(),ctaBannerButtonBean.getTitle(),ctaBannerButtonBean.getLocationAccuracy());
                break;
            case "sc":
                startActivity(new Intent(getActivity(), ScheduleBuilderHomeActivity.class));
                break;
            case "us":
                // checkGuestUserWithWarning gates navigation here: the search screen opens only
                // when it returns true.
                if(mBaseActivity.checkGuestUserWithWarning()){
                    ApplicationPager.openSearchActivity(mBaseActivity);
                }
                break;
            case "forum":
                // A non-empty message board label opens ForumActivity flagged as coming from a
                // CTA; otherwise the forum screen opens only when checkIfEntireForumIsLocked
                // returns true.
                if(AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                    // The from-login flag is cleared in shared preferences before the forum
                    // launch.
                    SharedPref.getInstance(mBaseActivity).setFromLogin(false);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider()
                            .sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_COMMUNITY);
                    Intent forumIntent = new Intent(mBaseActivity, ForumActivity.class);
                    forumIntent.putExtra(getString(R.string.is_from_cta_forum),true);
                    mBaseActivity.startActivity(forumIntent);

                }else {
                    if (AppUtils.checkIfEntireForumIsLocked(getActivity(), mBaseActivity)) {
                        AppUtils.openForumScreen1(mBaseActivity);
                    }
                }
                break;
            case "feed_all":
                AppUtils.openFeedScreen(mBaseActivity);
                break;
            case "favorites":
                if(mBaseActivity.checkGuestUserWithWarning()){
                    // Even when the guest check passes, guest settings that hide favourites show a
                    // warning and stop; null guest settings skip that check.
                    if(AppDelegate.getInstance().getObvomexClient().getGuestUserSettings()!=null) {
                        if (!AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {
                            showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                            return;
                        }
                    }
                    ApplicationPager.openMyActivityWithDesiredTab(getActivity(), getString(R.string.favorites));
                }
                break;
            case "spotify_single":
            {
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Nothing happens when SpotifyService reports no network; otherwise one playlist
                // id is sent with mode 0, or a warning appears if the id is empty.
                if(SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> playlistIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(ctaBannerButtonBean.getPlaylistId())) {
                        playlistIds.add(ctaBannerButtonBean.getPlaylistId());
                        SpotifyService.INSTANCE.authenticateSpotify(0,playlistIds);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
            }
            break;
            case "spotify_multiple":
            {
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Same as "spotify_single", but all configured playlist ids are sent with mode 1;
                // a null or empty list shows the warning.
                if(SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> playlistIds = new ArrayList<>();
                    if(ctaBannerButtonBean.getSpotify_playlists()!=null && ctaBannerButtonBean.getSpotify_playlists().size()>0) {
                        playlistIds.addAll(ctaBannerButtonBean.getSpotify_playlists());
                        SpotifyService.INSTANCE.authenticateSpotify(1,playlistIds);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
            }
            break;
            case "mgs":
                if (AppSession.getInstance().getMainUser().isGuest() && (ctaBannerButtonBean.isRestrictedByAgeOrGender())) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                ApplicationPager.openGroupActivity(getActivity());
                break;
            case "elp": {
                ApplicationPager.openScheduleEventActivity(getBaseActivity(), ctaBannerButtonBean.getScheduleBuilderId());
                break;
            }
            case "clp":
            {
                startActivity(new Intent(getActivity(), CoursesHomeActivity.class));
                break;
            }
            case "cdp":
                // A null course id shows a short toast instead of checking the course status.
                if(ctaBannerButtonBean.getCourseId() != null)
                getCheckCourseStatus(ctaBannerButtonBean.getCourseId());
                else
                    Toast.makeText(getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
                break;
            case "mb": {
                // This is the reverse of the "forum" case: a non-empty label opens the forum
                // screen, otherwise the topic list opens flagged as coming from a CTA.
                if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())){
                    AppUtils.openForumScreen(mBaseActivity);
                }else {
                    Intent messageBoardIntent = new Intent(mBaseActivity, TopicListActivity.class);
                    messageBoardIntent.putExtra(getString(R.string.is_from_cta_messageboard),true);
                    mBaseActivity.startActivity(messageBoardIntent);
                }
                break;
            }
            case "mbt":
            {
                MessageBoardTopic messageBoardTopic = ctaBannerButtonBean.getMessageBoardTopic();
                // The topic slug is stored in shared preferences before ThreadListActivity starts,
                // while the title travels as an intent extra; a null topic only prints a message.
                if(messageBoardTopic != null){
                    String mCurrentTitle = messageBoardTopic.getTitle();
                    String selectedSlug = messageBoardTopic.getSlug();
                    SharedPref.getInstance(getContext()).setSlugValue(selectedSlug);
                    Intent intent = new Intent(getContext(), ThreadListActivity.class);
                    intent.putExtra(getString(R.string.title), mCurrentTitle);
                    intent.putExtra(getString(R.string.is_from_cta_topic_btn), true);
                    startActivity(intent);
                }else{
                    System.out.println("MessageBoardTopic is null");
                }
                break;
            }
            case "rys":
                // Guests get a dialog whose "ok" button runs the guest warning and whose "cancel"
                // does nothing; signed-in users have the CTA flag set before the business details
                // are fetched.
                if(AppSession.getInstance().getMainUser().isGuest()){
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.message_want_to_register_business),
                            "ButtonDialogFragment");

                    builder.addButton("cancel", getString(R.string.button_cancel));
                    builder.addButton("ok", getString(R.string.text_login));
                    builder.setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String which) {
                            if (!which.equals("cancel")) {
                                if (which.equals("ok")) {
                                    mBaseActivity.checkGuestUserWithWarning();
                                }
                            }
                        }
                    }).showDialog(getBaseActivity());
                }else{
                    AppSession.getInstance().setISFromCTA(true);
                    getBusinessDetails();
                }
                break;
            case "cdb":
            {
                // The CTA flag is set on the session before the directory opens; the "Type" extra
                // tells the category list whether to show businesses or, in "cde", events.
                AppSession.getInstance().setISFromCTA(true);
                Intent intent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
                intent.putExtra("Type", "Business");
                startActivity(intent);
                break;
            }
            case "cde":
            {
                AppSession.getInstance().setISFromCTA(true);
                Intent intent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
                intent.putExtra("Type", "Event");
                startActivity(intent);
                break;
            }
            case "blbc":
            {
                // Sets the CTA flag, then fetches business categories using the button's category
                // and sub-category ids; "elbc" does the same for events.
                AppSession.getInstance().setISFromCTA(true);
                getCategories("Business", ctaBannerButtonBean.getBusiness_category_id(), ctaBannerButtonBean.getBusiness_sub_category_id());
                break;
            }
            case "elbc":
            {
                AppSession.getInstance().setISFromCTA(true);
                getCategories("Event", ctaBannerButtonBean.getEvent_category_id(), ctaBannerButtonBean.getEvent_sub_category_id());
                break;
            }
            case "ptf":
                startActivity(new Intent(getActivity(), PortfolioExplorerActivity.class));
                break;

        }
    }

    /**
     * Shows a transparent dialog that fills the window and explains how to turn on the emoji
     * keyboard; its button closes the dialog and opens the system input-method settings.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog dialog = new Dialog(mBaseActivity);
        // Removing the title bar must happen before setContentView, otherwise the window feature
        // request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_emojikeyboard);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Copying the current window attributes first keeps their other values while width and
        // height are changed to MATCH_PARENT.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);


        // The dialog is shown before its views are looked up, so the findViewById calls below run
        // after the content view is in place.
        dialog.show();

        TextView txtEmojiKeyboardText = (TextView) dialog.findViewById(R.id.emoji_pop_up_text);
        // root layout height is half the screen width
        LinearLayout mRootLayout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams params = mRootLayout.getLayoutParams();
        // Screen width is read as the base for the height; e.g. a width of 1080 gives a root
        // layout height of 540.
        int mHeight = Resources.getSystem().getDisplayMetrics().widthPixels;

        params.height = (mHeight / 2);

        // The prompt text is formatted with the client name taken from the session.
        txtEmojiKeyboardText.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button button = (Button) dialog.findViewById(R.id.button_activate_emoji_keyboard);
        // The click closes the dialog first and then starts the system input-method settings
        // screen.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            }
        });
    }
}
