/*
 * Builds one page of a horizontal pager of featured feeds from one shared list. The factory stores
 * the page index, the full list and the logo shape on a new fragment, and onCreateView cuts out
 * that page's feeds. Each feed becomes a column with a 64 dp logo above its name, and the columns
 * split the page width. A tap on a column asks the hosting activity to open that feed's topic.
 */
package com.obvomex.ObvoMex.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

/**
 * One page of the home screen's featured-topic pager: three featured feeds (logo and name) side
 * by side; a tap opens the topic.
 */
public class ScreenSlidePageFragment extends Fragment {

    /** Featured feeds on one page. */
    static final int PER_PAGE = 3;

    private int position;
    private List<FeaturedFeeds> featureFeedList;
    private int numPages;
    private ObvoMexClient.SHAPE_FEED_TOPIC shape;
    private ViewPagerCustom viewPager;

    /**
     * The values go straight onto fields, not into the fragment's arguments. A fragment made any
     * other way keeps a null list and draws an empty page, because of the check in onCreateView.
     */
    public static ScreenSlidePageFragment getInstance(int position, List<FeaturedFeeds> featureFeedList, int numPages,
                                                      ObvoMexClient.SHAPE_FEED_TOPIC shape) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        fragment.position = position;
        fragment.featureFeedList = featureFeedList;
        fragment.numPages = numPages;
        fragment.shape = shape;
        return fragment;
    }

    public void setViewPager(ViewPagerCustom viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.HORIZONTAL);
        if (featureFeedList == null) return page;
        // Converts 64 dp to pixels for this screen: at density 2.0 the logo is 128 by 128 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        // Page position covers list indexes position*3 up to, but not including, (position+1)*3,
        // cut off at the list's end. With 7 feeds, page 2 runs only i = 6, so a last page can hold
        // one or two feeds.
        for (int i = position * PER_PAGE; i < Math.min(featureFeedList.size(), (position + 1) * PER_PAGE); i++) {
            final FeaturedFeeds feed = featureFeedList.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView logo = new ImageView(getContext());
            logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The grey shows while the image loads, and it stays when the feed's logo is blank.
            logo.setBackgroundColor(Color.LTGRAY);
            item.addView(logo, new LinearLayout.LayoutParams(size, size));
            if (!StringUtils.isBlank(feed.getLogo_image())) {
                // A CIRCLE shape loads the logo through the avatar display; every other shape uses
                // the default display.
                if (shape == ObvoMexClient.SHAPE_FEED_TOPIC.CIRCLE) {
                    ImageHelper.displayAvatarImage(feed.getLogo_image(), logo);
                } else {
                    ImageHelper.displayDefaultImage(feed.getLogo_image(), logo);
                }
            }
            TextView name = new TextView(getContext());
            name.setText(feed.getName());
            name.setGravity(Gravity.CENTER);
            item.addView(name);
            item.setOnClickListener(v -> {
                // The activity is checked at tap time. If the fragment is detached, or its host is
                // not a ParentBaseActivity, the tap does nothing.
                if (getActivity() instanceof ParentBaseActivity) {
                    ((ParentBaseActivity) getActivity()).openFeedTopic(feed);
                }
            });
            // Width 0 with weight 1 gives each column an equal share, so a page with fewer than
            // three feeds stretches them over the full width.
            page.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return page;
    }
}
