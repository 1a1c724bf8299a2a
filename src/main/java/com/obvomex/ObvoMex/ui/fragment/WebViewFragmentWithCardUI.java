package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * The in-app page of a card that has internal content instead of a URL (an article, a comic):
 * ApplicationPager.openWebViewWithCard passes the whole card under "newsfeeditem", and the page
 * shows the card's HTML the way WebViewFragment shows internal content, titled with the card's
 * name.
 */
public class WebViewFragmentWithCardUI extends WebViewFragment {

    public static final String EXTRA_KEY_NEWS_FEED_ITEM = ConversionHelper.CONVERTED_TYPE_NEWSFEED_ITEM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getBundle(EXTRA_KEY_NEWS_FEED_ITEM) != null) {
            NewsFeedItem item = ConversionHelper.objectFromBundle(args.getBundle(EXTRA_KEY_NEWS_FEED_ITEM));
            if (item != null && item.getContent() != null) {
                args.putString(EXTRA_KEY_INTERNAL_CONTENT, item.getContent().getInternalContent());
                args.putString(EXTRA_KEY_PAGE_TITLE, item.getContent().getName());
            }
        }
        super.onCreate(savedInstanceState);
    }
}
