/*
 * Opens a cancelable single-choice dialog that lists the delivery locations by name, with the
 * order's current venue preselected. The tap is handled by DeliveryLocationSelectListener, which
 * gets this listener, the labels and the locations, and writes the choice back to the order and
 * the button.
 */
package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import smo.smoandroid.smartorder.model.DeliveryLocation;

/**
 * Simple listener to pop up a dialog to allow selection of delivery locations.
 */
final class DeliveryLocationClickListener implements View.OnClickListener {
    private final List                   locations;
    private final Button                 button;
    OrderConfirmActivity activity;

    DeliveryLocationClickListener(OrderConfirmActivity activity, final List locations,
                                  final Button button) {
        this.activity = activity;
        this.locations = locations;
        this.button = button;
    }

    @Override
    public final void onClick(final View view) {
        final DeliveryLocation
        selectedLocation =
            activity.order.getVenue();
        final List
        strings = new ArrayList();
        // Stays 0 when no location equals the order's venue, including when no venue is set, so
        // the first entry is then preselected.
        int
        selectedIndex =
            0;

        for (int i = 0; i < locations.size(); i++) {
            final DeliveryLocation location =
                (DeliveryLocation) locations.get(i);

            if (location.equals(selectedLocation)) {
                selectedIndex = i;
            }

            // Labels are added in list order, so label i belongs to location i.
            strings.add(location.getName());
        }

        final AlertDialog.Builder
        builder =
            new AlertDialog.Builder(activity);

        builder.setTitle(R.string.deliverylocations_header);
        builder.setCancelable(true);
        builder.setSingleChoiceItems((String[]) strings.toArray(new String[strings.size()]),
                                     selectedIndex,
                                     new DeliveryLocationSelectListener(this, strings, locations, button));
        builder.create();
        builder.show();
    }
}
