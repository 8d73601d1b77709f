package smo.smoandroid.smartorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;

import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.order.GetOrderTask;
import smo.smoandroid.smartorder.util.AppHelper;

/**
 * Shows a placed order: right after placing it, or when a notification of its progress is opened,
 * in which case the order is loaded from the server.
 */
public class OrderCompleteActivity extends AbstractSmartOrderAppActivity
{
  // The order shown.
  Order order;

  // Bundle with extras that have been passed to this activity.
  Bundle extras;

  // Preferences that hold the share session.
  SharedPreferences preferences;

  // Name of the business the order was placed at.
  String businessName;

  // Client of the share service.
  final com.facebook.android.Facebook facebook = new com.facebook.android.Facebook();

  // Format of the amounts shown.
  private NumberFormat currencyFormat;

  // ----------------------------------------------------------------------------------------------------------------
  public final void updateCurrencyCode(final String currencyCode)
  {
    // Must run before showOrder, which formats with this field. A null or unknown code throws in
    // Currency.getInstance.
    this.currencyFormat = OrderConfirmActivity.createCurrencyFormat(currencyCode);
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Shows the order id, the order's lines with their options and its total.
   *
   * @param shownOrder Order to be shown
   */
  public final void showOrder(final Order shownOrder)
  {
    // The id shown comes from the extras, not from the order, so extras must be set first. A
    // missing "orderId" shows 0, the Bundle default.
    this.order = shownOrder;
    ((TextView) this.findViewById(R.id.ordercompleteactivity_orderid))
      .setText(this.getString(R.string.ordercompleteactivity_orderid, this.extras.getInt("orderId")));
    ((TextView) this.findViewById(R.id.ordercompleteactivity_lines))
      .setText(OrderConfirmActivity.describeLines(shownOrder.getOrderItems(), this.currencyFormat, ""));
    final Double total = shownOrder.getTotal();
    // Without a total, the total view keeps whatever text it had.
    if (total != null) {
      ((TextView) this.findViewById(R.id.ordercompleteactivity_total)).setText(this.currencyFormat.format(total));
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed()
  {
    // Back does not leave directly; the user must choose to order again or to leave.
    new AlertDialog.Builder(this)
      .setMessage(R.string.ordercompleteactivity_back_message)
      .setPositiveButton(R.string.ordercompleteactivity_orderagain, new OrderCompleteRestartDialogListener(this))
      .setNegativeButton(R.string.ordercompleteactivity_leave, new OrderCompleteExitDialogListener(this))
      .show();
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    try
    {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.ordercompleteactivity);

      // Without extras this is null and the next line throws, which ends in the error dialog
      // below.
      this.extras = this.getIntent().getExtras();
      this.businessName = this.extras.getString("businessName");
      // Share session preferences live in their own file, apart from "SmartOrderApp".
      this.preferences = this.getSharedPreferences("facebook", Context.MODE_PRIVATE);

      final Button shareButton = (Button) this.findViewById(R.id.ordercompleteactivity_facebookshare);
      // The listener is attached even while the button stays in its layout visibility; only a true
      // "facebookShare" makes it visible.
      shareButton.setOnClickListener(new FacebookLoginClickListener(this, shareButton));
      if (this.extras.getBoolean("facebookShare")) {
        shareButton.setVisibility(View.VISIBLE);
      }
      this.findViewById(R.id.ordercompleteactivity_continue).setOnClickListener(new OrderCompleteNavigationListener(this));

      // Two ways in. Right after placing, the order and its currency come as extras. From a
      // notification, only "orderId", "server" and "message" come, and currencyFormat stays unset
      // here until updateCurrencyCode is called.
      if (this.extras.containsKey("order")) {
        // The currency must be set before showOrder formats amounts.
        this.updateCurrencyCode(this.extras.getString("currency"));
        this.showOrder((Order) this.extras.getSerializable("order"));
      }
      else {
        ((TextView) this.findViewById(R.id.ordercompleteactivity_message)).setText(this.extras.getString("message"));
        final ProgressDialog progressDialog = ProgressDialog.show(this,
            this.getString(R.string.progressdialog_orderactivity_loaddata_title),
            this.getString(R.string.progressdialog_getorder_message), true, false);
        // The progress dialog cannot be cancelled while the order is fetched from "server".
        new GetOrderTask(this, this.extras.getInt("orderId"), progressDialog, this.extras.getString("server")).execute();
      }
    }
    catch (final Throwable t)
    {
      // Logs under the shared LOG_TAG.
      Log.e(LOG_TAG, t.getMessage(), t);
      AppHelper.showErrorDialog(this, this.getString(R.string.errordialog_general_error_message),
        new OrderCompleteExitDialogListener(this));
    }
  }
}
