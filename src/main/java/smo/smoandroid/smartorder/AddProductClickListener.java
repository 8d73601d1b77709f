package smo.smoandroid.smartorder;

import android.view.View;

import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.MenuItem;

/**
 * Simple listener to the add item button.  Upon clicking, we are going to
 * record the action, figure out what we want to show them next, catalogue
 * the item in the order and return to showing the menu again.
 */
final class AddProductClickListener implements View.OnClickListener {
    private final MenuItem product;
    private OrderActivity activity;

    AddProductClickListener(OrderActivity activity, final MenuItem product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public final void onClick(final View view) {
        // play a sound so the user knows the item was included in the selection
        AppHelper.playAddSound(activity);

        // Also need to check to see if the last option should be removed
        if (activity.currentOrderItem.getParent() != null) {
            activity.currentOrderItem.getParent().getOptions().clear();
        }

        // we are going to add in the item
        activity.pushOrderItem(product, 1);
        // we are also adding in the menu items for tracking
        activity.pushItem(product);

        // load and display the options if they are available
        if (product.hasFlowId()) {
            activity.showOptionGroup(product, activity.optionGroup);
        } else {
            activity.showItemOptions(product);
        }
    } // end onClick
} // end AddProductClickListener
