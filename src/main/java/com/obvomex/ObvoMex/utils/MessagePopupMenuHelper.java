/*
 * Builds and shows the popup menu for one chat message, choosing which entries appear from who the
 * signed-in user is. The user's id is compared with the message's author and the group's creator.
 * Each chosen entry becomes a broadcast the chat screen listens for. All work runs when the menu
 * is opened or clicked, and only the activity given to the constructor is kept.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;

/**
 * The menu of one message of a group chat. Its author may edit or delete it; anyone else may
 * report it or ignore its author, and the group's creator may also delete it and remove the author
 * from the group. Each choice is broadcast to the chat screen (with the message's bundle under
 * "message"); a report goes to the server at once.
 */
public class MessagePopupMenuHelper {

    /**
     * Action strings of the broadcasts sent from the menu; a receiver must register for these same
     * strings to hear the choices.
     */
    public static final String ACTION_EDIT_MESSAGE = "com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE";
    public static final String ACTION_DELETE_MESSAGE = "com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE";
    public static final String ACTION_REMOVE_USER_FROM_DISCUSSION = "com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION";
    public static final String ACTION_BLOCK_USER_FROM_DISCUSSION = "com.obvomex.ObvoMex.intent.action.BLOCK_USER_FROM_DISCUSSION";

    /**
     * Used both as the context for the popup and as the sender of every broadcast.
     */
    private final ParentBaseActivity mActivity;

    public MessagePopupMenuHelper(ParentBaseActivity activity) {
        mActivity = activity;
    }

    public void showPopupMenu(View anchor, UserDiscussionGroup group, final DiscussionMessage message,
                              NewsFeedItem newsFeedItem, View listView) {
        // With no signed-in user, me stays null, so mine and groupOwner are both false and only
        // report and ignore are shown.
        MainUser user = AppDelegate.getUserManager().getUser();
        String me = user == null ? null : user.getId();
        boolean mine = me != null && me.equals(message.getCreatedById());
        // A null group counts as not owned, so the entries meant for the creator stay hidden.
        boolean groupOwner = me != null && group != null && me.equals(group.getCreatedById());

        PopupMenu popup = new PopupMenu(mActivity, anchor);
        popup.inflate(R.menu.message_popupmenu);
        Menu menu = popup.getMenu();
        // For example, a group creator opening someone else's message sees delete, report, ignore
        // and remove, but not edit; the author of a message sees only edit and delete.
        menu.findItem(R.id.menu_edit).setVisible(mine);
        menu.findItem(R.id.menu_delete).setVisible(mine || groupOwner);
        menu.findItem(R.id.menu_report).setVisible(!mine);
        menu.findItem(R.id.menu_ignore_user).setVisible(!mine);
        menu.findItem(R.id.menu_remove_user).setVisible(!mine && groupOwner);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_edit) {
                    announce(ACTION_EDIT_MESSAGE, message);
                } else if (id == R.id.menu_delete) {
                    announce(ACTION_DELETE_MESSAGE, message);
                } else if (id == R.id.menu_report) {
                    // The report is sent to the server first, and then a broadcast with no extras
                    // tells screens that a message was reported.
                    RestContext.reportMessage(message.getObjectId());
                    mActivity.sendBroadcast(new Intent(RestContext.ACTION_DISCUSSION_MESSAGE_REPORTED));
                } else if (id == R.id.menu_ignore_user) {
                    announce(ACTION_REMOVE_USER_FROM_DISCUSSION, message);
                } else if (id == R.id.menu_remove_user) {
                    announce(ACTION_BLOCK_USER_FROM_DISCUSSION, message);
                } else {
                    // False leaves an unknown entry unhandled so the click can go on to other
                    // handlers; every known entry returns true below to mark the click as used.
                    return false;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The message is sent as a bundle, so receivers rebuild it from the extra rather than sharing
     * this object.
     */
    private void announce(String action, DiscussionMessage message) {
        mActivity.sendBroadcast(new Intent(action).putExtra(RestContext.KEY_MESSAGE, message.toBundle()));
    }
}
