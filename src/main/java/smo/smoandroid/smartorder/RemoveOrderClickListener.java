/*
 * Click handler that plays the delete sound, removes its stored item from the activity's order and
 * then redraws the order view so the screen matches the order.
 */
package smo.smoandroid.smartorder;

import android.view.View;

import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.OrderItem;

final class RemoveOrderClickListener implements View.OnClickListener  {

	private final OrderItem order;
	private OrderActivity activity;

	RemoveOrderClickListener(OrderActivity activity,final OrderItem order){
		this.activity = activity;
		this.order = order;
	}

	@Override
	public void onClick(View view) {
		AppHelper.playDeleteSound(activity);
		activity.order.removeOrderItem(order);
		activity.refreshOrderView();
	}
}
