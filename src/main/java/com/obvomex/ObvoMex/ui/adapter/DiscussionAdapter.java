package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;

import java.util.List;

/**
 * The forum's posts (Group) and the ad cards between them, as card rows in a ListView: on the
 * forum's list, or on a profile (the posts of that user).
 */
public class DiscussionAdapter extends BaseListAdapter<Response> {

    private final boolean isProfile;
    private FeaturedFeeds themeObject;
    private ListView mListView;
    private GuestUser user;
    private TagView.OnTagClickListener onTagClickListener;

    public DiscussionAdapter(Activity activity) {
        this(activity, false);
    }

    public DiscussionAdapter(Activity activity, boolean isProfile) {
        super(activity);
        this.isProfile = isProfile;
    }

    /** Told when a post's group tag is tapped. */
    public void setOnTagClickListener(TagView.OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setThemeObject(FeaturedFeeds themeObject) {
        this.themeObject = themeObject;
    }

    public void setmListView(ListView listView) {
        this.mListView = listView;
    }

    /** The profile's user, whose posts these are. */
    public void setUser(GuestUser user) {
        this.user = user;
    }

    /** The post (or card) with this id, or null. */
    public Response getItem(String id) {
        for (Response item : getAllItems()) {
            String itemId = item instanceof Group ? ((Group) item).getId()
                    : item instanceof NewsFeedItem ? ((NewsFeedItem) item).getId() : null;
            if (itemId != null && itemId.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Puts the post in place of the row with its id. */
    public void updateItem(Group group) {
        List<Response> items = getAllItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Group && ((Group) items.get(i)).getId().equals(group.getId())) {
                items.set(i, group);
            }
        }
        notifyDataSetChanged();
    }

    /** Takes the like and comment counts changed on other screens (LikeAndCommentTracker). */
    public void updateLikeAndComment() {
        for (Response item : getAllItems()) {
            if (!(item instanceof Group)) {
                continue;
            }
            Group group = (Group) item;
            LikeAndCommentTracker.LikeAndComments changed = LikeAndCommentTracker.getInstance().getItem(group.getId());
            if (changed != null) {
                group.setLikes_count(changed.likes);
                group.setMessages_count(changed.comments);
                group.setLikedBy(changed.hasLiked == 1 || changed.isLikedByMainUser);
                group.setIs_favorite(changed.isFavorite);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feed_card, parent, false);
            convertView.setTag(new FeedCardViews(convertView));
        }
        FeedCardViews card = (FeedCardViews) convertView.getTag();
        Response item = getItem(position);
        card.bind(item, position, onTagClickListener);
        if (isProfile && item instanceof Group && ((Group) item).getCreatedBy() == null && user != null) {
            card.tvUserName.setText(user.getDisplayName());
            card.tvUserName.setVisibility(View.VISIBLE);
        }
        // on the forum's list a post also has its share and membership menu
        convertView.findViewById(R.id.message_more).setVisibility(item instanceof Group && !isProfile ? View.VISIBLE : View.GONE);
        card.setListeners(item, position, getOnSubItemClickListener(), getmOnSubItemLongClickListener());
        if (item instanceof Group && mListView != null) {
            // a tap on the post itself is the list's item click (its discussion opens)
            final int listPosition = position + mListView.getHeaderViewsCount();
            View.OnClickListener open = v -> mListView.performItemClick(v, listPosition, getItemId(position));
            card.root.setOnClickListener(open);
            card.tvTitle.setOnClickListener(open);
        }
        if (themeObject != null && !TextUtils.isEmpty(themeObject.getCard_bg_color())) {
            try {
                card.root.setBackgroundColor(Color.parseColor(themeObject.getCard_bg_color()));
            } catch (IllegalArgumentException ignored) {
                // a colour the server wrote wrongly leaves the default one
            }
        }
        return convertView;
    }
}
