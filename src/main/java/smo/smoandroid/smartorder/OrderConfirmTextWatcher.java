/*
 * After each edit, the trimmed text becomes the comment of the activity's order; the before and
 * during callbacks do nothing.
 */
package smo.smoandroid.smartorder;

import android.text.Editable;
import android.text.TextWatcher;

final class OrderConfirmTextWatcher implements TextWatcher {

	private OrderConfirmActivity activity;
	
	OrderConfirmTextWatcher(OrderConfirmActivity activity) {
		this.activity = activity;
	}
	public void afterTextChanged(Editable s) {
		activity.order.setComment(s.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
