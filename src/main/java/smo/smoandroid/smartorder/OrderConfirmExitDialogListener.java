/*
 * Dialog button on the confirm screen that abandons the order: it starts MainActivity with
 * CLEAR_TOP to drop activities above it, then finishes this activity.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

final class OrderConfirmExitDialogListener implements DialogInterface.OnClickListener {

	private OrderConfirmActivity activity;

	OrderConfirmExitDialogListener(OrderConfirmActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

}
