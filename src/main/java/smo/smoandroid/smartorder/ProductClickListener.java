/*
 * Opens the large image view for one menu item by passing its title, large image file name and CRC
 * value to OrderActivity.showLargeImage.
 */
package smo.smoandroid.smartorder;

import android.view.View;

import smo.smoandroid.smartorder.model.MenuItem;

final class ProductClickListener implements View.OnClickListener {
    private final MenuItem product;
    private OrderActivity activity;

    ProductClickListener(OrderActivity activity, final MenuItem product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public final void onClick(final View view) {
        // show the large image of the product
        OrderActivity.showLargeImage(activity,
                                     product.getTitle(),
                                     product.getLargeImageFileName(),
                                     product.getLargeImageCrc());
    }
}
