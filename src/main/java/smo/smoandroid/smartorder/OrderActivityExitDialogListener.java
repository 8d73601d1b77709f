/*
 * Dialog button that leaves the order screen: it starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
 * which closes activities above an existing MainActivity in the task, then finishes this activity.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

final class OrderActivityExitDialogListener implements DialogInterface.OnClickListener {

	private OrderActivity activity;

	OrderActivityExitDialogListener(OrderActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
