/*
 * Click handler that toggles a menu option on the current order item. With no matching option it
 * adds one with quantity 1 and plays the add sound; otherwise it removes the option and plays the
 * delete sound. toggleOption then updates the held views with quantity 1 or 0.
 */
package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

final class OrderToggleClickListener implements View.OnClickListener {

	private final MenuItem menuItem;
	private final EditText qtyOptionEdit;
	private final TextView headerPriceView;
	private final ImageView addView;
	private final EditText commentEdit;
	private final ImageView checkView;

	private OrderActivity activity;
	
	OrderToggleClickListener(OrderActivity activity, MenuItem menuItem, ImageView checkView, EditText qtyOptionEdit, TextView headerPriceView, ImageView addView, EditText commentEdit) {
		this.activity = activity;
		this.menuItem = menuItem;
		this.checkView = checkView;
		this.qtyOptionEdit = qtyOptionEdit;
		this.headerPriceView = headerPriceView;
		this.addView = addView;
		this.commentEdit = commentEdit;
	}

	@Override
	public void onClick(View v) {
		OrderItem existingOrder = activity.currentOrderItem.findOption(menuItem);
		// Holds the found item, or null, and is switched to the new item only in the add branch;
		// after a removal it still points at the removed item.
		activity.pendingOrder = existingOrder;
		if (existingOrder == null) {
			AppHelper.playAddSound(activity);
			existingOrder = activity.createOrderItem(menuItem, Integer.valueOf(1));
			activity.currentOrderItem.addOption(existingOrder);
			activity.pendingOrder = existingOrder;
			activity.toggleOption(menuItem, checkView, qtyOptionEdit, headerPriceView, addView, commentEdit, existingOrder.getQuantity());
		} else {
			AppHelper.playDeleteSound(activity);
			activity.currentOrderItem.removeOption(menuItem);
			activity.toggleOption(menuItem, checkView, qtyOptionEdit, headerPriceView, addView, commentEdit, Integer.valueOf(0));
		}
	}
}
