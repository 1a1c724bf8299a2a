package com.obvomex.ObvoMex.ui;

import android.content.Context;

/**
 * A thin divider between the rows of a list, drawn with the theme's list divider; orientation as
 * LinearLayoutManager's (1: vertical).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
