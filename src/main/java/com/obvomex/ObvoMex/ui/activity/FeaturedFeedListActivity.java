package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedListFragment;

/**
 * The featured feeds (topics) as a screen of their own: the list the left drawer shows
 * elsewhere. Topic screens opened from here name it as where they came from.
 */
public class FeaturedFeedListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomNavigationVisibility(false);
        if (savedInstanceState == null) {
            getSegueBuilderTo(FeaturedFeedListFragment.class)
                    .withArgs(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle())
                    .segueTo();
        }
    }
}
