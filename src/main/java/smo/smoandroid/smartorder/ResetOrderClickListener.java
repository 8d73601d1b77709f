package smo.smoandroid.smartorder;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.BusinessGroup;
import smo.smoandroid.smartorder.model.Charge;
import smo.smoandroid.smartorder.model.ChargeType;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

/**
 * Simple listener that completes the item being built.  Upon clicking, we are
 * going to check to see if the user has started to add an option.  If they have,
 * then the item is added to the order and the program goes back to the item selection mode.
 */
final class ResetOrderClickListener implements View.OnClickListener {
    private OrderActivity activity;

    ResetOrderClickListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {

        // check whether any item on the stack has options
        boolean
        optionInProgress =
            false;

        // An item counts as in progress only once some stacked item has at least one option, and
        // otherwise a click does nothing.
        if (!activity.orderStack.isEmpty()) {
            for (final Enumeration
                i =
                    activity.orderStack.elements();
                    i.hasMoreElements(); ) {
                final OrderItem
                item =
                    (OrderItem) i.nextElement();

                if (item.getOptions().size() != 0) {
                    optionInProgress = true;
                }
            }
        }

        // only finish the item if an option has been added
        if (optionInProgress) {
            int
            groupId = 0;

            // play a sound so the user knows the item was included in the selection
            AppHelper.playAddSound(activity);

            // set the menutop button as visible
            final Button
            menutop =
                (Button) activity.findViewById(R.id.orderactivity_button_menutop);
            menutop.setVisibility(View.VISIBLE);

            final LinearLayout
            optionsPane =
                (LinearLayout) activity.findViewById(R.id.orderactivity_options_main);
            final Animation
            fadeOutAnimation =
                new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(500);
            optionsPane.setAnimation(fadeOutAnimation);
            optionsPane.setVisibility(View.INVISIBLE);

            // make the main menu items show up again
            for (final java.util.Iterator
                    iterator =
                        activity.getMenuImageViews().iterator(); iterator.hasNext(); ) {
                final ImageView
                main =
                    (ImageView) iterator.next();
                // On ImageView this sets alpha on a 0 to 255 scale, so 255 shows the images fully
                // opaque.
                main.setAlpha(255);
                main.setEnabled(true);
            }

            // Only the first stacked item goes into the order, and its group selects the tray
            // charge.
            if (!activity.orderStack.isEmpty()) {
                final OrderItem
                item =
                    (OrderItem) activity.orderStack.get(0);

                // go get the group of the top level menu item
                groupId = item.getProduct().getGroupId();

                // if a groupId isn't found, search options for a view
                if (groupId == 0) {
                    for (final Iterator
                            iterator =
                                item.getProduct().getOptions().iterator(); iterator.hasNext() &&
                                                                       (groupId == 0); ) {
                        final MenuItem
                        option =
                            (MenuItem) iterator.next();

                        if (option.getGroupId() != 0) {
                            groupId = option.getGroupId();
                        }
                    }
                }

                activity.order.addOrderItem(item);
            }

            final List
            businesses =
                (List) activity.intentExtras.getSerializable("businessGroups");

            // Without business groups in the extras no charge is applied, but the order is still
            // reset.
            if (businesses != null) {
                // selected businessgroup
                BusinessGroup
                selectedBusinessGroup =
                    null;

                for (final Iterator
                        iterator =
                            businesses.iterator(); iterator.hasNext(); ) {
                    final BusinessGroup
                    businessGroup =
                        (BusinessGroup) iterator.next();

                    // find the business group
                    if (businessGroup.getId() == groupId) {
                        selectedBusinessGroup = businessGroup;
                    }
                }

                if (selectedBusinessGroup != null) {
                    // look through group's properties for a tray charge
                    for (final Iterator
                            iterator =
                                selectedBusinessGroup.getProperties().iterator(); iterator.hasNext(); ) {

                        final Charge
                        charge =
                            (Charge) iterator.next();

                        // we found the tray charge
                        if (charge.getType().equals(ChargeType.TRAYCHARGE)) {
                            // The value is parsed only so an unparsable charge throws before it is
                            // applied.
                            Double.parseDouble(charge.getValue());

                        }
                    }
                }
            }

            // resets the entire order
            activity.currentOrderItem = null;
            activity.orderStack.clear();
            activity.itemStack.clear();
            activity.refreshOrderView();
        }
    } // end onClick
} // end ResetOrderClickListener
