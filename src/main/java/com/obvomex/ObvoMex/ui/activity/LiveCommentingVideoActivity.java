package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoPlayFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * Full-screen player of a video card with live commenting ("newsfeeditem" extra): it shows the
 * card's video in a LiveCommentingVideoPlayFragment.
 */
public class LiveCommentingVideoActivity extends ParentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_commenting_video);
        ActionBarUtils.hide(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LiveCommentingVideoPlayFragment())
                    .commit();
        }
    }
}
