/*
 * Click handler for a menu option whose quantity can grow. A first tap adds a new option item with
 * quantity 1. Later taps raise the quantity when the menu item's increment value is "YES" and
 * remove the option otherwise. Every branch then calls the activity's toggleOption with the views
 * held here and the resulting quantity, where 0 means removed.
 */
package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

final class OrderQuantityClickListener implements View.OnClickListener {

	private final MenuItem menuItem;
	private final EditText qtyOptionEdit;
	private final TextView headerPriceView;
	private final ImageView addView;
	private final EditText commentEdit;
	private final ImageView checkView;

	private OrderActivity activity;
	
	OrderQuantityClickListener(OrderActivity activity, MenuItem menuItem, ImageView checkView, EditText qtyOptionEdit, TextView headerPriceView, ImageView addView, EditText commentEdit) {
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
		// pendingOrder is set before branching to the found item or null; only the add branch
		// replaces it with the new item, and after a removal it still refers to the removed one.
		activity.pendingOrder = existingOrder;
		if (existingOrder == null) {
			AppHelper.playAddSound(activity);
			existingOrder = activity.createOrderItem(menuItem, Integer.valueOf(1));
			activity.currentOrderItem.addOption(existingOrder);
			activity.pendingOrder = existingOrder;
			activity.toggleOption(menuItem, checkView, qtyOptionEdit, headerPriceView, addView, commentEdit, existingOrder.getQuantity());
		} else {
			// Only the exact string YES allows incrementing; null or any other value turns the tap
			// into a removal.
			if ("YES".equals(menuItem.getIncrement())) {
				// Quantity is capped below maxQuantity; at the cap the tap is silent and the
				// quantity stays unchanged.
				if (existingOrder.getQuantity() < OrderActivity.maxQuantity) {
					AppHelper.playAddSound(activity);
					existingOrder.setQuantity(existingOrder.getQuantity().intValue() + 1);
				}
				activity.toggleOption(menuItem, checkView, qtyOptionEdit, headerPriceView, addView, commentEdit, existingOrder.getQuantity());
			}else {
				AppHelper.playDeleteSound(activity);
				activity.currentOrderItem.removeOption(menuItem);
				activity.toggleOption(menuItem, checkView, qtyOptionEdit, headerPriceView, addView, commentEdit, Integer.valueOf(0));
			}
		}
	}
}
