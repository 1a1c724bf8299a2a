package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * The inbox: one row per conversation, its latest message, under the other user's name and
 * picture; unread in bold. The avatar and the more button go to the sub-item listener.
 */
public class ConversationAdapter extends BaseListAdapter<DirectMessage> {

    /** Whether the tab was shown when the list was made (kept as the screen passed it). */
    private final boolean mVisibleToUser;

    public ConversationAdapter(Activity activity, boolean visibleToUser) {
        super(activity);
        mVisibleToUser = visibleToUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : View.inflate(mContext, R.layout.item_chat_list_row, null);
        DirectMessage message = getItem(position);
        User owner = message.getOwner();
        ImageView avatar = view.findViewById(R.id.user_avatar);
        ImageHelper.displayAvatarImage(owner.getPhotoThumbUrl(), avatar);
        ((TextView) view.findViewById(R.id.tv_name)).setText(owner.getDisplayName());
        TextView text = view.findViewById(R.id.message_text);
        text.setText(message.getText());
        boolean unread = !message.getHasRead();
        text.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        view.findViewById(R.id.unread_dot).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tvTime)).setText(message.getCreatedDate() == null ? ""
                : DateUtils.getRelativeTimeSpanString(message.getCreatedDate().getTime()));
        BaseMessageAdapter.bindSubItemClick(this, avatar, message, position);
        BaseMessageAdapter.bindSubItemClick(this, view.findViewById(R.id.message_more), message, position);
        return view;
    }

}
