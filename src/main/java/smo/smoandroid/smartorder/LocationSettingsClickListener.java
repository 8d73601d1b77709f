package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Simple click listener for the location settings dialog.  Executes when a user
 * clicks on the "Settings" option which allows them to quickly navigate to the
 * location settings "page" in Android.
 */
final class LocationSettingsClickListener
    implements android.content.DialogInterface.OnClickListener {
    private MainActivity activity;

    LocationSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        final Intent
        intent =
            new android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }
}
