/*
 * Spaces a RecyclerView list with a bottom offset on each row, converted from dp to pixels on
 * every call.
 */
package com.obvomex.ObvoMex.utils.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given size in dp below every row but the last.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpaceDp;

    public SpacesItemDecoration(int spaceDp) {
        mSpaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // This is dp times the screen density, rounded: 8 dp at density 2.75 gives 22 px.
        int space = Math.round(mSpaceDp * view.getResources().getDisplayMetrics().density);
        // The last row, at position itemCount - 1, keeps a zero bottom so the list ends flush.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }
}
