/*
 * Stand-in for the Google Places SDK's AutocompleteSupportFragment (not served by the registry; the
 * Places service can't be reached): a search field. On the keyboard's search action the typed
 * address is looked up, off the main thread, in the places the app's back end (the server of the
 * app's setting, Constants.SERVER_URL) finds for it; the first match becomes the selected Place
 * (its first part as the name, the rest of the line as the address, the position), else the listener
 * gets an error status.
 */
package com.google.android.libraries.places.widget;

import android.net.Uri;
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
import com.obvomex.ObvoMex.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Place found = null;
            try {
                URL url = new URL(Constants.SERVER_URL + "api/v3/geo_locations/search?keyword=" + Uri.encode(query));
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                try (InputStream in = c.getInputStream()) {
                    JSONArray matches = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    if (matches.length() > 0) {
                        JSONObject p = matches.getJSONObject(0);
                        String line = p.getString("description");
                        found = new Place(field(Place.Field.ID, p.optString("_id")), field(Place.Field.NAME, line.split(",")[0]),
                                field(Place.Field.ADDRESS, line.substring(line.indexOf(',') + 1).trim()), placeFields.contains(Place.Field.LAT_LNG)
                                ? new LatLng(p.getDouble("lat"), p.getDouble("lng")) : null);
                    }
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
