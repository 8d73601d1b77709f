/*
 * Opens a cancelable single-choice dialog that lists the payment references by label, with the
 * order's preferred payment preselected. The tap is handled by PaymentMethodSelectListener, which
 * gets this listener, the labels and the references, and updates the order and the button.
 */
package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import smo.smoandroid.smartorder.model.OrderReference;

/**
 * Simple listener to pop up a dialog to allow selection of preferred payment methods.
 */
final class PaymentMethodClickListener implements View.OnClickListener {
    private final List   payments;
    private final Button button;
    OrderConfirmActivity activity;

    PaymentMethodClickListener(OrderConfirmActivity activity,
                               final List payments,
                               final Button button) {
        this.activity = activity;
        this.payments = payments;
        this.button = button;
    }

    @Override
    public final void onClick(final View view) {
        final OrderReference
        selectedPayment =
             activity.order.getPreferredPayment();
        final List
        strings =
            new ArrayList();
        // Left at 0 when no reference equals the preferred payment or none is set, so the first
        // label is then preselected.
        int
        selectedIndex =
            0;

        for (int i = 0; i < payments.size(); i++) {
            final OrderReference
            orderReference =
                (OrderReference) payments.get(i);

            if (orderReference.equals(selectedPayment)) {
                selectedIndex = i;
            }

            // Labels keep the list's order, so dialog index i maps to reference i.
            strings.add(orderReference.getLabel());
        }

        final AlertDialog.Builder
        builder =
            new AlertDialog.Builder(activity);

        builder.setTitle(R.string.displayPreferredPayments_header);
        builder.setCancelable(true);
        builder.setSingleChoiceItems((String[]) strings.toArray(new String[strings.size()]),
                                       selectedIndex,
                                     new PaymentMethodSelectListener(this, strings, payments, button));
        builder.create();
        builder.show();
    }
}
