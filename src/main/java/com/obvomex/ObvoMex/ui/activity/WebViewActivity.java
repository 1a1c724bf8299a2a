package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragmentWithCardUI;

/**
 * The in-app web page: a WebViewFragment (a URL, markdown or a card's internal content), or a
 * WebViewFragmentWithCardUI for a whole card, as the extra "tag" names it, with its arguments in
 * "extra_bundle" (the extras BaseActivity.onNewIntent reads again for a card page).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        setBottomNavigationVisibility(false);
        setDrawerCloseState();
        if (savedInstanceState == null) {
            String tag = getIntent().getStringExtra("tag");
            Bundle args = getIntent().getBundleExtra(WebViewFragment.EXTRA_KEY_BUNDLE);
            if (WebViewFragmentWithCardUI.class.getSimpleName().equals(tag)) {
                getSegueBuilderTo(WebViewFragmentWithCardUI.class).withTag(tag).withArgs(args).segueTo();
            } else {
                getSegueBuilderTo(WebViewFragment.class).withTag(tag).withArgs(args == null ? new Bundle() : args).segueTo();
            }
        }
    }
}
