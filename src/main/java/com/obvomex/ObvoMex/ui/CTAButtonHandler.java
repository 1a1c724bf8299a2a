/*
 * Routes a tapped call-to-action button to the screen, dialog, URL or network lookup that its type
 * string selects. onCTAButtonClicked first applies the card-availability and gender-firewall
 * gates, records the interaction, then compares the button type case-insensitively against a chain
 * of branches. A "card" button goes on to onCardClicked, which dispatches a second time on the
 * card's own type and falls back to openFeedActivity. Before protected content opens, the two
 * userHasAccess overloads run and return false after showing an unlock, VIP or purchase prompt.
 * Course, business and category lookups each start a thread that enqueues a Retrofit call and
 * posts the outcome to the UI thread, while rewardCoins keeps per-day counters and a video
 * timestamp in SharedPref to limit coin payouts.
 */
package com.obvomex.ObvoMex.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MessageBoardTopic;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ecourse.api.ApiClient;
import com.obvomex.ObvoMex.ecourse.model.CourseStatus;
import com.obvomex.ObvoMex.ecourse.ui.activity.AvailableCourseActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.CoursesHomeActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.MyCourseActivity;
import com.obvomex.ObvoMex.ecourse.util.PrefManager;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit;
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessRegisterConfirmActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectorySpecCategoryListActivity;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadListActivity;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TopicListActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.Validator;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods and no fields, so each entry point receives the BaseActivity it
 * launches from and shares state only through AppSession, SharedPref and PrefManager singletons.
 */
public class CTAButtonHandler {

    /**
     * Runs checks in a fixed order: null or empty type, card availability, gender firewall, then
     * analytics, and only after those the type dispatch. A button that fails an early check leaves
     * no analytics record, while one that passes is recorded even if its branch later stops on a
     * guest restriction.
     */
    public static void onCTAButtonClicked(final BaseActivity baseActivity, CTAButtonBean ctaButtonBean) {
        // A null bean or an empty button type returns silently; no warning is shown and no
        // analytics call is made.
        if (ctaButtonBean == null || TextUtils.isEmpty(ctaButtonBean.getButton_type())) {
            return;
        }

        // The availability check runs only when the button carries a card; buttons without a card
        // skip straight to the firewall check.
        if(ctaButtonBean.getCard()!=null) {
            if(!AppUtils.isAvailableToUser(baseActivity,ctaButtonBean.getCard())){
               return;
            }
        }

        // A fresh Filters inner-class instance is built on each click; a restricted button shows
        // the access warning and returns before analytics and before any branch runs.
        if (new Filters().new GenderFireWallFilter().isCardRestrictedByGenderFirewall(ctaButtonBean)) {
            baseActivity.showWarningDialog(baseActivity.getString(R.string.you_can_not_access_this_content));
            return;
        }

        // Sent once for every button that passed the gates above, including types that match no
        // branch below and therefore do nothing else.
        TammAnalyticsManager.callCtaInteractionAnalytics(ctaButtonBean.getId());

        // Each comparison ignores case, so "RL" and "rl" take the same branch; the first match
        // wins, and a type matching none of the branches ends the method with only the analytics
        // call done.
        if (ctaButtonBean.getButton_type().equalsIgnoreCase("rl")) {
            // Guests are blocked only when the bean itself is flagged as restricted by age or
            // gender; checkGuestUserWithWarning is called just for its prompt and its return value
            // is ignored before returning.
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                baseActivity.checkGuestUserWithWarning();
                return;
            }
            baseActivity.showLocationDialog();
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ek")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                baseActivity.checkGuestUserWithWarning();
                return;
            }
            showEmojiKeyBoardPopup(baseActivity);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ct")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                baseActivity.checkGuestUserWithWarning();
                return;
            }
            // With the tab bar disabled this branch does nothing past the guest check.
            if (Constants.IS_TAB_BAR_ENABLED) {
                String tabName = ctaButtonBean.getContent_type();
                Intent i = new Intent(baseActivity, FeedActivity.class);
                // String.valueOf turns a null content type into the text "null", so the extra is
                // never a null string.
                i.putExtra("TAB_NAME", String.valueOf(tabName));
                i.putExtra("extra_from_class", HomeActivity.class.getName());
                i.putExtra("ct_btn_type", true);
                baseActivity.startActivity(i);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("el")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                baseActivity.checkGuestUserWithWarning();
                return;
            }
            // Only non-blank URLs starting with "mailto:" go to the mail client; blank URLs and
            // every other scheme go to openUrl below.
            if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url()) && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                AppUtils.openMailClient(baseActivity, ctaButtonBean.getExternal_link_url());
            } else {
                Bundle extras = null;
                // When custom_header is true the header setting object is dereferenced without a
                // null check, so it must be present whenever that flag is set; otherwise extras
                // stays null.
                if (ctaButtonBean.isCustom_header()) {
                    extras = new Bundle();
                    extras.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                    extras.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                    extras.putString("user_header_key", ctaButtonBean.getCustom_header_setting().getHeader_user_filed());
                }
                // Passes the inverse of use_external_browser, so a button configured for the
                // external browser passes false here.
                AppUtils.openUrl(baseActivity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, extras);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mp")) {
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                baseActivity.checkGuestUserWithWarning();
                return;
            }
            // The markdown content is handed to openUrl in the URL position, together with a
            // bundle carrying the page title, CSS type 0 and the background and font colours.
            final Bundle bundle = new Bundle();
            bundle.putString("extra_page_title", ctaButtonBean.getIc_title());
            bundle.putInt("extra_css_type", 0);
            bundle.putString("extra_bg_color", ctaButtonBean.getIc_background_color());
            bundle.putString("extra_font_color", ctaButtonBean.getIc_text_color());
            AppUtils.openUrl(baseActivity, ctaButtonBean.getMarkdown_content(), true, false, bundle);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
            // A null card, or one that fails RestContext.isCardValidateAsGroups, leaves this
            // branch with no action and no message.
            NewsFeedItem card = ctaButtonBean.getCard();
            if (card != null) {
                if (RestContext.isCardValidateAsGroups(card)) {
                    onCardClicked(baseActivity, card);
                }
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ar")) {
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ft") && ctaButtonBean.getFeatured_feed() != null) {
            // The topic-view event is sent before the access check, so it is recorded even when
            // userHasAccess then shows a prompt and stops. With a null featured feed this branch
            // does not match and the type falls through the remaining comparisons without action.
            AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
            if (!userHasAccess(baseActivity, ctaButtonBean.getFeatured_feed()))
                return;

            launchFeedTopic(baseActivity, ctaButtonBean.getFeatured_feed().get_id(), ctaButtonBean.getFeatured_feed().getName());

        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("la")) {
            // The aap_screen value is mapped to a concrete screen by launchAAPTopic; with the
            // feature off the same warning as the "ge" branch is shown.
            if (Constants.IS_AAP_ENABLED) {
                launchAAPTopic(baseActivity, ctaButtonBean.getAap_screen());
            } else {
                baseActivity.showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }

        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ge")) {
            // Needs both the global AAP switch and the client's genre flag; either one being false
            // shows the warning.
            if (Constants.IS_AAP_ENABLED && AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
                AppUtils.openAlbumActivity(baseActivity, 0, true);
            } else {
                baseActivity.showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sl")) {
            // A non-zero feed_item_id opens that single item through
            // openRelevantScreenForMoviesAndSeries, and a zero id opens the whole list. "sl", "se"
            // and "ep" open the series list, while "ml" and "me" open the movie list. Exceptions
            // thrown anywhere in the branch, including from the unwrapped cases in
            // openRelevantScreenForMoviesAndSeries, are printed and swallowed here.
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(baseActivity, ctaButtonBean.getCard());
                    } else {
                        // Reached when an id is set but no card came with it; the logged text
                        // always ends in "null" because the card is null at this point.
                        AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(baseActivity, ShowsListActivity.SERIES_TYPE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ml")) {
            // Same single-item or list choice as the "sl" branch, but the fallback list is the
            // movie type.
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(baseActivity, ctaButtonBean.getCard());
                    } else {
                        AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                    }
                } else {

                    ShowsListActivity.start(baseActivity, ShowsListActivity.MOVIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("me")) {
            // Identical in behaviour to the "ml" branch.
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(baseActivity, ctaButtonBean.getCard());
                    } else {
                        AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(baseActivity, ShowsListActivity.MOVIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("se")) {
            // Identical in behaviour to the "sl" branch.
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(baseActivity, ctaButtonBean.getCard());
                    } else {
                        AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(baseActivity, ShowsListActivity.SERIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ep")) {
            // Identical in behaviour to the "sl" branch; an id of zero opens the series list, not
            // an episode list.
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(baseActivity, ctaButtonBean.getCard());
                    } else {
                        AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(baseActivity, ShowsListActivity.SERIES_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("subs")) {
            AppUtils.showSubscription(baseActivity);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sml")) {
            // Passes the button title and its configured location accuracy straight through to the
            // share-location screen.
            ShareLocationActivity.start(baseActivity, ctaButtonBean.getTitle() , ctaButtonBean.getLocationAccuracy());

        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sc")) {

            baseActivity.startActivity(new Intent(baseActivity, ScheduleBuilderHomeActivity.class));

        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.USER_SEARCH.getCtaType())) {


            // Search opens only when checkGuestUserWithWarning returns true; any exception from
            // the check or the launch is printed and ignored.
            try {
                if (baseActivity.checkGuestUserWithWarning()) {
                    ApplicationPager.openSearchActivity(baseActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FORUM_CTA.getCtaType())) {

            // With a non-empty message-board label, the fromLogin flag is reset to false, a
            // community navigation event is sent and ForumActivity is started with the CTA-forum
            // flag. Without a label, the forum screen opens only when checkIfEntireForumIsLocked
            // returns true.
            if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                SharedPref.getInstance(baseActivity).setFromLogin(false);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                        GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                        GoogleAnalyticsProvider.NAV_LINKS_LABEL_COMMUNITY);
                Intent forum = new Intent(baseActivity, ForumActivity.class);
                // The extra key is read from a string resource through Validator, so the receiving
                // activity must use the same resource to find it.
                forum.putExtra(Validator.getString(R.string.is_from_cta_forum), true);
                baseActivity.startActivity(forum);
            } else {
                if (AppUtils.checkIfEntireForumIsLocked(baseActivity, baseActivity)) {
                    AppUtils.openForumScreen1(baseActivity);

                }
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.MESSAGEBOARD_CTA.getCtaType())) {

            // A non-empty message-board label routes to the forum screen; without one,
            // TopicListActivity opens with the CTA message-board flag.
            if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                AppUtils.openForumScreen(baseActivity);
            } else {
                Intent topicList = new Intent(baseActivity, TopicListActivity.class);
                topicList.putExtra(Validator.getString(R.string.is_from_cta_messageboard), true);
                baseActivity.startActivity(topicList);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.MESSAGEBOARDTOPIC_CTA.getCtaType())) {

            // The topic slug travels through SharedPref rather than the intent, which carries only
            // the title and the CTA-topic flag; a missing topic prints a line and opens nothing.
            MessageBoardTopic messageBoardTopic = ctaButtonBean.getMessageBoardTopic();
            if (messageBoardTopic != null) {
                String title = messageBoardTopic.getTitle();
                String slug = messageBoardTopic.getSlug();
                SharedPref.getInstance(baseActivity).setSlugValue(slug);
                Intent threadList = new Intent(baseActivity, ThreadListActivity.class);
                threadList.putExtra(Validator.getString(R.string.title), title);
                threadList.putExtra(Validator.getString(R.string.is_from_cta_topic_btn), true);
                baseActivity.startActivity(threadList);
            } else {
                System.out.println("MessageBoardTopic is null");

            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.ALL_FEED_CTA.getCtaType())) {
            AppUtils.openFeedScreen(baseActivity);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FAVORITE_CTA.getCtaType())) {

            // The show_favorite setting is checked for every user who passes the guest check, not
            // only for guests; when guest settings exist and the flag is false, a warning is shown
            // instead of the favourites tab.
            if (baseActivity.checkGuestUserWithWarning()) {
                if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && !AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {
                    baseActivity.showWarningDialog(baseActivity.getString(R.string.warning_msg_for_content_not_available));
                    return;
                }
                ApplicationPager.openMyActivityWithDesiredTab(baseActivity, baseActivity.getString(R.string.favorites));
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mgs")) {
            // Same guest restriction rule as the earlier branches before the group screen opens.
            if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                baseActivity.checkGuestUserWithWarning();
                return;
            }
            ApplicationPager.openGroupActivity(baseActivity);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("clp")) {
            baseActivity.startActivity(new Intent(baseActivity, CoursesHomeActivity.class));
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cdp")) {

            // A null course id shows the toast immediately; otherwise the enrolment lookup decides
            // between the enrolled and the available course screens asynchronously.
            if (ctaButtonBean.getCourseId() != null) {
                getCheckCourseStatus(ctaButtonBean.getCourseId(), baseActivity);
            } else {
                Toast.makeText(baseActivity, "Course not available", Toast.LENGTH_SHORT).show();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("rys")) {

            // Guests get a two-button dialog instead of the business flow: the "ok" value leads to
            // checkGuestUserWithWarning, while "cancel" or any other value does nothing.
            if (AppSession.getInstance().getMainUser().isGuest()) {
                final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(Validator.getString(R.string.client_name), Validator.getString(R.string.message_want_to_register_business), "ButtonDialogFragment");
                builder.addButton("cancel", Validator.getString(R.string.button_cancel));
                builder.addButton("ok", Validator.getString(R.string.text_login));
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String key, String value) {
                        if (value.equals("cancel")) {

                        } else if (value.equals("ok")) {
                            baseActivity.checkGuestUserWithWarning();
                        }
                    }
                }).showDialog(baseActivity);
            } else {
                // The from-CTA flag is set in the session before the async lookup, so the flag is
                // already set whichever screen getBusinessDetails later opens.
                AppSession.getInstance().setISFromCTA(true);
                getBusinessDetails(baseActivity);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cdb")) {
            // "cdb" and "cde" differ only in the Type extra, "Business" or "Event"; both set the
            // session's from-CTA flag first.
            AppSession.getInstance().setISFromCTA(true);
            Intent connectionDirectory = new Intent(baseActivity, ConnectionDirectoryCategoryListActivity.class);
            connectionDirectory.putExtra("Type","Business");
            baseActivity.startActivity(connectionDirectory);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cde")) {
            AppSession.getInstance().setISFromCTA(true);
            Intent connectionDirectory = new Intent(baseActivity, ConnectionDirectoryCategoryListActivity.class);
            connectionDirectory.putExtra("Type","Event");
            baseActivity.startActivity(connectionDirectory);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("blbc")) {
            AppSession.getInstance().setISFromCTA(true);
            // Business ids are used here and event ids in the "elbc" branch; a sub-category id of
            // zero means the whole category list is shown rather than one sub-category.
            getCategories("Business",ctaButtonBean.getBusiness_category_id(),ctaButtonBean.getBusiness_sub_category_id(), baseActivity);

        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("elbc")) {
            AppSession.getInstance().setISFromCTA(true);
            getCategories("Event",ctaButtonBean.getEvent_category_id(),ctaButtonBean.getEvent_sub_category_id(), baseActivity);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ptf")) {
            baseActivity.startActivity(new Intent(baseActivity, PortfolioExplorerActivity.class));
        }
    }

    /**
     * Starts a new thread that only enqueues the status request; the callback then posts to the UI
     * thread to choose the screen. Enrolled users get MyCourseActivity with course id, user course
     * id, started state and "home" as the source; others get AvailableCourseActivity. For example,
     * courseId "42" sends the int 42 as CourseId, while a non-numeric id throws inside the try and
     * shows the "Course not available" toast.
     */
    public static void getCheckCourseStatus(final String courseId, final BaseActivity baseActivity) {

        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ApiClient.INSTANCE.getApiServiceTAMM().getCheckCourseStatus(courseId).enqueue(new Callback<CourseStatus>() {
                        @Override
                        public void onResponse(Call<CourseStatus> call, Response<CourseStatus> response) {
                            // body() is null for a non-successful HTTP response, so the
                            // is_enrolled call below throws and the catch shows the toast instead
                            // of opening a screen.
                            final CourseStatus courseStatus = response.body();
                            baseActivity.runOnUiThread(() -> {
                                try {
                                    if (courseStatus.is_enrolled()) {

                                        // The PrefManager flag is written before each launch: true
                                        // for the enrolled path and false for the available path.
                                        PrefManager.INSTANCE.setIsMyCourse1(baseActivity, true);
                                        Intent myCourseActivity = new Intent(baseActivity, MyCourseActivity.class);
                                        myCourseActivity.putExtra("courseId",courseStatus.getCourse_id());
                                        myCourseActivity.putExtra("userCourseId",courseStatus.getUser_course_id());
                                        myCourseActivity.putExtra("started",courseStatus.getStarted());
                                        myCourseActivity.putExtra("from","home");
                                        baseActivity.startActivity(myCourseActivity);
                                    } else {
                                        PrefManager.INSTANCE.setIsMyCourse1(baseActivity, false);
                                        Intent avilableCourseDetails = new Intent(baseActivity, AvailableCourseActivity.class);
                                        // Integer.parseInt throws NumberFormatException for an id
                                        // that is not a plain integer; that is caught below and
                                        // turned into the toast.
                                        avilableCourseDetails.putExtra("CourseId",Integer.parseInt(courseId));
                                        baseActivity.startActivity(avilableCourseDetails);
                                    }



                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(baseActivity, "Course not available", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<CourseStatus> call, Throwable t) {
                            // Network or conversion failures cancel the call and show the same
                            // message as a bad response.
                            call.cancel();
                            Toast.makeText(baseActivity, "Course not available", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // Covers exceptions thrown while building or enqueuing the call on the
                    // background thread, so the toast has to be posted to the UI thread.
                    e.printStackTrace();
                    baseActivity.runOnUiThread(() -> Toast.makeText(baseActivity, "Course not available", Toast.LENGTH_SHORT).show());
                }

            }
        };
        thread.start();
    }

    /**
     * Looks up the current user's business account asynchronously and always ends on one of two
     * screens. A submitted but unapproved account gets the confirm screen as "PaymentDone"; an
     * approved one gets "Approved" plus the whole response as JSON; any other successful response
     * gets SelectPlanActivity with the JSON. Unsuccessful responses and exceptions, such as a null
     * body or account, fall back to SelectPlanActivity without extras.
     */
    public static void getBusinessDetails(final BaseActivity baseActivity) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Uses the retail-locator ApiClient, not the e-course one imported at the top,
                    // and passes the logged-in user's id from the user manager.
                    com.obvomex.ObvoMex.retaillocator.api.ApiClient.INSTANCE.getApiServiceTAMM().getBusinessAccount(AppDelegate.getUserManager().getUser().getId(), true).enqueue(new Callback<BusinessAccountSubmit>() {
                        @Override
                        public void onResponse(Call<BusinessAccountSubmit> call, Response<BusinessAccountSubmit> response) {
                            baseActivity.runOnUiThread(() -> {
                                try {
                                    if (response.isSuccessful()) {
                                        BusinessAccountSubmit businessAccountSubmit = response.body();
                                        // The submitted-but-unapproved test comes first, so the
                                        // approved branch below applies whether or not the account
                                        // is marked submitted.
                                        if (businessAccountSubmit.getBusiness_account().isBusinessSubmitted() && !businessAccountSubmit.getBusiness_account().is_approved()) {
                                            Intent purchasePlan = new Intent(baseActivity, BusinessRegisterConfirmActivity.class);
                                            purchasePlan.putExtra("type","PaymentDone");
                                            baseActivity.startActivity(purchasePlan);
                                        } else if (businessAccountSubmit.getBusiness_account().is_approved()) {
                                            Intent purchasePlan = new Intent(baseActivity, BusinessRegisterConfirmActivity.class);
                                            purchasePlan.putExtra("type","Approved");
                                            purchasePlan.putExtra("BusinessAccount",new Gson().toJson(businessAccountSubmit));
                                            baseActivity.startActivity(purchasePlan);
                                        } else {
                                            Intent purchasePlan = new Intent(baseActivity, SelectPlanActivity.class);
                                            purchasePlan.putExtra("BusinessAccount",new Gson().toJson(businessAccountSubmit));
                                            baseActivity.startActivity(purchasePlan);
                                        }
                                    } else {
                                        Intent purchasePlan = new Intent(baseActivity, SelectPlanActivity.class);
                                        baseActivity.startActivity(purchasePlan);
                                    }
                                } catch (Exception e) {
                                    Intent purchasePlan = new Intent(baseActivity, SelectPlanActivity.class);
                                    baseActivity.startActivity(purchasePlan);

                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<BusinessAccountSubmit> call, Throwable t) {
                            call.cancel();
                            // Only network or conversion failures reach this toast; HTTP error
                            // responses are handled in onResponse and open SelectPlanActivity.
                            Toast.makeText(baseActivity, "Business not available", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    baseActivity.runOnUiThread(() -> Toast.makeText(baseActivity, "Business not available", Toast.LENGTH_SHORT).show());
                }

            }
        };
        thread.start();
    }


    /**
     * Fetches all categories with the OAuth access token and scans them for category_id. With a
     * non-zero sub_category_id it scans that category's sub-categories and opens the specific list
     * on a match; with zero it opens the category list with the full list and the chosen category.
     * No match for either id ends silently with no toast. For example, category_id 5 with sub id 0
     * opens ConnectionDirectoryCategoryListActivity carrying CategoryList and the category with id
     * 5 as JSON.
     */
    public static void getCategories(final String type, final int category_id, final int sub_category_id, final BaseActivity baseActivity) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    com.obvomex.ObvoMex.retaillocator.api.ApiClient.INSTANCE.getApiServiceObvoMex().getCategoriesOnHome(ObvoMexOAuthManager.getAccessToken().getAccessToken()).enqueue(new Callback<CategoriesModel>() {
                        @Override
                        public void onResponse(Call<CategoriesModel> call, Response<CategoriesModel> response) {
                            baseActivity.runOnUiThread(() -> {
                                try {
                                    if (response.isSuccessful()) {
                                        CategoriesModel categoriesModel = response.body();
                                        // The outer loop does not stop after a match, so every
                                        // top-level category whose id equals category_id triggers
                                        // its own launch.
                                        for (int i = 0; i < categoriesModel.getCategories().size(); i++) {
                                            CategoriesModel.Categories categories = categoriesModel.getCategories().get(i);
                                            if (categories.getId() == category_id) {
                                                if (sub_category_id != 0) {
                                                    for (int j = 0; j < categories.getSub_categories().size(); j++) {
                                                        CategoriesModel.Categories.SubCategories sub_categories = categories.getSub_categories().get(j);
                                                        if (sub_categories.getId() == sub_category_id) {
                                                            Intent category = new Intent(baseActivity,ConnectionDirectorySpecCategoryListActivity.class);
                                                            category.putExtra("Category",new Gson().toJson(categories));
                                                            category.putExtra("SubCategory",new Gson().toJson(sub_categories));
                                                            category.putExtra("Type",type);
                                                            baseActivity.startActivity(category);
                                                            // break leaves only the sub-category loop; the outer
                                                            // scan over categories continues.
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    Intent category = new Intent(baseActivity,ConnectionDirectoryCategoryListActivity.class);
                                                    category.putExtra("CategoryList",new Gson().toJson(categoriesModel.getCategories()));
                                                    category.putExtra("Category",new Gson().toJson(categories));
                                                    category.putExtra("Type",type);
                                                    baseActivity.startActivity(category);
                                                }
                                            }
                                        }

                                    } else {
                                        // Non-2xx responses land here; a null body or a null
                                        // category list on a success response throws and reaches
                                        // the catch below with the same message.
                                        Toast.makeText(baseActivity, "Category not available", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(baseActivity, "Category not available", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<CategoriesModel> call, Throwable t) {
                            call.cancel();
                            Toast.makeText(baseActivity, "Category not available", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    baseActivity.runOnUiThread(() -> Toast.makeText(baseActivity, "Category not available", Toast.LENGTH_SHORT).show());
                }

            }
        };
        thread.start();
    }

    /**
     * Builds a full-screen dialog with no title and a transparent window background, explaining
     * how to enable the keyboard with the client's name filled into the message. Its button
     * dismisses the dialog and opens the system input-method settings.
     */
    private static void showEmojiKeyBoardPopup(final BaseActivity baseActivity) {
        final Dialog emojiKeyBoardDialog = new Dialog(baseActivity);
        emojiKeyBoardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emojiKeyBoardDialog.setContentView(R.layout.dialog_emojikeyboard);
        Window window = emojiKeyBoardDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        // The window's current attributes are copied first so that only width and height change to
        // MATCH_PARENT and every other attribute is kept.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is shown before the views are looked up and adjusted; the content view was
        // already set above, so findViewById can resolve them.
        emojiKeyBoardDialog.show();
        TextView emojiKeyBoardMessageTv = (TextView) emojiKeyBoardDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout linearLayout = emojiKeyBoardDialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // Sets the root height to half the device screen width in pixels from the system display
        // metrics; a 1080-pixel-wide screen gives a 540-pixel-tall root layout.
        params.height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        emojiKeyBoardMessageTv.setText(baseActivity.getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button emojiKeyBoardOkButton = (Button) emojiKeyBoardDialog.findViewById(R.id.button_activate_emoji_keyboard);
        // Recolours the button's background drawable through AppUtils rather than using the layout
        // colour.
        AppUtils.changeDrawableSolidColor(baseActivity, emojiKeyBoardOkButton.getBackground());
        emojiKeyBoardOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiKeyBoardDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                baseActivity.startActivity(intent);
            }
        });
    }

    /**
     * Runs the NewsFeedItem access check first, then compares the lowercased card type against
     * each branch in order, with openFeedActivity as the fallback for any unmatched type. getType
     * must be non-null because it is lowercased before every comparison.
     */
    private static void onCardClicked(final BaseActivity activity, NewsFeedItem card) {
        if (!userHasAccess(activity, card))
            return;
        if (card.getType().toLowerCase().equals("video")) {
            // Video cards go through playVideo, which may pay the watch-video coin reward before
            // playback.
            playVideo(activity, card);
        } else if (card.getType().toLowerCase().equals("episode")) {
            try {
                // Episode and seasonextra cards both show a wait dialog and use the series player
                // from the feed; movieextra and movie cards use the movie player with 0 as the
                // first argument.
                activity.showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoPlayerForSeriesFromFeed(card, activity, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else  if (card.getType().toLowerCase().equals("movieextra")) {
            try {
                activity.showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoForMoviesFeed(0, card, activity, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (card.getType().toLowerCase().equals("seasonextra")) {
            try {
                activity.showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoPlayerForSeriesFromFeed(card, activity, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (card.getType().toLowerCase().equals("movie")) {
            try {
                activity.showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoForMoviesFeed(0, card, activity, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (card.getType().toLowerCase().equals("series")) {

            try {

                // With the season intermediate page enabled, the season list opens for the card;
                // otherwise a NewsFeedResponse wrapping the card is passed to the combined player
                // with "shows", the content id and 0. The slug is concatenated with an empty
                // string, so a null slug is sent as the text "null".
                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    Bundle extras = new Bundle();
                    extras.putLong("id", card.getContent().getId());
                    extras.putString("series_title", card.getContent().getTitle());
                    extras.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                    ShowsListActivity.start(activity, ShowsListActivity.SEASON_TYPE, card);

                } else {
                    activity.showProgressDialog(R.string.dialog_msg_wait);
                    NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                    newsFeedResponse.setCard(card);

                    AppUtils.playVideoForMoviesAndSeries("shows", card.getContent().getId(), 0, newsFeedResponse, activity, null, "" + card.getSlug(), null);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (card.getType().toLowerCase().equals("article")) {
            // Articles follow openArticle's order: external URL, then internal content, then the
            // feed screen.
            openArticle(activity, card);
        } else if (card.getType().toLowerCase().equals("comic")) {
            // Checks the URL first and internal content second, paying the read-article coin
            // amount in both cases before opening; with neither present, the card opens in the
            // feed screen without a reward.
            if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    // rewardCoins receives "comic" as the card type, so none of its daily caps or
                    // time throttles apply and the coin type stays -1.
                    rewardCoins(activity, AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
                }
                AppUtils.openUrl(activity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true, null);
            } else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(activity, AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
                }

                ApplicationPager.openWebView(activity, card.getContent().getInternalContent(), "comic", card.getContent().getIc_title());

            } else {
                openFeedActivity(activity, card);
            }

        } else if (card.getType().toLowerCase().equals("socialitem")) {
            // Same URL, internal content and feed fallback as comics, but without any coin reward.
            if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getUrl())) {
                AppUtils.openUrl(activity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true, null);
            } else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInternalContent())) {
                ApplicationPager.openWebView(activity, card.getContent().getInternalContent(), "socialitem", card.getContent().getIc_title());
            } else {
                openFeedActivity(activity, card);
            }
        } else if (card.getType().toLowerCase().equals("product")) {
            // Merchandise and concert-ticket products always open the feed screen, even when they
            // carry a URL; other products send the buy analytics event before opening their URL or
            // internal content.
            if (card != null && card.getContent() != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                openFeedActivity(activity, card);
            } else if (card != null && card.getContent() != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                openFeedActivity(activity, card);
            } else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getUrl())) {
                AppUtils.attachAmplitudeAnalyticsBuy(card);
                AppUtils.openUrl(activity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true, null);
            } else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInternalContent())) {
                AppUtils.attachAmplitudeAnalyticsBuy(card);
                ApplicationPager.openWebView(activity, card.getContent().getInternalContent(), "product", card.getContent().getIc_title());
            } else {
                openFeedActivity(activity, card);
            }
        } else if (card.getType().toLowerCase().equals("audiotrack")) {
            // A non-blank Play Store URL pays the listen-to-song reward and opens with both
            // trailing flags false. Without one, the advanced audio player handles albums,
            // playlists and single tracks when AAP is enabled; otherwise the card goes to the feed
            // screen. getContent must be non-null here because it is read before any check.
            final String url = card.getContent().getGooglePlayUrl();
            if (!StringUtils.isBlank(url)) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(activity, AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), card.getType(), "");
                }
                AppUtils.openUrl(activity, card.getContent().isUse_restricted_internal_browser(), url, false, false, null);
            } else {

                if (Constants.IS_AAP_ENABLED) {
                    if (card.isAudioAlbum()) {
                        if (activity != null) {
                            activity.openPlayerForAlbum(card, activity);
                        }
                    } else if (card.isAudioPlaylist()) {
                        if (activity != null) {
                            activity.openPlayerForPlaylist(card, activity);
                        }
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(activity, card.toBundle());
                    }
                } else {
                    openFeedActivity(activity, card);
                }
            }
        } else if (card.getType().toLowerCase().equals("photo") && card.getContent().getChild_card_type() != 1) {
            if (card.getContent().isVr_photo()) {
                return;
            }
            Intent intent = new Intent(activity, ImageViewActivity.class);
            // The large photo URL from the card is parsed into the intent's data URI for
            // ImageViewActivity.
            intent.setData(Uri.parse(card.getAftyDiscussionImageUrlForLargePhoto()));
            activity.startActivity(intent);
        } else if (card.getType().toLowerCase().equals("clientchallenge")) {

            // Challenge cards need checkGuestUserWithWarning to return true before any screen
            // opens.
            if (!activity.checkGuestUserWithWarning()) {
                return;
            }
            // child_card_type 1 marks the referral variant, which receives the whole card as JSON;
            // other values go through the unlocked-content check below.
            if (card.getContent().getChild_card_type() == 1) {
                Intent intent = new Intent(activity, ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(card));
                activity.startActivity(intent);

            } else {

                // A challenge the user has already unlocked, and which has no instant reward,
                // shows a warning instead of reopening; the card's own alert description replaces
                // the default message when it is non-empty.
                if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(card.getId())) && card.getContent().getInstantReward() == null) {
                    String msg = activity.getString(R.string.message_challenge_already_completed);
                    if (card.getContent().getAlert_description() != null && card.getContent().getAlert_description().length() > 0) {
                        msg = card.getContent().getAlert_description();
                    }
                    String buttonTitle = "";
                    if (card.getContent().getAlert_button_title() != null && card.getContent().getAlert_button_title().length() > 0) {
                        buttonTitle = card.getContent().getAlert_button_title();
                    }

                    activity.showWarningDialog(msg);
                } else {
                    openFeedActivity(activity, card);
                }
            }
        } else if (card.getType().toLowerCase().equals("featuredfeed")) {
            // Featured-feed cards open their topic only when the tab bar is enabled; otherwise the
            // tap does nothing. The theme info supplies both the id and the name.
            if (Constants.IS_TAB_BAR_ENABLED) {
                AppUtils.sendFeedTopicViewEvent(card.getThemeInfo().getName());
                launchFeedTopic(activity, card.getThemeInfo().getId(), card.getThemeInfo().getName());
            }
        } else {
            openFeedActivity(activity, card);
        }
    }

    /**
     * Returns true only when the card may open right away. A guest blocked by age or gender
     * restriction returns the result of checkGuestUserWithWarning. Otherwise any saved news feed
     * item is cleared and the unlock type is checked: 4, 7 and 10 show the VIP dialog with an
     * AccessControlBean; 2 and 8 show it without extras; 1 starts the coin unlock; 3 the
     * user-level unlock; 6 and 11 the in-app purchase popup. Each of those returns false whether
     * or not a prompt appeared, and every other value, such as 0 or 5, returns true.
     */
    private static boolean userHasAccess(final BaseActivity activity, final NewsFeedItem card) {
        if (AppSession.getInstance().getMainUser().isGuest() && card.isRestrictedByAgeOrGender()) {
            return activity.checkGuestUserWithWarning();
        }
        // Runs for every call that gets past the guest restriction, before the unlock type is
        // known, so even freely accessible cards clear the saved item.
        SharedPref.getInstance(activity).removeSavedNewsFeedItem();
        switch (card.getUnlockType()) {
            case 4:
            case 7:
            case 10:
                if (activity.checkGuestUserWithWarning()) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("access_control_bean", AccessControlBean.from(card));
                    // The VIP flavour of the popup follows whether the main user is already a VIP;
                    // the dialog dims the background and can be closed.
                    new DialogActivity.Builder(activity).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(extras).enableCloseButton(true).show();
                }
                return false;
            case 2:
            case 8:
                if (activity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(activity).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();
                }
                return false;
            case 1:
                if (activity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(activity, AccessControlBean.from(card));
                }
                return false;
            case 3:
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    String coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                if (activity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(activity, AccessControlBean.from(card));
                }
                return false;
            case 6:
                if (activity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(activity, AccessControlBean.from(card));
                }
                return false;
            case 11:
                if (activity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(activity, AccessControlBean.from(card));
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Featured-feed overload with fewer cases: 4 shows the VIP dialog with an AccessControlBean, 2
     * and 8 without extras, 1 the coin unlock and 3 the user-level unlock. Types 6, 7, 10 and 11
     * therefore return true here, unlike the NewsFeedItem overload, and this overload never clears
     * the saved news feed item.
     */
    private static boolean userHasAccess(final BaseActivity activity, final FeaturedFeeds card) {
        if (AppSession.getInstance().getMainUser().isGuest() && card.isRestrictedByAgeOrGender()) {
            return activity.checkGuestUserWithWarning();
        }

        switch (card.getUnlockType()) {
            case 4:
                if (activity.checkGuestUserWithWarning()) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("access_control_bean", AccessControlBean.from(card));
                    new DialogActivity.Builder(activity).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).withExtras(extras).dimBackground(true).enableCloseButton(true).show();
                }
                return false;
            case 2:
            case 8:
                if (activity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(activity).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();
                }
                return false;
            case 1:
                if (activity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(activity, AccessControlBean.from(card));
                }
                return false;
            case 3:
                if (activity.checkGuestUserWithWarning()) {
                    if (activity != null) {
                        ContentAccessUtil.unlockUserLevelCard(activity, AccessControlBean.from(card));
                    }
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * The featured feed must still exist in the session; an id not found there shows the
     * CMS-disabled warning and opens nothing. The intent carries the id, the name and HomeActivity
     * as the source class.
     */
    private static void launchFeedTopic(BaseActivity activity, int featured_feed_id, String featured_feed_name) {
        FeaturedFeeds featuredFeed = AppSession.getInstance().getFeaturedFeedByID(featured_feed_id);
        if (featuredFeed == null) {
            activity.showWarning(R.string.error_disable_from_cms);
            return;
        }
        Intent intent = new Intent(activity, FeaturedFeedActivity.class);
        intent.putExtra("selected_featured_feed_id", featured_feed_id);
        intent.putExtra("selected_featured_feed_name", featured_feed_name);
        intent.putExtra("extra_from_class", HomeActivity.class.getName());
        // setFlags(0) replaces the flags with none rather than adding to them.
        intent.setFlags(0);
        activity.startActivity(intent);
    }

    /**
     * Maps the configured screen number to an album tab or another audio screen: 0 opens album tab
     * 0, 4 opens tab 1 and 2 opens tab 2, while 3 opens downloads and 1 the playlists. Any other
     * value, such as 5 or -1, opens the advanced audio player.
     */
    private static void launchAAPTopic(BaseActivity activity, int aap_screen) {
        switch (aap_screen) {
            case 0:
                AppUtils.openAlbumActivity(activity, 0);
                break;
            case 4:
                AppUtils.openAlbumActivity(activity, 1);
                break;
            case 2:
                AppUtils.openAlbumActivity(activity, 2);
                break;
            case 3://"Offline Download"
                ApplicationPager.openAdvancedAudioPlayerWithDownloads(activity, false);
                break;
            case 1://"Playlist"
                AppUtils.openPlaylistActivity(activity, 1);
                break;
            default:
                ApplicationPager.openAdvancedAudioPlayer(activity);
                break;
        }
    }

    /**
     * Uses ContentAccessUtil.userHasAccess with a null third argument, not the local overloads,
     * then switches on the lowercased type. Only movie, movieextra, series, episode and
     * seasonextra open anything; other types return without action. Only the movie and series
     * cases catch their own exceptions, so failures from the other three reach the caller's try
     * block.
     */
    private static void openRelevantScreenForMoviesAndSeries(final BaseActivity activity, NewsFeedItem card) {
        if (card != null) {
            if (!ContentAccessUtil.userHasAccess(activity, card, null)) {
                return;
            }
            switch (card.getType().toLowerCase()) {
                case "movie":
                    activity.showProgressDialog(R.string.dialog_msg_wait);

                    try {
                        AppUtils.playVideoForMoviesFeed(0, card, activity, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "movieextra":
                    activity.showProgressDialog(R.string.dialog_msg_wait);
                        AppUtils.playVideoForMoviesFeed(0, card, activity, null, null);
                    break;
                case "series":

                    try {

                        // Same choice as in onCardClicked: the season list when the intermediate
                        // page is enabled, otherwise direct playback wrapped in a
                        // NewsFeedResponse.
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                            Bundle extras = new Bundle();
                            extras.putLong("id", card.getContent().getId());
                            extras.putString("series_title", card.getContent().getTitle());
                            extras.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(activity, ShowsListActivity.SEASON_TYPE, card);

                        } else {
                            activity.showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                            newsFeedResponse.setCard(card);

                            AppUtils.playVideoForMoviesAndSeries("shows", card.getContent().getId(), 0, newsFeedResponse, activity, null, "" + card.getSlug(), null);


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "episode":
                    activity.showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(card, activity, null);
                    break;
                case "seasonextra":
                    activity.showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(card, activity, null);
                    break;
            }
        } else {
            // Only reached for a null card, so the logged text always ends in "null".
            AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + card);
        }
    }

    /**
     * Pays the watch-video reward to non-guests first, although rewardCoins would also skip guests
     * itself. Cards with live commenting open the discussion screen; non-VR videos show a wait
     * dialog and play; VR videos only send a start engagement event.
     */
    private static void playVideo(final BaseActivity activity, NewsFeedItem feedCard) {
        if (AppSession.getInstance().getMainUser().isGuest()) {

        } else {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(activity, AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feedCard.getType(),"");
            }
        }
        String url = feedCard.getContent().getUrl();

        if (feedCard.getContent().isLive_commentingEnable()) {//discussion/comment screen enabled
            activity.openDiscussion(feedCard, false, null, null);
        } else {

            if (feedCard.getContent().isVREnabled() == false) {
                activity.showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideo(feedCard, activity, null);
            } else {
                String action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
                // The analytics label is "V_" followed by the content id, so content 123 is
                // labelled "V_123".
                String label = "V_" + feedCard.getContent().getId();
                String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, action, label);
                AppDelegate.getInstance().getObvomexClient();
                boolean isLive = feedCard.getContent().isEnable_live_streaming();

            }
        }
    }

    /**
     * Pays coins for consuming content through CoinManager, skipping null and guest users.
     * Products and articles are capped at two rewards each per day, with both counters reset when
     * the stored date differs from today; videos, and social items whose content type is video,
     * must be past the three-minute check against the last stored video reward time. Every other
     * card type is paid on every call.
     */
    private static void rewardCoins(BaseActivity baseActivity,double coins, String cardType, final String contentType) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {
            return;
        }

        final String todayDate = DateUtils.getTodayDate();

        if (cardType.toLowerCase().equals("product") || cardType.toLowerCase().equals("article")) {
            // On a new day the stored date is replaced and both counters reset to 0; the count
            // below then raises the matching one to 1, so the first article of a day stores 1 and
            // the third on the same day returns at the cap of 2.
            if (SharedPref.getInstance(baseActivity).getCurrentDate() != null && todayDate.equals(SharedPref.getInstance(baseActivity).getCurrentDate())) {

                if ((cardType.toLowerCase().equals("product") && SharedPref.getInstance(baseActivity).getProductCount() >= 2) || (cardType.toLowerCase().equals("article") && SharedPref.getInstance(baseActivity).getArticleCount() >= 2)) {
                    return;
                }
            } else {
                SharedPref.getInstance(baseActivity).setCurrentDate(todayDate);
                SharedPref.getInstance(baseActivity).setArticleCount(0);
                SharedPref.getInstance(baseActivity).setProductCount(0);
            }

            // The below-two checks repeat the cap test because the reset branch also reaches here;
            // after a reset the count always goes from 0 to 1.
            if (cardType.toLowerCase().equals("product") && SharedPref.getInstance(baseActivity).getProductCount() < 2) {
                SharedPref.getInstance(baseActivity).setProductCount(SharedPref.getInstance(baseActivity).getProductCount() + 1);
            } else if (cardType.toLowerCase().equals("article") && SharedPref.getInstance(baseActivity).getArticleCount() < 2) {
                SharedPref.getInstance(baseActivity).setArticleCount(SharedPref.getInstance(baseActivity).getArticleCount() + 1);
            }
        } else if (cardType.toLowerCase().equals("video") || (cardType.toLowerCase().equals("socialitem") && contentType.equalsIgnoreCase("video"))) {

            // When the three-minute check fails the method returns without paying; when it passes
            // the current time is stored before the coin call, so the next video within the window
            // is skipped even if this payment fails.
            if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(baseActivity).getTimeofVedioReward())) {
                return;
            } else {
                SharedPref.getInstance(baseActivity).saveTimeofVedioReward(System.currentTimeMillis());
            }
        }

        // The type code follows the card type: product 9, article 7, video 6, audiotrack 8; any
        // other type, such as "comic", keeps -1.
        int type = -1;

        if (cardType.toLowerCase().equals("product")) {
            type = 9;
        } else if (cardType.toLowerCase().equals("article")) {
            type = 7;
        } else if (cardType.toLowerCase().equals("video") || (cardType.toLowerCase().equals("socialitem") && contentType.equalsIgnoreCase("video"))) {
            type = 6;
        } else if (cardType.toLowerCase().equals("audiotrack")) {
            type = 8;
        }

        // The balance update runs asynchronously with false as the second argument; only a failed
        // result produces a message, and success is silent.
        CoinManager.incrementUserBalanceAsync(coins, false, type, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
            @Override
            public void onResult(com.obvomex.ObvoMex.api.model.response.Response result) {
                if (!result.isSuccess()) {
                    baseActivity.showMsgServerError(baseActivity.getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }

    /**
     * Opens an article by external URL first, then by internal content in the card web view,
     * paying the read-article reward in both cases; with neither present it opens the feed screen
     * without a reward.
     */
    private static void openArticle(final BaseActivity activity, NewsFeedItem card) {
        if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getUrl())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(activity, AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(),"");
            }
            AppUtils.openUrl(activity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true, null);
        } else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInternalContent())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(activity, AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(),"");
            }
            Bundle extras = new Bundle();
            // The internal-content path passes the whole card as a bundle under "newsfeeditem"
            // rather than just the HTML, unlike the comic and product paths that pass the content
            // string.
            extras.putBundle("newsfeeditem", card.toBundle());
            ApplicationPager.openWebViewWithCard(activity, extras);
        } else {
            openFeedActivity(activity, card);
        }
    }

    /**
     * Does nothing when the tab bar is disabled. Cards that belong on a feed-topic screen open
     * FeaturedFeedActivity only when the topic still exists in the session and passes the
     * featured-feed access check; a missing topic ends silently. All other cards open FeedActivity
     * with their type as the tab name and the card bundle.
     */
    private static void openFeedActivity(final BaseActivity activity, NewsFeedItem card) {
        if (Constants.IS_TAB_BAR_ENABLED) {
            Intent intent;
            if (AppUtils.shouldOpenInFeedtopicScreen(card)) {

                FeaturedFeeds featuredFeed = AppSession.getInstance().getFeaturedFeedByID(card.getThemeInfo().getId());
                if (featuredFeed != null) {
                    if (!userHasAccess(activity, featuredFeed)) {
                        return;
                    }

                    intent = new Intent(activity, FeaturedFeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(card.getType()));
                    intent.putExtra("CARD_DATA", card.toBundle());
                    intent.putExtra("selected_featured_feed_id", card.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", card.getThemeInfo().getName());
                    // The topic's logo-or-title toggle and logo image are copied from the
                    // session's featured feed, not from the card.
                    intent.putExtra("newsfeed_show_logo_or_title", featuredFeed.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", featuredFeed.getLogo_image());
                    intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    intent.setFlags(0);
                    setGetTimeIfRequired(intent, card);
                    activity.startActivity(intent);
                }
            } else {
                String tabName = card.getType();
                intent = new Intent(activity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(tabName));
                intent.putExtra("CARD_DATA", card.toBundle());
                setGetTimeIfRequired(intent, card);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Adds GET_TIME true only for cards whose content category is merchandise_item or
     * concert_ticket, compared case-insensitively; for any other card, including a null card or
     * null content, no extra is added at all, so the receiver sees its own default rather than
     * false.
     */
    private static void setGetTimeIfRequired(Intent intent, NewsFeedItem card) {
        boolean shouldGetTime = false;
        shouldGetTime = card != null && card.getContent() != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("merchandise_item");
        if (card != null && card.getContent() != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
            shouldGetTime=true;
        }
        if (shouldGetTime) {
            intent.putExtra("GET_TIME", true);
        }
    }

    private static void fetchSkuDetailAgain() {
    }

}
