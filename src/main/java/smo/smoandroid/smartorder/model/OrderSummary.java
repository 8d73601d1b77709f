/*
 * A passive value holder with no logic: each setter stores its argument and the matching getter
 * returns it, with no copying or validation.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;

/**
 * Serializable pairing of an Order with its currency, order id, message, title, result and share flag.
 */
public final class OrderSummary
implements Serializable {
    private String currency;
    /**
     * A primitive int, so it reads 0 until setOrderId is called, while the object fields read null
     * and facebookShare reads false.
     */
    private int orderId;
    /**
     * Holds the Order by reference, so later changes to that Order, such as removed items or a tip
     * applied by getTotal, show through getOrder.
     */
    private Order order;
    private String message;
    private String title;
    private Result result;
    private boolean facebookShare;

    public final String getCurrency() {
        return this.currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final void setFacebookShare(boolean facebookShare) {
        this.facebookShare = facebookShare;
    }

    public final void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public final void setOrder(Order order) {
        this.order = order;
    }

    public final void setResult(Result result) {
        this.result = result;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final Order getOrder() {
        return this.order;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final int getOrderId() {
        return this.orderId;
    }

    public final Result getResult() {
        return this.result;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isFacebookShare() {
        return this.facebookShare;
    }
}
