/*
 * Stand-in for the Google Places SDK's AutocompleteSupportFragment (not served by the registry; the
 * Places service can't be reached): a search field. On the keyboard's search action the typed
 * address is looked up with the platform Geocoder, off the main thread; the first match becomes
 * the selected Place (the typed text as its name, the address line, the position), else the
 * listener gets an error status.
 */
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private final List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private EditText searchField;

    public void setPlaceFields(List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchField = new EditText(inflater.getContext());
        searchField.setHint("Search");
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) return false;
            search(v.getText().toString().trim());
            return true;
        });
        return searchField;
    }

    /** Looks the text up and reports the first match (or an error) to the listener. */
    public void search(final String query) {
        if (query.isEmpty() || listener == null) return;
        final Geocoder geocoder = new Geocoder(requireContext().getApplicationContext());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Place found = null;
            try {
                List<Address> matches = geocoder.getFromLocationName(query, 1);
                if (matches != null && !matches.isEmpty()) {
                    Address a = matches.get(0);
                    String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : query;
                    LatLng position = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null;
                    found = new Place(null, field(Place.Field.NAME, query), field(Place.Field.ADDRESS, line),
                            placeFields.contains(Place.Field.LAT_LNG) ? position : null);
                }
            } catch (Exception e) {
                found = null;
            }
            final Place place = found;
            main.post(() -> {
                if (listener == null) return;
                if (place != null) listener.onPlaceSelected(place);
                else listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
            });
        }, "places-search").start();
    }

    private String field(Place.Field field, String value) {
        return placeFields.contains(field) ? value : null;
    }
}
