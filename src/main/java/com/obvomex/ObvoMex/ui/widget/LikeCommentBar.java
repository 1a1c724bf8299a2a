/*
 * Builds a like icon and two count labels in code and fills them from a NewsFeedItem in
 * populateCardInfo. Taps are passed to the ParentBaseActivity set through setBaseParentActivity,
 * with this bar as the OnItemRefreshListener, and onItemRefresh fills the bar again from the item
 * it is given. Taps do nothing until both an activity and an item have been set.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;

/**
 * A card's likes and comments under its player: the like button with the count (a tap likes or
 * unlikes it), and the comment count, whose tap opens the card's discussion.
 */
public class LikeCommentBar extends LinearLayout implements OnItemRefreshListener {

    private final ImageView ivLike;
    private final TextView tvLikes;
    private final TextView tvComments;
    /**
     * Both stay null until setBaseParentActivity and populateCardInfo are called; the click
     * handlers check for that.
     */
    private ParentBaseActivity mActivity;
    private NewsFeedItem mItem;

    /**
     * The only constructor takes attributes, so the bar is made from XML layouts.
     */
    public LikeCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ivLike = new ImageView(context);
        ivLike.setImageResource(R.drawable.chat_like);
        ivLike.setContentDescription(context.getString(R.string.like));
        tvLikes = new TextView(context);
        tvComments = new TextView(context);
        // 8dp in pixels; with density 2 this is 16px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Twice the padding on the end separates the like count from the comment count.
        tvLikes.setPadding(padding, padding, padding * 2, padding);
        tvComments.setPadding(padding, padding, padding, padding);
        addView(ivLike);
        addView(tvLikes);
        addView(tvComments);
        ivLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null && mItem != null) {
                    // The bar goes to the activity as the listener, so the item passed back to
                    // onItemRefresh can update these counts.
                    mActivity.requestLike(mItem, LikeCommentBar.this);
                }
            }
        });
        tvComments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null && mItem != null) {
                    // Opens the card's discussion, passing false and null as they stand and this
                    // bar as the refresh listener.
                    mActivity.openDiscussion(mItem, false, null, LikeCommentBar.this);
                }
            }
        });
    }

    public void setBaseParentActivity(ParentBaseActivity activity) {
        mActivity = activity;
    }

    /** The card's counts and the user's like. */
    public void populateCardInfo(NewsFeedItem item) {
        mItem = item;
        // has_liked above 0 shows the icon fully opaque; 0 or less shows it at half opacity.
        ivLike.setAlpha(item.getHas_liked() > 0 ? 1f : 0.5f);
        // The count picks the plural form and is also the format argument: a count of 1 selects
        // the "one" form of R.plurals.likes.
        tvLikes.setText(getResources().getQuantityString(R.plurals.likes, item.getLikes_count(), String.valueOf(item.getLikes_count())));
        tvComments.setText(getResources().getQuantityString(R.plurals.comments, item.getTotalComments(), String.valueOf(item.getTotalComments())));
    }

    /** The bar's colour ("#RRGGBB"); none keeps the layout's. */
    public void setBackground(String color) {
        // Null or empty keeps the current background. Color.parseColor throws
        // IllegalArgumentException on text it cannot read.
        if (!TextUtils.isEmpty(color)) {
            setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Called back with a fresh item, this redraws both counts and the like state.
     */
    @Override
    public void onItemRefresh(NewsFeedItem item) {
        populateCardInfo(item);
    }
}
