/*
 * Handles the error dialog shown by GetOrderTask: a click closes the dialog, starts MainActivity
 * with CLEAR_TOP from the task's activity, and finishes that activity.
 */
package smo.smoandroid.smartorder.order;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import smo.smoandroid.smartorder.MainActivity;

/**
 * Returns the user to the main activity.
 */
final class ReturnToMainListener implements OnClickListener {
	
    /**
     * Held only to reach its activity field.
     */
    private GetOrderTask task;
      ReturnToMainListener(GetOrderTask task) {
		this.task = task;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
      dialog.cancel();
      final Intent intent = new Intent(task.activity, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      task.activity.startActivity(intent);
      task.activity.finish();
    }
}
