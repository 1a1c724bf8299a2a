/*
 * Shows itinerary events in a RecyclerView, inflating one row_itinerary_event row for each list
 * entry and filling in its name and location.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ItineraryEvents;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;

import java.util.ArrayList;
import java.util.List;

/** The itinerary's events: name, location and days, as the itinerary answer lists them. */
public class EventsItineraryAdapter extends RecyclerView.Adapter<EventsItineraryAdapter.Holder> {

    private final Context context;
    private final List<ItineraryEvents> events;

    public EventsItineraryAdapter(Context context, ItineraryResponse itinerary, List<ItineraryEvents> events, boolean isPast) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount returns 0 and no row is ever
        // bound.
        this.events = events != null ? events : new ArrayList<>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_itinerary_event, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position indexes the list given to the constructor directly. A non-null list is kept
        // by reference, so the caller's later changes to it show only after the adapter is
        // notified.
        ItineraryEvents event = events.get(position);
        holder.name.setText(event.getName());
        holder.location.setText(event.getLocation());
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once for each inflated row and reused on every rebind.
         */
        final TextView name, location;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_event_name);
            location = view.findViewById(R.id.tv_event_location);
        }
    }
}
