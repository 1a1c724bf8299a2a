package com.obvomex.ObvoMex.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Colours the placeholder of a loading list (the skeleton layouts put in the loader): its parts
 * are marked by tag, "skeleton_divider" between cards, "skeleton_row" for the card bodies, and in
 * the merchandise grid "skeleton_grid_card" and "skeleton_grid_picture".
 */
public final class SkeletonColorSetup {

    private SkeletonColorSetup() {
    }

    private static void colourTagged(View view, String tag, int color) {
        if (view == null) {
            return;
        }
        if (tag.equals(view.getTag())) {
            view.setBackgroundColor(color);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                colourTagged(group.getChildAt(i), tag, color);
            }
        }
    }

    public static void setDividerSkeleton(int color, View skeleton) {
        colourTagged(skeleton, "skeleton_divider", color);
    }

    public static void setDividerRowsColor(int color, View skeleton) {
        colourTagged(skeleton, "skeleton_row", color);
    }

    public static void setGridCardSkeleton(int color, View skeleton) {
        colourTagged(skeleton, "skeleton_grid_card", color);
    }

    public static void manageGridCardPictureSkeleton(int color, View skeleton) {
        colourTagged(skeleton, "skeleton_grid_picture", color);
    }
}
