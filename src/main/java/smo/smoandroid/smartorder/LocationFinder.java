package smo.smoandroid.smartorder;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

/**
 * Simple utility class for finding the start location.  Defers to the
 * LocationManager to find our current location.
 */
public final class LocationFinder {
    /**
     * These flags are kept for the timeout task, which only queries the last known location of
     * providers enabled here.
     */
    boolean          gpsEnabled     = false;
    boolean          networkEnabled = false;

    LocationCallback callback;
    LocationManager  locationManager;
    LocationListener gpsListener    =
        new GpsLocationListener(this);
    LocationListener networkListener =
        new NetworkLocationListener(this);

    Timer timeoutTimer;

    /**
     * Returns false when neither provider is enabled; no updates or timer are started in that
     * case.
     */
    public final boolean requestLocation(final Context context, final LocationCallback callback) {
        boolean
        retval =
            true;

        this.callback = callback;

        if (locationManager == null) {
            locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            // the provider check may throw if the device doesn't support it
            gpsEnabled =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception exception) {
            ;
        }

        // also check whether the network provider can be used to obtain the location
        try {
            networkEnabled =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception exception) {
            ;
        }

        // determine if aren't providing needed locations
        if ((!gpsEnabled) && (!networkEnabled)) {
            retval = false;
        } else {
            // add in the locations to request if enabled
            if (gpsEnabled) {
                // Zero time and distance ask for the first fix as soon as possible; the listeners
                // stop updates after one fix.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                                       0,
                                                       0,
                                                       gpsListener);
            }

            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                                       0,
                                                       0,
                                                       networkListener);
            }

            // we will be passing our reference to the timeout handler so it can
            // stop the updates when the timeout expires. the handler runs
            // 20 seconds from now.
            timeoutTimer = new Timer();
            // The first fix from either listener cancels this timer, so the callback should fire
            // once.
            timeoutTimer.schedule(new LocationTimeoutTask(this), 20000);
        }

        return retval;
    }
}
