package com.obvomex.ObvoMex.ui.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.FeedFilterCtaResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.utils.BundleBuilder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One topic (featured feed) as its own feed: the topic's filters make the tabs, each a
 * FeaturedFeedFragment, under the topic's name, with the topic's CTA buttons in the list's header
 * when the topic shows them. Opened from the left drawer, a topic CTA or a card of the topic, with
 * the topic's id in "selected_featured_feed_id".
 */
public class FeaturedFeedActivity extends FeedActivity {

    public int getFeaturedFeedId() {
        return getIntent().getIntExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_ID, -1);
    }

    /** The topic's filters, then (when the topic shows them) its CTA buttons, then the tabs. */
    @Override
    protected void requestFeaturedFeeds() {
        final int featuredFeedId = getFeaturedFeedId();
        String name = getIntent().getStringExtra(FeaturedFeedFragment.EXTRA_FEATURED_FEED_NAME);
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
        mainFeedThemeInfo = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId);
        // the topic's lists load under the feed's skeleton, whose CTA row they size to their own
        if (getLoaderView() instanceof ViewGroup) {
            ViewGroup loader = (ViewGroup) getLoaderView();
            loader.removeAllViews();
            LayoutInflater.from(this).inflate(R.layout.layout_feed_skeleton, loader, true);
        }
        RestContext.getFeedFiltersAsync(featuredFeedId, response -> {
            if (isFinishing() || isDestroyed()) return;
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            FeedFilterObject filters = (FeedFilterObject) response;
            if (filters.isEnable_all_content_filter() || !filters.isContent_type_filter_switch()) {
                filterTabs.add(new Tab(getString(R.string.tab_all), FeaturedFeedFragment.class));
            }
            if (filters.isContent_type_filter_switch() && filters.getFeed_filters() != null) {
                for (FeedFilter filter : filters.getFeed_filters()) {
                    if (filter.getCardTypes() != null && filter.getCardTypes().size() > 0) {
                        filterTabs.add(new Tab(filter.getName(), filter.getCardTypes().get(0), FeaturedFeedFragment.class,
                                new BundleBuilder().putStringArray(FeaturedFeedFragment.EXTRA_CARD_TYPES,
                                        new ArrayList<>(filter.getCardTypes())).toBundle()));
                    }
                }
            }
            if (mainFeedThemeInfo != null && mainFeedThemeInfo.isEnable_cta_buttons_on_app()) {
                requestTopicCtaButtons(featuredFeedId);
            } else {
                enableTabs(true);
            }
        });
    }

    /** The topic's CTA buttons, for the header of its lists; the tabs show once they are known. */
    private void requestTopicCtaButtons(final int featuredFeedId) {
        new Thread(() -> {
            final Response response = RestContext.getFilterFeedCtaButtons(Collections.singletonList(String.valueOf(featuredFeedId)));
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                if (response.isSuccess()) {
                    ctaButtonBeanList = ((FeedFilterCtaResponse) response).getCtaButtons();
                }
                enableTabs(true);
            });
        }).start();
    }
}
