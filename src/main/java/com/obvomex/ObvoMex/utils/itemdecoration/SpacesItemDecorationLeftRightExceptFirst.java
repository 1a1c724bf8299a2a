/*
 * Spaces the items of a RecyclerView with half the gap on each side and the whole gap below,
 * leaving the item at position 0 with no offsets.
 */
package com.obvomex.ObvoMex.utils.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Like SpacesItemDecorationLeftRight, but the first item (a full-width header row) gets no gap.
 */
public class SpacesItemDecorationLeftRightExceptFirst extends RecyclerView.ItemDecoration {

    private final int mSpaceDp;

    public SpacesItemDecorationLeftRightExceptFirst(int spaceDp) {
        mSpaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            // All four sides are zeroed, not only skipped, so this item gets no gap at all.
            outRect.set(0, 0, 0, 0);
            return;
        }
        // For example, 10 dp at density 2 gives 10 px left and right and 20 px below.
        int half = Math.round(mSpaceDp * view.getResources().getDisplayMetrics().density / 2f);
        outRect.left = half;
        outRect.right = half;
        outRect.bottom = half * 2;
    }
}
