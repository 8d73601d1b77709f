/*
 * Sends a new order to the server and moves to the order complete screen when it is accepted.
 * placeOrder gathers device details, order fields, the constructor's guest, table and
 * place-setting strings, and the address and coordinates saved in the "SmartOrderApp" preferences
 * into one JSON object. It adds nested order lines through addOrderLines and posts the object,
 * with the device details repeated in the query string. The server's "status" decides the result;
 * any exception becomes a FAILURE summary carrying the exception message, and the progress dialog
 * is dismissed in every case. onPostExecute copies the order id, share flag, order and currency
 * into the caller's Bundle for the next screen, or shows an error dialog that only closes.
 */
package smo.smoandroid.smartorder.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smo.smoandroid.smartorder.OrderCompleteActivity;
import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderItem;
import smo.smoandroid.smartorder.model.OrderSummary;
import smo.smoandroid.smartorder.model.Result;
import smo.smoandroid.smartorder.util.AppHelper;

/**
 * Handles the placing of an order.
 * The order is built as JSON and posted to the server in {@link #doInBackground(Object...)}, off the UI thread.
 * {@link #onPostExecute(Object)} then opens the {@link smo.smoandroid.smartorder.OrderCompleteActivity} on success,
 * otherwise an error dialog is displayed to the user.
 */
public class PlaceOrderTask extends AsyncTask {
  private final ProgressDialog progressDialog;
  private final Activity activity;
  private final Order order;
  /**
   * The same Bundle given by the caller is written into on success and becomes the next screen's
   * extras.
   */
  private Bundle extras;
  private final String serverUrl;
  private final String guestName;
  private final String tableName;
  private final String placeSettings;
  private static final String TAG = PlaceOrderTask.class.getSimpleName();

  public PlaceOrderTask(final Order order, final Bundle extras, final ProgressDialog progressDialog, final Activity activity, final String serverUrl, final String guestName, final String tableName, final String placeSettings) {
    this.order = order;
    this.extras = extras;
    this.progressDialog = progressDialog;
    this.activity = activity;
    this.serverUrl = serverUrl;
    this.guestName = guestName;
    this.tableName = tableName;
    this.placeSettings = placeSettings;
  }

  /**
   * Create a JSON structure representing the order that the server-side controller understands,
   * post it to the server and decipher the results.
   * @return the order summary object containing the results of this operation which is forwarded to the onPostExecute method.
   */
    private OrderSummary placeOrder() {
      OrderSummary summary;
      try {
        // Missing preference values fall back to an empty address and "0.00" for both coordinates,
        // so those three keys are always sent.
        SharedPreferences customerStore = this.activity.getApplicationContext().getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE);
        final JSONObject jsonOrder = new JSONObject();
        final String deviceId = AppHelper.getDeviceId(activity.getApplicationContext());
        jsonOrder.put("deviceId", deviceId);
        final String deviceType = AppHelper.getDeviceType();
        jsonOrder.put("deviceType", deviceType);
        final String applicationVersion = AppHelper.getAppVersion(activity.getApplicationContext());
        jsonOrder.put("appVersion", applicationVersion);
        jsonOrder.put("tableId", order.getTableId());
        jsonOrder.put("businessId", order.getBusinessId());
        jsonOrder.put("OrderGuestName", guestName);
        jsonOrder.put("Address", customerStore.getString("address", ""));
        jsonOrder.put("Latitude", customerStore.getString("latitude", "0.00"));
        jsonOrder.put("Longitude", customerStore.getString("longitude", "0.00"));
        jsonOrder.put("NumberOfPlaceSettings", placeSettings);
        // The tip fields sit in their own try, so a failure reading them is only logged and the
        // order is still posted without them; orderTotal is likewise sent only when a tip is
        // applied.
        try {
          if (order.isTipApplied()) {
            jsonOrder.put("orderServiceCharge", order.getTipTotal());
          }

          if (order.isTipApplied()) {
            jsonOrder.put("orderTotal", order.getTotal());
          }
        } catch (Exception e) {
          if (e.getMessage() != null) {
            Log.e(TAG, e.getMessage());
          }
        }

        // A null comment is put as null.
        jsonOrder.put("comment", order.getComment());

        if (order.getVenue() != null) {
          jsonOrder.put("deliveryLocation", order.getVenue().getId());
        }
        if (order.getDeliveryTime() != null) {
          jsonOrder.put("deliveryTime", order.getDeliveryTime());
        } else {
          // With no chosen time, the localized "anytime" text from resources is sent in its place,
          // so deliveryTime is always present.
          jsonOrder.put("deliveryTime", activity.getString(R.string.orderconfirmactivity_anytime));
        }
        if (order.getPreferredPayment() != null) {
          jsonOrder.put("preferredPayment", order.getPreferredPayment().getId());
          jsonOrder.put("preferredPaymentText", order.getPreferredPayment().getLabel());
        }

        // A meeting-room venue takes its room name from the extras key "meetingRoomName"; any
        // other case, including no venue at all, sends the table name.
        if (order.getVenue() != null && order.getVenue().isMeetingRoom()) {
          jsonOrder.put("OrderRoomOrTable", extras.get("meetingRoomName"));
        } else {
          jsonOrder.put("OrderRoomOrTable", tableName);
        }
        final String locale = AppHelper.getLocale();
        jsonOrder.put("locale", locale);
        // Must run after deviceType is put, because addOrderLines only writes prices into objects
        // that already hold that key.
        addOrderLines(jsonOrder, order.getOrderItems(), "orderLines");
        // Post the order to the service.
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serverUrl);
        urlBuilder.append("/ope/placeOrder/?");
        urlBuilder.append("deviceId=").append(deviceId);
        urlBuilder.append("&deviceType=").append(deviceType);
        urlBuilder.append("&appVersion=").append(applicationVersion);
        urlBuilder.append("&locale=").append(locale);
        final URL url = new URL(urlBuilder.toString());
        // The request body is written after connect() and its stream closed; readStream closes the
        // response stream, and the connection is then let go.
        final HttpURLConnection connection = AppHelper.openConnection(url, "POST");
        connection.setUseCaches(false);
        connection.connect();
        final OutputStream out = connection.getOutputStream();
        // The body is the JSON text encoded as UTF-8 bytes.
        out.write(jsonOrder.toString().getBytes("UTF-8"));
        out.close();
        // For an error status, HttpURLConnection's getInputStream throws an IOException, so a
        // rejected request ends in the IOException catch rather than being parsed.
        final InputStream in = connection.getInputStream();
        final String response = AppHelper.readStream(in);
        connection.disconnect();
        final JSONObject jsonObject = new JSONObject(response);
        summary = new OrderSummary();
        // The status string must match a Result constant name exactly; any other value makes
        // valueOf throw IllegalArgumentException, which the Throwable catch turns into a FAILURE.
        summary.setResult(Result.valueOf(jsonObject.getString("status")));


        if (Result.SUCCESS.equals(summary.getResult())) {
          summary.setOrderId(jsonObject.getInt("orderId"));
          // On success both orderId and facebookShare are required; a missing one throws
          // JSONException and the whole call becomes a FAILURE.
          summary.setFacebookShare(jsonObject.getBoolean("facebookShare"));
          if (jsonObject.has("currency")) {
            summary.setCurrency(jsonObject.getString("currency"));
          } else {
            // Currency falls back first to the caller's extras, then to "EUR"; for example, a
            // reply without currency and extras without it give "EUR".
            summary.setCurrency(extras.getString("currency") != null ? extras.getString("currency") : "EUR");
          }
        } else {
          // A non-success reply must carry "message"; that text is later shown after the localized
          // place-order-failed prefix.
          summary.setMessage(jsonObject.getString("message"));
        }
		
      } catch (JSONException e) {
        if (e.getMessage() != null) {
          Log.e(TAG, e.getMessage());
        }
        summary = new OrderSummary();
        summary.setResult(Result.FAILURE);
        summary.setMessage(e.getMessage());
      } catch (IOException e) {
        if (e.getMessage() != null) {
          Log.e(TAG, e.getMessage());
        }
        summary = new OrderSummary();
        summary.setResult(Result.FAILURE);
        summary.setMessage(e.getMessage());
      } catch (Throwable e) {
        if (e.getMessage() != null) {
          Log.e(TAG, e.getMessage());
        }
        summary = new OrderSummary();
        summary.setResult(Result.FAILURE);
        summary.setMessage(e.getMessage());
      } finally {
        // Runs on the background thread after every outcome, so the dialog is already gone when
        // onPostExecute runs.
        progressDialog.dismiss();
      }

      return summary;
    }

  /**
   * Adds the given items as a JSON array under the given key; called again for each item's selected options.
   * Prices are only added where the target object carries a device type.
   */
  private void addOrderLines(final JSONObject jsonOrder, final List<OrderItem> orderItems, final String orderLinesKey) throws JSONException {
    final JSONArray jsonOrderItems = new JSONArray();

    // Each item becomes an object with itemId, quantity, comment and a nested selectedOptions
    // array built by this same method, so an item with no options still gets an empty array.
    // Example: a top-level item for product 12 gets a price because jsonOrder holds deviceType,
    // while its options get none, since the item object passed as their target has no deviceType.
    for (final OrderItem orderItem : orderItems) {
      final JSONObject jsonOrderItem = new JSONObject();
      // Any negative product id is sent as -1, so all such ids reach the server as that one value.
      if (orderItem.getProduct().getId() < 0) {
    	  jsonOrderItem.put("itemId", -1);		  
      } else {
    	  jsonOrderItem.put("itemId", orderItem.getProduct().getId().intValue());   
      }
      jsonOrderItem.put("quantity", orderItem.getQuantity());
	  if (jsonOrder.has("deviceType")) {
	      jsonOrderItem.put("price", orderItem.getPrice()); 
	  }      
      jsonOrderItem.put("comment", orderItem.getComment());
      addOrderLines(jsonOrderItem, orderItem.getOptions(), "selectedOptions");
      jsonOrderItems.put(jsonOrderItem);
    }
    jsonOrder.put(orderLinesKey, jsonOrderItems);

  }

  /**
   * Places the order and returns the resulting order summary.
   */
  @Override
  protected Object doInBackground(Object... params) {
    return placeOrder();
  }

  /**
   * Opens the order complete screen when the order was placed, otherwise shows an error dialog.
   */
  @Override
  protected void onPostExecute(final Object result) {
    // placeOrder returns a summary on every path, each catch included, so the cast holds.
    final OrderSummary summary = (OrderSummary) result;

    if (Result.SUCCESS.equals(summary.getResult())) {
      final Intent intent = new Intent(activity, OrderCompleteActivity.class);
      // CLEAR_TOP clears the activities above an OrderCompleteActivity already on the back stack
      // and delivers the intent to it; finish then closes this screen.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The caller's Bundle is changed in place and then attached to the intent.
      extras.putInt("orderId", summary.getOrderId());
      extras.putBoolean("facebookShare", summary.isFacebookShare());
      extras.putSerializable("order", order);
      extras.putString("currency", summary.getCurrency());
      intent.putExtras(extras);
      activity.startActivity(intent);
      activity.finish();
    } else {
      // The server's message, or the exception message, is appended to the localized prefix;
      // CancelDialogListener only closes the dialog, so the user stays on this screen.
      AppHelper.showErrorDialog(
        activity,
        activity.getString(R.string.errordialog_placeorderfailed_message) + summary.getMessage(),
        new CancelDialogListener()
      );
    }
  }

}
