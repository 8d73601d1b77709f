/*
 * Copies the number typed into a field onto the matching option of the activity's current order
 * item, then refreshes the add button through OrderActivity.updateAddButtonState.
 */
package smo.smoandroid.smartorder;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

/**
 * Sets the amount typed into an option's quantity field on the option's order item.
 */
final class QuantityWatcher implements TextWatcher {

	private final OrderActivity activity;
	private final MenuItem menuItem;
	private final ImageView addView;
	private final TextView headerPriceView;
	private final EditText commentEdit;

	QuantityWatcher(OrderActivity activity, MenuItem menuItem, ImageView addView, TextView headerPriceView, EditText commentEdit) {
		this.activity = activity;
		this.menuItem = menuItem;
		this.addView = addView;
		this.headerPriceView = headerPriceView;
		this.commentEdit = commentEdit;
	}

	public void afterTextChanged(Editable s) {
		final Integer quantity;
		try {
			// Surrounding spaces are trimmed, so " 3 " gives 3. Text that is empty or not a number
			// returns early, leaving the old quantity and the button state unchanged.
			quantity = Integer.valueOf(s.toString().trim());
		} catch (NumberFormatException e) {
			return;
		}
		// When the item has no option for this menu item, only the button state is refreshed.
		final OrderItem option = activity.currentOrderItem.findOption(menuItem);
		if (option != null) {
			option.setQuantity(quantity);
		}
		activity.updateAddButtonState(addView, headerPriceView, commentEdit);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
