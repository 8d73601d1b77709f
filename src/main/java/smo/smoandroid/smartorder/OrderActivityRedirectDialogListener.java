/*
 * Dialog button that sends the user from the order screen back to MainActivity, using CLEAR_TOP so
 * activities stacked above it are cleared, then finishes the order activity.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

final class OrderActivityRedirectDialogListener implements
		DialogInterface.OnClickListener {

	private OrderActivity activity;

	OrderActivityRedirectDialogListener(OrderActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();

	}
}
