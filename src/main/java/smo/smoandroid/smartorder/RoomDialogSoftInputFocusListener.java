/*
 * Focus listener for the room field that sets the dialog window's soft input mode to always
 * visible when the field gains focus; losing focus is ignored.
 */
package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class RoomDialogSoftInputFocusListener implements View.OnFocusChangeListener{

	private final AlertDialog dialog;

	RoomDialogSoftInputFocusListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus)
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);            
	}
}
