/*
 * Lists schedule maps in a RecyclerView, one row per MapModel showing its title and an image
 * loaded by Glide. Rows come from an internal list that addAll only extends. A row tap reports the
 * map and its position to a listener, which may be set at any time.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel;

import java.util.ArrayList;
import java.util.List;

/** The maps of a schedule: title and image per row; a tap on the row goes to the listener. */
public class MapContentAdapter extends RecyclerView.Adapter<MapContentAdapter.Holder> {

    private final Context context;
    /**
     * The adapter's own list: items from callers' lists are copied in, so later changes to those
     * lists do not reach the rows.
     */
    private final List<MapModel> maps = new ArrayList<>();
    private OnSubItemClickListener<MapModel> listener;

    public MapContentAdapter(Context context) {
        this.context = context;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<MapModel> listener) {
        this.listener = listener;
    }

    public void addAll(List<MapModel> items) {
        // Appends to the existing rows. A null list adds nothing, but the whole list is still
        // redrawn.
        if (items != null) maps.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_map_content, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MapModel map = maps.get(position);
        holder.title.setText(map.getTitle());
        Glide.with(context).load(map.getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return maps.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_map_title);
            image = view.findViewById(R.id.iv_map);
            view.setOnClickListener(v -> {
                // The position is read at tap time, not bind time, so it follows moved rows;
                // NO_POSITION, as while a row is being removed, drops the tap. The listener is
                // also read at tap time, so one set after binding still gets taps.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) listener.onClick(v, maps.get(position), position);
            });
        }
    }
}
