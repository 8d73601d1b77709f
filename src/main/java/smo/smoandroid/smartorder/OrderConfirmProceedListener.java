/*
 * Click handler that returns from the confirm screen to OrderActivity with CLEAR_TOP, then
 * finishes. It passes every current extra on and removes nothing from them, unlike the restart
 * listener.
 */
package smo.smoandroid.smartorder;

import android.content.Intent;
import android.view.View;

import smo.smoandroid.smartorder.util.AppHelper;

final class OrderConfirmProceedListener implements View.OnClickListener {
    
	
	private OrderConfirmActivity activity;
	
	OrderConfirmProceedListener(OrderConfirmActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AppHelper.playAddSound(activity);
		Intent intent = new Intent(activity, OrderActivity.class);
		intent.putExtras(activity.extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
