/*
 * Click handler that puts the order into the caller's extras bundle under the key "order". It then
 * starts OrderConfirmActivity with those extras and finishes the ordering activity.
 */
package smo.smoandroid.smartorder.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import smo.smoandroid.smartorder.OrderActivity;
import smo.smoandroid.smartorder.OrderConfirmActivity;
import smo.smoandroid.smartorder.model.Order;

public final class OrderConfirmClickListener implements android.view.View.OnClickListener {

    public OrderConfirmClickListener(OrderActivity activity, Order order, Bundle extras) {

        this.activity = activity;
        this.order = order;
        this.extras = extras;
    }

    public final void onClick(View view) {

        // The bundle passed to the constructor is changed in place, so the caller's own Bundle
        // also gains the order.
        extras.putSerializable("order", order);
        Intent intent = new Intent(activity, OrderConfirmActivity.class);
        // CLEAR_TOP closes any activities above an existing OrderConfirmActivity in the task
        // instead of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.finish();
    }

    private OrderActivity activity;
    private Order order;
    private Bundle extras;
}
