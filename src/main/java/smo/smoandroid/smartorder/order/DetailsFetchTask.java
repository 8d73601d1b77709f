/*
 * Fetches a business's ordering details for a scanned identifier on a background thread and copies
 * a successful reply from Business into a ProductDetails. Along the way it writes QR state and the
 * business id into the SmartOrderApp shared preferences. onPostExecute then runs on the UI thread.
 * On SUCCESS it connects to the broker, hands menu and flow map to AppHelper, and opens
 * OrderActivity with the rest as intent extras. On FAILURE it shows an error dialog and removes
 * the stored QR keys. Every exception in the fetch is turned into a FAILURE result, so
 * onPostExecute always receives a ProductDetails.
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
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import smo.smoandroid.smartorder.MainActivity;
import smo.smoandroid.smartorder.OrderActivity;
import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.Business;
import smo.smoandroid.smartorder.model.MenuItemSorter;
import smo.smoandroid.smartorder.model.ProductDetails;
import smo.smoandroid.smartorder.model.Result;

/**
 * Raw AsyncTask: doInBackground returns a ProductDetails typed as Object, and onPostExecute casts
 * it back.
 */
public class DetailsFetchTask extends AsyncTask {

	private static final String TAG = DetailsFetchTask.class.getSimpleName();

	static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Dismissed first thing in onPostExecute, whatever the outcome.
	 */
	private final ProgressDialog progressDialog;

	private final Activity activity;

	/**
	 * Sent as the id query parameter and passed on to OrderActivity as the identifier extra.
	 */
	private final String identifier;

	/**
	 * Base URL for the request path. On success it is also passed to connectToBroker and to
	 * OrderActivity.
	 */
	private final String server;

	public DetailsFetchTask(final ProgressDialog progressDialog, final Activity activity,
							final String identifier, final String server) {
		this.progressDialog = progressDialog;
		this.activity = activity;
		this.identifier = identifier;
		this.server = server;
	}

	@Override
	protected Object doInBackground(final Object... args) {
		return fetchDetails();
	}

	/**
	 * Gives a title and message for the error dialog on every failure except a closed business,
	 * which sets the message only.
	 */
	private ProductDetails fetchDetails() {
		ProductDetails result = null;
		try {
			final String deviceId = AppHelper.getDeviceId(this.activity.getApplicationContext());
			final String deviceType = AppHelper.getDeviceType();
			final String appVersion = AppHelper.getAppVersion(this.activity.getApplicationContext());
			final String locale = AppHelper.getLocale();
			// The query carries the identifier plus the device id, device type, app version and
			// locale from AppHelper, inserted by String.format exactly as given.
			final URL url = new URL(
					String.format(
							"%s/bo/getDetails/?id=%s&deviceId=%s&deviceType=%s&appVersion=%s&locale=%s&app=smartordercustomer",
							this.server, this.identifier, deviceId, deviceType, appVersion, locale));
			final HttpURLConnection httpConnection = AppHelper.openConnection(url, "GET");
			httpConnection.setUseCaches(false);
			httpConnection.connect();
			final int responseCode = httpConnection.getResponseCode();
			// Created before the status check so each branch below only fills it in.
			result = new ProductDetails();
			if (responseCode == 200) {
				final String response = AppHelper.readStream(httpConnection.getInputStream());
				final Business bo = Business.fromJson(new JSONObject(response));
				// Preconditions -- Business reports a closed message
				if (bo.getClosedMessage() != null && !"".equals(bo.getClosedMessage())) {
					result.setMessage(bo.getClosedMessage());
					result.setResult(Result.FAILURE);
				}
				// Check business ok
				else if ("SUCCESS".equals(bo.getStatus())) {
					// QRDiagram and QRTimeout kept here are the same keys the failure path in
					// onPostExecute removes.
					final SharedPreferences authPrefs =
							this.activity.getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE);
					final SharedPreferences.Editor authPrefsEd = authPrefs.edit();
					// OBS -- QR VALIDITY
					final DateFormat ds = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
					final Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					// QRTimeout becomes today plus five days, formatted yyyy-MM-dd. Calendar.add
					// carries into the next month or year when needed.
					c.add(Calendar.DATE, 5);
					url.toString();
					authPrefsEd.putString("QRDiagram", url.toString());
					authPrefsEd.putString("QRTimeout", ds.format(c.getTime()));
					// This first commit stores QRDiagram and the five-day QRTimeout. The edits
					// that follow are persisted only by the later commit in this branch.
					authPrefsEd.commit();
					// Business Validity
					bo.setValidity(ds.format(c.getTime()));
					if (bo.getValidity() != null) {
						final Calendar now = Calendar.getInstance();
						final Calendar expiry = Calendar.getInstance();
						// The parsed date is midnight at the start of that day, while now includes
						// the time. A validity equal to today therefore counts as expired: with
						// now at mid-morning, expiry.after(now) is false.
						expiry.setTime(ds.parse(bo.getValidity()));
						if (expiry.after(now)) {
							authPrefsEd.putString("QRTimeout", bo.getValidity());
						} else {
							authPrefsEd.remove("QRTimeout");
							// The open-menu button is hidden only when the calling activity is a
							// MainActivity or a subclass of it.
							if (MainActivity.class.isAssignableFrom(this.activity.getClass())) {
								this.activity.findViewById(R.id.mainactivity_button_openmenu).setVisibility(
										View.INVISIBLE);
							}
						}
					} else {
						authPrefsEd.remove("QRTimeout");
						if (MainActivity.class.isAssignableFrom(this.activity.getClass())) {
							this.activity.findViewById(R.id.mainactivity_button_openmenu).setVisibility(View.INVISIBLE);
						}
					}
					// Details
					result.setAfterScanQrAction(bo.getAfterScanQrAction());
					result.setBusinessId(bo.getBusinessId());
					// getInt falls back to -1, so a first fetch stores the id unless it is itself
					// -1. Later fetches write it only when the business changed.
					if (authPrefs.getInt("BusinessId", -1) != bo.getBusinessId()) {
						authPrefsEd.putInt("BusinessId", bo.getBusinessId());
					}
					// These values are copied one to one from Business. onPostExecute moves most
					// of them into extras under its own key names.
					result.setAddChargePrice(bo.getAddChargePrice());
					result.setAddChargePercentage(bo.getAddChargePercentage());
					result.setAddChargeText(bo.getAddChargeText());
					result.setBusinessName(bo.getBusinessName());
					result.setCurrency(bo.getCurrency());
					result.setDeliveryLocations(bo.getDeliveryLocations());
					result.setEnableAdditionalRequests(bo.isEnableAdditionalRequests());
					result.setEnableDeliveryTime(bo.isEnableDeliveryTime());
					result.setImageUrl(bo.getImageUrl());
					result.setImageCrc(bo.getImageCrc());
					result.setInfoPages(bo.getInfoPages());
					result.setLanguages(bo.getLanguages());
					result.setLocale(bo.getLocale());
					result.setControlPageImageUrl(bo.getControlPageImageUrl());
					result.setControlPageImageServer(bo.getControlPageImageServer());
					result.setRemoveAddButton(bo.isRemoveAddButton());
					result.setOrderConfirmText(bo.getOrderConfirmText());
					result.setBusinessGroups(bo.getBusinessGroups());
					result.setShelfItemNameLabel(bo.isShelfItemNameLabel());
					result.setFlow(bo.getFlow());
					result.setFlowMap(bo.getFlowMap());
					result.setMeetingRoom(bo.getMeetingRoom());
					result.setRoomKeyBoardType(bo.getRoomKeyBoardType());
					result.setShelfItemNameFontColour(bo.getShelfItemNameFontColour());
					result.setShelfItemNameBackgroundColour(bo.getShelfItemNameBackgroundColour());
					result.setShelfItemNameImageName(bo.getShelfItemNameImageName());
					result.setAddButtonSelection(bo.getAddButtonSelection());
					result.setNumberOfPlaceSettings(bo.isNumberOfPlaceSettings());
					result.setDisplayPreferredPayments(bo.isDisplayPreferredPayments());
					result.setOrderDeliveryMinutes(bo.getOrderDeliveryMinutes());
					result.setPreferredPayments(bo.getPreferredPayments());
					result.setRemoveScanQrButton(bo.isRemoveScanQrButton());
					result.setRemoveInfoPagesButton(bo.isRemoveInfoPagesButton());
					result.setRemoveLanguageButton(bo.isRemoveLanguageButton());
					result.setRemoveMenuButton(bo.isRemoveMenuButton());
					result.setDisableAutoFillOfGuestName(bo.isDisableAutoFillOfGuestName());
					// Success needs both a sorted menu and a table id. sortMenu is called once for
					// the check and again for the items.
					if (bo.sortMenu() != null && bo.getTableId() != null) {
						final MenuItemSorter items = new MenuItemSorter();
						items.setItems(bo.sortMenu());
						result.setMenu(items);
						result.setTableId(bo.getTableId());
						result.setResult(Result.SUCCESS);
					} else {
						result.setResult(Result.FAILURE);
						result.setMessage(this.activity.getString(R.string.errordialog_retrievemenufailed_message));
						result.setTitle(this.activity.getString(R.string.errordialog_retrievemenufailed_title));
					}
					// Commits the validity, business id and any QRTimeout change, including when
					// the menu check failed.
					authPrefsEd.commit();
				} else {
					// A status other than SUCCESS fails with the server's own message under the
					// retrieve-menu title.
					result.setResult(Result.FAILURE);
					result.setMessage(bo.getMessage());
					result.setTitle(this.activity.getString(R.string.errordialog_retrievemenufailed_title));
				}
			} else {
				// Any status other than 200 logs the error body and the request URL and reports a
				// server communication error.
				final String response = AppHelper.readStream(httpConnection.getErrorStream());
				Log.e(TAG, "Retrieve menu received response code " + responseCode + ". Url : " + url.toString());
				Log.e(TAG, response);
				result.setMessage(this.activity.getString(R.string.errordialog_servercommunicationerror_message));
				result.setTitle(this.activity.getString(R.string.errordialog_servercommunicationerror_title));
				result.setResult(Result.FAILURE);
			}
		} catch (MalformedURLException ex) {
			if (ex.getMessage() != null) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			result = new ProductDetails();
			result.setMessage(this.activity.getString(R.string.errordialog_invalidurl_message));
			result.setTitle(this.activity.getString(R.string.errordialog_invalidurl_title));
			result.setResult(Result.FAILURE);
		} catch (ProtocolException ex) {
			if (ex.getMessage() != null) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			result = new ProductDetails();
			result.setMessage(this.activity.getString(R.string.errordialog_servercommunicationerror_message));
			result.setTitle(this.activity.getString(R.string.errordialog_servercommunicationerror_title));
			result.setResult(Result.FAILURE);
		} catch (IOException ex) {
			if (ex.getMessage() != null) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			result = new ProductDetails();
			result.setMessage(this.activity.getString(R.string.errordialog_servercommunicationerror_message));
			result.setTitle(this.activity.getString(R.string.errordialog_servercommunicationerror_title));
			result.setResult(Result.FAILURE);
		} catch (Throwable t) {
			if (t.getMessage() != null) {
				Log.e(TAG, t.getMessage(), t);
			} else {
				// Some throwables carry no message, so the class name is logged instead.
				Log.e(TAG, t.getClass().getName(), t);
			}
			result = new ProductDetails();
			result.setMessage(this.activity.getString(R.string.errordialog_servercommunicationerror_message));
			result.setTitle(this.activity.getString(R.string.errordialog_servercommunicationerror_title));
			result.setResult(Result.FAILURE);
		}
		return result;
	}

	@Override
	protected void onPostExecute(final Object details) {
		// The cast holds because doInBackground only returns fetchDetails's ProductDetails.
		final ProductDetails result = (ProductDetails) details;
		this.progressDialog.dismiss();
		if (Result.SUCCESS.equals(result.getResult())) {
			// Only a successful fetch calls connectToBroker with this server.
			AppHelper.connectToBroker(this.activity, this.server);
			final Intent intent = new Intent(this.activity, OrderActivity.class);
			// finish below removes the calling screen. CLEAR_TOP clears any activities above an
			// OrderActivity already in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			final Bundle extras = new Bundle();
			extras.putString("afterScanQRAction", result.getAfterScanQrAction());
			extras.putInt("businessId", result.getBusinessId());
			extras.putString("serviceChargeName", result.getAddChargeText());
			// Both charge values must be non-null here, since doubleValue is called on them.
			extras.putDouble("serviceChargePrice", result.getAddChargePrice().doubleValue());
			extras.putDouble("serviceChargePercentage", result.getAddChargePercentage().doubleValue());
			extras.putSerializable("businessGroups", (Serializable) result.getBusinessGroups());
			extras.putString("controlPageImageUrl", result.getControlPageImageUrl());
			extras.putString("controlPageImageServer", result.getControlPageImageServer());
			extras.putString("businessName", result.getBusinessName());
			extras.putSerializable("currency", result.getCurrency());
			extras.putSerializable("deliveryLocations", (Serializable) result.getDeliveryLocations());
			extras.putBoolean("enableAdditionalRequests", result.isEnableAdditionalRequests());
			extras.putBoolean("enableDeliveryTime", result.isEnableDeliveryTime());
			extras.putString("imageUrl", result.getImageUrl());
			extras.putString("imageCrc", result.getImageCrc());
			extras.putBoolean("removeAddButton", result.isRemoveAddButton());
			extras.putBoolean("shelfItemNameLabel", result.isShelfItemNameLabel());
			extras.putString("confirmationText", result.getOrderConfirmText());
			extras.putSerializable("infoPages", (Serializable) result.getInfoPages());
			// The double cast only re-types the languages list. It holds only if that list object
			// is an ArrayList of strings.
			extras.putStringArrayList("languages", (ArrayList<String>) (ArrayList) result.getLanguages());
			extras.putSerializable("locale", result.getLocale());
			// Menu and flow map go through AppHelper's static setters rather than the extras
			// bundle.
			AppHelper.setMenu(result.getMenu());
			extras.putString("promoUrl", ProductDetails.getPromoUrl());
			extras.putString("server", this.server);
			extras.putInt("tableId", result.getTableId());
			extras.putString("identifier", this.identifier);
			extras.putString("flow", result.getFlow());
			AppHelper.setOptionSets(result.getFlowMap());
			extras.putString("meetingRoomName", result.getMeetingRoom());
			extras.putString("roomKeyBoardType", result.getRoomKeyBoardType());
			extras.putString("ShelfItemNameFontColour", result.getShelfItemNameFontColour());
			extras.putString("ShelfItemNameBackgroundColour", result.getShelfItemNameBackgroundColour());
			extras.putString("ShelfItemNameImageName", result.getShelfItemNameImageName());
			extras.putString("AddButtonSelection", result.getAddButtonSelection());
			// Key names are used exactly as written here, e.g. NumberOfPlaceSettings and
			// removeSCANQRBUTTON, so any reader must match their case.
			extras.putBoolean("NumberOfPlaceSettings", result.getNumberOfPlaceSettings());
			extras.putBoolean("DisplayPreferredPayments", result.getDisplayPreferredPayments());
			extras.putInt("OrderDeliveryMinutes", result.getOrderDeliveryMinutes());
			extras.putSerializable("preferredPayments", (Serializable) result.getPreferredPayments());
			extras.putBoolean("removeSCANQRBUTTON", result.isRemoveScanQrButton());
			extras.putBoolean("removeMENUBUTTON", result.isRemoveMenuButton());
			extras.putBoolean("removeINFOPAGESBUTTON", result.isRemoveInfoPagesButton());
			extras.putBoolean("removeLANGUAGEBUTTON", result.isRemoveLanguageButton());
			extras.putBoolean("DISABLEAUTOFILLOFGUESTNAME", result.isDisableAutoFillOfGuestName());
			intent.putExtras(extras);
			this.activity.startActivity(intent);
			this.activity.finish();
		} else {
			// Only the message reaches the error dialog; the title set in fetchDetails is not
			// passed.
			AppHelper.showErrorDialog(this.activity, result.getMessage());
			// A MainActivity also gets its scan button label reset to the default text.
			if (MainActivity.class.isAssignableFrom(this.activity.getClass())) {
				((Button) this.activity.findViewById(R.id.mainactivity_button_qrscan))
						.setText(this.activity.getString(R.string.mainactivity_button_qrscan));
			}
			final SharedPreferences authPrefs =
					this.activity.getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE);
			final SharedPreferences.Editor authPrefsEd = authPrefs.edit();
			// Removing both QR keys means a failed fetch leaves no stored QR link or expiry date
			// behind.
			authPrefsEd.remove("QRDiagram");
			authPrefsEd.remove("QRTimeout");
			authPrefsEd.commit();
		}
	}
}
