package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

/**
 * Flips a menu option between ordered and not ordered on each tap.
 */
final class OrderToggleClickListener implements View.OnClickListener {

	private final MenuItem orderItem;
	private final EditText qtyOptionEdit;
	private final TextView priceLabelTextView;
	private final ImageView remOptionButton;
	private final EditText noteEdit;
	private final ImageView orderButton;

	private OrderActivity activity;
	
	OrderToggleClickListener(OrderActivity activity, MenuItem orderItem, ImageView orderButton, EditText qtyOptionEdit, TextView priceLabelTextView, ImageView remOptionButton, EditText noteEdit) {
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
		// Sets pendingOrder before branching so the activity sees the current option even when the
		// toggle removes it.
		OrderItem existingOrder = activity.currentOrderItem.findOption(orderItem);
		activity.pendingOrder = existingOrder;
		if (existingOrder == null) {
			AppHelper.playAddSound(activity);
			// A newly toggled option always starts at quantity 1; a second tap removes it instead
			// of incrementing.
			existingOrder = activity.createOrderItem(orderItem, Integer.valueOf(1));
			activity.currentOrderItem.addOption(existingOrder);
			activity.pendingOrder = existingOrder;
			activity.toggleOption(orderItem, orderButton, qtyOptionEdit, priceLabelTextView, remOptionButton, noteEdit, existingOrder.getQuantity());
		} else {
			AppHelper.playDeleteSound(activity);
			activity.currentOrderItem.removeOption(orderItem);
			// Quantity 0 tells toggleOption to show the option as not ordered after its removal.
			activity.toggleOption(orderItem, orderButton, qtyOptionEdit, priceLabelTextView, remOptionButton, noteEdit, Integer.valueOf(0));
		}
	}
}
