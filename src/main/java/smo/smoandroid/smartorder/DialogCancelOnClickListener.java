/*
 * Cancels the owning dialog on any button press; the button id is not looked at.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;

final class DialogCancelOnClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
