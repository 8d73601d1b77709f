/*
 * Reports the result of the stream.publish dialog opened by FacebookLoginCallback, reaching the
 * activity through that callback's parent listener. Each outcome is logged. Success hides the
 * share button, makes it unclickable and shows a success toast. Cancel and both error kinds only
 * show a toast and leave stored tokens alone.
 */
package smo.smoandroid.smartorder;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class FacebookPostCallback implements Facebook.DialogListener{

	private FacebookLoginCallback parent;

	FacebookPostCallback(FacebookLoginCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onCancel() {
		Log.d(AbstractSmartOrderAppActivity.LOG_TAG, "Facebook post cancelled");
		Toast.makeText(parent.parent.activity, parent.parent.activity.getString(R.string.facebookpostcancel), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Bundle values) {
		Log.d(AbstractSmartOrderAppActivity.LOG_TAG, "Facebook post completed");
		// Found by its layout id in the activity rather than through the login callback's button
		// field.
		Button fb = (Button) parent.parent.activity.findViewById(R.id.ordercompleteactivity_facebookshare);
		fb.setVisibility(View.INVISIBLE);
		fb.setClickable(false);
		Toast.makeText(parent.parent.activity, parent.parent.activity.getString(R.string.facebookpostsuccess), Toast.LENGTH_LONG).show();

	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.d(AbstractSmartOrderAppActivity.LOG_TAG, "Facebook post error", e);
		Toast.makeText(parent.parent.activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();		
	}

	@Override
	public void onError(DialogError e) {
		Log.d(AbstractSmartOrderAppActivity.LOG_TAG, "Facebook post error", e);
		Toast.makeText(parent.parent.activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();	
	}	
}
