/*
 * Opens a large-image view of one menu item when its row is tapped, passing the item's title,
 * large image file name and the value from getLargeImageCrc to the static
 * OrderActivity.showLargeImage.
 */
package smo.smoandroid.smartorder;

import android.view.View;

import smo.smoandroid.smartorder.model.MenuItem;

final class AddOptionClickListener implements View.OnClickListener
{
    /**
     * Parent activity.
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
    AddOptionClickListener(final OrderActivity activity,
                           final MenuItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(final View view)
    {
        OrderActivity.showLargeImage(activity, item.getTitle(),
                            item
                            .getLargeImageFileName(),
                            item
                            .getLargeImageCrc());
    }

}
