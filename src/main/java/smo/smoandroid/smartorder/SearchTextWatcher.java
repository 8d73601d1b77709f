/*
 * After each edit, stores the trimmed text as the comment of the activity's current order item;
 * the before and during callbacks do nothing.
 */
package smo.smoandroid.smartorder;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

	private OrderActivity activity; 
	SearchTextWatcher(OrderActivity activity) {
		this.activity = activity;
	}
	public void afterTextChanged(Editable s) {

		activity.currentOrderItem.setComment(s.toString().trim());
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
