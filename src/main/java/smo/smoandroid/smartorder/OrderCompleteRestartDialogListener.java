/*
 * Dialog button that starts a new order: it reopens OrderActivity with this screen's extras,
 * clears activities above it and finishes this screen.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

final class OrderCompleteRestartDialogListener implements DialogInterface.OnClickListener {

	private OrderCompleteActivity activity;

	OrderCompleteRestartDialogListener(OrderCompleteActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent(activity, OrderActivity.class);
		// The completed order is removed from the extras so that OrderActivity does not receive it
		// again.
		activity.extras.remove("order");
		intent.putExtras(activity.extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
