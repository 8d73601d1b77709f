package smo.smoandroid.smartorder.infopage;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view out and then hides it.
 */
final class HideViewClickListener implements
        View.OnClickListener
{
    /**
     * View to hide.
     */
    private final View target;

    /**
     * Constructor.
     * @param target View to hide
     */
    HideViewClickListener(final View target)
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
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        target.setVisibility(View.INVISIBLE);

    }

}
