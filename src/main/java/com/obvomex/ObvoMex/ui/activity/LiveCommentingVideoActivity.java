package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoPlayFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * A video card with live commenting: its video in a LiveCommentingVideoPlayFragment above its
 * discussion, where the user comments. The intent holds the discussion's arguments
 * (ParentBaseActivity.openDiscussion: "newsfeeditem", "status", the group under "group_key").
 */
public class LiveCommentingVideoActivity extends DiscussionActivity {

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
