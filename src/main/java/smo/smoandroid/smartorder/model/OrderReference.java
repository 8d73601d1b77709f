package smo.smoandroid.smartorder.model;

import java.io.Serializable;

/**
 * Identity is the order number plus label; the url is carried along but ignored by equals and
 * hashCode.
 */
public final class OrderReference implements Serializable {

	private Integer orderNumber;
	private String label;
	private String url;

	/**
	 * Any argument may be null; equals and hashCode treat a null field as a value of its own.
	 */
	public static OrderReference create(final String url, final String label, final Integer orderNumber) {
		final OrderReference ref = new OrderReference();
		ref.orderNumber = orderNumber;
		ref.label = label;
		ref.url = url;
		return ref;
	}

	public final Integer getOrderNumber() {
		return orderNumber;
	}

	public final String getLabel() {
		return label;
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match is required, so a subclass instance never equals this one.
		if (getClass() != obj.getClass()) {
			return false;
		}
		OrderReference other = (OrderReference) obj;
		if (orderNumber == null) {
			if (other.orderNumber != null) {
				return false;
			}
		} else if (!orderNumber.equals(other.orderNumber)) {
			return false;
		}
		if (label == null) {
			if (other.label != null) {
				return false;
			}
		} else if (!label.equals(other.label)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// With both fields null the hash is 37 * 37 = 1369.
		final int prime = 37;
		int result =
			    prime + ((orderNumber == null) ? 0 : orderNumber.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}
}
