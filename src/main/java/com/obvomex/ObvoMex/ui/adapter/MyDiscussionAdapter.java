package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * The user's discussions: one row per group with its name, its creator's picture, its message
 * count and when it was last active; a group with a message not yet read in bold. The avatar and
 * the more button go to the sub-item listener.
 */
public class MyDiscussionAdapter extends BaseListAdapter<UserDiscussionGroup> {

    public MyDiscussionAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : View.inflate(mContext, R.layout.item_chat_list_row, null);
        UserDiscussionGroup group = getItem(position);
        ImageView avatar = view.findViewById(R.id.user_avatar);
        ImageHelper.displayAvatarImage(group.getImgUrl() != null ? group.getImgUrl() : group.getCreatedByThumb(), avatar);
        TextView name = view.findViewById(R.id.tv_name);
        name.setText(group.getName());
        boolean unread = !group.isLastMessageHasRead();
        name.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        view.findViewById(R.id.unread_dot).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        ((TextView) view.findViewById(R.id.message_text)).setText(mContext.getResources()
                .getQuantityString(R.plurals.discussion_messages_count, group.getMessagesCount(), group.getMessagesCount()));
        String last = group.getLastUpdateTime();
        ((TextView) view.findViewById(R.id.tvTime)).setText(last == null || !android.text.TextUtils.isDigitsOnly(last) ? ""
                : DateUtils.getRelativeTimeSpanString(Long.parseLong(last)));
        BaseMessageAdapter.bindSubItemClick(this, avatar, group, position);
        BaseMessageAdapter.bindSubItemClick(this, view.findViewById(R.id.message_more), group, position);
        return view;
    }
}
