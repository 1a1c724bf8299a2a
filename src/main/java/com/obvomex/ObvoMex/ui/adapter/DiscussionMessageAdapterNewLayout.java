/*
 * Reuses DiscussionMessageAdapter's message list for the new-layout chat screen by overriding four
 * hooks. Message order, changes to the unapproved list and the end of a chat are handed to the
 * fragment, and rows use their own layout.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithNewLayout;

/**
 * The discussion's messages as DiscussionMessageAdapter shows them, in the new layout's rows and
 * for the new layout's screen (article details above the messages).
 */
public class DiscussionMessageAdapterNewLayout extends DiscussionMessageAdapter {

    private final DiscussionChatFragmentwithNewLayout mFragment;

    public DiscussionMessageAdapterNewLayout(Activity activity, UserDiscussionGroup group, DiscussionChatFragmentwithNewLayout fragment,
                                             boolean fixedCount, int fixedCountSize, View loaderHeader, AbsListView listView) {
        // The base class receives null in its third place. The fragment is kept here instead and
        // is reached only through the overridden hooks.
        super(activity, group, null, fixedCount, fixedCountSize, loaderHeader, listView);
        mFragment = fragment;
    }

    @Override
    protected String getMessageOrderType() {
        return mFragment.getMessageOrderType();
    }

    @Override
    protected void onUnApprovedListChanged() {
        mFragment.updateUnapprovedLay();
    }

    @Override
    protected void onChatEnded(boolean endedByMe, String message) {
        // If the user ended the chat, the success dialog is shown; if the other side ended it, the
        // end-chat dialog is shown. Each dialog gets the given message.
        if (endedByMe) {
            mFragment.showSuccessEndDialog(message);
        } else {
            mFragment.showEndChatDialog(message);
        }
    }

    @Override
    protected int getRowLayout() {
        return R.layout.item_discussion_message_new;
    }
}
