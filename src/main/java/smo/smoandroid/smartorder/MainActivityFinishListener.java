/*
 * Dialog button listener that finishes the given MainActivity, whichever button it is attached to.
 */
package smo.smoandroid.smartorder;

import android.content.DialogInterface;

final class MainActivityFinishListener implements DialogInterface.OnClickListener {
	
	private MainActivity activity;
	
	MainActivityFinishListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.finish();
	}

}
