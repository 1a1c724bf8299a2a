/*
 * Shows the sizes from the merchandise_sizes array as rows and keeps the picked one as a position
 * in selected. A tap stores the row's position and redraws every row, so the old pick loses its
 * highlight and the new one gets the primary colour. getSelectedSize maps that position back to
 * its label.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The shirt sizes a subscription's merchandise comes in, in a row; one is picked at a time.
 */
public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.ViewHolder> {

    private final Context context;
    private final String[] sizes;
    /** The position of the picked size. */
    public int selected = -1;

    public SizeAdapter(Context context) {
        this.context = context;
        this.sizes = context.getResources().getStringArray(R.array.merchandise_sizes);
    }

    public String getSelectedSize() {
        // The starting -1, or a position past the array, gives null; with four sizes, selected 2
        // gives the third label.
        return selected >= 0 && selected < sizes.length ? sizes[selected] : null;
    }

    @Override
    public int getItemCount() {
        return sizes.length;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_size, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.size.setText(sizes[position]);
        boolean picked = position == selected;
        holder.size.setSelected(picked);
        holder.size.setTextColor(picked ? AppUtils.getObvomexPrimaryColorCms(context) : context.getResources().getColor(R.color.dark_grey));
        holder.size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = holder.getAdapterPosition();
                // A full redraw is needed because the previously picked row, wherever it is, must
                // be repainted as not picked.
                notifyDataSetChanged();
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView size;

        ViewHolder(View itemView) {
            super(itemView);
            size = itemView.findViewById(R.id.tvSize);
        }
    }
}
