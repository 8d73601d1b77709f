package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Simple class to handle button events when the user wants to return to
 * the main dashboard.
 */
final class ReturnToMainFromOrderListener
    implements
        android.content.DialogInterface.OnClickListener {
    private OrderActivity activity;

    ReturnToMainFromOrderListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        Intent
        intent =
            new Intent(activity, MainActivity.class);
        // Clearing the top returns to the existing main screen, and the order screen is then
        // closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
