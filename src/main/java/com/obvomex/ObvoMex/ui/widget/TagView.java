/*
 * addTags builds one outlined, rounded TextView per GroupItem in a single horizontal row, in the
 * app's primary colour from AppUtils. A tap on a tag sends that group and its index in the list to
 * the OnTagClickListener. The row is rebuilt from scratch on each call.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

/**
 * The groups a post belongs to, as a row of tags; a tap on a tag goes to the listener.
 */
public class TagView extends LinearLayout {

    /**
     * position is the group's index in the list last passed to addTags.
     */
    public interface OnTagClickListener {
        void onTagClick(GroupItem item, int position);
    }

    /**
     * May be null; taps are then ignored.
     */
    private OnTagClickListener mListener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows one tag per group, in place of the tags shown before.
     */
    public void addTags(List<GroupItem> items) {
        // Clearing first makes each call replace the old tags. A null list leaves the row empty.
        removeAllViews();
        if (items == null) return;
        float density = getResources().getDisplayMetrics().density;
        // One colour is read per call and used for both the text and the outline.
        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        for (int i = 0; i < items.size(); i++) {
            final GroupItem item = items.get(i);
            // Final copies let each tag's lambda keep its own group and index for this pass of the
            // loop.
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(item.getTitle());
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tag.setTextColor(color);
            GradientDrawable outline = new GradientDrawable();
            outline.setColor(Color.TRANSPARENT);
            // The outline is at least 1px: density 0.75 rounds to 1, and density 3 gives 3px.
            outline.setStroke(Math.max(1, Math.round(density)), color);
            // Corners of 12dp: with density 2 this is 24px.
            outline.setCornerRadius(12 * density);
            tag.setBackground(outline);
            // 8dp across and 3dp up and down: with density 2 this is 16px and 6px.
            int h = Math.round(8 * density);
            int v = Math.round(3 * density);
            tag.setPadding(h, v, h, v);
            tag.setOnClickListener((View view) -> {
                // The listener is read at tap time, so one set after addTags still gets the taps.
                if (mListener != null) mListener.onTagClick(item, position);
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // An end margin instead of a right margin keeps the gap on the correct side in
            // right-to-left layouts. The last tag gets it too.
            params.setMarginEnd(Math.round(6 * density));
            addView(tag, params);
        }
    }
}
