/*
 * Fetches one order's details from the server on a background thread and hands them to the order
 * complete screen. fetchOrder builds a GET URL carrying the order id plus device id, type, app
 * version and locale. It turns either the JSON reply or any failure into an OrderSummary whose
 * result is SUCCESS or FAILURE. onPostExecute, back on the UI thread, dismisses the optional
 * progress dialog. It then either passes currency and order to the activity or shows an error
 * dialog whose button returns to the main screen.
 */
package smo.smoandroid.smartorder.order;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

import smo.smoandroid.smartorder.OrderCompleteActivity;
import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.model.Order;
import smo.smoandroid.smartorder.model.OrderSummary;
import smo.smoandroid.smartorder.model.Result;
import smo.smoandroid.smartorder.util.AppHelper;

/**
 * Task to fetch details of an order.
 */
public class GetOrderTask extends AsyncTask {
  private static final String TAG = GetOrderTask.class.getSimpleName();
  private final int orderId;
  private final ProgressDialog progressDialog;
  /**
   * Package-visible so ReturnToMainListener can start and finish this same activity when the error
   * dialog is clicked.
   */
  final OrderCompleteActivity activity;
  private final String serverUrl;

  public GetOrderTask(final OrderCompleteActivity activity, final int orderId, final ProgressDialog progressDialog, final String serverUrl) {
    this.activity = activity;
    this.orderId = orderId;
    this.progressDialog = progressDialog;
    this.serverUrl = serverUrl;
  }

  /**
   * Every path, including each catch, builds a fresh summary carrying the order id, so the caller
   * always gets a result; failures also carry a localized message and title.
   */
  private OrderSummary fetchOrder() {
	OrderSummary summary;
    try {
      final String deviceId = AppHelper.getDeviceId(activity.getApplicationContext());
      final String deviceType = AppHelper.getDeviceType();
      final String applicationVersion = AppHelper.getAppVersion(activity.getApplicationContext());
      final String locale = AppHelper.getLocale();
      // Request the order from the service.
      final StringBuilder urlBuilder = new StringBuilder();
      urlBuilder.append(serverUrl);
      urlBuilder.append("/bo/getOrder/?");
      urlBuilder.append("id=").append(Integer.toString(orderId));
      urlBuilder.append("&deviceId=").append(deviceId);
      urlBuilder.append("&deviceType=").append(deviceType);
      urlBuilder.append("&appVersion=").append(applicationVersion);
      urlBuilder.append("&locale=").append(locale);
      final URL url = new URL(urlBuilder.toString());
      final HttpURLConnection connection = AppHelper.openConnection(url, "GET");
      connection.setUseCaches(true);
      // The id travels both as the "id" query parameter and as a request header of the same name.
      connection.setRequestProperty("id", Integer.toString(orderId));
      connection.connect();
      final int responseCode = connection.getResponseCode();
      // Only status 200 counts as success; any other code, for example 404 or 500, reads and logs
      // the error body and yields the retrieve-order-failed texts instead of the
      // communication-error ones.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        final InputStream inputStream = connection.getInputStream();
        final String response = AppHelper.readStream(inputStream);
        JSONObject jsonObj = new JSONObject(response);
        final Order order = Order.fromJson(jsonObj);
        summary = new OrderSummary();
        summary.setOrderId(orderId);
        summary.setOrder(order);
        // getString throws when the reply has no "currency" key; that JSONException lands in the
        // Throwable catch below, so such a reply ends as a communication error even with status
        // 200.
        summary.setCurrency(jsonObj.getString("currency"));
        summary.setResult(Result.SUCCESS);
      } else {
        final InputStream errorStream = connection.getErrorStream();
        final String errorResponse = AppHelper.readStream(errorStream);
        Log.e(TAG, "Received response " + responseCode + " from server when retrieving order");
        Log.e(TAG, errorResponse);
        summary = new OrderSummary();
        summary.setOrderId(orderId);
        summary.setResult(Result.FAILURE);
        summary.setMessage(activity.getString(R.string.errordialog_retrieveorderfailed_message));
        summary.setTitle(activity.getString(R.string.errordialog_retrieveorderfailed_title));
      }
    } catch (MalformedURLException e) {
      if (e.getMessage() != null) {
        Log.e(TAG, e.getMessage());
      }
      summary = new OrderSummary();
      summary.setOrderId(orderId);
      summary.setResult(Result.FAILURE);
      summary.setMessage(activity.getString(R.string.errordialog_servercommunicationerror_message));
      summary.setTitle(activity.getString(R.string.errordialog_servercommunicationerror_title));

    } catch (ProtocolException e) {
      if (e.getMessage() != null) {
        Log.e(TAG, e.getMessage());
      }
      summary = new OrderSummary();
      summary.setOrderId(orderId);
      summary.setResult(Result.FAILURE);
      summary.setMessage(activity.getString(R.string.errordialog_servercommunicationerror_message));
      summary.setTitle(activity.getString(R.string.errordialog_servercommunicationerror_title));
    } catch (IOException e) {
      if (e.getMessage() != null) {
        Log.e(TAG, e.getMessage());
      }
      summary = new OrderSummary();
      summary.setOrderId(orderId);
      summary.setResult(Result.FAILURE);
      summary.setMessage(activity.getString(R.string.errordialog_servercommunicationerror_message));
      summary.setTitle(activity.getString(R.string.errordialog_servercommunicationerror_title));
    } catch (Throwable e) {
      if (e.getMessage() != null) {
        Log.e(TAG, e.getMessage());
      } else {
        // With no message, the class name and stack trace are logged so the failure still leaves a
        // trace.
        Log.e(TAG, e.getClass().getName(), e);
      }
      summary = new OrderSummary();
      summary.setOrderId(orderId);
      summary.setResult(Result.FAILURE);
      summary.setMessage(activity.getString(R.string.errordialog_servercommunicationerror_message));
      summary.setTitle(activity.getString(R.string.errordialog_servercommunicationerror_title));
    }

    return summary;
  }

  /**
   * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
   */
  @Override
  protected Object doInBackground(Object... params) {
    return fetchOrder();
  }

  /**
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  protected void onPostExecute(final Object result) {
    // fetchOrder returns an OrderSummary on every path, so this cast holds for whatever
    // doInBackground gives.
    final OrderSummary summary = (OrderSummary) result;

    // The dialog is optional; a caller may pass null to run without one.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // Comparing from the constant side keeps a null result on the failure branch instead of
    // throwing.
    if (Result.SUCCESS.equals(summary.getResult())) {
      activity.updateCurrencyCode(summary.getCurrency());
      activity.showOrder(summary.getOrder());
    } else {
      // The dialog shows the message alone.
      AppHelper.showErrorDialog(
        activity,
        summary.getMessage(),
        new ReturnToMainListener(this)
      );
    }
  }
}
