/*
 * Moves the pager to position 0, the first info page, when clicked. The stored view must be a
 * ViewPager, because it is cast to one.
 */
package smo.smoandroid.smartorder.infopage;

import android.support.v4.view.ViewPager;
import android.view.View;

final class ShowFirstPageClickListener implements
        View.OnClickListener
{
    /**
     * Pager.
     */
    private final View collection;

    /**
     * Constructor.
     * @param pager pager view
     */
    ShowFirstPageClickListener(final View pager)
    {
        // The pager is stored as a plain View and cast only when the click arrives.
        this.collection = pager;
    }

    @Override
    public void onClick(final View v)
    {
        ((ViewPager) collection).setCurrentItem(0);

    }

}
