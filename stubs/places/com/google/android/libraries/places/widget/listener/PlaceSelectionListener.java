/*
 * Stand-in for the Google Places SDK's PlaceSelectionListener (not served by the registry): told
 * of the place the user picked in the autocomplete field, or of a failed search.
 */
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
