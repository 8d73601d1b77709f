/*
 * Fades a fixed target view out over 500 milliseconds when any view is clicked, then marks it
 * invisible. The clicked view itself is not used.
 */
package smo.smoandroid.smartorder.infopage;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class HideMenuClickListener implements View.OnClickListener
{

    /**
     * Target.
     */
    private final View target;

    /**
     * Constructor.
     * @param target view to hide
     */
    HideMenuClickListener(final View target)
    {
        this.target = target;
    }

    @Override
    public void onClick(final View v)
    {
        // Fade out the target view.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        target.setAnimation(anim);
        // INVISIBLE keeps the view's layout space, and the view can be restored by setting it
        // visible again.
        target.setVisibility(View.INVISIBLE);

    }

}
