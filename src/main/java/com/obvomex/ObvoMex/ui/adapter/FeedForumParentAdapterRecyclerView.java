package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the card lists drawn in a RecyclerView (the main feed): the holder of a card row.
 */
public abstract class FeedForumParentAdapterRecyclerView<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Activity activity;

    protected FeedForumParentAdapterRecyclerView(Activity activity) {
        this.activity = activity;
    }

    /** The views of one card row. */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        final FeedCardViews card;
        public final Button btnBuy;

        public BaseViewHolder(View itemView) {
            super(itemView);
            card = new FeedCardViews(itemView);
            btnBuy = card.btnBuy;
        }
    }
}
