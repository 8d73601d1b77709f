/*
 * Returns from the order confirmation screen to MainActivity, whichever dialog button was pressed.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Simple listener for the return to main button click events.
 */
final class ReturnToMainClickListener
    implements android.content.DialogInterface.OnClickListener {
    private OrderConfirmActivity activity;

    ReturnToMainClickListener(OrderConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        final Intent
        intent =
            new Intent(activity, MainActivity.class);
        // With CLEAR_TOP, any activities above an existing MainActivity in the task are closed,
        // and finish also ends this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
