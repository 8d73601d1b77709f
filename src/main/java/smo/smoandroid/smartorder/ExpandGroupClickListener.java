/*
 * Expands or collapses the child rows of an option that has its own options, and keeps the order
 * item tree in step with what is shown. A tap first undoes any open group by moving
 * activity.currentOrderItem back to its parent. It then collapses every group listed in
 * activity.optionRowChildren, resetting check images, hiding amounts and removing child rows from
 * the layout. If the tapped option was the open one, it stays closed. Otherwise it becomes
 * activity.currentOption, gets a new child order item that becomes currentOrderItem, and its child
 * rows are inserted directly under its row. The activity maps optionRowChildren and childRowItems
 * must already hold every group row and child row.
 */
package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

final class ExpandGroupClickListener implements View.OnClickListener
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
     * Text view passed on to the option selection.
     */
    private final TextView priceView;

    /**
     * Add button passed on to the option selection.
     */
    private final ImageView addView;

    /**
     * Comment field passed on to the option selection.
     */
    private final EditText commentEdit;

    /**
     * Linear layout containing all the item rows..
     */
    private final LinearLayout layout;

    /**
     * Row containing the item displayed.
     */
    private final TableRow row;

    /**
     * Create a listener.
     * @param activity OrderActivity
     * @param item MenuItem
     * @param priceView TextView
     * @param addView ImageView
     * @param commentEdit EditText
     * @param layout LinearLayout
     * @param row TableRow
     */
    ExpandGroupClickListener(final OrderActivity activity,
                             final MenuItem item,
                             final TextView priceView,
                             final ImageView addView,
                             final EditText commentEdit,
                             final LinearLayout layout,
                             final TableRow row)
    {
        this.activity = activity;
        this.item = item;
        this.priceView = priceView;
        this.addView = addView;
        this.commentEdit = commentEdit;
        this.layout = layout;
        this.row = row;
    }

    @Override
    public final void onClick(final View v)
    {
        // A non-null currentOption means a group is open and currentOrderItem is that group's
        // child order item, so the step back must happen before anything is collapsed.
        if (activity.currentOption != null)
        {
            OrderItem parent =
                    activity.currentOrderItem.getParent();
            // These are the siblings of the tapped option, taken from the tapped item's parent
            // menu item and not from the open group.
            List<MenuItem> options =
                    item.getParent().getOptions();
            for (MenuItem option : options)
            {
                if (option.hasOptions())
                {
                    // Only siblings that have options are removed from the parent order item.
                    // Plain siblings are only redrawn with quantity 0.
                    parent.removeOption(option);
                }
                activity.applyOptionSelection(option, null,
                                              null,
                                              priceView,
                                              addView,
                                              commentEdit,
                                              Integer.valueOf(0));
            }
            // From here on, currentOrderItem is the level that holds the group options again.
            activity.currentOrderItem = parent;
        }
        // In every case reset all arrows to straight,
        // remove all expanded rows.
        Iterator<Map.Entry<TableRow, List<TableRow>>> iterator =
                activity.optionRowChildren.entrySet()
                .iterator();
        // Each group row has its key row and its list of child rows, and every group is collapsed
        // whether or not it was open.
        while (iterator.hasNext())
        {
            Map.Entry<TableRow, List<TableRow>> entry =
                    iterator.next();
            ImageView options = (ImageView) entry.getKey()
                    .findViewById(R.id.optionrow_options);
            options.setImageResource(
                    R.drawable.pane_arrow);
            Iterator<TableRow> childIter = entry
                    .getValue().iterator();
            while (childIter.hasNext())
            {
                TableRow childRow = childIter.next();
                // The child row's menu item comes from childRowItems, and its id is the tag of the
                // row's check image.
                MenuItem childItem = activity.childRowItems
                        .get(childRow);
                ImageView imView = (ImageView) childRow
                        .findViewWithTag(
                                childItem.getId());
                if (imView != null)
                {
                    // Options with no group or an empty group show a checkbox image, and grouped
                    // options show the off image without a box.
                    if (childItem.getGroup() == null
                            || childItem.getGroup()
                                    .equals(""))
                    {
                        imView.setImageResource(
                                R.drawable.img_btn_checkbox);
                    }
                    else
                    {
                        imView.setImageResource(
                                R.drawable.checkbox_off_no_box);
                    }
                }
                // The amount field is hidden but kept, so its layout space stays and it can be
                // shown again on selection.
                EditText amount = (EditText) childRow
                        .findViewById(R.id.optionrow_amount);
                if (amount != null)
                {
                    amount.setVisibility(View.INVISIBLE);
                }
                // Removing a row that is not in the layout leaves the layout unchanged, so
                // collapsing an already closed group has no effect on it.
                layout.removeView(childRow);
                activity.applyOptionSelection(childItem,
                                              null,
                                              null,
                                              priceView,
                                              addView,
                                              commentEdit,
                                              Integer.valueOf(0));
            }
        }
        // currentOption is not cleared in the step back above, so a second tap on the open group's
        // row lands here and leaves it collapsed.
        if (activity.currentOption != null
                && activity.currentOption
                        .getId() == item.getId())
        {
            activity.currentOption = null;
            activity.applyOptionSelection(item, null,
                                          null,
                                          priceView, addView,
                                          commentEdit,
                                          Integer.valueOf(0));
        }
        else
        {
            // Only one expanded group is kept on an order item, so any options already on the
            // current level are dropped before the new one is added.
            activity.currentOrderItem.getOptions().clear();
            activity.currentOption = item;
            OrderItem orderItem = activity
                    .createOrderItem(item,
                                     Integer.valueOf(1));
            activity.currentOrderItem
                    .addOption(orderItem);
            // Descending into the new order item makes later option taps attach to it rather than
            // to its parent.
            activity.currentOrderItem = orderItem;
            ImageView options = (ImageView) row
                    .findViewById(R.id.optionrow_options);
            options.setImageResource(
                    R.drawable.pane_arrowback);
            // Index of the row, or the child count if it is not found.
            int position = layout.getChildCount();
            // Finds the tapped row's index in the layout so the children can be inserted right
            // after it.
            for (int i = 0;
                 i < layout.getChildCount();
                 i++)
            {
                if (layout.getChildAt(i)
                        .equals(row))
                {
                    position = i;
                    break;
                }
            }
            Iterator<Map.Entry<TableRow, List<TableRow>>> it =
                    activity.optionRowChildren.entrySet()
                    .iterator();
            while (it.hasNext())
            {
                Map.Entry<TableRow, List<TableRow>> entry =
                        it.next();
                if (entry.getKey().equals(row))
                {
                    // Children are inserted back to front at the same index, and each insert
                    // pushes the earlier ones down. For example, with children A, B and C,
                    // inserting C, then B, then A after the row at index 2 gives A at 3, B at 4
                    // and C at 5.
                    for (int i = entry.getValue()
                            .size() - 1;
                         i >= 0;
                         i--)
                    {
                        TableRow nextRow = entry
                                .getValue().get(i);
                        layout.addView(nextRow,
                                       position + 1);
                    }
                }
                else
                {
                    // For every other group, removeView is called on the key row itself with each
                    // of that group's child rows.
                    Iterator<TableRow> rowIterator = entry
                            .getValue().iterator();
                    while (rowIterator.hasNext())
                    {
                        TableRow nextRow = rowIterator
                                .next();
                        entry.getKey()
                                .removeView(nextRow);
                    }
                }
            }
            // Quantity 1 draws the tapped option as selected after the collapse above drew it with
            // 0.
            activity.applyOptionSelection(item, null,
                                          null,
                                          priceView, addView,
                                          commentEdit,
                                          Integer.valueOf(1));
        }
    }
}
