/*
 * Forwards a click to OrderActivity.goBackOneOption, so the activity decides how far back the
 * option navigation steps.
 */
package smo.smoandroid.smartorder;

import android.view.View;

final class MenuClickListener implements View.OnClickListener
{
    /**
     * Activity.
     */
    private OrderActivity activity;

    /**
     * Constructor.
     * @param activity OrderActivity
     */
    MenuClickListener(final OrderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v)
    {
        activity.goBackOneOption();
    }

}
