package com.obvomex.ObvoMex.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the signed-in user's location up to date for users who turned on automatic location
 * updates: the root screens start it, every screen clears it when destroyed.
 */
public class GetLocationAddress {

    private static final GetLocationAddress instance = new GetLocationAddress();

    private Context context;

    private GetLocationAddress() {
    }

    public static GetLocationAddress getGetLocationAddress() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reads the device location and sends it, with the place name the geocoder gives for it, as
     * the user's location (on a background thread: the geocoder blocks).
     */
    public void initGeocoder() {
        if (context == null) return;
        Location location = CustomGoogleAPIClient.getInstance().getCurrentLocation(context);
        if (location == null) return;
        AppDelegate.getInstance().setCurrentLocation(location);
        RestContext.requestGeocoderAsync(location);
        final MainUser user = AppSession.getInstance().getMainUser();
        if (user == null) return;
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String place = null;
            try {
                List<Address> addresses = new Geocoder(appContext, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) place = addresses.get(0).getLocality();
            } catch (IOException e) {
                AndroidLogger.logException(e.getMessage());
            }
            RestContext.updateUserLocation(user.getId(), place);
        }).start();
    }

    public void clearGeoCoder() {
        context = null;
    }
}
