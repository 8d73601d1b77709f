/*
 * Focus listener that hides the soft keyboard when the watched view loses focus, using the given
 * text field's window token; gaining focus does nothing.
 */
package smo.smoandroid.smartorder;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class HideKeyboardFocusListener implements View.OnFocusChangeListener {

	private final EditText text;
	private OrderActivity activity;
	
	HideKeyboardFocusListener(OrderActivity activity,EditText text){
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus) {
			// The input method service is taken from the stored activity.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
		}
	}
}
