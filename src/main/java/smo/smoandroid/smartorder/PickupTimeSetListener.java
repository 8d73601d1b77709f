package smo.smoandroid.smartorder;

import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Simple listener to accept input from user.
 */
final class PickupTimeSetListener implements android.app.TimePickerDialog.OnTimeSetListener {
    private final Calendar minTime;
    private final Calendar defaultTime;
    private final Calendar maxTime;
    private final TextView timeView;
    private PickupTimeClickListener owner;

    PickupTimeSetListener(PickupTimeClickListener owner, final Calendar minTime,
                          final Calendar defaultTime,
                          final Calendar maxTime, final TextView timeView) {
        this.owner = owner;
        this.minTime = minTime;
        this.defaultTime = defaultTime;
        this.maxTime = maxTime;
        this.timeView = timeView;
    }

    @Override
    public final void onTimeSet(final TimePicker timePicker, final int hour,
                                final int minute) {
        // time input will be HH:MM and it should be tomorrow if the hour is before the earliest hour

        // create a dummy date and put the time requested
        final Calendar
        requested =
            GregorianCalendar.getInstance();

        // The requested time starts from the earliest allowed day and keeps its seconds, so a
        // minimum after midnight puts the picks on that day.
        requested.setTime(minTime.getTime());
        requested.set(Calendar.HOUR_OF_DAY, hour);
        requested.set(Calendar.MINUTE, minute);

        // An hour earlier than the earliest hour is taken as the next day; for example 06:00
        // against an 18:00 minimum rolls to the next day.
        if (hour < minTime.get(Calendar.HOUR_OF_DAY)) {
            requested.add(Calendar.DAY_OF_MONTH, 1);
        }

        // fall back to the default time, with its date, if the requested time is outside the
        // allowed range
        if (requested.before(minTime)) {
            requested.set(Calendar.HOUR_OF_DAY, defaultTime.get(Calendar.HOUR_OF_DAY));
            requested.set(Calendar.MINUTE, defaultTime.get(Calendar.MINUTE));
            requested.set(defaultTime.get(Calendar.YEAR), defaultTime.get(Calendar.MONTH), defaultTime.get(Calendar.DAY_OF_MONTH));
        } else if (requested.after(maxTime)) {
            requested.set(Calendar.HOUR_OF_DAY, defaultTime.get(Calendar.HOUR_OF_DAY));
            requested.set(Calendar.MINUTE, defaultTime.get(Calendar.MINUTE));
            requested.set(defaultTime.get(Calendar.YEAR), defaultTime.get(Calendar.MONTH), defaultTime.get(Calendar.DAY_OF_MONTH));
        }

        owner.activity.order.setDeliveryTime(requested.getTime());
        timeView.setText(owner.activity.timeFormat.format(owner.activity.order.getDeliveryTime()));
    }
}
