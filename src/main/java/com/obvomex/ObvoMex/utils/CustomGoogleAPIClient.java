/*
 * Finds the device's location by checking, in turn, location permission, the device's location
 * providers and Play services, then asking the fused provider for its last known location. A found
 * location is stored on AppDelegate and then passed to the listener. Every other outcome becomes
 * one LocationErrorType, passed on through notifyError. The listener may be null, in which case a
 * success only updates AppDelegate and errors go unreported. The singleton keeps no state of its
 * own; the only shared state is AppDelegate's current location.
 */
package com.obvomex.ObvoMex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * The device location through Google Play services' fused location provider. Each request also
 * stores the result on AppDelegate. Where Play services are missing there is no location.
 */
public class CustomGoogleAPIClient {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final CustomGoogleAPIClient instance = new CustomGoogleAPIClient();

    /**
     * The error kinds follow the order of the checks: permission, then providers, then Play
     * services or an empty or failed lookup.
     */
    public enum LocationErrorType {
        ERROR_LOCATION_DENIED, ERROR_LOCATION_NOT_ENABLED, ERROR_LOCATION_NOT_AVAILABLE
    }

    public interface LocationResultListener {
        void onLocationResult(Location location);

        void onLocationError(LocationErrorType error);
    }

    private CustomGoogleAPIClient() {
    }

    public static CustomGoogleAPIClient getInstance() {
        return instance;
    }

    /**
     * Returns the location known so far (null if none) and asks for a fresh one, which later
     * replaces it on AppDelegate.
     */
    public Location getCurrentLocation(Context context) {
        // The null listener drops errors. The read on the next line runs before the asynchronous
        // lookup answers, so it returns the value stored by an earlier request, not this one's.
        getCurrentLocation(context, null);
        return AppDelegate.getInstance().getCurrentLocation();
    }

    /**
     * The suppression rests on the check below: execution goes on only when fine or coarse
     * permission is granted.
     */
    @SuppressLint("MissingPermission")
    public void getCurrentLocation(Context context, final LocationResultListener listener) {
        // Either permission is enough; the request is refused only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyError(listener, LocationErrorType.ERROR_LOCATION_DENIED);
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager skips this check instead of failing. The request stops only when
        // the GPS and network providers are both off.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            notifyError(listener, LocationErrorType.ERROR_LOCATION_NOT_ENABLED);
            return;
        }
        // Any result other than SUCCESS stops the request here.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            notifyError(listener, LocationErrorType.ERROR_LOCATION_NOT_AVAILABLE);
            return;
        }
        try {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnSuccessListener(location -> {
                        // The last known location can be null even on success, and that is
                        // reported like a failed lookup.
                        if (location == null) {
                            notifyError(listener, LocationErrorType.ERROR_LOCATION_NOT_AVAILABLE);
                            return;
                        }
                        // Stored before the listener runs, so the listener and later synchronous
                        // callers see the same location.
                        AppDelegate.getInstance().setCurrentLocation(location);
                        if (listener != null) {
                            listener.onLocationResult(location);
                        }
                    })
                    .addOnFailureListener(e -> notifyError(listener, LocationErrorType.ERROR_LOCATION_NOT_AVAILABLE));
        } catch (Exception e) {
            // A synchronous throw while setting up the lookup ends in the same NOT_AVAILABLE error
            // as an asynchronous failure.
            AndroidLogger.logException(e.getMessage());
            notifyError(listener, LocationErrorType.ERROR_LOCATION_NOT_AVAILABLE);
        }
    }

    /**
     * One null guard for every exit path, so a missing listener simply means no one is told.
     */
    private static void notifyError(LocationResultListener listener, LocationErrorType error) {
        if (listener != null) {
            listener.onLocationError(error);
        }
    }
}
