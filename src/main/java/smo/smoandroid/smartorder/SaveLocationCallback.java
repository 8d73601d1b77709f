/*
 * Saves a found location into the app's private SmartOrderApp preferences. It stores the latitude,
 * the longitude and the address that MainActivity.getAddress derives from them, each as a string.
 */
package smo.smoandroid.smartorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This handler is called when the location finder retrieves a location.
 */
final class SaveLocationCallback extends LocationCallback {
    private MainActivity activity;

    SaveLocationCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocation(final android.location.Location location) {
        // no location could be found
        if (location == null) {
            // With no location the saved values are left as they were, so an earlier location
            // stays stored.
            return;
        }

        Log.v(MainActivity.TAG, "Got the location! " + location.getLatitude() + ", " +
                                     location.getLongitude());

        final String
        address =
            activity.getAddress(location.getLatitude(), location.getLongitude());
        Log.v(MainActivity.TAG, "Address = " + address);

        final SharedPreferences.Editor
        editor =
            activity.getApplicationContext().getSharedPreferences("SmartOrderApp",
                                                                  Context.MODE_PRIVATE)
                .edit();
        editor.putString("latitude", String.valueOf(location.getLatitude()));
        editor.putString("longitude", String.valueOf(location.getLongitude()));
        editor.putString("address", address);
        // commit writes the edits synchronously and in one step, so all three keys change
        // together.
        editor.commit();
    }
}
