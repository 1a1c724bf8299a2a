/*
 * Serves one group's options menu for a host activity. onCreateOptionMenu inflates it, updateMenu
 * shows Join or Leave from the membership flag the caller passes, and removeMenu strips all three
 * actions. onItemSelected turns a tap into RestContext calls keyed by the group's object id. The
 * activity and group are fixed at construction, and no action runs when the group is null.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;

/**
 * The options menu of a group's chat: join or leave the group (as the user is in it or not) and
 * report it.
 */
public class DiscussionMenuHelper {

    /** A host that hands out the group's invite code. */
    public interface DiscussionInviteCodeListener {
    }

    private final ParentBaseActivity mActivity;
    private final UserDiscussionGroup mGroup;
    private DiscussionInviteCodeListener mInviteCodeListener;

    public DiscussionMenuHelper(ParentBaseActivity activity, UserDiscussionGroup group) {
        mActivity = activity;
        mGroup = group;
    }

    public void setDiscussionInviteCodeListener(DiscussionInviteCodeListener listener) {
        mInviteCodeListener = listener;
    }

    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.discussion_menu, menu);
    }

    public void updateMenu(Menu menu, boolean isInGroup) {
        // The guard covers a menu not yet inflated or already emptied by removeMenu. Join and
        // Leave are always set to opposite visibility.
        if (menu.findItem(R.id.menu_join) != null) {
            menu.findItem(R.id.menu_join).setVisible(!isInGroup);
            menu.findItem(R.id.menu_leave).setVisible(isInGroup);
        }
    }

    /**
     * Removing an id that is not in the menu does nothing, so calling this twice is harmless.
     */
    public void removeMenu(Menu menu) {
        menu.removeItem(R.id.menu_join);
        menu.removeItem(R.id.menu_leave);
        menu.removeItem(R.id.menu_report);
    }

    public void onItemSelected(int itemId) {
        if (mGroup == null) {
            return;
        }
        if (itemId == R.id.menu_join) {
            // After joining, the user's discussion list is requested again so that it includes the
            // group.
            RestContext.addUserGroup(mGroup.getObjectId());
            RestContext.getUserDiscussions(false);
        } else if (itemId == R.id.menu_leave) {
            RestContext.removeUserGroup(mGroup.getObjectId());
            // Besides the server call, the locally stored discussion for this object id is
            // cleared.
            AppDelegate.getDataContext().clearUserDiscussionbyObjectID(mGroup.getObjectId());
        } else if (itemId == R.id.menu_report) {
            RestContext.reportGroup(mGroup.getObjectId());
            // The broadcast lets other registered screens react to the report.
            mActivity.sendBroadcast(new Intent(RestContext.ACTION_GROUP_REPORTED));
        }
    }
}
