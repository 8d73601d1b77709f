package smo.smoandroid.smartorder.order;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * A convenience class for when dialogs only need a close/cancel option
 */
final class CancelDialogListener implements OnClickListener {
  /**
   * Only cancels the dialog, leaving the current screen as it is.
   */
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.cancel();
  }
}
