package smo.smoandroid.smartorder.model;

import java.io.Serializable;

/**
 * A preferred payment method: its id, the label shown for it and its name. Identity is the id
 * plus label; the name is carried along but ignored by equals and hashCode.
 */
public final class OrderReference implements Serializable {

	private Integer id;
	private String label;
	private String name;

	/**
	 * Any argument may be null; equals and hashCode treat a null field as a value of its own.
	 */
	public static OrderReference create(final String name, final String label, final Integer id) {
		final OrderReference ref = new OrderReference();
		ref.id = id;
		ref.label = label;
		ref.name = name;
		return ref;
	}

	public final Integer getId() {
		return id;
	}

	public final String getLabel() {
		return label;
	}

	public final String getName() {
		return name;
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
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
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
			    prime + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}
}
