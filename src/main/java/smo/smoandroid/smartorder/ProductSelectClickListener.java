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
    private final ImageView icon;
    private final EditText  amountField;
    private final TextView  priceView;
    private OrderActivity activity;
    private final ImageView badgeIcon;
    private final EditText  totalField;

    ProductSelectClickListener(OrderActivity activity, final MenuItem product,
                               final ImageView icon,
                               final EditText amountField,
                               final TextView priceView, final ImageView badgeIcon,
                               final EditText totalField) {
        this.activity = activity;
        this.product = product;
        this.icon = icon;
        this.amountField = amountField;
        this.priceView = priceView;
        this.badgeIcon = badgeIcon;
        this.totalField = totalField;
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
                                          icon,
                                          amountField,
                                          priceView,
                                          badgeIcon,
                                          totalField,
                                          newItem.getQuantity());
        } else {
            // play a sound so the user knows the item was removed from the selection
            AppHelper.playDeleteSound(activity);
            activity.currentOrderItem.removeOption(product);
            activity.applyOptionSelection(product,
                                          icon,
                                          amountField,
                                          priceView,
                                          badgeIcon,
                                          totalField,
                                          0);
        }
    } // end onClick
} // end ProductSelectClickListener
