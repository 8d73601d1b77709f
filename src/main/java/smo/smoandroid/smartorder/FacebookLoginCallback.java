/*
 * Handles the result of the Facebook authorization that the share button starts on the
 * order-complete screen. On success it saves the new access token and expiry in the activity's
 * preferences and hides the share button. It then builds a post from the activity's order through
 * OrderTextBuilder and opens a stream.publish dialog, whose outcome FacebookPostCallback reports.
 * Both error paths remove the saved token and expiry and show the error text, while cancel only
 * shows a toast.
 */
package smo.smoandroid.smartorder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import smo.smoandroid.smartorder.summary.OrderTextBuilder;
import smo.smoandroid.smartorder.model.Order;

final class FacebookLoginCallback implements Facebook.DialogListener{

	final FacebookLoginClickListener parent;

	private final Button shareButton;

	FacebookLoginCallback(final FacebookLoginClickListener parent,final Button shareButton) {
		this.parent = parent;
		this.shareButton = shareButton;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onComplete(Bundle values) {
		// These preferences were loaded by FacebookLoginClickListener just before authorize, so
		// the token saved here is the one it restores on the next click.
		SharedPreferences.Editor editor = this.parent.activity.preferences.edit();
		editor.putString("access_token", parent.activity.facebook.getAccessToken());
		editor.putLong("access_expires", parent.activity.facebook.getAccessExpires());
		editor.commit();
		// INVISIBLE alone still reserves the button's space in the layout, so its width is also
		// set to 0.
		shareButton.setWidth(0);
		shareButton.setVisibility(View.INVISIBLE);

		Bundle params = new Bundle();
		final Order order = parent.activity.order;
		final String header = parent.activity.getString(R.string.app_name);
		final String message = parent.activity.getString(R.string.ordercompleteactivity_facebookheader_message,parent.activity.businessName);
		final String options = parent.activity.getString(R.string.ordercompleteactivity_facebookheader_options_include);

		OrderTextBuilder orderTextBuilder = new OrderTextBuilder(order, options);
		// Gson serializes the builder to the JSON string that the publish dialog receives as its
		// attachment.
		String jsonObject = new com.google.gson.Gson().toJson(orderTextBuilder);
		params.putString("attachment", jsonObject);

		parent.activity.facebook.dialog(parent.activity, "stream.publish", params, new FacebookPostCallback(this));		
	}

	@Override
	public void onCancel() {
		Toast.makeText(parent.activity, parent.activity.getString(R.string.facebookpostcancel), Toast.LENGTH_LONG).show();		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onFacebookError(FacebookError e) {
		// Drops the stored credentials so the next attempt does not restore the token that just
		// failed.
		SharedPreferences.Editor editor = parent.activity.preferences.edit();
		editor.remove("access_token");
		editor.remove("access_expires");
		editor.commit();
		Toast.makeText(parent.activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onError(DialogError e) {
		SharedPreferences.Editor editor = parent.activity.preferences.edit();
		editor.remove("access_token");
		editor.remove("access_expires");
		editor.commit();
		Toast.makeText(parent.activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

	}


}
