/*
 * Builds its three child views in code, stacked vertically, and fills them from a GroupItem in
 * setGroupItem. The picture and the description are hidden when their values are null.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * The head of a forum group's list of posts: the group's hero picture, title and description.
 */
public class DiscussionGroupDetailWidget extends LinearLayout {

    private final ImageView ivHero;
    private final TextView tvTitle;
    private final TextView tvDescription;

    public DiscussionGroupDetailWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 12dp turned into pixels: with density 2 this gives 24px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        ivHero = new ImageView(context);
        // adjustViewBounds with a wrap_content height lets the picture's height follow its aspect
        // ratio at full width.
        ivHero.setAdjustViewBounds(true);
        ivHero.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setPadding(padding, padding, padding, 0);
        tvDescription = new TextView(context);
        // Only half the padding on top keeps the description close to the title above it.
        tvDescription.setPadding(padding, padding / 2, padding, padding);
        addView(ivHero, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tvTitle);
        addView(tvDescription);
    }

    /**
     * group must not be null; each call overwrites everything shown by the previous one.
     */
    public void setGroupItem(GroupItem group) {
        // Only a null URL hides the picture; an empty string still shows it and is passed to
        // ImageHelper.
        ivHero.setVisibility(group.getHeroImageUrl() == null ? GONE : VISIBLE);
        if (group.getHeroImageUrl() != null) {
            ImageHelper.displayDefaultImage(group.getHeroImageUrl(), ivHero);
        }
        tvTitle.setText(group.getTitle());
        tvDescription.setText(group.getDescription());
        // Only null hides the description; an empty string leaves the view shown with its padding.
        tvDescription.setVisibility(group.getDescription() == null ? GONE : VISIBLE);
    }
}
