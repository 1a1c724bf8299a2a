/*
 * Lists a session's presenters in a RecyclerView, each row showing one PresenterModel's name,
 * designation and a photo loaded by Glide. Presenters are appended through addAll into the
 * adapter's own list. A tap on a row hands that presenter and its position to an optional
 * listener.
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
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PresenterModel;

import java.util.ArrayList;
import java.util.List;

/** The presenters of a session: photo, name and designation; a tap on the row goes to the listener. */
public class PresentersAdapter extends RecyclerView.Adapter<PresentersAdapter.Holder> {

    private final Context context;
    /**
     * Filled only by addAll and never cleared here, so calling addAll twice with the same list
     * shows each presenter twice.
     */
    private final List<PresenterModel> presenters = new ArrayList<>();
    private OnSubItemClickListener<PresenterModel> listener;

    public PresentersAdapter(Context context) {
        this.context = context;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<PresenterModel> listener) {
        this.listener = listener;
    }

    public void addAll(List<PresenterModel> items) {
        if (items != null) presenters.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_presenter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PresenterModel presenter = presenters.get(position);
        holder.name.setText(presenter.getName());
        holder.designation.setText(presenter.getDesignation());
        // A recycled row starts a new load into the same ImageView, and Glide replaces the load
        // that row had before.
        Glide.with(context).load(presenter.getImageUrl()).into(holder.photo);
    }

    @Override
    public int getItemCount() {
        return presenters.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name, designation;
        final ImageView photo;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_presenter_name);
            designation = view.findViewById(R.id.tv_presenter_designation);
            photo = view.findViewById(R.id.iv_presenter);
            // The click listener is attached once per holder, not on each bind, and looks up the
            // presenter by the current adapter position. Taps at NO_POSITION, or with no listener
            // set, are ignored.
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) listener.onClick(v, presenters.get(position), position);
            });
        }
    }
}
