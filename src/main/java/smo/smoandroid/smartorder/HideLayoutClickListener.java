/*
 * Click listener that makes the given layout INVISIBLE, which still keeps its space in the parent.
 */
package smo.smoandroid.smartorder;

import android.view.View;
import android.widget.LinearLayout;

final class HideLayoutClickListener implements View.OnClickListener {

	private final LinearLayout layout;

	HideLayoutClickListener(LinearLayout layout){
		this.layout = layout;
	}

	@Override
	public void onClick(View view) {
		layout.setVisibility(View.INVISIBLE);
	}
}
