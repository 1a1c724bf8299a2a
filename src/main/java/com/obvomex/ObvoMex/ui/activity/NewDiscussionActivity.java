package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.ui.fragment.forum.NewDiscussionFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The host of the forum-post editor (NewDiscussionFragment): a new post (REQUEST_CODE), or the
 * post passed as a Group bundle under GROUP edited (REQUEST_CODE_EDIT). The saved post comes back
 * under GROUP with RESULT_OK.
 */
public class NewDiscussionActivity extends BaseActivity implements NewDiscussionFragment.NewDiscussionDelegate {

    public static final String GROUP = "group";
    public static final int REQUEST_CODE = 7301;
    public static final int REQUEST_CODE_EDIT = 7302;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        setBottomNavigationVisibility(false);
        setDrawerCloseState();
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSegueBuilderTo(NewDiscussionFragment.class).withArgs(args).segueTo();
        }
    }

    @Override
    public void onRetriveNewGroup(Group group, boolean failed) {
        if (group != null && !failed) {
            setResult(RESULT_OK, new Intent().putExtra(GROUP, group.toBundle()));
        }
        finish();
    }
}
