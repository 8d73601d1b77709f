/*
 * View click listener with an empty body, so a click has no effect.
 */
package smo.smoandroid.smartorder;

import android.view.View;

final class EmptyViewClickListener implements View.OnClickListener{
	@Override
	public void onClick(View view) {
	}
}
