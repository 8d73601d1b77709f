/*
 * On click it plays the add sound and checks the network. With a connection it asks for a QR code
 * scan through the zxing scan intent action; without one it shows the no-internet error dialog.
 */
package smo.smoandroid.smartorder.listener;

import android.content.Intent;
import android.view.View;

import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.util.AppHelper;

public final class ScanClickListener implements android.view.View.OnClickListener {

    private final android.app.Activity activity;

    public ScanClickListener(android.app.Activity activity) {

        this.activity = activity;
    }

    public final void onClick(View view) {

        AppHelper.playAddSound(view.getContext());
        if (AppHelper.isNetworkAvailable(view.getContext())) {

            // If no installed app handles this action, startActivityForResult throws
            // ActivityNotFoundException out of onClick.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            intent.putExtra("PROMPT_MESSAGE", view.getContext().getString(R.string.captureactivity_prompt_message));
            intent.putExtra("SAVE_HISTORY", "false");
            // The scan result comes back to this activity's onActivityResult with request code 0.
            activity.startActivityForResult(intent, 0);
        } else {

            String message = activity.getString(R.string.errordialog_nointernet_message);
            AppHelper.showErrorDialog(view.getContext(), message);
        }
    }
}
