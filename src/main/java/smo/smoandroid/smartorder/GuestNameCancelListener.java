/*
 * Cancel button of the guest name dialog: it hides the soft keyboard using the name field's window
 * token, then dismisses the dialog without passing any entered values on.
 */
package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class GuestNameCancelListener implements DialogInterface.OnClickListener {
	
	private GuestNameDialogClickListener parent;
	
	GuestNameCancelListener(GuestNameDialogClickListener parent){
		this.parent = parent;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		// The cast relies on the dialog being the AlertDialog built with the pop_up_name layout.
		EditText guestName = (EditText) ((AlertDialog)dialog).findViewById(R.id.family_name);
		InputMethodManager imm = (InputMethodManager)parent.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(guestName.getWindowToken(), 0);
    	dialog.dismiss();
	}
}
