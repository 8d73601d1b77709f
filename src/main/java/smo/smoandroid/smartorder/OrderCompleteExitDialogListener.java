/*
 * Dialog button on the order-complete screen that returns to MainActivity, clearing activities
 * above it with CLEAR_TOP, and then finishes the current activity.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

final class OrderCompleteExitDialogListener implements DialogInterface.OnClickListener {

	private OrderCompleteActivity activity;

	OrderCompleteExitDialogListener(OrderCompleteActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}


}
