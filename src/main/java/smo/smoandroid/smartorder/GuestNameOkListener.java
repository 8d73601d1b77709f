/*
 * OK button of the guest name dialog. It reads the name, the room and, when place settings are
 * enabled, the place-settings count from the dialog. An empty name only hides the keyboard and
 * shows a toast. Otherwise it hides the keyboard, dismisses the dialog and passes the three
 * strings to the activity's confirmOrder.
 */
package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

final class GuestNameOkListener implements DialogInterface.OnClickListener {
	
	private GuestNameDialogClickListener parent;
	
	GuestNameOkListener(GuestNameDialogClickListener parent){
		this.parent = parent;
		
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		EditText guestName = (EditText) ((AlertDialog)dialog).findViewById(R.id.family_name);
		String value = guestName.getText().toString();
		EditText roomNumber = (EditText) ((AlertDialog)dialog).findViewById(R.id.room_number);
		String roomValue = roomNumber.getText().toString();
		
		// Defaults to "0" so confirmOrder gets a count even when the place-settings field is
		// hidden.
		String numberOfPlaceSettings = "0";
		
		if(parent.activity.placeSettingsEnabled){
			numberOfPlaceSettings = ((EditText) ((AlertDialog)dialog).findViewById(R.id.number_of_place_settings)).getText().toString();
		}
		// isEmpty only rejects a zero-length string, so a name made of spaces passes this check.
		if(TextUtils.isEmpty(value)) { 
		   	InputMethodManager imm = (InputMethodManager) parent.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		   	imm.hideSoftInputFromWindow(guestName.getWindowToken(), 0);
		   	Toast.makeText(parent.activity, "Please enter the name", Toast.LENGTH_SHORT).show();
	    } else {
	    	InputMethodManager imm = (InputMethodManager) parent.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		   	imm.hideSoftInputFromWindow(guestName.getWindowToken(), 0);
		   	dialog.dismiss();
	    	parent.activity.confirmOrder(value,roomValue,numberOfPlaceSettings);
	    }

	}
}
