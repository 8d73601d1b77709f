package smo.smoandroid.smartorder;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

/**
 * Simple timer task that gets launched after requesting a location update
 * with the provider.  If the provider doesn't respond after the time passes, it will
 * look-up the last known location (which may be NULL).
 */
final class LocationTimeoutTask extends TimerTask {
    private LocationFinder finder;

    LocationTimeoutTask(LocationFinder finder) {
        this.finder = finder;
    }

    @Override
    public final void run() {
        // Updates stop first so a late fix cannot report again after this fallback, and the timer
        // ends with this run.
        finder.timeoutTimer.cancel();
        finder.locationManager.removeUpdates(finder.gpsListener);
        finder.locationManager.removeUpdates(finder.networkListener);

        final Location
        gpsLocation;
        final Location
        networkLocation;

        if (finder.gpsEnabled) {
            gpsLocation =
                finder.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            gpsLocation = null;
        }

        if (finder.networkEnabled) {
            networkLocation =
                finder.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {
            networkLocation = null;
        }

        // then use the time to determine which one we prefer
        if ((gpsLocation != null) && (networkLocation != null)) {
            // both returned locations.  return the one with the latest time
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                finder.callback.onLocation(gpsLocation);
            } else {
                finder.callback.onLocation(networkLocation);
            }
        } else if (gpsLocation != null) {
            finder.callback.onLocation(gpsLocation);
        } else if (networkLocation != null) {
            finder.callback.onLocation(networkLocation);
        } else {
            // Callers always get one callback even when no location is known.
            finder.callback.onLocation(null);
        }
    }
}
