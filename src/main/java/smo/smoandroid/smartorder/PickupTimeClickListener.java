/*
 * Opens a 24-hour time picker for the pickup time and works out the bounds that its
 * PickupTimeSetListener enforces. The earliest time is the order's chosen delivery time, or else
 * now plus the longest item lead time plus the delivery minutes. The latest time is 11 hours after
 * the chosen time, or after now plus the lead time. The default is now plus the lead time and the
 * delivery minutes.
 */
package smo.smoandroid.smartorder;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import smo.smoandroid.smartorder.model.MenuItem;
import smo.smoandroid.smartorder.model.OrderItem;

final class PickupTimeClickListener implements View.OnClickListener {
    private final TextView timeView;
    OrderConfirmActivity activity;

    PickupTimeClickListener(OrderConfirmActivity activity, final TextView timeView) {
        this.activity = activity;
        this.timeView = timeView;
    }

    /**
     * Returns the largest lead time in minutes across the entries and, recursively, their options,
     * and an empty list gives 0. Delivery times that are not whole numbers are skipped, so entries
     * with "10" and "abc" plus an option with "25" give 25.
     */
    private Integer maxLeadTime(final List entries) {
        Integer
        maxTime =
            0;

        for (final Iterator i = entries.iterator(); i.hasNext(); ) {
            final OrderItem
            entry =
                (OrderItem) i.next();

            final MenuItem
            item =
                entry.getProduct();

            try {
                final int
                leadTime =
                    Integer.valueOf(item.getDeliveryTime());
                maxTime =
                    Math.max(leadTime, maxTime);
            } catch (NumberFormatException exception) {
                ;
            }

            // The recursion covers each nested options list, so a lead time on an option at any
            // depth still counts.
            maxTime =
                Math.max(maxLeadTime(entry.getOptions()), maxTime);
        }

        return maxTime;
    }

    @Override
    public final void onClick(final View view) {
        final Calendar
        startTime =
            GregorianCalendar.getInstance();

        startTime.setTime(new Date());

        final Calendar
        nextAvailable =
            GregorianCalendar.getInstance();

        nextAvailable.setTime(new Date());
        // nextAvailable becomes the picker's default time, and it never looks at a chosen delivery
        // time.
        nextAvailable.add(Calendar.MINUTE, maxLeadTime(activity.order.getOrderItems()));

        if (activity.order.getDeliveryTime() != null) {
            startTime.setTime(activity.order.getDeliveryTime());
        } else {
            startTime.add(Calendar.MINUTE, maxLeadTime(activity.order.getOrderItems()));
        }

        final Calendar
        endTime =
            GregorianCalendar.getInstance();

        // The upper bound is copied before delivery minutes are added to startTime, so it does not
        // include them.
        endTime.setTime(startTime.getTime());
        // 11 hours ahead at most
        endTime.add(Calendar.HOUR_OF_DAY, 11);

        // if delivery minutes has been configured, this needs to be factored in
        if (activity.order.getDeliveryMinutes() > 0) {
            // amount of minutes we need to adjust the pickup time by; a chosen time already holds
            // them
            if (activity.order.getDeliveryTime() == null) {
                startTime.add(Calendar.MINUTE, activity.order.getDeliveryMinutes());
            }
            // The default time is now plus the longest lead time and the delivery minutes; for
            // example 15 minutes from now when no item has a lead time.
            nextAvailable.add(Calendar.MINUTE, activity.order.getDeliveryMinutes());
        }

        Date
        startDate;

        // The picker opens on the chosen time when there is one, otherwise on the earliest time,
        // which here already includes the delivery minutes.
        if (activity.order.getDeliveryTime() != null) {
            startDate =
                activity.order.getDeliveryTime();
        } else {
            startDate =
                startTime.getTime();
        }

        final TimePickerDialog
        dialog =
            new TimePickerDialog(activity,
                                 new PickupTimeSetListener(this,
                    startTime,
                    nextAvailable,
                    endTime,
                    timeView),
                startDate.getHours(),
                startDate.getMinutes(),
                true);
        dialog.setCancelable(true);
        dialog.show();
    }
}
