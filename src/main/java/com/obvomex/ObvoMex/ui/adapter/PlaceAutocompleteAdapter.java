/*
 * Turns typed text into place suggestions for an autocomplete field. The Filter's performFiltering
 * runs on a worker thread and calls suggestions, which starts the back-end lookup and blocks on a
 * latch until the callback answers or ten seconds pass. publishResults then swaps the adapter's
 * rows on the UI thread. The volatile disposed flag is shared by both threads, so once the screen
 * is gone neither a new lookup nor a late answer touches the list.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.maps.model.LatLng;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.PlaceAutocompleteResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for a location field: what is typed (two letters or more) is looked up with
 * the back end's place search (RestContext.getPlacesSuggestions), near the device when its
 * location is known. disposePlaceApi stops taking answers once the field's screen is gone.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Longest wait for one lookup; when it runs out, the field shows no suggestions, because
     * publishResults clears the rows and adds nothing.
     */
    private static final long WAIT_SECONDS = 10;
    private volatile boolean disposed;

    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void disposePlaceApi() {
        disposed = true;
        clear();
    }

    /** Runs on the filter's own thread, so it may wait for the answer. */
    private List<String> suggestions(CharSequence constraint) throws InterruptedException {
        // A one-slot array lets the callback lambda hand back its answer; the latch's countDown
        // makes that write visible to this thread once await returns.
        final Response[] answer = new Response[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Location location = AppDelegate.getInstance().getCurrentLocation();
        LatLng near = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
        RestContext.getPlacesSuggestions(constraint.toString(), near, response -> {
            answer[0] = response;
            latch.countDown();
        });
        List<String> places = new ArrayList<>();
        // A timeout, a missing answer or a failed one each leave the list empty; the cast assumes
        // a successful answer is a list of place results.
        if (latch.await(WAIT_SECONDS, TimeUnit.SECONDS) && answer[0] != null && answer[0].isSuccess()) {
            @SuppressWarnings("unchecked")
            ResponseList<PlaceAutocompleteResponse> found = (ResponseList<PlaceAutocompleteResponse>) answer[0];
            for (PlaceAutocompleteResponse place : found) {
                places.add(place.getDescription());
            }
        }
        return places;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Fewer than two characters, or a disposed adapter, return results whose values
                // are null, which publishResults turns into an empty list.
                if (constraint != null && constraint.length() >= 2 && !disposed) {
                    try {
                        List<String> places = suggestions(constraint);
                        results.values = places;
                        results.count = places.size();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the filter thread still sees it; the
                        // results stay empty.
                        Thread.currentThread().interrupt();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An answer that arrives after disposePlaceApi must not refill the list that
                // method cleared.
                if (disposed) {
                    return;
                }
                clear();
                if (results.values != null) {
                    addAll((List<String>) results.values);
                }
                notifyDataSetChanged();
            }
        };
    }
}
