package smo.smoandroid.smartorder.infopage;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Jumps the pager back to the first info page.
 */
final class ShowFirstPageClickListener implements
        View.OnClickListener
{
    /**
     * Pager.
     */
    private final View collection;

    /**
     * Constructor.
     * @param collection2 pager view
     */
    ShowFirstPageClickListener(final View collection2)
    {
        this.collection = collection2;
    }

    @Override
    public void onClick(final View v)
    {
        ((ViewPager) collection).setCurrentItem(0);

    }

}
