/*
 * Applies a choice from the payment dialog. It closes the dialog, finds the reference whose label
 * equals the tapped entry, sets it as the order's preferred payment, calls the order's onStart and
 * shows the label on the button.
 */
package smo.smoandroid.smartorder;

import android.widget.Button;

import java.util.Iterator;

import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderReference;

/**
 * Simple listener to handle selection of the payment methods.
 */
final class PaymentMethodSelectListener
    implements android.content.DialogInterface.OnClickListener {
    private PaymentMethodClickListener owner;
    private final java.util.List           strings;
    private final java.util.List           payments;
    private final Button                   button;

    PaymentMethodSelectListener(PaymentMethodClickListener owner,
                                final java.util.List strings,
                                final java.util.List payments,
                                final Button button) {
        this.owner = owner;
        this.strings = strings;
        this.payments = payments;
        this.button = button;
    }

    @Override
    public final void onClick(final android.content.DialogInterface dialogInterface,
                              final int which) {
        dialogInterface.dismiss();

        final String
        label =
            (String) strings.get(which);

        for (final Iterator i = payments.iterator(); i.hasNext(); ) {
            final OrderReference
            reference =
                (OrderReference) i.next();

            // Matching is by label. With duplicate labels every match is applied in turn and the
            // last one wins. With no match nothing on the order or the button changes.
            if (reference.getLabel().equals(label)) {

                owner.activity.order.setPreferredPayment(reference);

                final Order
                order = owner.activity.order;
                // onStart runs after the new preferred payment is stored, so it sees the chosen
                // reference.
                order.onStart();
                button.setText(reference.getLabel());
            }
        }
    }
}
