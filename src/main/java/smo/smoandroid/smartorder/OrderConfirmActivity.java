/*
 * Shows the order passed in the extras and collects what the business asks for before the order is
 * placed. onCreate builds the summary with describeLines and a format from createCurrencyFormat.
 * It then shows the comment, location, payment and pickup-time controls according to the order and
 * the extra flags, and picks the order button's listener. confirmOrder stores the guest's name and
 * room in the "SmartOrderApp" preferences. It then starts PlaceOrderTask with the order, the same
 * extras bundle and the server. OrderCompleteActivity reuses both static helpers.
 */
package smo.smoandroid.smartorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.List;

import smo.smoandroid.smartorder.model.DeliveryLocation;
import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderItem;
import smo.smoandroid.smartorder.order.PlaceOrderTask;
import smo.smoandroid.smartorder.util.AppHelper;

/**
 * Shows the order for a last check, takes what the business asks for (comment, delivery location,
 * payment method, pickup time, guest details) and places the order.
 */
public class OrderConfirmActivity extends AbstractSmartOrderAppActivity
{
  // The order to be confirmed.
  Order order;

  // Bundle with extras that have been passed to this activity.
  Bundle extras;

  // Question of the guest dialog.
  String questionText;

  // Whether the guest dialog asks for the number of place settings.
  boolean placeSettingsEnabled;

  // Format of the pickup time.
  final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @param currencyCode ISO code of the currency
   * @return a format showing amounts in that currency with its own number of decimals
   */
  static NumberFormat createCurrencyFormat(final String currencyCode)
  {
    // Throws for a null or unknown code. Inside onCreate that lands in the error dialog.
    final Currency currency = Currency.getInstance(currencyCode);
    // Symbol placement and separators follow the device's default locale.
    final NumberFormat format = NumberFormat.getCurrencyInstance();
    format.setCurrency(currency);
    // Setting both limits fixes the decimals to the currency's own count. For example, EUR with
    // two digits shows 12.5 as 12.50, and JPY with none shows 1200 with no decimals.
    format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
    format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
    return format;
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * @return one line per order item with its quantity, title and price, followed by its options
   */
  static String describeLines(final List<OrderItem> items, final NumberFormat format, final String indent)
  {
    // Works recursively, with each nested level indented by two more spaces.
    final StringBuilder text = new StringBuilder();
    for (final OrderItem item : items) {
      // Top-level items (empty indent) get no bullet, and options get "* ". For example, 2 Pizza
      // with option 1 Cheese gives "2 Pizza  17.00" and then "  * 1 Cheese".
      text.append(indent).append(indent.length() > 0 ? "* " : "").append(item.getQuantity()).append(' ')
        .append(item.getProduct().getTitle());
      // Prices are printed only at the top level, and only when the item has a total price.
      if (indent.length() == 0 && item.getTotalPrice() != null) {
        text.append("  ").append(format.format(item.getTotalPrice()));
      }
      text.append('\n');
      // Null or empty display text adds no line.
      if (item.getDisplayText() != null && ! "".equals(item.getDisplayText())) {
        text.append(indent).append("** ").append(item.getDisplayText()).append('\n');
      }
      // An item's options go through the same method with a deeper indent.
      text.append(describeLines(item.getOptions(), format, indent + "  "));
    }
    return text.toString();
  }

  // ----------------------------------------------------------------------------------------------------------------
  /**
   * Places the order, keeping the guest's name and room for the next order.
   *
   * @param guestName Name of the guest, or <code>null</code>
   * @param room Room or table of the guest, or <code>null</code>
   * @param placeSettings Number of place settings, or <code>null</code>
   */
  void confirmOrder(final String guestName, final String room, final String placeSettings)
  {
    // A null name or room leaves the previously stored value untouched, and placeSettings is not
    // stored at all.
    final SharedPreferences.Editor editor =
      this.getApplicationContext().getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE).edit();
    if (guestName != null) {
      editor.putString("GuestName", guestName);
    }
    if (room != null) {
      editor.putString("RoomOrTable", room);
    }
    // commit writes synchronously, so the values are saved before the task starts.
    editor.commit();

    final ProgressDialog progressDialog = ProgressDialog.show(this,
        this.getString(R.string.progressdialog_orderactivity_loaddata_title),
        this.getString(R.string.progressdialog_placeorder_message), true, false);
    // The task runs in the background, with the progress dialog passed in.
    new PlaceOrderTask(this.order, this.extras, progressDialog, this, this.extras.getString("server"),
        guestName, room, placeSettings).execute();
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
      this.setContentView(R.layout.orderconfirmactivity);

      // Missing extras or a missing order fail here or a few lines below and end in the catch
      // block's error dialog.
      this.extras = this.getIntent().getExtras();
      this.order = (Order) this.extras.getSerializable("order");
      this.questionText = this.extras.getString("confirmationText");
      // getBoolean gives false when the key is absent, so place settings are off by default.
      this.placeSettingsEnabled = this.extras.getBoolean("NumberOfPlaceSettings");

      final NumberFormat currencyFormat = createCurrencyFormat(this.extras.getString("currency"));
      ((TextView) this.findViewById(R.id.orderconfirmactivity_lines))
        .setText(describeLines(this.order.getOrderItems(), currencyFormat, ""));
      // A null total leaves the view with its layout text.
      final Double total = this.order.getTotal();
      final TextView totalView = (TextView) this.findViewById(R.id.orderconfirmactivity_total);
      if (total != null) {
        // With a tip applied, the tip label follows in parentheses, as in "12.50 (label)".
        totalView.setText(this.order.isTipApplied()
            ? currencyFormat.format(total) + " (" + this.order.getTipLabel() + ")" : currencyFormat.format(total));
      }

      // The comment field stays hidden unless the order enables additional requests. Edits go to
      // OrderConfirmTextWatcher.
      if (this.order.isAdditionalRequestsEnabled()) {
        final EditText commentEdit = (EditText) this.findViewById(R.id.orderconfirmactivity_comment);
        commentEdit.setText(this.order.getComment());
        commentEdit.addTextChangedListener(new OrderConfirmTextWatcher(this));
        commentEdit.setVisibility(View.VISIBLE);
      }

      // An absent or empty list hides the location button and also decides the order button's
      // listener below.
      final List locations = (List) this.extras.getSerializable("deliveryLocations");
      final boolean hasLocations = locations != null && ! locations.isEmpty();
      if (hasLocations) {
        // Defaults to the first location, so getVenue below is never null on this path.
        if (this.order.getVenue() == null) {
          this.order.setVenue((DeliveryLocation) locations.get(0));
        }
        final Button locationButton = (Button) this.findViewById(R.id.orderconfirmactivity_location);
        locationButton.setText(this.order.getVenue().getName());
        locationButton.setOnClickListener(new DeliveryLocationClickListener(this, locations, locationButton));
        locationButton.setVisibility(View.VISIBLE);
      }

      if (this.extras.getBoolean("DisplayPreferredPayments")) {
        final Button paymentButton = (Button) this.findViewById(R.id.orderconfirmactivity_payment);
        // Without a preferred payment, the button keeps its layout text.
        if (this.order.getPreferredPayment() != null) {
          paymentButton.setText(this.order.getPreferredPayment().getLabel());
        }
        paymentButton.setOnClickListener(new PaymentMethodClickListener(this,
            (List) this.extras.getSerializable("preferredPayments"), paymentButton));
        paymentButton.setVisibility(View.VISIBLE);
      }

      if (this.order.isDeliveryTimeEnabled()) {
        final TextView timeView = (TextView) this.findViewById(R.id.orderconfirmactivity_pickuptime);
        if (this.order.getDeliveryTime() != null) {
          // The time is shown in 24-hour "HH:mm" form.
          timeView.setText(this.timeFormat.format(this.order.getDeliveryTime()));
        }
        timeView.setOnClickListener(new PickupTimeClickListener(this, timeView));
        timeView.setVisibility(View.VISIBLE);
      }

      final Button orderButton = (Button) this.findViewById(R.id.orderconfirmactivity_order);
      // GuestNameDialogClickListener is used only when delivery locations exist. Otherwise the
      // button gets OrderConfirmSubmitListener.
      orderButton.setOnClickListener(hasLocations
          ? new GuestNameDialogClickListener(this) : new OrderConfirmSubmitListener(this));

      this.findViewById(R.id.orderconfirmactivity_back).setOnClickListener(new OrderConfirmProceedListener(this));
    }
    catch (final Throwable t)
    {
      // Same error path as on the other screens, closing through OrderConfirmExitDialogListener.
      Log.e(LOG_TAG, t.getMessage(), t);
      AppHelper.showErrorDialog(this, this.getString(R.string.errordialog_general_error_message),
        new OrderConfirmExitDialogListener(this));
    }
  }
}
