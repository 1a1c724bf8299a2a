package com.obvomex.ObvoMex.utils.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Half the given gap (in dp) on both sides of every item, so neighbours stand the whole gap apart.
 */
public class SpacesItemDecorationLeftRight extends RecyclerView.ItemDecoration {

    private final int mSpaceDp;

    public SpacesItemDecorationLeftRight(int spaceDp) {
        mSpaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int half = Math.round(mSpaceDp * view.getResources().getDisplayMetrics().density / 2f);
        outRect.left = half;
        outRect.right = half;
    }
}
