/*
 * Leaves the order screen from a dialog button by starting MainActivity and finishing the current
 * activity. Which button was pressed is ignored.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;
import android.content.Intent;

final class ReturnToMainDialogListener implements
        DialogInterface.OnClickListener
{
    /**
     * Activity.
     */
    private OrderActivity activity;

    /**
     * Constructor.
     * @param activity OrderActivity
     */
    ReturnToMainDialogListener(final OrderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which)
    {
        Intent intent = new Intent(this.activity,
                MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task. setFlags
        // replaces all flags on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
