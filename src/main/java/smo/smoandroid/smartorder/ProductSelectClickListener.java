package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

/**
 * Simple listener to handle the action of selecting and de-selecting an option
 * in a dialog where multiple options are being presented.
 */
final class ProductSelectClickListener implements View.OnClickListener {
    private final MenuItem  product;
    private final ImageView checkView;
    private final EditText  amountField;
    private final TextView  priceView;
    private OrderActivity activity;
    private final ImageView addView;
    private final EditText  commentEdit;

    ProductSelectClickListener(OrderActivity activity, final MenuItem product,
                               final ImageView checkView,
                               final EditText amountField,
                               final TextView priceView, final ImageView addView,
                               final EditText commentEdit) {
        this.activity = activity;
        this.product = product;
        this.checkView = checkView;
        this.amountField = amountField;
        this.priceView = priceView;
        this.addView = addView;
        this.commentEdit = commentEdit;
    }

    @Override
    public final void onClick(final View view) {
        final OrderItem
        item =
            activity.currentOrderItem.findOption(product);

        // A click adds the option when it is missing and removes it when present, with a sound for
        // each.
        if (item == null) {
            // play a sound so the user knows the item was included in the selection
            AppHelper.playAddSound(activity);

            final OrderItem
            newItem =
                activity.createOrderItem(product, 1);
            activity.currentOrderItem.addOption(newItem);
            activity.applyOptionSelection(product,
                                          checkView,
                                          amountField,
                                          priceView,
                                          addView,
                                          commentEdit,
                                          newItem.getQuantity());
        } else {
            // play a sound so the user knows the item was removed from the selection
            AppHelper.playDeleteSound(activity);
            activity.currentOrderItem.removeOption(product);
            activity.applyOptionSelection(product,
                                          checkView,
                                          amountField,
                                          priceView,
                                          addView,
                                          commentEdit,
                                          0);
        }
    } // end onClick
} // end ProductSelectClickListener
