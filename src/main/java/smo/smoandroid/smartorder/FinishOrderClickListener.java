/*
 * Advances the activity through its option steps and, after the last step, commits the product
 * being built. Each tap raises activity.optionIndex. While steps remain, the next option group is
 * shown. After the last step, the order is committed only if some entry of activity.orderStack has
 * options. Committing plays a sound, fades out the options panel, re-enables the menu images, and
 * adds the first stacked order item to activity.order. It then resolves a tray group from that
 * product or its options and looks for a matching business group among the intent extras. Finally
 * it clears currentOrderItem, orderStack and itemStack and refreshes the order view.
 */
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

import smo.smoandroid.smartorder.model.BusinessGroup;
import smo.smoandroid.smartorder.model.Charge;
import smo.smoandroid.smartorder.model.ChargeType;
import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;
import smo.smoandroid.smartorder.util.AppHelper;

final class FinishOrderClickListener implements View.OnClickListener
{
    /**
     * Activity.
     */
    private OrderActivity activity;

    /**
     * Menu item.
     */
    private final MenuItem item;

    /**
     * Constructor.
     * @param activity OrderActivity
     * @param item MenuItem
     */
    FinishOrderClickListener(final OrderActivity activity,
                             final MenuItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(final View view)
    {
        boolean doUpdate = false;
        // The increment comes before the comparison. With optionCount 3, taps from index 0 and 1
        // show the next group, and the tap from index 2 reaches 3 and finishes.
        activity.optionIndex++;
        if (activity.optionIndex < activity.optionCount)
        {
            // Fill next order option.
            activity.showOptionGroup(item, activity.optionGroup);
        }
        else
        {
            // Check whether any order item has options.
            if (!activity.orderStack.isEmpty())
            {
                Enumeration<OrderItem> items =
                        activity.orderStack.elements();
                // Every entry is checked, but a single entry with options is enough to commit. If
                // none has options, the tap only advances optionIndex.
                while (items.hasMoreElements())
                {
                    if (items.nextElement().getOptions()
                            .size() != 0)
                    {
                        doUpdate = true;
                    }
                }
            }
        }
        if (doUpdate)
        {
            AppHelper.playAddSound(activity);
            Button menuTop = (Button)
                    activity.findViewById(
                            R.id.orderactivity_button_menutop);
            menuTop.setVisibility(View.VISIBLE);
            LinearLayout optionCncs =
                    (LinearLayout) activity.findViewById(
                            R.id.orderactivity_options_main);
            Animation fadeOut =
                    new AlphaAnimation(1.0f, 0.0f);
            // The panel fades from fully opaque to transparent over 500 milliseconds and ends
            // invisible, so it still takes its layout space.
            fadeOut.setDuration(500);
            optionCncs.setAnimation(fadeOut);
            optionCncs.setVisibility(View.INVISIBLE);

            // Reactivate menu item buttons.
            List<ImageView> imageViews =
                    activity.getMenuImageViews();
            for (ImageView imageView : imageViews)
            {
                // setAlpha(int) takes 0 to 255, so 255 is fully opaque.
                imageView.setAlpha(255);
                imageView.setEnabled(true);
            }

            // Zero stands for no tray group. It stays 0 when the stack is empty, when the product
            // and all its options have group id 0, or when no business group data is found.
            int trayGroup = 0;
            if (!activity.orderStack.isEmpty())
            {
                // Only the first stacked order item is added to the order, and its product's group
                // wins over its options' groups.
                OrderItem product = activity.orderStack.get(0);
                trayGroup =
                        product.getProduct().getGroupId();
                if (trayGroup == 0)
                {
                    List<MenuItem> options =
                            product.getProduct().getOptions();
                    Iterator<MenuItem> iterator =
                            options.iterator();
                    // The first option with a non-zero group is used. Options with group ids 0, 4
                    // and 7 give 4.
                    while (iterator.hasNext()
                            && trayGroup == 0)
                    {
                        MenuItem subItem = iterator.next();
                        if (subItem.getGroupId() != 0)
                        {
                            trayGroup = subItem.getGroupId();
                        }
                    }
                }
                activity.order.addOrderItem(product);
            }
            @SuppressWarnings("unchecked")
            List<BusinessGroup> businessGroups =
                    (List<BusinessGroup>) activity.intentExtras
                            .getSerializable("businessGroups");

            if (businessGroups != null)
            {
                BusinessGroup group = null;
                // Every group is scanned with no early exit, so if two groups share the id, the
                // later one is used.
                for (BusinessGroup businessGroup : businessGroups)
                {
                    if (businessGroup.getId() == trayGroup)
                    {
                        group = businessGroup;
                    }
                }
                if (group != null)
                {
                    List<Charge> properties =
                            group.getProperties();
                    for (Charge property : properties)
                    {
                        if (property.getType().equals(
                                ChargeType.TRAYCHARGE))
                        {
                            Double.parseDouble(property.getValue());
                        }
                    }
                }
            }
            // Reset
            activity.currentOrderItem = null;
            // The stacks and current item are cleared so the next product starts from an empty
            // state, and refreshOrderView then redraws with the committed order.
            activity.orderStack.clear();
            activity.itemStack.clear();
            activity.refreshOrderView();

        }
    }
}
