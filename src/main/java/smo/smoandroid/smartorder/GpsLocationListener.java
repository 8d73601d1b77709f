/*
 * Receives fixes from the GPS provider for LocationFinder, and the first fix ends the whole
 * request. Provider state changes are ignored.
 */
package smo.smoandroid.smartorder;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * User callbacks when the location changes.
 */
final class GpsLocationListener implements LocationListener {
    private LocationFinder finder;

    GpsLocationListener(LocationFinder finder) {
        this.finder = finder;
    }

    @Override
    public final void onLocationChanged(final Location location) {
        // Cancelling the timer stops the timeout fallback from reporting again. Removing both
        // listeners stops the network provider from reporting after this fix.
        finder.timeoutTimer.cancel();
        finder.callback.onLocation(location);
        finder.locationManager.removeUpdates(this);
        finder.locationManager.removeUpdates(finder.networkListener);
    }

    @Override
    public final void onProviderDisabled(final String provider) {}

    @Override
    public final void onProviderEnabled(final String provider) {}

    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }
}
