package com.obvomex.ObvoMex.feeds;

import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.WAIT;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.laidOut;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.show;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.signIn;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.texts;
import static com.obvomex.ObvoMex.feeds.FeedsTestSupport.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.WebViewActivity;
import com.obvomex.ObvoMex.ui.fragment.MerchandiseCategoriesFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The in-app web page, the audio search and the merchandise categories. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedPagesTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    private static Intent webPage(String url) {
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_KEY_URL, url);
        args.putString(WebViewFragment.EXTRA_KEY_PAGE_TITLE, "Rules");
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("tag", WebViewFragment.class.getSimpleName())
                .putExtra(WebViewFragment.EXTRA_KEY_BUNDLE, args);
    }

    /** The web page screen loads the page it is given. */
    @Test
    public void webPageLoadsTheUrl() throws Exception {
        signIn("webreader", 0);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, webPage("https://example.com/rules")).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        StandInServer.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, WAIT);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://example.com/rules"));
    }

    /** The audio player's search lists the songs whose title has the query. */
    @Test
    public void audioSearchFindsTheSong() throws Exception {
        signIn("feedlistener", 0);
        Intent search = new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_SEARCH, "anthem");
        AdvanceAudioPlayerActivity activity = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, search).setup().get();

        waitForText(activity, "Season anthem");
        assertFalse(texts(laidOut(activity)).contains("This week in the community"));
    }

    /** The merchandise filter lists the server's categories. */
    @Test
    public void merchandiseCategoriesAreListed() throws Exception {
        signIn("shopper", 0);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, webPage("about:blank")).setup().get();
        show(activity, new MerchandiseCategoriesFragment());

        waitForText(activity, "Shirts");
        assertTrue(texts(laidOut(activity)).contains("Caps"));
    }
}
