/*
 * Lists the user's interactions from the local store, through a loader tied to RestContext's
 * interaction broadcasts. fetchData asks the server for page 1. The adapter writes each row as
 * who, what and when, with a dot for unread entries. A tap marks the entry read, locally and on
 * the server. If the entry has a group, it then loads that group and opens its discussion.
 * Subclasses narrow the list through isCoinsOnly and can replace the fetch.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.core.BaseListFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.List;

/**
 * My Activity's notifications: what others did with the user's posts and messages (likes,
 * comments, replies, follows) and what the user earned, newest first, from the local store (the
 * server's pages are kept there). A tap marks it read and opens the discussion it is about.
 */
public class NotificationsFragment extends BaseListFragment<Interaction> {

    /** Only the coins earned (CoinNotificationFragment). */
    protected boolean isCoinsOnly() {
        // Passed to the loader in onCreateLoader, so overriding it changes which interactions are
        // read from the store.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set once the activity exists, since it is built with the activity as its
        // context.
        setAdapter(new InteractionAdapter(getActivity()));
    }

    @Override
    protected void fetchData() {
        // Only page 1 is requested here. The list itself is filled by the loader from the local
        // store.
        startRefreshing();
        RestContext.getInteractions(1);
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.text_no_notifications);
    }

    @Override
    public Loader<List<Interaction>> onCreateLoader(int id, Bundle args) {
        // A new loader is made for each create, carrying this fragment's coins-only choice.
        return new InteractionsLoader(getActivity(), isCoinsOnly());
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Interaction interaction = (Interaction) parent.getItemAtPosition(position);
        // An entry is marked read only once. The local flag, the server call and the redraw hide
        // its dot without reloading.
        if (!interaction.getHasRead()) {
            interaction.setHasRead(true);
            RestContext.readMyActivityNotification(interaction.getObjectId());
            getListAdapter().notifyDataSetChanged();
        }
        // Entries with no group only get marked read, and nothing opens.
        if (interaction.getGroupId() == null || interaction.getGroupId().isEmpty()) {
            return;
        }
        // The group is fetched first, because the discussion screen opens from a Group.
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getGroupAsync(interaction.getGroupId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                // The dialog is dismissed before the alive check, so it closes even when the
                // fragment is gone.
                if (!isAlive()) {
                    return;
                }
                if (response.isSuccess()) {
                    // A successful response is the Group itself, so it is cast directly.
                    ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), (Group) response);
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * Reads the interactions off the main thread, filtered by coinsOnly.
     */
    private static class InteractionsLoader extends BaseLoader<Interaction> {
        private final boolean coinsOnly;

        InteractionsLoader(Context context, boolean coinsOnly) {
            super(context);
            this.coinsOnly = coinsOnly;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            // Ties the loader to the full-list and single-added interaction broadcasts.
            return new BaseObserver<>(this, RestContext.ACTION_INTERACTIONS, RestContext.ACTION_INTERACTION_ADDED);
        }

        @Override
        public List<Interaction> loadInBackground() {
            // The filter is passed straight to the store query.
            return AppDelegate.getDataContext().getInteractions(coinsOnly);
        }
    }

    /** One line per entry: who did what, and when; unread ones marked. */
    private static class InteractionAdapter extends BaseListAdapter<Interaction> {

        InteractionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse the chat list layout and recycle convertView.
            View view = convertView != null ? convertView : View.inflate(mContext, R.layout.item_chat_list_row, null);
            Interaction interaction = getItem(position);
            String who = AppUtils.getUserDisplayName(interaction.getCreatedByUsername(),
                    interaction.getCreatedByFirstName(), interaction.getCreatedByLastName());
            ImageHelper.displayAvatarImage(interaction.getCreatedByThumbImg(), (android.widget.ImageView) view.findViewById(R.id.user_avatar));
            ((TextView) view.findViewById(R.id.tv_name)).setText(who);
            ((TextView) view.findViewById(R.id.message_text)).setText(describe(interaction));
            ((TextView) view.findViewById(R.id.tvTime)).setText(interaction.getCreateDate() == null ? ""
                    : DateUtils.getRelativeTimeSpanString(interaction.getCreateDate().getTime()));
            // Read entries keep the dot's space (INVISIBLE), so names and text stay aligned
            // between read and unread rows.
            view.findViewById(R.id.unread_dot).setVisibility(interaction.getHasRead() ? View.INVISIBLE : View.VISIBLE);
            // The chat row's extra control has no use here.
            view.findViewById(R.id.message_more).setVisibility(View.GONE);
            return view;
        }

        /**
         * Picks the sentence by type code. Unknown types fall back to the entry's own text, or ""
         * when there is none.
         */
        private String describe(Interaction interaction) {
            // A null group name becomes "", so the format strings never show "null".
            String group = interaction.getGroupName() == null ? "" : interaction.getGroupName();
            switch (InteractionType.fromCode(interaction.getType())) {
                case LIKE:
                    return mContext.getString(R.string.interaction_like, group);
                case COMMENT:
                    return mContext.getString(R.string.interaction_comment, group);
                case REPLY:
                    return mContext.getString(R.string.interaction_reply, group);
                case FOLLOW:
                    return mContext.getString(R.string.interaction_follow);
                case REWARD:
                    // A reward shows the amount earned as a number without currency.
                    return mContext.getString(R.string.interaction_reward, AppUtils.formatPriceWithOutCurrency((float) interaction.getQuantity()));
                default:
                    return interaction.getText() != null ? interaction.getText() : "";
            }
        }
    }
}
