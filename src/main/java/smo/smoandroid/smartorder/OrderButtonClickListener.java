/*
 * Forwards a click to OrderActivity.resetToMenu, leaving all state handling of the return to the
 * menu to the activity.
 */
package smo.smoandroid.smartorder;

import android.view.View;

final class OrderButtonClickListener implements View.OnClickListener
{
    /**
     * Activity.
     */
    private OrderActivity activity;

    /**
     * Constructor.
     * @param activity OrderActivity
     */
    OrderButtonClickListener(final OrderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view)
    {
        activity.resetToMenu();
    }

}
