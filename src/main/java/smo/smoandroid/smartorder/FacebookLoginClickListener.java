/*
 * Share-button click handler that plays a sound and loads the "facebook" preferences into the
 * activity. It restores any saved token and a nonzero expiry on the activity's Facebook object,
 * then requests publish_stream, with FacebookLoginCallback handling the result.
 */
package smo.smoandroid.smartorder;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import smo.smoandroid.smartorder.util.AppHelper;

final class FacebookLoginClickListener implements View.OnClickListener {

	private final Button shareButton;

	OrderCompleteActivity activity;

	FacebookLoginClickListener(final OrderCompleteActivity activity,final Button shareButton) {
		this.activity = activity;
		this.shareButton = shareButton;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		AppHelper.playAddSound(v.getContext());
		// Kept on the activity because FacebookLoginCallback later writes the new token through
		// this same object.
		activity.preferences = activity.getSharedPreferences("facebook", Context.MODE_PRIVATE);

		String access_token = activity.preferences.getString("access_token", null);

		long expires = activity.preferences.getLong("access_expires", 0);

		if(access_token != null) {
			activity.facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			activity.facebook.setAccessExpires(expires);
		}

		activity.facebook.authorize(activity, new String[]{"publish_stream"}, new FacebookLoginCallback(FacebookLoginClickListener.this,this.shareButton)); 
	}

}
