package com.obvomex.ObvoMex.ui.fragment.browse_communities;

import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

/**
 * The user's communities as the left drawer's content, with an edit mode (reordering, leaving)
 * that closing the drawer cancels.
 */
public class MyCommunitiesFragment extends BaseFragment {

    private boolean editing;

    /** Leaves the edit mode without keeping its changes. */
    public void cancelEdit() {
        editing = false;
    }
}
