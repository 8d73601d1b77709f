/*
 * Click listener that passes the stored activity and info pages list to OrderActivity's static
 * openInfoPages.
 */
package smo.smoandroid.smartorder;

import android.view.View;

import java.util.List;

final class OrderListClickListener implements View.OnClickListener {

	private final List infoPages;

	private OrderActivity activity;

	OrderListClickListener(OrderActivity activity,List infoPages) {
		this.activity = activity;
		this.infoPages = infoPages;
	}

	@Override
	public void onClick(View v) {
		OrderActivity.openInfoPages(activity, infoPages);
	}
}
