package com.obvomex.ObvoMex.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * A LinearLayoutManager for lists whose rows are added and removed while a layout is pending: an
 * inconsistency RecyclerView finds in a layout pass is logged instead of ending the app, and the
 * next pass lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
}
