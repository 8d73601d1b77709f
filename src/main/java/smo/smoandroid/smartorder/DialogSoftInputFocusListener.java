/*
 * Focus listener that asks the given dialog's window to keep the soft keyboard visible once the
 * watched view gains focus; losing focus changes nothing.
 */
package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class DialogSoftInputFocusListener implements View.OnFocusChangeListener{
	
	private final AlertDialog dialog;
	
	DialogSoftInputFocusListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus)
			dialog.getWindow().setSoftInputMode(
				    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);            
	}
}
