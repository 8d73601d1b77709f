/*
 * Restarts option selection for one menu item. It plays the add sound and clears the options of
 * the current order item's parent, if that parent exists. It then pushes a new order item with
 * quantity 1 and the menu item, and shows the item's options. currentOrderItem must be non-null
 * when the click arrives.
 */
package smo.smoandroid.smartorder;

import android.view.View;

import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.util.AppHelper;

final class ResetClickListener implements View.OnClickListener
{
    /**
     * Activity.
     */
    private OrderActivity activity;

    /**
     * Menu Item.
     */
    private final MenuItem item;

    /**
     * Constructor.
     * @param activity OrderActivity
     * @param item MenuItem
     */
    ResetClickListener(final OrderActivity activity,
                       final MenuItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(final View view)
    {
        AppHelper.playAddSound(activity);

        // Clear the options of the parent order item.
        if (activity.currentOrderItem.getParent() != null)
        {
            activity.currentOrderItem.getParent()
                    .getOptions().clear();
        }
        // The order item and the menu item are pushed before showItemOptions, which runs last
        // after both stacks hold the item.
        activity.pushOrderItem(item,
                               Integer.valueOf(1));
        activity.pushItem(item);
        activity.showItemOptions(item);
    }


}
