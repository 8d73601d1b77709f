/*
 * Sorts items with enabled products before disabled ones. Two items with the same disabled state
 * compare equal, so a stable sort keeps their relative order.
 */
package smo.smoandroid.smartorder;

import java.util.Comparator;

import smo.smoandroid.smartorder.model.OrderItem;

final class OrderLineComparator implements Comparator<OrderItem> {

	@Override
	public int compare(OrderItem first, OrderItem second) {

		if (first.getProduct().isDisabled() == second.getProduct().isDisabled()) {
			return 0;
		}
		else if (first.getProduct().isDisabled()) {
			return +1;
		} else {
			return -1;
		}
	}
}
