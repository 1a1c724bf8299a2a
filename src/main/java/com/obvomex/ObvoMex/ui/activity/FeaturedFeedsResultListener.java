/*
 * Handles the response to the featured-feeds request for a FeedActivity. A successful response is
 * copied into the activity's fields, and the main feed theme is saved to shared preferences. The
 * listener then starts CTA loading and requests the main feed filters. When the filters arrive, it
 * appends filter tabs to the activity's filterTabs list. Finally it either loads the main feed CTA
 * buttons or enables the tabs directly. Errors from either request go to
 * feedActivity.showResponseError and stop that branch.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.text.TextUtils;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.utils.BundleBuilder;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

class FeaturedFeedsResultListener implements OnResultListener<Response> {


    /**
     * The activity whose package-visible fields this listener reads and writes directly, from both
     * the outer callback and the nested filter callback.
     */
    final FeedActivity feedActivity;

    FeaturedFeedsResultListener(FeedActivity feedActivity) {
        this.feedActivity = feedActivity;

    }

    @Override
    public void onResult(Response response) {
        // On failure nothing on the activity changes and the filter request is never started.
        if (!response.isSuccess()) {

            feedActivity.showResponseError(response);
            return;
        }
        // The cast assumes a successful response is a FeaturedFeedsMain; any other subtype throws
        // ClassCastException here.
        feedActivity.featuredFeedsMain = (FeaturedFeedsMain) response;
        feedActivity.featuredFeeds = feedActivity.featuredFeedsMain.getFeatured_feeds();
        feedActivity.mainFeedThemeInfo = feedActivity.featuredFeedsMain.getMain_feed();
        feedActivity.doHideMain = feedActivity.featuredFeedsMain.isHide_main_feed();
        // The theme is written to preferences only when the response carries one.
        if (feedActivity.mainFeedThemeInfo != null) {
            SharedPref.getInstance(feedActivity).saveMainThemeInfoObject(feedActivity.mainFeedThemeInfo);
        }
        // The flag picks one of two CTA loading paths; either way it runs without waiting for the
        // filter request started below.
        if (Constants.IS_ZBB_HOME_ENABLED) {
            feedActivity.requestCTARowList();
        } else {
            feedActivity.fetchCTABtns();
        }

        // Started after featuredFeedsMain is stored, so the callback can read getMain_feed() from
        // it at the end.
        RestContext.getMainFeedFiltersAsync(vF -> {
            if (!vF.isSuccess()) {
                //Show Error
                feedActivity.showResponseError(vF);

            } else {
                FeedFilterObject mFeedFilterObject = (FeedFilterObject) vF;


                // If the object or its list is null, no tabs are added and neither
                // getMainFeedCtaButtons nor enableTabs is called.
                if (mFeedFilterObject != null && mFeedFilterObject.getFeed_filters()!= null) {
                    List<FeedFilter> mFeedFilterList = mFeedFilterObject.getFeed_filters();

                    AppSession.getInstance().setFeedsFilterMap(mFeedFilterList);
                    feedActivity.isAllContentFilterEnabled = mFeedFilterObject.isEnable_all_content_filter();
                    // An "All" tab is added when the all-content filter is enabled or the
                    // content-type switch is off. With enable_all_content_filter false and the
                    // switch true, only the per-filter tabs below are added.
                    if (feedActivity.isAllContentFilterEnabled || !mFeedFilterObject.isContent_type_filter_switch()) {
                        feedActivity.filterTabs.add(new Tab(feedActivity.getString(R.string.tab_all),
                                NewsFeedFragment.class));
                        // A tab for the preselected name is added with that name as its single
                        // card type. It is skipped when the name is empty, or when coins are
                        // disabled and the name equals "Reward" ignoring case.
                        if (feedActivity.isCTButtonType) {
                           ArrayList<String> cardTypes = new ArrayList<>();
                            if (!TextUtils.isEmpty(feedActivity.tabNameToBeSelected)) {
                                if (!(AppSession.getInstance().getObvoMexClient().isCoinsDisabled() && feedActivity.tabNameToBeSelected.equalsIgnoreCase("Reward"))) {
                                cardTypes.add(feedActivity.tabNameToBeSelected);
                                feedActivity.filterTabs.add(new Tab(feedActivity.tabNameToBeSelected, feedActivity.tabNameToBeSelected ,
                                        NewsFeedFragment.class,
                                        new BundleBuilder().putStringArray("newsfeed_card_types", cardTypes).toBundle()));
                                }
                            }
                        }
                    }

                    // Each filter becomes a tab keyed by its first card type. Filters with no card
                    // types are skipped. Filters whose types contain exactly "Reward" are skipped
                    // while coins are disabled.
                    if (mFeedFilterObject.isContent_type_filter_switch()) {
                        for (FeedFilter mFeedFilter : mFeedFilterList) {
                            // A copy of the filter's card types is what goes into the tab's
                            // bundle.
                            ArrayList<String> mainFilters = new ArrayList<>(mFeedFilter.getCardTypes());

                            if (AppSession.getInstance().getObvoMexClient().isCoinsDisabled() && mainFilters.contains("Reward")) {
                                // reward filters are skipped while coins are disabled
                            } else {
                                if (mFeedFilter.getCardTypes().size() > 0) {
                                    feedActivity.filterTabs.add(new Tab(mFeedFilter.getName(),
                                            mFeedFilter.getCardTypes().get(0),
                                            NewsFeedFragment.class,
                                            new BundleBuilder().putStringArray("newsfeed_card_types", mainFilters).toBundle()));
                                }
                            }

                        }
                    }

                    // enableTabs(true) is called here only when the main feed is absent or has CTA
                    // buttons disabled.
                    if (feedActivity.featuredFeedsMain.getMain_feed() != null && feedActivity.featuredFeedsMain.getMain_feed().isEnable_cta_buttons_on_app()) {
                        feedActivity.getMainFeedCtaButtons();
                    } else {
                        feedActivity.enableTabs(true);
                    }


                }

            }
        });


    }

}
