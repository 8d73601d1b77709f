package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

/**
 * Like the toggle listener, but options whose increment flag is "YES" count up on repeat taps
 * instead of being removed.
 */
final class OrderQuantityClickListener implements View.OnClickListener {

	private final MenuItem orderItem;
	private final EditText qtyOptionEdit;
	private final TextView priceLabelTextView;
	private final ImageView remOptionButton;
	private final EditText noteEdit;
	private final ImageView orderButton;

	private OrderActivity activity;
	
	OrderQuantityClickListener(OrderActivity activity, MenuItem orderItem, ImageView orderButton, EditText qtyOptionEdit, TextView priceLabelTextView, ImageView remOptionButton, EditText noteEdit) {
		this.activity = activity;
		this.orderItem = orderItem;
		this.orderButton = orderButton;
		this.qtyOptionEdit = qtyOptionEdit;
		this.priceLabelTextView = priceLabelTextView;
		this.remOptionButton = remOptionButton;
		this.noteEdit = noteEdit;
	}

	@Override
	public void onClick(View v) {
		OrderItem existingOrder = activity.currentOrderItem.findOption(orderItem);
		activity.pendingOrder = existingOrder;
		if (existingOrder == null) {
			AppHelper.playAddSound(activity);
			existingOrder = activity.createOrderItem(orderItem, Integer.valueOf(1));
			activity.currentOrderItem.addOption(existingOrder);
			activity.pendingOrder = existingOrder;
			activity.toggleOption(orderItem, orderButton, qtyOptionEdit, priceLabelTextView, remOptionButton, noteEdit, existingOrder.getQuantity());
		} else {
			// The comparison is case-sensitive; any value other than exactly "YES", including
			// null, takes the remove path.
			if ("YES".equals(orderItem.getIncrement())) {
				// Quantity is capped below defaultPageSize; at the cap the tap is silent and the
				// quantity stays unchanged.
				if (existingOrder.getQuantity() < OrderActivity.defaultPageSize) {
					AppHelper.playAddSound(activity);
					existingOrder.setQuantity(existingOrder.getQuantity().intValue() + 1);
				}
				// Refreshes the row even at the cap so the display matches the stored quantity.
				activity.toggleOption(orderItem, orderButton, qtyOptionEdit, priceLabelTextView, remOptionButton, noteEdit, existingOrder.getQuantity());
			}else {
				AppHelper.playDeleteSound(activity);
				activity.currentOrderItem.removeOption(orderItem);
				activity.toggleOption(orderItem, orderButton, qtyOptionEdit, priceLabelTextView, remOptionButton, noteEdit, Integer.valueOf(0));
			}
		}
	}
}
