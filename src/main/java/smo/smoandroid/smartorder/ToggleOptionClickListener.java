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

/**
 * Simple listener for the click events when a user tries to select an option.
 * The option that was selected is the parent of the child options that will be
 * displayed when this listener is launched.
 */
final class ToggleOptionClickListener implements View.OnClickListener {
    private final ImageView       addView;
    private final MenuItem        product;
    private final EditText        commentEdit;
    private final LinearLayout    container;
    private final TextView        priceView;
    private final TableRow        row;
    private OrderActivity activity;

    ToggleOptionClickListener(OrderActivity activity, final MenuItem product,
                              final TextView priceView,
                              final ImageView addView, final EditText commentEdit,
                              final LinearLayout container, final TableRow row) {
        this.activity = activity;
        this.product = product;
        this.priceView = priceView;
        this.addView = addView;
        this.commentEdit = commentEdit;
        this.container = container;
        this.row = row;
    }

    @Override
    public final void onClick(final View view) {
        // if another option is already selected, we need to remove the contents of
        // its options, remove the entry, and set the options back to checkbox types

        if (activity.currentOption != null) {
            final OrderItem
            parentItem =
                activity.currentOrderItem.getParent();

            // there could have been subtree options that were added when the parent was selected.
            // if so, remove them too
            for (final Iterator
                i =
                    product.getParent().getOptions().iterator();
                    i.hasNext(); ) {
                final MenuItem
                subOption =
                    (MenuItem) i.next();

                // remove any options that may have been "sub options" of the sub option
                if (subOption.hasOptions()) {
                    parentItem.removeOption(subOption);
                }

                // null out the selection
                activity.applyOptionSelection(subOption,
                                              null,
                                              null,
                                              priceView,
                                              addView,
                                              commentEdit,
                                              0);
            }

            // The current item goes back to the parent so the new selection attaches one level up.
            activity.currentOrderItem = parentItem;
        }

        // remove all options from the options panel
        for (final Map.Entry
                child :
                    activity.optionRowChildren.entrySet()) {
            // hide the arrow
            final ImageView
            actionImage =
                (ImageView)
                 ((TableRow) child.getKey())
                .findViewById(R.id.optionrow_options);
            actionImage.setImageResource(R.drawable.pane_arrow);

            // additionally, if the item was selected or not and turn it off.
            // assuming what we are working with is an option group
            for (final Iterator
                    iterator =
                        ((List) child.getValue()).iterator(); iterator.hasNext(); ) {
                final TableRow
                optionRow =
                    (TableRow) iterator.next();

                // retrieve the option data
                final MenuItem
                optionItem =
                    (MenuItem) activity.childRowItems.get(optionRow);

                // get the image view used to toggle selection for this option
                final ImageView
                optionImage =
                    (ImageView) optionRow.findViewWithTag(optionItem.getId());

                if (optionImage != null) {
                    // display the icon based off the option type and its group
                    if ((optionItem.getGroup() != null) &&
                            (!optionItem.getGroup().equals(""))) {
                        optionImage.setImageResource(R.drawable.checkbox_off_no_box);
                    } else {
                        optionImage.setImageResource(R.drawable.img_btn_checkbox);
                    }
                }

                // hide the amount if its available
                final EditText
                amountWidget =
                    (EditText) optionRow.findViewById(R.id.optionrow_amount);

                if (amountWidget != null) {
                    amountWidget.setVisibility(View.INVISIBLE);
                }

                container.removeView(optionRow);

                // null out the selection
                activity.applyOptionSelection(optionItem,
                                              null,
                                              null,
                                              priceView,
                                              addView,
                                              commentEdit,
                                              0);
            }
        }

        // if the current option is the same as the already selected option, we can unselect it
        if ((activity.currentOption != null) &&
                (activity.currentOption.getId() == product.getId())) {
            activity.currentOption = null;
            activity.applyOptionSelection(product,
                                          null,
                                          null,
                                          priceView,
                                          addView,
                                          commentEdit,
                                          0);
        } else {
            // we are clearing out the existing options in this view

            // remove any previous toggles from the main option set
            activity.currentOrderItem.getOptions().clear();
            activity.currentOption = product;

            final OrderItem
            item =
                activity.createOrderItem(product, 1);
            activity.currentOrderItem.addOption(item);
            activity.currentOrderItem = item;

            // set the option arrow image indicating we've clicked on it
            final ImageView
            actionImage =
                (ImageView) row.findViewById(R.id.optionrow_options);
            actionImage.setImageResource(R.drawable.pane_arrowback);

            // remove the list of the tablerows of options for the item, then add them back in
            // find the base location in the table layout in order to determine where to put
            // the options row on the table
            int
            location =
                0;

            // find the position of the selected row
            while (location < container.getChildCount()) {
                if (container.getChildAt(location).equals(row)) {
                    break;
                }

                location++;
            }

            // add the rows of this option after it and remove anything that's not associated with it
            for (final java.util.Iterator
                    iterator =
                        activity.optionRowChildren.entrySet().iterator();
                        iterator.hasNext(); ) {
                final Map.Entry
                optionEntry =
                    (Map.Entry) iterator.next();

                if (optionEntry.getKey().equals(row)) {
                    // Inserting in reverse at the same index keeps the rows in their list order
                    // below the selected row.
                    for (int i = (((List) optionEntry.getValue()).size() - 1); i >= 0; i--) {
                        final TableRow
                        optionRow =
                            (TableRow) ((List) optionEntry.getValue()).get(i);

                        container.addView(optionRow, location + 1);
                    }
                } else {
                    // remove the views from the container
                    for (final java.util.Iterator
                            rows =
                                ((List) optionEntry.getValue()).iterator();
                                rows.hasNext(); ) {
                        final TableRow
                        optionRow =
                            (TableRow) rows.next();
                        ((TableRow) optionEntry.getKey()).removeView(optionRow);
                    }
                }
            }

            // this option is a sub option which needs a fixed quantity of 1
            activity.applyOptionSelection(product, null, null, priceView, addView, commentEdit, 1);
        }
    } // end onClick
} // end ToggleOptionClickListener
