/*
 * Click handler for one menu item of an OrderActivity, which plays the add sound on each click. An
 * item without options is added straight to the order and the order view is refreshed. An item
 * with options hides the business image, disables and dims every menu image, and records the item
 * with the activity. It then fades in the options panel built for that item.
 */
package smo.smoandroid.smartorder.listener;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Iterator;

import smo.smoandroid.smartorder.OrderActivity;
import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.MenuItem;

public final class BusinessToggleClickListener implements android.view.View.OnClickListener {

    private final OrderActivity activity;

    /**
     * The item is fixed for the life of the listener, so each menu view needs its own instance.
     */
    public BusinessToggleClickListener(OrderActivity activity, MenuItem item) {

        this.activity = activity;
        this.item = item;
    }

    public final void onClick(View view) {

        AppHelper.playAddSound(activity);
        // Only items with options open the panel; all others go straight into the order.
        if (item.hasOptions()) {
            ImageView promoImageView = (ImageView)activity.findViewById(R.id.orderactivity_businessimage);
            promoImageView.setVisibility(View.INVISIBLE);
            LinearLayout optionsContainer = (LinearLayout)activity.findViewById(R.id.orderactivity_options_main);

            // An open panel is faded out before being refilled for this item.
            if (optionsContainer.getVisibility() == View.VISIBLE) {

                Animation hideMenu = new AlphaAnimation(1, 0);
                hideMenu.setDuration(500);
                optionsContainer.setAnimation(hideMenu);
                optionsContainer.setVisibility(View.INVISIBLE);
            }
            // The menu images stay disabled while the panel is open, so no other item can be
            // picked until something re-enables them.
            Iterator iterator = activity.getMenuImageViews().iterator();
            while (iterator.hasNext()) {
                ImageView imageView = (ImageView) iterator.next();
                imageView.setEnabled(false);
                // The int overload takes 0 to 255, so 100 leaves each image at about 39% opacity.
                imageView.setAlpha(100);
            }

            // The activity receives the item, with a count of 1, before its options are shown; the
            // panel is made visible only after showItemOptions returns.
            activity.pushOrderItem(item, Integer.valueOf(1));
            activity.pushItem(item);
            activity.showItemOptions(item);

            // Fades in from 0 to 1 over 500 ms, and bringToFront draws the panel above its sibling
            // views.
            Animation showContent = new AlphaAnimation(0, 1);
            showContent.setDuration(500);
            optionsContainer.setAnimation(showContent);
            optionsContainer.setVisibility(View.VISIBLE);
            optionsContainer.bringToFront();
        } else {
            activity.addItemToOrder(item);
            activity.refreshOrderView();
        }
    }

    private final MenuItem item;
}
