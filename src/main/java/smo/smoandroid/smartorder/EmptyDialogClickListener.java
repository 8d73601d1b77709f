/*
 * Dialog button listener whose click handler has an empty body.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
