package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

/**
 * Simple listener to the quantity increment button for an option.
 */
final class QuantityChangeClickListener implements View.OnClickListener {
    private final EditText   quantityField;
    private final MenuItem   product;
    private final ImageView  addView;
    private final TextView   priceView;
    private OrderActivity activity;
    private final EditText   commentEdit;

    QuantityChangeClickListener(OrderActivity activity, final EditText quantityField,
                                final MenuItem product,
                                final ImageView addView,
                                final TextView priceView, final EditText commentEdit) {
        this.activity = activity;
        this.quantityField = quantityField;
        this.product = product;
        this.addView = addView;
        this.priceView = priceView;
        this.commentEdit = commentEdit;
    }

    @Override
    public final void onClick(final View view) {
        try {
            final Integer
            quantity =
                Integer.valueOf(quantityField.getText().toString().trim());
            final Integer
            newQuantity;

            // At or above the limit the quantity is capped, at zero or below it becomes 1, and
            // otherwise it goes up by one; 3 becomes 4.
            if (quantity >= OrderActivity.maxQuantity) {
                quantityField.setText(OrderActivity.maxQuantity.toString());
                newQuantity = OrderActivity.maxQuantity;
            } else if (quantity <= 0) {
                // this value is not positive so reset it to 1
                quantityField.setText("1");
                newQuantity = 1;
            } else {
                newQuantity = quantity + 1;
                quantityField.setText(String.valueOf(newQuantity));
            }

            final OrderItem
            item =
                activity.currentOrderItem.findOption(product);

            // The first change creates the option entry, and later ones only update its quantity.
            if (item == null) {
                final OrderItem
                newItem =
                    activity.createOrderItem(product, newQuantity);
                activity.currentOrderItem.addOption(newItem);
            } else {
                item.setQuantity(newQuantity);
            }

            // refresh the add button and price views for the new quantity
            activity.updateAddButtonState(addView, priceView, commentEdit);
        } catch (NumberFormatException exception) {
            // this value is not an integer--revert back to the default
            quantityField.setText("1");
        } catch (Exception exception) {
            quantityField.setText("1");
        }
    }
}
