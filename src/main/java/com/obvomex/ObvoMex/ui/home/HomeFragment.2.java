/*
 * Handles taps on home-screen call-to-action buttons by opening the screen, dialog, link or
 * service that matches each button's type string. The fragment keeps one listener object that
 * receives a CTAButtonBean. The listener first drops buttons whose attached card the user may not
 * see or that the gender firewall blocks, then records an interaction event, then checks
 * button_type against a long if-else chain. Many branches share one guest gate: a guest tapping a
 * button restricted by age or gender gets the activity's guest warning instead of the action.
 * Intents and dialogs go through mActivity and mBaseActivity, so both must be set before any tap
 * arrives.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MessageBoardTopic;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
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
import com.obvomex.ObvoMex.ui.adapter.CategoryAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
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

/**
 * Implements several callback interfaces so the fragment itself can be registered as the listener
 * for search queries, billing state, merchandise taps, the back button, sub-item clicks and
 * in-app-purchase unlocks.
 */
public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    /**
     * Holds the value returned by AppUtils.showSubscription; the "subs" CTA branch is the only
     * place in this listener that writes it.
     */
    private boolean isOpenUrl;
    /**
     * Used as the Context for the tab-feed intent, mail client and URL opening; it is dereferenced
     * without a null check.
     */
    private Activity mActivity;
    /**
     * Used for guest warnings, the location dialog, forum screens and search; like mActivity it
     * must be non-null when a tap arrives.
     */
    private BaseActivity mBaseActivity;

    /**
     * A single listener handles every CTA type, so supporting a new type means adding another
     * branch to the chain below; a type with no branch still gets its analytics call and nothing
     * else.
     */
    private CategoryAdapter.OnCTAButtonClickListener onCTAButtonClickListener = new CategoryAdapter.OnCTAButtonClickListener() {
        @Override
        public void onCTAButtonClick(CTAButtonBean ctaButtonBean) {
            // A null bean or an empty type is ignored silently, and this guard is also what keeps
            // the many getButton_type().equalsIgnoreCase calls below from throwing on null.
            if (ctaButtonBean != null && !TextUtils.isEmpty(ctaButtonBean.getButton_type())) {

                // A button with no card skips this check. When a card is attached and AppUtils
                // reports it unavailable to the user, the tap ends here with no analytics.
                if (ctaButtonBean.getCard()!=null && !AppUtils.isAvailableToUser(getBaseActivity(), ctaButtonBean.getCard())) {
                    return;
                }
                // The firewall check runs before the analytics call, so blocked taps show the
                // warning but are never counted.
                if (new Filters().new GenderFireWallFilter().isCardRestrictedByGenderFirewall(ctaButtonBean)){
                    showWarningDialog(getString(R.string.you_can_not_access_this_content));
                    return;
                }

                // Counted after both access checks and before dispatch, so it also covers unknown
                // types and branches that later return early, such as a "card" button whose card
                // fails validation.
                TammAnalyticsManager.callCtaInteractionAnalytics(ctaButtonBean.getId());

                // Type matching is case-insensitive, so "RL" and "rl" take the same branch. A
                // branch with an extra condition, like "ft" needing a featured feed, lets a
                // failing button fall through every later branch and do nothing.
                if (ctaButtonBean.getButton_type().equalsIgnoreCase("rl")) {
                    // Both parts must hold to block: a guest on an unrestricted button, or a
                    // signed-in user on a restricted one, goes straight to the action. The boolean
                    // returned by checkGuestUserWithWarning is ignored in these gated branches.
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        mBaseActivity.showLocationDialog();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ek")) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        showEmojiKeyBoardPopup();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ct")) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        // When the tab bar flag is off, a "ct" button does nothing after the
                        // analytics call.
                        if (Constants.IS_TAB_BAR_ENABLED) {
                            //Open relevant tab.
                            String tabName = ctaButtonBean.getContent_type();
                            Intent intent = new Intent(mActivity, FeedActivity.class);
                            // String.valueOf turns a null content type into the text "null", so
                            // the extra is always a non-null string.
                            intent.putExtra("TAB_NAME", String.valueOf(tabName));
                            intent.putExtra("extra_from_class", HomeActivity.class.getName());
                            intent.putExtra("ct_btn_type", true);
                            mActivity.startActivity(intent);
                        }
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("el")) { // el-> external link
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        // Only links that start with "mailto:" go to the mail client; any other
                        // link, including a blank one, goes to openUrl.
                        if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url()) && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                            AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
                        } else {
                            // The bundle stays null unless custom headers are enabled for this
                            // button.
                            Bundle b = null;
                            if (ctaButtonBean.isCustom_header()) {
                                b = new Bundle();
                                // Whenever isCustom_header is true, getCustom_header_setting must
                                // return non-null, because it is dereferenced three times with no
                                // check.
                                b.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                                b.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                                b.putString("user_header_key", ctaButtonBean.getCustom_header_setting().getHeader_user_filed());
                            }
                            // The third argument is the inverse of the browser flag:
                            // use_external_browser true passes false, and false passes true.
                            AppUtils.openUrl(mActivity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, b);
                        }
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mp")) { // mp -> markdown page
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        // The markdown body is passed where a link goes, together with title, a
                        // CSS type of 0 and the button's colours.
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_page_title", ctaButtonBean.getIc_title());
                        bundle.putInt("extra_css_type", 0);
                        bundle.putString("extra_bg_color", ctaButtonBean.getIc_background_color());
                        bundle.putString("extra_font_color", ctaButtonBean.getIc_text_color());
                        // The boolean arguments here are true, false, while the external-link
                        // branch passes the inverted browser flag and true.
                        AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true, false, bundle);
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
                    // The "card" branch has no guest gate; it needs a card that RestContext
                    // accepts as valid for groups, otherwise it returns silently.
                    NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
                    if (newsFeedItem == null || !RestContext.isCardValidateAsGroups(newsFeedItem)) {
                        return;
                    }
                    onCardClicked(newsFeedItem);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ar")) {
                    // AR buttons take no action here
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ft") && ctaButtonBean.getFeatured_feed() != null) {
                    // The view event is sent before the access check, so attempts that
                    // userHasAccess then refuses are still recorded.
                    AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
                    if (!userHasAccess(ctaButtonBean.getFeatured_feed())) {
                        return;
                    }
                    launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(), ctaButtonBean.getFeatured_feed().getName());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("la")) {
                    // Depends on a build-wide flag; when it is off the user gets the same warning
                    // as the "ge" branch.
                    if (Constants.IS_AAP_ENABLED) {
                        launchAAPTopic(ctaButtonBean.getAap_screen());
                    } else {
                        showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ge")) {
                    // Needs both the build flag and the client's genre setting; either one off
                    // shows the warning.
                    if (Constants.IS_AAP_ENABLED && AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
                        launchAAPGener();
                    } else {
                        showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sl") || ctaButtonBean.getButton_type().equalsIgnoreCase("ml")) {

                    // Exceptions from the launch calls are only printed, so a failure leaves the
                    // user on the home screen with no message.
                    try {
                        // A feed item id of 0 opens a list instead of an item: "ml" passes 2 to
                        // ShowsListActivity.start and "sl" passes 1.
                        if (ctaButtonBean.getFeed_item_id() != 0) {

                            // A nonzero id with no card opens nothing and only logs.
                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                // Concatenating a null card always logs the text "card not null".
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            if (ctaButtonBean.getButton_type().equalsIgnoreCase("ml")) {
                                ShowsListActivity.start(getActivity(), 2);
                            } else {
                                ShowsListActivity.start(getActivity(), 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("me")) {
                    try {
                        // Same item-or-list rule as above, but a zero id always passes 2.
                        if (ctaButtonBean.getFeed_item_id() != 0) {

                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            ShowsListActivity.start(getActivity(), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("se") || ctaButtonBean.getButton_type().equalsIgnoreCase("ep")) {
                    try {
                        // For "se" and "ep" a zero id passes 1, matching "sl".
                        if (ctaButtonBean.getFeed_item_id() != 0) {

                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                                ShowsListActivity.start(getActivity(), 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("subs")) {
                    // Subscription, share-location and schedule buttons have no guest gate.
                    isOpenUrl = AppUtils.showSubscription(getBaseActivity());

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sml")) {
                    // Passes the button's title and location accuracy straight to the
                    // share-location screen.
                    ShareLocationActivity.start(getActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sc")) {
                    startActivity(new Intent(getActivity(), ScheduleBuilderHomeActivity.class));

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.USER_SEARCH.getCtaType())) {
                    try {
                        // Here the guest check's return value is the gate: search opens only when
                        // it returns true.
                        if (mBaseActivity.checkGuestUserWithWarning()) {
                            ApplicationPager.openSearchActivity(mBaseActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FORUM_CTA.getCtaType())) {
                    // TextUtils.isEmpty also returns true for null, so the label test comes down
                    // to non-empty. With a label, the forum screen opens with the CTA flag;
                    // without one, openForumScreen1 runs only if the whole-forum lock check
                    // returns true.
                    if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                        // Clears the from-login flag before the forum is launched from here.
                        SharedPref.getInstance(mBaseActivity).setFromLogin(false);
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_COMMUNITY);
                        Intent intent = new Intent(mBaseActivity, ForumActivity.class);
                        intent.putExtra(getString(R.string.is_from_cta_forum), true);
                        mBaseActivity.startActivity(intent);
                    } else {
                        if (AppUtils.checkIfEntireForumIsLocked(getActivity(), mBaseActivity)) {
                            AppUtils.openForumScreen1(mBaseActivity);
                        }
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.MESSAGEBOARD_CTA.getCtaType())) {
                    // Same label test as the forum branch, but a missing label opens the topic
                    // list instead.
                    if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                        AppUtils.openForumScreen(mBaseActivity);
                    } else {
                        Intent intent = new Intent(mBaseActivity, TopicListActivity.class);
                        intent.putExtra(getString(R.string.is_from_cta_messageboard), true);
                        mBaseActivity.startActivity(intent);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.MESSAGEBOARDTOPIC_CTA.getCtaType())) {
                    MessageBoardTopic messageBoardTopic = ctaButtonBean.getMessageBoardTopic();
                    if (messageBoardTopic != null) {
                        String messageTitle = messageBoardTopic.getTitle();
                        String messageID = messageBoardTopic.getSlug();
                        // The slug travels through SharedPref while only the title rides in the
                        // intent, so the preference must be written before startActivity.
                        SharedPref.getInstance(getContext()).setSlugValue(messageID);
                        Intent intent = new Intent(getContext(), ThreadListActivity.class);
                        intent.putExtra(getString(R.string.title), messageTitle);
                        intent.putExtra(getString(R.string.is_from_cta_topic_btn), true);
                        startActivity(intent);
                    } else {
                        // A null topic only prints to standard output and opens nothing.
                        System.out.println("MessageBoardTopic is null");
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.ALL_FEED_CTA.getCtaType())) {
                    AppUtils.openFeedScreen(mBaseActivity);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_SINGLE_PLAYLIST.getCtaType()) || ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_MULTIPLE_PLAYLIST.getCtaType())) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        // With no network connection the tap does nothing and shows no message.
                        if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                            ArrayList<String> list = new ArrayList<>();
                            // Multiple-playlist buttons pass mode 1 with every playlist id; single
                            // buttons pass mode 0 with one id. An empty list or blank id shows the
                            // same warning.
                            if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_MULTIPLE_PLAYLIST.getCtaType())) {
                                if (ctaButtonBean.getSpotify_playlists() != null && ctaButtonBean.getSpotify_playlists().size() > 0) {
                                    list.addAll(ctaButtonBean.getSpotify_playlists());
                                    SpotifyService.INSTANCE.authenticateSpotify(1, list);
                                } else {
                                    showWarningDialog("No playlist is added yet.");
                                }
                            } else {
                                if (!TextUtils.isEmpty(ctaButtonBean.getPlaylistId())) {
                                    list.add(ctaButtonBean.getPlaylistId());
                                    SpotifyService.INSTANCE.authenticateSpotify(0, list);
                                } else {
                                    showWarningDialog("No playlist is added yet.");
                                }
                            }
                        }
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FAVORITE_CTA.getCtaType())) {
                    // Uses the fragment's own guest check rather than the activity's, and goes on
                    // only when it returns true.
                    if (checkGuestUserWithWarning()) {
                        // Null guest settings open favorites; the warning appears only when
                        // settings exist and show_favorite is false.
                        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && !AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {
                            showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                        } else {
                            ApplicationPager.openMyActivityWithDesiredTab(getActivity(), getString(R.string.favorites));
                        }
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mgs")) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                    } else {
                        ApplicationPager.openGroupActivity(getActivity());
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("elp")) {
                    // Opens the schedule event screen for the button's schedule builder id, with
                    // no guest gate.
                    ApplicationPager.openScheduleEventActivity(getBaseActivity(), ctaButtonBean.getScheduleBuilderId());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("clp")) {
                    startActivity(new Intent(getActivity(), CoursesHomeActivity.class));
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cdp")) {
                    // A null course id shows a toast instead of checking course status.
                    if (ctaButtonBean.getCourseId()!=null) {
                        getCheckCourseStatus(ctaButtonBean.getCourseId());
                    }else {
                        Toast.makeText(getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
                    }

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("rys")) {
                    // Guests get a two-button dialog instead of the business lookup; only
                    // signed-in users reach getBusinessDetails.
                    if (AppSession.getInstance().getMainUser().isGuest()) {
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                                getString(R.string.client_name),
                                getString(R.string.message_want_to_register_business),
                                "ButtonDialogFragment");
                        builder.addButton("cancel", getString(R.string.button_cancel));
                        builder.addButton("ok", getString(R.string.text_login));
                        builder.setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                // Switching on a String throws if action is null. "cancel" closes
                                // without effect, and "ok" runs the guest check again.
                                switch (action) {
                                    case "cancel":
                                        break;
                                    case "ok":
                                        checkGuestUserWithWarning();
                                        break;
                                }
                            }
                        }).showDialog(getBaseActivity());

                    } else {
                        // check for business details
                        AppSession.getInstance().setISFromCTA(true);
                        // The CTA flag is set before the lookup, the same order the directory
                        // branches below use.
                        getBusinessDetails();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cdb")) {
                    // open business directory
                    AppSession.getInstance().setISFromCTA(true);
                    // Business and event directories open the same activity; only the "Type" extra
                    // tells them apart.
                    Intent mIntent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
                    mIntent.putExtra("Type", "Business");
                    startActivity(mIntent);

                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("cde")) {
                    // open event directory
                    AppSession.getInstance().setISFromCTA(true);
                    Intent mIntent = new Intent(getActivity(), ConnectionDirectoryCategoryListActivity.class);
                    mIntent.putExtra("Type", "Event");
                    startActivity(mIntent);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("blbc")) {
                    // open business by category id and subcategory id
                    AppSession.getInstance().setISFromCTA(true);
                    // Business and event category lookups share getCategories, with the type
                    // string and that type's category and subcategory ids.
                    getCategories("Business", ctaButtonBean.getBusiness_category_id(), ctaButtonBean.getBusiness_sub_category_id());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("elbc")) {
                    // open events by category id and subcategory id
                    AppSession.getInstance().setISFromCTA(true);
                    getCategories("Event", ctaButtonBean.getEvent_category_id(), ctaButtonBean.getEvent_sub_category_id());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ptf")) {
                    // The last branch; any type not matched above falls through with only the
                    // analytics call recorded.
                    startActivity(new Intent(getActivity(), PortfolioExplorerActivity.class));
                }
            }
        }

    };



}
