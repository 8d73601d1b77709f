/*
 * Submit click handler that plays a sound and calls confirmOrder with null name, room and place
 * settings, without opening the guest name dialog.
 */
package smo.smoandroid.smartorder;

import android.view.View;

import smo.smoandroid.smartorder.util.AppHelper;

final class OrderConfirmSubmitListener implements View.OnClickListener {
    
	
	private OrderConfirmActivity activity;
	
	OrderConfirmSubmitListener(OrderConfirmActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AppHelper.playAddSound(v.getContext());
			activity.confirmOrder(null,null,null);
	    
	}
}
