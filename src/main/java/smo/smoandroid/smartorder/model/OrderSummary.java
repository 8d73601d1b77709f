package smo.smoandroid.smartorder.model;

import java.io.Serializable;

/**
 * Serializable pairing of an Order with a display name, count, note, label and payment result.
 */
public final class OrderSummary
implements Serializable {
    private String name;
    private int count;
    private Order order;
    private String note;
    private String label;
    private Result payment;
    private boolean active;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setOrder(Order order) {
        this.order = order;
    }

    public final void setPayment(Result payment) {
        this.payment = payment;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final Order getOrder() {
        return this.order;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final int getCount() {
        return this.count;
    }

    public final Result getPayment() {
        return this.payment;
    }

    public final String getNote() {
        return this.note;
    }

    public final boolean isActive() {
        return this.active;
    }
}
