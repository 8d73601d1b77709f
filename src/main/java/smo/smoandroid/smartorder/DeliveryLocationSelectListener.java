/*
 * Applies a choice from the delivery location dialog. It closes the dialog, takes the tapped
 * label, and stores the location with that name as the order's venue, also showing the name on the
 * button.
 */
package smo.smoandroid.smartorder;

import android.widget.Button;

import java.util.Iterator;

import smo.smoandroid.smartorder.model.DeliveryLocation;

/**
 * Simple listener to handle selection of the delivery locations.
 */
final class DeliveryLocationSelectListener
    implements android.content.DialogInterface.OnClickListener {
    private DeliveryLocationClickListener owner;
    private final java.util.List          strings;
    private final java.util.List          locations;
    private final Button                  button;

    DeliveryLocationSelectListener(DeliveryLocationClickListener owner,
                                   final java.util.List strings, final java.util.List locations,
                                   final Button button) {
        this.owner = owner;
        this.strings = strings;
        this.locations = locations;
        this.button = button;
    }

    @Override
    public final void onClick(final android.content.DialogInterface dialogInterface,
                              final int which) {
        dialogInterface.dismiss();

        final String
        label =
            (String) strings.get(which);

        for (final Iterator i = locations.iterator(); i.hasNext(); ) {
            final DeliveryLocation
            location =
                (DeliveryLocation) i.next();

            // Locations are matched by name, not by position. If several share the label, each is
            // set in turn and the last one in list order becomes the venue. With no match the
            // venue stays unchanged.
            if (location.getName().equals(label)) {

                owner.activity.order.setVenue(location);
                button.setText(location.getName());
            }
        }
    }
}
