/*
 * Builds on the base message adapter's merge by id and sort, supplying object ids and a
 * creation-time order. Messages sent from this device get a random local id, kept in mLocalIds
 * with any picture in mLocalImages, until addOrUpdateRemoteItem swaps in the server's copy and
 * drops both. getView lays each row out for its sender and prefers a local picture over the
 * message's photo URL.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The messages of one conversation, oldest first: the signed-in user's own on the right, the
 * other user's on the left, each with its picture and time. A message being sent shows at once
 * under a local id until the server's copy replaces it.
 */
public class DirectMessageAdapter extends BaseMessageAdapter<DirectMessage> {

    private final User mConversation;
    private final User mLocalUser;
    /**
     * Pictures of messages still being sent, by local id, shown until the server's copy arrives.
     */
    private final Map<String, Bitmap> mLocalImages = new HashMap<>();
    /**
     * Local ids still waiting for the server; getLastSyncedId skips them.
     */
    private final Set<String> mLocalIds = new HashSet<>();
    private String avtarSelfUser;
    private String avtarOtherUser;

    public DirectMessageAdapter(Activity activity, User conversation, User localUser) {
        super(activity);
        mConversation = conversation;
        mLocalUser = localUser;
        avtarOtherUser = conversation.getPhotoThumbUrl();
        // With a null local user there is no own avatar, and no message is laid out as one's own.
        avtarSelfUser = localUser != null ? localUser.getPhotoThumbUrl() : null;
    }

    @Override
    protected String getObjectId(DirectMessage item) {
        return item.getObjectId();
    }

    @Override
    protected Comparator<DirectMessage> getOrder() {
        return new Comparator<DirectMessage>() {
            @Override
            public int compare(DirectMessage a, DirectMessage b) {
                // A message with no date counts as the newest, so it sorts last: one dated 1000 ms
                // and one undated order as 1000 before Long.MAX_VALUE.
                long ta = a.getCreatedDate() == null ? Long.MAX_VALUE : a.getCreatedDate().getTime();
                long tb = b.getCreatedDate() == null ? Long.MAX_VALUE : b.getCreatedDate().getTime();
                return Long.compare(ta, tb);
            }
        };
    }

    /** Shows the message being sent and returns the local id it goes under. */
    public String addLocalMessage(String text, Bitmap bitmap) {
        DirectMessage message = new DirectMessage();
        // A fresh random id keeps the message from replacing another one in the merge by object
        // id.
        String localId = UUID.randomUUID().toString();
        message.setObjectId(localId);
        mLocalIds.add(localId);
        message.setText(text);
        // Dated now, which in the oldest-first order puts it after earlier-dated messages.
        message.setCreatedDate(new Date());
        message.setHasRead(true);
        // The conversation's id is the other user's object id, which addOrUpdateRemoteItem also
        // compares against.
        message.setConversationId(mConversation.getObjectId());
        message.setRecipientId(mConversation.getObjectId());
        message.setRecipientUsername(mConversation.getUsername());
        if (mLocalUser != null) {
            message.setCreatedById(mLocalUser.getObjectId());
            message.setCreatedByUsername(mLocalUser.getUsername());
        }
        if (bitmap != null) {
            mLocalImages.put(localId, bitmap);
        }
        addOrUpdateItem(message);
        return localId;
    }

    /**
     * The server's copy of a message: it takes the place of the local one it was sent as, or is
     * added. A message of another conversation is not this list's.
     */
    public void addOrUpdateRemoteItem(DirectMessage message, String localId) {
        // Only messages whose conversation id is the other user's object id belong here; a null
        // message is dropped.
        if (message == null || !mConversation.getObjectId().equals(message.getConversationId())) {
            return;
        }
        if (localId != null) {
            // An explicit iterator allows removal while walking the list; every row with the local
            // id is removed.
            for (java.util.Iterator<DirectMessage> it = getAllItems().iterator(); it.hasNext(); ) {
                if (localId.equals(it.next().getObjectId())) {
                    it.remove();
                }
            }
            mLocalImages.remove(localId);
            mLocalIds.remove(localId);
        }
        // Merged by object id and sorted again, so a repeated server copy replaces rather than
        // duplicates.
        addOrUpdateItem(message);
    }

    /** The oldest message the server has sent, the point to ask for earlier ones from. */
    public String getLastSyncedId() {
        for (DirectMessage message : getAllItems()) {
            // The list is sorted oldest first, so the first entry that is neither local nor
            // without a creator is the oldest synced one; the method returns null when there is
            // none.
            if (!mLocalIds.contains(message.getObjectId()) && message.getCreatedById() != null) {
                return message.getObjectId();
            }
        }
        return null;
    }

    public void setAvtar_self_user(String url) {
        avtarSelfUser = url;
        notifyDataSetChanged();
    }

    public void setAvtar_other_user(String url) {
        avtarOtherUser = url;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_direct_message, parent, false);
        DirectMessage message = getItem(position);
        // Without a local user or its id, no message counts as one's own.
        boolean mine = mLocalUser != null && mLocalUser.getObjectId() != null
                && mLocalUser.getObjectId().equals(message.getCreatedById());

        LinearLayout row = (LinearLayout) view;
        row.setGravity(mine ? Gravity.END : Gravity.START);
        ImageView avatar = view.findViewById(R.id.user_avatar);
        View bubble = view.findViewById(R.id.message_bubble);
        // the avatar stands outside the bubble: before it for the other user, after it for oneself
        row.removeView(avatar);
        row.addView(avatar, mine ? 1 : 0);
        bubble.setBackgroundResource(mine ? R.drawable.bg_sent_message : R.drawable.bg_received_message);
        ImageHelper.displayAvatarImage(mine ? avtarSelfUser : avtarOtherUser, avatar);

        TextView text = view.findViewById(R.id.message_text);
        text.setText(message.getText());
        text.setVisibility(message.getText() == null || message.getText().isEmpty() ? View.GONE : View.VISIBLE);
        text.setTextColor(view.getResources().getColor(mine ? R.color.sent_message_color : R.color.received_message_color));

        ImageView attachment = view.findViewById(R.id.attachment);
        // The local picture is checked first because addLocalMessage sets no photo URL, so a
        // message still being sent has only the bitmap.
        Bitmap local = mLocalImages.get(message.getObjectId());
        if (local != null) {
            attachment.setVisibility(View.VISIBLE);
            attachment.setImageBitmap(local);
        } else if (message.getPhotoUrl() != null) {
            attachment.setVisibility(View.VISIBLE);
            ImageHelper.displayPhotoImage(message.getPhotoUrl(), attachment);
        } else {
            attachment.setVisibility(View.GONE);
        }

        TextView time = view.findViewById(R.id.tvTime);
        time.setText(message.getCreatedDate() == null ? "" : DateUtils.getRelativeTimeSpanString(message.getCreatedDate().getTime()));

        // Taps on the attachment and the avatar go to the sub-item listener with this message and
        // position.
        bindClick(attachment, message, position);
        bindClick(avatar, message, position);
        return view;
    }
}
