/*
 * Handles a tap on one option row by adding, incrementing or removing that option on the order
 * item the activity is building, then redrawing the row and header through
 * OrderActivity.applyOptionSelection. The branch depends on two things: whether the option is
 * already on activity.currentOrderItem, and whether the menu item's increment flag is "YES". An
 * option that is not yet chosen is added with quantity 1. A chosen option with the flag set gains
 * one unit, and any other chosen option is removed. The order item is read from the activity at
 * click time, so currentOrderItem must be non-null whenever a row is tapped.
 */
package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;
import smo.smoandroid.smartorder.util.AppHelper;

final class AddItemClickListener implements View.OnClickListener
{
    /**
     * Parent activity.
     */
    private OrderActivity activity;

    /**
     * Menu item.
     */
    private final MenuItem item;

    /**
     * Check image of the option row.
     */
    private final ImageView checkView;

    /**
     * Amount field of the option row.
     */
    private final EditText amountEdit;

    /**
     * Price text of the options header.
     */
    private final TextView headerPriceView;

    /**
     * Add button of the options header.
     */
    private final ImageView addView;

    /**
     * Comment field of the options screen.
     */
    private final EditText commentEdit;

    /**
     * Create a listener.
     * @param activity OrderActivity
     * @param item MenuItem
     * @param checkView ImageView
     * @param amountEdit EditText
     * @param headerPriceView TextView
     * @param addView ImageView
     * @param commentEdit EditText
     */
    AddItemClickListener(final OrderActivity activity,
                         final MenuItem item,
                         final ImageView checkView,
                         final EditText amountEdit,
                         final TextView headerPriceView,
                         final ImageView addView,
                         final EditText commentEdit)
    {
        this.activity = activity;
        this.item = item;
        this.checkView = checkView;
        this.amountEdit = amountEdit;
        this.headerPriceView = headerPriceView;
        this.addView = addView;
        this.commentEdit = commentEdit;
    }

    /**
     * On click.
     * @param view View
     */
    @Override
    public final void onClick(final View view)
    {
        // findOption returns null when this menu item is not yet an option of the current order
        // item, which selects the add branch below.
        OrderItem currentItem = activity.currentOrderItem.findOption(item);
        OrderItem orderItem = null;
        if (currentItem == null)
        {
            AppHelper.playAddSound(activity);
            // A first tap always starts at quantity 1, and that quantity is then passed on for the
            // row to show.
            orderItem = activity.createOrderItem(item,
                                                 Integer.valueOf(1));
            // The option is attached before the redraw so the header price computed during
            // applyOptionSelection can include it.
            activity.currentOrderItem.addOption(orderItem);
            activity.applyOptionSelection(item, checkView, amountEdit,
                                          headerPriceView, addView,
                                          commentEdit,
                                          orderItem.getQuantity());
        }
        else if ("YES".equals(item.getIncrement()))
        {
            // Limit the quantity to the maximum.
            if (currentItem.getQuantity().intValue()
                    < OrderActivity.maxQuantity.intValue())
            {
                AppHelper.playAddSound(activity);
                // With maxQuantity 5, a quantity of 4 becomes 5. At 5 nothing changes and no sound
                // plays, but the row is still redrawn with 5 below.
                currentItem.setQuantity(
                        Integer.valueOf(
                                currentItem.getQuantity().intValue()
                                        + 1));
            }
            activity.applyOptionSelection(item, checkView, amountEdit,
                                          headerPriceView, addView,
                                          commentEdit,
                                          currentItem.getQuantity());
        }
        else
        {
            // Any tap on an already chosen option without the increment flag removes it.
            AppHelper.playDeleteSound(activity);
            activity.currentOrderItem.removeOption(item);
            // Quantity 0 makes applyOptionSelection draw the row as unselected.
            activity.applyOptionSelection(item, checkView, amountEdit,
                                          headerPriceView, addView,
                                          commentEdit,
                                          Integer.valueOf(0));
        }
    }

}
