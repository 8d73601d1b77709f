/*
 * Dialog button listener that cancels the dialog it belongs to, whatever button was pressed.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
