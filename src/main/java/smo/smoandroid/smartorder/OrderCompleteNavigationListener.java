/*
 * Click handler on the order-complete screen that picks the next screen. It goes back to
 * OrderActivity, with the current extras minus "order", only when an order exists, both QR keys
 * are saved and the QRTimeout date lies in the future. Every other case goes to MainActivity,
 * including a missing key or an unparsable date.
 */
package smo.smoandroid.smartorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import smo.smoandroid.smartorder.util.AppHelper;

final class OrderCompleteNavigationListener implements View.OnClickListener {

	private OrderCompleteActivity activity;

	OrderCompleteNavigationListener(OrderCompleteActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View arg0) {
		AppHelper.playAddSound(activity);
		SharedPreferences settings = activity.getSharedPreferences("SmartOrderApp", 0);
		Intent intent =null;
		if(activity.order == null) {
			intent = new Intent(activity, MainActivity.class);
		}else if(settings.contains("QRDiagram") && settings.contains("QRTimeout") ) {
			// y-M-d parses a year-month-day string to midnight, so a QRTimeout equal to today is
			// not after the current time and leads to MainActivity.
			SimpleDateFormat formatter = new SimpleDateFormat("y-M-d");
			String nQRDiagramTimeoutDate = "";
			Date nQRTimeoutDate;
			boolean isQRTimeout;
			try {
				nQRDiagramTimeoutDate = settings.getString("QRTimeout", "");
				nQRTimeoutDate = formatter.parse(nQRDiagramTimeoutDate);
				isQRTimeout = nQRTimeoutDate.after(new Date());
				if(isQRTimeout) {
					intent = new Intent(activity, OrderActivity.class);
					activity.extras.remove("order");
					intent.putExtras(activity.extras);
				}else {
					intent = new Intent(activity, MainActivity.class);
				}
			} catch (Exception e) {
				intent = new Intent(activity, MainActivity.class);
			}

		}else {
			intent = new Intent(activity, MainActivity.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
