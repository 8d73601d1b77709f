package smo.smoandroid.smartorder;

import java.util.Comparator;

import smo.smoandroid.smartorder.model.OrderItem;

/**
 * Sorts enabled products before disabled ones; all other ordering is left as is.
 */
final class OrderLineComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		OrderItem l1 = (OrderItem) arg0;
		OrderItem l2 = (OrderItem) arg1;

		// Equal disabled state returns 0, so a stable sort keeps the existing order within each
		// group.
		if (l1.getProduct().isDisabled() == l2.getProduct().isDisabled()) {
			return 0;
		}
		else if (l1.getProduct().isDisabled()) {
			return +1;
		} else {
			return -1;
		}
	}
}
