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
 * Fetches a business's details by identifier, stores QR validity in preferences and opens the
 * order screen on success.
 */
public class DetailsFetchTask extends AsyncTask {

	private static final String TAG = DetailsFetchTask.class.getSimpleName();

	/**
	 * A shared SimpleDateFormat is not thread-safe.
	 */
	static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	private final ProgressDialog progressDialog;

	private final Activity activity;

	private final String identifier;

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

	private ProductDetails fetchDetails() {
		ProductDetails result = null;
		try {
			final String deviceId = AppHelper.getDeviceId(this.activity.getApplicationContext());
			final String deviceType = AppHelper.getDeviceType();
			final String appVersion = AppHelper.getAppVersion(this.activity.getApplicationContext());
			final String locale = AppHelper.getLocale();
			final URL url = new URL(
					String.format(
							"%s/bo/getDetails/?id=%s&deviceId=%s&deviceType=%s&appVersion=%s&locale=%s&app=smartordercustomer",
							this.server, this.identifier, deviceId, deviceType, appVersion, locale));
			final HttpURLConnection httpConnection = AppHelper.openConnection(url, "GET");
			httpConnection.setUseCaches(false);
			httpConnection.connect();
			final int responseCode = httpConnection.getResponseCode();
			// Never null on return; every path below sets Result.FAILURE or Result.SUCCESS.
			result = new ProductDetails();
			if (responseCode == 200) {
				final String response = AppHelper.readStream(httpConnection.getInputStream());
				final Business bo = Business.fromJson(new JSONObject(response));
				// Preconditions -- Business reports a closed message
				if (bo.getClosedMessage() != null && !"".equals(bo.getClosedMessage())) {
					result.setNote(bo.getClosedMessage());
					result.setPayment(Result.FAILURE);
				}
				// Check business ok
				else if ("SUCCESS".equals(bo.getStatus())) {
					final SharedPreferences authPrefs =
							this.activity.getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE);
					final SharedPreferences.Editor authPrefsEd = authPrefs.edit();
					// OBS -- QR VALIDITY
					final DateFormat ds = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
					final Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					// The QR code stays valid five days from today; a scan on the 1st gives a
					// QRTimeout of the 6th.
					c.add(Calendar.DATE, 5);
					url.toString();
					authPrefsEd.putString("QRDiagram", url.toString());
					authPrefsEd.putString("QRTimeout", ds.format(c.getTime()));
					authPrefsEd.commit();
					// Business Validity
					bo.setValidity(ds.format(c.getTime()));
					if (bo.getValidity() != null) {
						final Calendar now = Calendar.getInstance();
						final Calendar expiry = Calendar.getInstance();
						// Parsed at day precision, so expiry is midnight of that day, compared
						// against the current time.
						expiry.setTime(ds.parse(bo.getValidity()));
						if (expiry.after(now)) {
							authPrefsEd.putString("QRTimeout", bo.getValidity());
						} else {
							authPrefsEd.remove("QRTimeout");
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
					result.setName(bo.getAfterScanQrAction());
					result.setSortOrder(bo.getBusinessId());
					if (authPrefs.getInt("BusinessId", -1) != bo.getBusinessId()) {
						authPrefsEd.putInt("BusinessId", bo.getBusinessId());
					}
					result.setBasePrice(bo.getAddChargePrice());
					result.setTotalPrice(bo.getAddChargePercentage());
					result.setPriceText(bo.getAddChargeText());
					result.setCode(bo.getBusinessName());
					result.setDescription(bo.getCurrency());
					result.setChoices(bo.getDeliveryLocations());
					result.setEnabled(bo.isEnableAdditionalRequests());
					result.setRequired(bo.isEnableDeliveryTime());
					result.setLabel(bo.getImageUrl());
					result.setImageUrl(bo.getImageCrc());
					result.setModifiers(bo.getInfoPages());
					result.setExtras(bo.getLanguages());
					result.setTitle(bo.getLocale());
					result.setType(bo.getControlPageImageUrl());
					result.setUnit(bo.getControlPageImageServer());
					result.setActive(bo.isRemoveAddButton());
					result.setTag(bo.getOrderConfirmText());
					result.setOptions(bo.getBusinessGroups());
					result.setHidden(bo.isShelfItemNameLabel());
					result.setAlias(bo.getFlow());
					result.setAttributes(bo.getFlowMap());
					result.setAddress(bo.getMeetingRoom());
					result.setCity(bo.getRoomKeyBoardType());
					result.setZip(bo.getShelfItemNameFontColour());
					result.setCountry(bo.getShelfItemNameBackgroundColour());
					result.setState(bo.getShelfItemNameImageName());
					result.setRegion(bo.getAddButtonSelection());
					result.setStarred(bo.isNumberOfPlaceSettings());
					result.setVerified(bo.isDisplayPreferredPayments());
					result.setCount(bo.getOrderDeliveryMinutes());
					result.setChildren(bo.getPreferredPayments());
					result.setExpanded(bo.isRemoveScanQrButton());
					result.setSelected(bo.isRemoveInfoPagesButton());
					result.setChecked(bo.isRemoveLanguageButton());
					result.setLocked(bo.isRemoveMenuButton());
					result.setPinned(bo.isDisableAutoFillOfGuestName());
					// Success requires both a sorted menu and a table id; missing either fails
					// with the retrieve-menu message.
					if (bo.sortMenu() != null && bo.getTableId() != null) {
						final MenuItemSorter items = new MenuItemSorter();
						items.setItems(bo.sortMenu());
						result.setItemList(items);
						result.setMaxQuantity(bo.getTableId());
						result.setPayment(Result.SUCCESS);
					} else {
						result.setPayment(Result.FAILURE);
						result.setNote(this.activity.getString(R.string.errordialog_retrievemenufailed_message));
						result.setSubtitle(this.activity.getString(R.string.errordialog_retrievemenufailed_title));
					}
					// A second commit is needed for the validity and BusinessId changes made after
					// the first commit.
					authPrefsEd.commit();
				} else {
					result.setPayment(Result.FAILURE);
					result.setNote(bo.getMessage());
					result.setSubtitle(this.activity.getString(R.string.errordialog_retrievemenufailed_title));
				}
			} else {
				// Non-200 responses are read from the error stream only to log them; the user sees
				// a generic communication error.
				final String response = AppHelper.readStream(httpConnection.getErrorStream());
				Log.e(TAG, "Retrieve menu received response code " + responseCode + ". Url : " + url.toString());
				Log.e(TAG, response);
				result.setNote(this.activity.getString(R.string.errordialog_servercommunicationerror_message));
				result.setSubtitle(this.activity.getString(R.string.errordialog_servercommunicationerror_title));
				result.setPayment(Result.FAILURE);
			}
		} catch (MalformedURLException ex) {
			if (ex.getMessage() != null) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			result = new ProductDetails();
			result.setNote(this.activity.getString(R.string.errordialog_invalidurl_message));
			result.setSubtitle(this.activity.getString(R.string.errordialog_invalidurl_title));
			result.setPayment(Result.FAILURE);
		} catch (ProtocolException ex) {
			if (ex.getMessage() != null) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			result = new ProductDetails();
			result.setNote(this.activity.getString(R.string.errordialog_servercommunicationerror_message));
			result.setSubtitle(this.activity.getString(R.string.errordialog_servercommunicationerror_title));
			result.setPayment(Result.FAILURE);
		} catch (IOException ex) {
			if (ex.getMessage() != null) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			result = new ProductDetails();
			result.setNote(this.activity.getString(R.string.errordialog_servercommunicationerror_message));
			result.setSubtitle(this.activity.getString(R.string.errordialog_servercommunicationerror_title));
			result.setPayment(Result.FAILURE);
		} catch (Throwable t) {
			if (t.getMessage() != null) {
				Log.e(TAG, t.getMessage(), t);
			} else {
				Log.e(TAG, t.getClass().getName(), t);
			}
			result = new ProductDetails();
			result.setNote(this.activity.getString(R.string.errordialog_servercommunicationerror_message));
			result.setSubtitle(this.activity.getString(R.string.errordialog_servercommunicationerror_title));
			result.setPayment(Result.FAILURE);
		}
		return result;
	}

	@Override
	protected void onPostExecute(final Object rw) {
		final ProductDetails result = (ProductDetails) rw;
		// The dialog is dismissed before branching, so it closes on both success and failure.
		this.progressDialog.dismiss();
		if (Result.SUCCESS.equals(result.getPayment())) {
			// Starts the order listener for this server before the order screen opens.
			AppHelper.connectToBroker(this.activity, this.server);
			final Intent intent = new Intent(this.activity, OrderActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			final Bundle extras = new Bundle();
			extras.putString("afterScanQRAction", result.getName());
			extras.putInt("businessId", result.getSortOrder());
			extras.putString("serviceChargeName", result.getPriceText());
			extras.putDouble("serviceChargePrice", result.getBasePrice().doubleValue());
			extras.putDouble("serviceChargePercentage", result.getTotalPrice().doubleValue());
			extras.putSerializable("businessGroups", (Serializable) result.getOptions());
			extras.putString("controlPageImageUrl", result.getType());
			extras.putString("controlPageImageServer", result.getUnit());
			extras.putString("businessName", result.getCode());
			extras.putSerializable("currency", result.getDescription());
			extras.putSerializable("deliveryLocations", (Serializable) result.getChoices());
			extras.putBoolean("enableAdditionalRequests", result.isEnabled());
			extras.putBoolean("enableDeliveryTime", result.isRequired());
			extras.putString("imageUrl", result.getLabel());
			extras.putString("imageCrc", result.getImageUrl());
			extras.putBoolean("removeAddButton", result.isActive());
			extras.putBoolean("shelfItemNameLabel", result.isHidden());
			extras.putString("confirmationText", result.getTag());
			extras.putSerializable("infoPages", (Serializable) result.getModifiers());
			// The cast fails at runtime unless the languages list is an ArrayList.
			extras.putStringArrayList("languages", (ArrayList<String>) (ArrayList) result.getExtras());
			extras.putSerializable("locale", result.getTitle());
			AppHelper.setSettings(result.getItemList());
			extras.putString("promoUrl", ProductDetails.defaultName());
			extras.putString("server", this.server);
			// Unboxes the table id; success guarantees it was not null.
			extras.putInt("tableId", result.getMaxQuantity());
			extras.putString("identifier", this.identifier);
			extras.putString("flow", result.getAlias());
			AppHelper.setParameters(result.getAttributes());
			extras.putString("meetingRoomName", result.getAddress());
			extras.putString("roomKeyBoardType", result.getCity());
			extras.putString("ShelfItemNameFontColour", result.getZip());
			extras.putString("ShelfItemNameBackgroundColour", result.getCountry());
			extras.putString("ShelfItemNameImageName", result.getState());
			extras.putString("AddButtonSelection", result.getRegion());
			extras.putBoolean("NumberOfPlaceSettings", result.getStarred());
			extras.putBoolean("DisplayPreferredPayments", result.getVerified());
			extras.putInt("OrderDeliveryMinutes", result.getCount());
			extras.putSerializable("preferredPayments", (Serializable) result.getChildren());
			extras.putBoolean("removeSCANQRBUTTON", result.isExpanded());
			extras.putBoolean("removeMENUBUTTON", result.isLocked());
			extras.putBoolean("removeINFOPAGESBUTTON", result.isSelected());
			extras.putBoolean("removeLANGUAGEBUTTON", result.isChecked());
			extras.putBoolean("DISABLEAUTOFILLOFGUESTNAME", result.isPinned());
			intent.putExtras(extras);
			this.activity.startActivity(intent);
			// The scanning screen is finished, so back does not return to it.
			this.activity.finish();
		} else {
			result.getSubtitle();
			AppHelper.showErrorDialog(this.activity, result.getNote());
			if (MainActivity.class.isAssignableFrom(this.activity.getClass())) {
				((Button) this.activity.findViewById(R.id.mainactivity_button_qrscan))
						.setText(this.activity.getString(R.string.mainactivity_button_qrscan));
			}
			final SharedPreferences authPrefs =
					this.activity.getSharedPreferences("SmartOrderApp", Context.MODE_PRIVATE);
			final SharedPreferences.Editor authPrefsEd = authPrefs.edit();
			// On failure the stored QR and timeout are removed, so the next launch does not reuse
			// the rejected code.
			authPrefsEd.remove("QRDiagram");
			authPrefsEd.remove("QRTimeout");
			authPrefsEd.commit();
		}
	}
}
